/*
 * View contract that receives a successful query's results as untyped objects.
 */
package com.quarovia.ipsmap.presenter.IView;

import com.quarovia.ipsmap.base.IBaseView;

import java.util.List;

public interface IpsFootprintView extends IBaseView {

    void queryFootprintsSuccess(List<Object> list);

}
