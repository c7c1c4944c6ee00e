package com.quarovia.ipsmap.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Presenter base: holds its view while attached. Callbacks that arrive after detachView find no
 * view and must drop their result.
 */
public abstract class BasePresenter<V extends IBaseView> {

    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    protected boolean isViewAttached() {
        return view != null;
    }

    /**
     * Creates the presenter named by the type argument P of the class's generic superclass
     * (e.g. BaseIpsMapActivity&lt;IpsMapPresenter&gt;), with its public no-argument constructor.
     */
    @SuppressWarnings("unchecked")
    static <P extends BasePresenter> P create(Class<?> owner) {
        Type type = owner.getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            owner = owner.getSuperclass();
            type = owner.getGenericSuperclass();
        }
        try {
            return ((Class<P>) ((ParameterizedType) type).getActualTypeArguments()[0]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
