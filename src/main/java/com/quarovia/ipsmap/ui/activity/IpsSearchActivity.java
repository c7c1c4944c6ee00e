/*
 * Lets the user pick a place for one end of a route by typed text. initView reads the project id
 * and type from the intent and sets up the genre and history pages in one container; focus on the
 * search field swaps which one is shown. A search saves the text into a capped history in shared
 * preferences, reloads the history page and asks the presenter. queryByContentSuccess returns the
 * hits as the activity result or, when there are none, shows a toast and keeps the screen open.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.presenter.IView.IpsMapSearchView;
import com.quarovia.ipsmap.presenter.IpsMapSearchPresenter;
import com.quarovia.ipsmap.ui.fragment.IpsSearchGenreFragment;
import com.quarovia.ipsmap.ui.fragment.IpsSearchHistoryFragment;
import com.quarovia.location.ipsmap.model.bean.DataHolder;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionIconData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionTagData;
import com.quarovia.location.ipsmap.utils.KeyboardUtils;
import com.quarovia.location.ipsmap.utils.SpUtils;
import com.quarovia.location.ipsmap.utils.T;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen of the map: a search field over the genre page, which the history page replaces
 * while the field has focus. Each choice goes back to the map as the activity result, with the
 * "type" the map opened it with.
 */
public class IpsSearchActivity extends BaseIpsMapActivity<IpsMapSearchPresenter> implements IpsMapSearchView, View.OnClickListener {

    /**
     * Saved history keeps at most this many queries; older ones fall off the end.
     */
    private static final int MAX_HISTORY = 10;

    private EditText etSearch;
    private String projectId;
    private String type;
    private IpsSearchGenreFragment genreFragment;
    private IpsSearchHistoryFragment historyFragment;

    /**
     * type is "start" or "target": which end of the route the search picks.
     */
    public static Intent getIntent(Context context, String projectObjectId, String type) {
        Intent intent = new Intent(context, IpsSearchActivity.class);
        intent.putExtra("project_id", projectObjectId);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ipsmap_activity_search;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Both extras are read before the fragments are made, because each fragment is created
        // with them.
        projectId = getIntent().getStringExtra("project_id");
        type = getIntent().getStringExtra("type");
        etSearch = findViewById(R.id.et_search);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        // The keyboard's search key runs the same search as the tv_search button; returning true
        // consumes the action, while other actions go on to the default handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        // The listener reads the fragment fields assigned below at the moment focus changes, not
        // when it is registered.
        etSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                getSupportFragmentManager().beginTransaction().hide(genreFragment).show(historyFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(historyFragment).show(genreFragment).commit();
            }
        });

        FragmentManager manager = getSupportFragmentManager();
        // On first creation both pages are added to fl_content with the tags "genre" and
        // "history", with history hidden. After recreation the fragment manager restores them
        // itself, so they are found by tag instead of being added a second time.
        if (savedInstanceState == null) {
            genreFragment = IpsSearchGenreFragment.getInstance(projectId, type);
            historyFragment = IpsSearchHistoryFragment.getInstance(projectId, type);
            manager.beginTransaction()
                    .add(R.id.fl_content, genreFragment, "genre")
                    .add(R.id.fl_content, historyFragment, "history")
                    .hide(historyFragment)
                    .commit();
        } else {
            genreFragment = (IpsSearchGenreFragment) manager.findFragmentByTag("genre");
            historyFragment = (IpsSearchHistoryFragment) manager.findFragmentByTag("history");
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_search) {
            search();
        }
    }

    /**
     * Puts the typed text at the top of the search history and searches the building's regions
     * for it.
     */
    private void search() {
        // Surrounding spaces are trimmed, and a blank entry returns before anything is saved or
        // queried.
        String content = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        saveHistory(content);
        // The history page reloads after saveHistory so it lists the query just stored.
        historyFragment.loadHistory();
        presenter.queryByContent(projectId, content, "Search", DataHolder.getInstance().getLocationRegions());
    }

    /**
     * Reads the stored JSON array, moves content to the front and writes the list back. For
     * example, a stored [a, b, c] with content b becomes [b, a, c], and an eleventh distinct query
     * drops the last entry. Stored text that is not a JSON array only logs the error, leaving an
     * empty list that the new write then replaces.
     */
    private void saveHistory(String content) {
        List<String> history = new ArrayList<>();
        String json = SpUtils.getSearchHistoryJson(context);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    history.add(array.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        history.remove(content);
        history.add(0, content);
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        SpUtils.setSearchHistory(context, new JSONArray(history).toString());
    }

    @Override
    public void queryByContentSuccess(String content, String source, ArrayList<LocationRegionData> result) {
        // No hits shows a toast naming the query and leaves the screen open for another try.
        if (result.isEmpty()) {
            T.showShort(getString(R.string.ipsmap_no_search_result, content));
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        Intent intent = new Intent();
        intent.putExtra(IpsMapActivity.RESULT_SEARCH_CONTENT, content);
        intent.putExtra(IpsMapActivity.RESULT_SEARCH_RESULT, result);
        // The type the screen was opened with goes back with the result, telling start picks from
        // target picks.
        intent.putExtra("type", type);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void queryRegionIconDataSuccess(List<LocationRegionIconData> data) {
        // the genre page shows these
    }

    @Override
    public void queryRegionTagDataSuccess(List<LocationRegionTagData> data) {
        // the genre page shows these
    }

    @Override
    public void queryByGenreSuccess(LocationRegionIconData data, ArrayList<LocationRegionData> result) {
        // the genre and history pages handle genre picks
    }

    @Override
    public void queryHotGenreSuccess(List<String> titles, List<LocationRegionIconData> data) {
        // the history page shows these
    }
}
