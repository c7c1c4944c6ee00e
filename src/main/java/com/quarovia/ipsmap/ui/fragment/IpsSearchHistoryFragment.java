/*
 * Shows the saved search history as a list and hot genres as tags, and returns the chosen search
 * result to the hosting activity. History is stored through SpUtils as a JSON array of strings:
 * loadHistory parses it into the adapter's list, a delete writes the remaining entries back, and
 * clear removes the stored value. initData asks the presenter for hot genres, and
 * queryHotGenreSuccess keeps the returned icon data and shows the titles as tags, so a tag's
 * position indexes that icon list. A history tap or tag tap starts a presenter query, and a
 * non-empty answer sets RESULT_OK and finishes the activity 500 ms later.
 */
package com.quarovia.ipsmap.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BasePresenterFragment;
import com.quarovia.ipsmap.presenter.IView.IpsMapSearchView;
import com.quarovia.ipsmap.presenter.IpsMapSearchPresenter;
import com.quarovia.ipsmap.ui.activity.IpsMapActivity;
import com.quarovia.ipsmap.ui.adapter.BaseRecyclerAdapter;
import com.quarovia.ipsmap.ui.item.SearchHistoryDataItem;
import com.quarovia.ipsmap.ui.widget.TagContainerLayout;
import com.quarovia.ipsmap.ui.widget.TagView;
import com.quarovia.location.ipsmap.model.bean.DataHolder;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionIconData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionTagData;
import com.quarovia.location.ipsmap.utils.KeyboardUtils;
import com.quarovia.location.ipsmap.utils.SpUtils;
import com.quarovia.location.ipsmap.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class IpsSearchHistoryFragment extends BasePresenterFragment<IpsMapSearchPresenter> implements View.OnClickListener, IpsMapSearchView {

    private TagContainerLayout tagContainerLayout;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    /**
     * History strings backing the adapter; they are changed in place so the adapter and this list
     * stay the same object.
     */
    private List<String> list;
    /**
     * Starts empty and is replaced by queryHotGenreSuccess; tag positions index into it, so it
     * must follow the same order as the tag titles.
     */
    private List<LocationRegionIconData> locationRegionIconDatas;
    private ArrayList<LocationRegionData> locationRegionDatas;
    private String projectId;
    private String type;

    public static IpsSearchHistoryFragment getInstance(String projectId, String type){
        IpsSearchHistoryFragment fragment = new IpsSearchHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", projectId);
        bundle.putString("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ipsmap_fragment_search_history;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tagContainerLayout = view.findViewById(R.id.tagcontainerLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        view.findViewById(R.id.tv_clear).setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        projectId = getArguments().getString("id");
        type = getArguments().getString("type");


        locationRegionDatas = DataHolder.getInstance().getLocationRegions();
        tagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // Tag taps are ignored while the region list is null or empty; until hot genres
                // arrive there are no tags to tap.
                if(locationRegionDatas !=null && locationRegionDatas.size()>0){
                    presenter.queryByGenre(projectId,locationRegionIconDatas.get(position),locationRegionDatas);
                }
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });
    }

    @Override
    protected void initData() {
        locationRegionIconDatas = new ArrayList<>();
        list = new ArrayList<>();
        adapter = new BaseRecyclerAdapter(list);
        SearchHistoryDataItem item = new SearchHistoryDataItem(context);
        item.setOnItemClickListener(position -> {
            // Guards against taps on an empty list before looking up the entry to search for.
            if(list.size()>0){
                presenter.queryByContent(projectId, list.get(position),"Search History", locationRegionDatas);
            }
        });
        // Removes the entry, animates only that row, then saves the whole remaining list; for
        // example, deleting position 1 of ["a","b","c"] saves ["a","c"].
        item.setOnDeleteClickListener(position -> {
            if(list.size()>0){
                list.remove(position);
                adapter.notifyItemRemoved(position);
                SpUtils.setSearchHistory(context,new JSONArray(list).toString());
            }
        });
        adapter.addItemFactory(item);
        recyclerView.setAdapter(adapter);

        // The hot genre request goes to the presenter, while the history is read locally right
        // away; the two do not depend on each other.
        presenter.queryHotGenre(projectId);
        loadHistory();
    }

    @Override
    protected void lazyLoad() {

    }




    /**
     * Clears first so repeated calls do not duplicate entries; optString turns non-string elements
     * into their string form.
     */
    public void loadHistory(){
        list.clear();
        String history = SpUtils.getSearchHistoryJson(context);
        if(!TextUtils.isEmpty(history)){
            try {
                JSONArray array = new JSONArray(history);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_clear) {
            list.clear();
            adapter.notifyDataSetChanged();
            // Clears the screen and the stored value together, so a later loadHistory finds
            // nothing.
            SpUtils.clearSearchHistory(context);
        }
    }


    /*******第一个参数为搜索的文字，
     *  第二个参数为搜索来源的标识。
     *  第三个参数为搜索返回的数据（list页面用）
     ****/
    @Override
    public void queryByContentSuccess(String query, String source, ArrayList<LocationRegionData> datas) {
        // On no results, the query text is shown inside the message and the screen stays open.
        if(datas.size()==0){
            T.showShort(getString(R.string.ipsmap_no_search_result,query));
        }else{
            // The keyboard is hidden and the result is set at once, but finish waits 500 ms on a
            // new Handler.
            KeyboardUtils.hideKeyboard(activity);
            Intent intent = new Intent();
            intent.putExtra(IpsMapActivity.RESULT_SEARCH_CONTENT,query);
            intent.putExtra(IpsMapActivity.RESULT_SEARCH_RESULT,datas);
            intent.putExtra("type",type);
            activity.setResult(Activity.RESULT_OK,intent);
            new Handler().postDelayed(() -> activity.finish(), 500);
        }
    }

    @Override
    public void queryByGenreSuccess(LocationRegionIconData locationRegionIconData, ArrayList<LocationRegionData> datas) {
        if(datas.size()==0){
            T.showShort(R.string.ipsmap_no_result);
        }else{
            KeyboardUtils.hideKeyboard(activity);
            Intent intent = new Intent();
            intent.putExtra(IpsMapActivity.RESULT_SEARCH_CONTENT,locationRegionIconData.getName());
            intent.putExtra(IpsMapActivity.RESULT_SEARCH_RESULT,datas);
            intent.putExtra("type",type);
            activity.setResult(Activity.RESULT_OK,intent);
            new Handler().postDelayed(() -> activity.finish(), 500);
        }
    }

    @Override
    public void queryRegionIconDataSuccess(List<LocationRegionIconData> data) {
        //此界面不用作任何处理
    }

    @Override
    public void queryRegionTagDataSuccess(List<LocationRegionTagData> data) {
        //此界面不用作任何处理
    }

    @Override
    public void queryHotGenreSuccess(List<String> titles, List<LocationRegionIconData> locationRegionIconDatas) {
        // Keeps the presenter's list itself rather than a copy, so tag positions map straight onto
        // it.
        this.locationRegionIconDatas = locationRegionIconDatas;
        tagContainerLayout.setTags(titles);
    }

}
