/*
 * Lists a project's footprints as plain text rows. start launches the screen with the project id,
 * initData asks the presenter for the footprints, and the presenter calls back
 * queryFootprintsSuccess, which refills the list.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.model.bean.CarCheckData;
import com.quarovia.ipsmap.presenter.IView.IpsFootprintView;
import com.quarovia.ipsmap.presenter.IpsFootprintPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's footprints in a project: where the car is parked and what was searched.
 */
public class IpsFootprintActivity extends BaseIpsMapActivity<IpsFootprintPresenter> implements IpsFootprintView {

    private ArrayAdapter<String> adapter;

    /**
     * The "project_id" extra set here is the one initData reads back.
     */
    public static void start(Context context, String projectObjectId) {
        context.startActivity(new Intent(context, IpsFootprintActivity.class).putExtra("project_id", projectObjectId));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ipsmap_activity_footprint;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        ListView listView = findViewById(R.id.lv_footprint);
        // The tv_empty view stands in while the adapter has no rows, such as before the first
        // callback or after one with no usable items.
        listView.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        presenter.queryFootprints(context, getIntent().getStringExtra("project_id"));
    }

    @Override
    public void queryFootprintsSuccess(List<Object> list) {
        // Clearing first makes each callback replace the rows instead of appending to them;
        // elements that are neither CarCheckData nor String are skipped.
        adapter.clear();
        for (Object item : list) {
            if (item instanceof CarCheckData) {
                CarCheckData car = (CarCheckData) item;
                // A null region name becomes an empty string, so the formatted line does not show
                // the word null.
                adapter.add(getString(R.string.ipsmap_footprint_car, car.getFloor(), car.getRegionName() == null ? "" : car.getRegionName()));
            } else if (item instanceof String) {
                adapter.add(getString(R.string.ipsmap_footprint_search, item));
            }
        }
    }
}
