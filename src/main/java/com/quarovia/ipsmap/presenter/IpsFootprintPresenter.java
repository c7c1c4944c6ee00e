/*
 * Gathers the footprints in one synchronous pass over the preferences: it reads the project's
 * parking record with Gson, then the search history as a JSON array, and hands the mixed list to
 * the view.
 */
package com.quarovia.ipsmap.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quarovia.ipsmap.base.BasePresenter;
import com.quarovia.ipsmap.model.bean.CarCheckData;
import com.quarovia.ipsmap.presenter.IView.IpsFootprintView;
import com.quarovia.location.ipsmap.utils.IpsException;
import com.quarovia.location.ipsmap.utils.SpUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's footprints kept on the device: the project's parking record (a CarCheckData, when a
 * position is recorded) followed by the searched texts (Strings), most recent first.
 */
public class IpsFootprintPresenter extends BasePresenter<IpsFootprintView> {

    public void queryFootprints(Context context, String projectId) {
        List<Object> list = new ArrayList<>();
        String car = SpUtils.getCarCheckDatas(context, projectId);
        // A null or empty string means no record is saved for this project.
        if (!TextUtils.isEmpty(car)) {
            CarCheckData data = new Gson().fromJson(car, CarCheckData.class);
            // A new record without a recorded stop is left out of the list.
            if (data.isHasStop()) {
                list.add(data);
            }
        }
        String history = SpUtils.getSearchHistoryJson(context);
        if (!history.isEmpty()) {
            try {
                JSONArray array = new JSONArray(history);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                view.handleThrowable(new IpsException(e));
            }
        }
        // The list is delivered even when it is empty or the history failed to parse.
        view.queryFootprintsSuccess(list);
    }
}
