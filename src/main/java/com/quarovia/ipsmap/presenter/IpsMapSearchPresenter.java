package com.quarovia.ipsmap.presenter;

import com.parse.FindCallback;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.quarovia.ipsmap.base.BasePresenter;
import com.quarovia.ipsmap.presenter.IView.IpsMapSearchView;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionIconData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionTagData;
import com.quarovia.location.ipsmap.utils.IpsException;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen data. Genres (Parse class "RegionIcon": name, icon, type, hot) and recommended
 * places ("RegionTag": name, floorName, longitude, latitude) belong to a project through the
 * pointer "project". Genre and text searches filter the building's regions held in memory.
 */
public class IpsMapSearchPresenter extends BasePresenter<IpsMapSearchView> {

    /**
     * Loads the project's genres and recommended places.
     */
    public void querySearchViewData(String projectId) {
        query("RegionIcon", projectId).findInBackground(found((objects) -> view.queryRegionIconDataSuccess(toIconDatas(objects))));
        query("RegionTag", projectId).findInBackground(found((objects) -> {
            List<LocationRegionTagData> tags = new ArrayList<>();
            for (ParseObject object : objects) {
                tags.add(new LocationRegionTagData(object.getString("name"), object.getString("floorName"), object.getDouble("longitude"), object.getDouble("latitude")));
            }
            view.queryRegionTagDataSuccess(tags);
        }));
    }

    /**
     * Loads the project's hot genres: their names, and the genres in the same order.
     */
    public void queryHotGenre(String projectId) {
        ParseQuery<ParseObject> query = query("RegionIcon", projectId);
        query.whereEqualTo("hot", true);
        query.findInBackground(found((objects) -> {
            List<LocationRegionIconData> genres = toIconDatas(objects);
            List<String> names = new ArrayList<>();
            for (LocationRegionIconData genre : genres) {
                names.add(genre.getName());
            }
            view.queryHotGenreSuccess(names, genres);
        }));
    }

    /**
     * The regions whose type or subtype is the genre's type.
     */
    public void queryByGenre(String projectId, LocationRegionIconData genre, ArrayList<LocationRegionData> regions) {
        ArrayList<LocationRegionData> result = new ArrayList<>();
        if (regions != null && genre.getType() != null) {
            for (LocationRegionData region : regions) {
                if (genre.getType().equals(region.getType()) || genre.getType().equals(region.getSubtype())) {
                    result.add(region);
                }
            }
        }
        view.queryByGenreSuccess(genre, result);
    }

    /**
     * The regions whose name contains the text, ignoring case; source says where the text came
     * from and is handed back with the result.
     */
    public void queryByContent(String projectId, String content, String source, ArrayList<LocationRegionData> regions) {
        ArrayList<LocationRegionData> result = new ArrayList<>();
        String text = content.trim().toLowerCase();
        if (regions != null && !text.isEmpty()) {
            for (LocationRegionData region : regions) {
                if (region.getName() != null && region.getName().toLowerCase().contains(text)) {
                    result.add(region);
                }
            }
        }
        view.queryByContentSuccess(content, source, result);
    }

    private ParseQuery<ParseObject> query(String className, String projectId) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(className);
        query.whereEqualTo("project", ParseObject.createWithoutData("MappingProject", projectId));
        query.orderByAscending("createdAt");
        return query;
    }

    private interface OnFound {
        void onFound(List<ParseObject> objects);
    }

    /**
     * A query callback that drops the answer once the view is gone and reports errors to it.
     */
    private FindCallback<ParseObject> found(OnFound onFound) {
        return (objects, e) -> {
            if (!isViewAttached()) {
                return;
            }
            if (e != null) {
                view.handleThrowable(new IpsException(e));
            } else {
                onFound.onFound(objects);
            }
        };
    }

    private static List<LocationRegionIconData> toIconDatas(List<ParseObject> objects) {
        List<LocationRegionIconData> genres = new ArrayList<>();
        for (ParseObject object : objects) {
            genres.add(new LocationRegionIconData(object.getString("name"), object.getString("icon"), object.getString("type")));
        }
        return genres;
    }
}
