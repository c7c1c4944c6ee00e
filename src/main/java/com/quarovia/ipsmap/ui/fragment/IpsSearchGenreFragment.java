/*
 * Shows genre icons in a paged view and region tags in a pull-to-refresh list, and turns the
 * user's pick into a result that is handed back to the hosting activity. initView reads the
 * project id and mode from the arguments and the region list from DataHolder. initData builds both
 * adapters over lists this fragment owns, then calls onRefresh to ask the presenter for data.
 * Presenter replies arrive through the IpsMapSearchView callbacks, which refill those same lists
 * in place and notify the adapters. A tag tap, a genre query with results, or a tap on the
 * my-location row each set RESULT_OK with a "type" extra and finish the activity.
 */
package com.quarovia.ipsmap.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BasePresenterFragment;
import com.quarovia.ipsmap.presenter.IView.IpsMapSearchView;
import com.quarovia.ipsmap.presenter.IpsMapSearchPresenter;
import com.quarovia.ipsmap.ui.activity.IpsMapActivity;
import com.quarovia.ipsmap.ui.adapter.BaseRecyclerAdapter;
import com.quarovia.ipsmap.ui.adapter.RecyclerviewPagerAdapter;
import com.quarovia.ipsmap.ui.item.RegionTagDataItem;
import com.quarovia.ipsmap.ui.widget.WrapContentViewPager;
import com.quarovia.location.ipsmap.model.bean.DataHolder;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionIconData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionTagData;
import com.quarovia.location.ipsmap.utils.IpsException;
import com.quarovia.location.ipsmap.utils.T;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IpsSearchGenreFragment extends BasePresenterFragment<IpsMapSearchPresenter> implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,IpsMapSearchView {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerviewPagerAdapter pagerAdapter;
    private WrapContentViewPager viewPager;
    /**
     * Region list from DataHolder, passed unchanged into every genre query; it stays null if
     * DataHolder had none.
     */
    private ArrayList<LocationRegionData> locationRegionDatas;
    /**
     * Given to the tag adapter at creation; queryRegionTagDataSuccess clears and refills it, so
     * the adapter keeps seeing the same list object.
     */
    private List<LocationRegionTagData> locationRegionTagDatas;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    /**
     * Given to the pager adapter in initData and refilled in place by queryRegionIconDataSuccess,
     * for the same reason as the tag list.
     */
    private List<LocationRegionIconData> locationRegionIconDatas;
    private String projectId;
    /**
     * Mode from the arguments: "target" hides the my-location row, and the value is echoed in the
     * "type" extra of the tag and genre results.
     */
    private String type;
    private LinearLayout indicators;
    private LinearLayout llMyLoc;
    private LinearLayout llGenre;

    /**
     * Stores the arguments under "id" and "type", which initView reads back; a fragment created
     * without this factory has no arguments to read.
     */
    public static IpsSearchGenreFragment getInstance(String projectId, String type){
        IpsSearchGenreFragment fragment = new IpsSearchGenreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", projectId);
        bundle.putString("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ipsmap_fragment_search_genre;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        llMyLoc = view.findViewById(R.id.ll_my_loc);
        indicators = view.findViewById(R.id.indicators);
        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        viewPager = view.findViewById(R.id.viewPager);
        recyclerView = view.findViewById(R.id.recyclerView);
        llGenre = view.findViewById(R.id.ll_genre);

        llMyLoc.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout.setColorSchemeResources(R.color.ipsmap_colorAccent);
        // The spinner starts at -20 px, just above the top edge, and comes to rest 150 px down
        // while refreshing.
        swipeRefreshLayout.setProgressViewOffset(false, -20, 150);
        swipeRefreshLayout.setOnRefreshListener(this);
        projectId = getArguments().getString("id");
        type = getArguments().getString("type");

        locationRegionDatas = DataHolder.getInstance().getLocationRegions();
        // On a missing region list, a message is shown and the method returns before setting the
        // my-location row's visibility, so the row keeps its layout default.
        if(locationRegionDatas ==null){
            T.showShort(getString(R.string.ipsmap_get_locationdates_error));
            return;
        }
        // Only the exact string "target" hides the my-location row; any other mode shows it.
        if(type.equals("target")){
            llMyLoc.setVisibility(View.GONE);
        }else{
            llMyLoc.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initData() {
        locationRegionIconDatas = new ArrayList<>();
        pagerAdapter = new RecyclerviewPagerAdapter<>(context);
        pagerAdapter.setDatas(locationRegionIconDatas,indicators);
        // A genre icon tap sends the project id, the tapped icon and the region list to the
        // presenter; the answer comes back in queryByGenreSuccess.
        pagerAdapter.setOnRegionIconDataClickListener(locationRegionIconData -> presenter.queryByGenre(projectId,locationRegionIconData,locationRegionDatas));
        viewPager.setAdapter(pagerAdapter);
        // The pager adapter was given the indicators layout in setDatas and is also registered
        // here to receive page changes.
        viewPager.addOnPageChangeListener(pagerAdapter);

        locationRegionTagDatas = new ArrayList<>();
        adapter = new BaseRecyclerAdapter<>(locationRegionTagDatas);
        // A tag tap returns that tag under RESULT_SELECT_REGION together with the mode, then
        // closes the activity; the cast picks the Serializable overload of putExtra.
        RegionTagDataItem item = new RegionTagDataItem(context, locationRegionTagData -> {
            Intent intent = new Intent();
            intent.putExtra(IpsMapActivity.RESULT_SELECT_REGION,(Serializable) locationRegionTagData);
            intent.putExtra("type",type);
            activity.setResult(Activity.RESULT_OK,intent);
            activity.finish();
        });
        adapter.addItemFactory(item);
        recyclerView.setAdapter(adapter);
        // The first load goes through the same path as a pull-to-refresh, so the spinner shows
        // during the initial fetch too.
        onRefresh();
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_my_loc) {
            Intent intent = new Intent();
            // Here the "type" extra holds RESULT_SELECT_MY_LOCATION rather than the fragment's
            // mode, unlike the other results this fragment returns.
            intent.putExtra("type",IpsMapActivity.RESULT_SELECT_MY_LOCATION);
            activity.setResult(Activity.RESULT_OK,intent);
            activity.finish();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on by hand because initData calls this directly, not only the
        // swipe gesture; it is turned off in queryRegionTagDataSuccess or handleThrowable.
        swipeRefreshLayout.setRefreshing(true);
        presenter.querySearchViewData(projectId);
    }

    @Override
    public void queryHotGenreSuccess(List<String> titles, List<LocationRegionIconData> locationRegionIconDatas) {
        //此界面不用作任何处理
    }

    @Override
    public void queryByContentSuccess(String query, String source, ArrayList<LocationRegionData> locationRegionDatas) {
        //此界面不用作任何处理
    }

    @Override
    public void queryRegionIconDataSuccess(List<LocationRegionIconData> data) {
        locationRegionIconDatas.clear();
        locationRegionIconDatas.addAll(data);
        // With no genre icons, the whole genre section is hidden instead of showing an empty
        // pager.
        if(locationRegionIconDatas.isEmpty()){
            llGenre.setVisibility(View.GONE);
        }else{
            llGenre.setVisibility(View.VISIBLE);
        }
        pagerAdapter.notifyDataSetChanged();
        // Jumps back to the first page because the new icon set may have fewer pages than the old
        // one.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void queryRegionTagDataSuccess(List<LocationRegionTagData> data) {
        // Only this callback and handleThrowable stop the spinner, so it stays on until the tag
        // data arrives.
        swipeRefreshLayout.setRefreshing(false);
        locationRegionTagDatas.clear();
        locationRegionTagDatas.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void queryByGenreSuccess(LocationRegionIconData locationRegionIconData, ArrayList<LocationRegionData> datas) {
        // An empty result only shows a toast and leaves the screen open; otherwise the genre name
        // and the matching regions are returned.
        if(datas.size()==0){
            T.showShort(R.string.ipsmap_no_result);
        }else{
            Intent intent = new Intent();
            intent.putExtra(IpsMapActivity.RESULT_SEARCH_CONTENT,locationRegionIconData.getName());
            intent.putExtra(IpsMapActivity.RESULT_SEARCH_RESULT,datas);
            intent.putExtra("type",type);
            activity.setResult(Activity.RESULT_OK,intent);
            activity.finish();
        }
    }

    @Override
    public void handleThrowable(IpsException ipsException) {
        // Stops the spinner after the base error handling, so a failed refresh does not leave it
        // spinning.
        super.handleThrowable(ipsException);
        swipeRefreshLayout.setRefreshing(false);
    }

}
