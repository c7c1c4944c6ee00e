package com.quarovia.ipsmap.presenter;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.quarovia.ipsmap.base.BasePresenter;
import com.quarovia.ipsmap.presenter.IView.IpsMapView;
import com.quarovia.ipsmap.ui.widget.ProgressDialog;
import com.quarovia.location.ipsmap.model.bean.AndroidLSRData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.PhotoData;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.model.parse.POI;
import com.quarovia.location.ipsmap.utils.IpsException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Map screen data from the data server. Places (POI) and location-share rows (LocationShare)
 * belong to a project through the pointer "project"; pictures of floor-change points (Parse class
 * "NavPhoto": buildingId, selfId, url) and recorded location signals ("AndroidLSR": buildingId,
 * name, file) belong to a building. A failed query goes to the view's handleThrowable, except
 * where the screen waits for the answer (photos: an empty list; signal records: the list as it
 * was).
 */
public class IpsMapPresenter extends BasePresenter<IpsMapView> {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final int LIMIT = 1000;

    /**
     * The pictures of the building's floor-change points.
     */
    public void queryNavPhoto(String buildingId) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("NavPhoto");
        query.whereEqualTo("buildingId", buildingId);
        query.setLimit(LIMIT);
        query.findInBackground((objects, e) -> {
            if (!isViewAttached()) {
                return;
            }
            List<PhotoData> photos = new ArrayList<>();
            if (e == null) {
                for (ParseObject object : objects) {
                    photos.add(new PhotoData(object.getInt("selfId"), object.getString("url")));
                }
            }
            view.queryNavPhotoSuccess(photos);
        });
    }

    /**
     * The project's place named by a link; the dialog shows while it loads.
     */
    public void queryPOIByLink(String projectId, String targetId, ProgressDialog dialog) {
        dialog.show();
        ParseQuery<POI> query = ParseQuery.getQuery(POI.class);
        query.whereEqualTo("project", project(projectId));
        query.getInBackground(targetId, (poi, e) -> {
            dialog.dismiss();
            if (!isViewAttached()) {
                return;
            }
            if (e != null) {
                view.handleThrowable(new IpsException(e));
            } else {
                view.queryPOIByLinkSuccess(poi);
            }
        });
    }

    /**
     * The project's places whose name contains the text.
     */
    public void queryPOIByContent(String projectId, String content) {
        ParseQuery<POI> query = ParseQuery.getQuery(POI.class);
        query.whereEqualTo("project", project(projectId));
        query.whereContains("name", content);
        query.setLimit(LIMIT);
        query.findInBackground((pois, e) -> {
            if (!isViewAttached()) {
                return;
            }
            if (e != null) {
                view.handleThrowable(new IpsException(e));
                return;
            }
            ArrayList<LocationRegionData> result = new ArrayList<>();
            for (POI poi : pois) {
                result.add(new LocationRegionData(poi.getName(), poi.getFloorName(), poi.getLongitude(), poi.getLatitude()));
            }
            view.queryPOIByContentSuccess(content, result);
        });
    }

    /**
     * The group codes made in the project in the last 24 hours, each once.
     */
    public void query24hGroup(String projectId) {
        ParseQuery<LocationShare> query = groupQuery(projectId);
        query.selectKeys(Collections.singletonList("groupId"));
        query.findInBackground((shares, e) -> {
            if (!isViewAttached()) {
                return;
            }
            if (e != null) {
                view.handleThrowable(new IpsException(e));
                return;
            }
            List<String> groupIds = new ArrayList<>();
            for (LocationShare share : shares) {
                if (!groupIds.contains(share.getGroupId())) {
                    groupIds.add(share.getGroupId());
                }
            }
            view.query24hGroupSuccess(groupIds);
        });
    }

    /**
     * Every member of the group, those who quit included (a device that rejoins revives its row).
     */
    public void queryGroupInfo(String projectId, String groupId) {
        ParseQuery<LocationShare> query = groupQuery(projectId);
        query.whereEqualTo("groupId", groupId);
        query.findInBackground((shares, e) -> {
            if (!isViewAttached()) {
                return;
            }
            if (e != null) {
                view.handleThrowable(new IpsException(e));
            } else {
                view.queryGroupInfoSuccess(groupId, shares);
            }
        });
    }

    /**
     * The group's members that have not quit, this device included. showError is false for the
     * periodic refresh, which stays silent on failure.
     */
    public void queryMyGroup(String projectId, String groupId, boolean showError) {
        ParseQuery<LocationShare> query = groupQuery(projectId);
        query.whereEqualTo("groupId", groupId);
        query.whereNotEqualTo("isQuit", true);
        query.findInBackground((shares, e) -> {
            if (!isViewAttached()) {
                return;
            }
            if (e == null) {
                view.queryMyGroupSuccess(groupId, shares);
            } else if (showError) {
                view.handleThrowable(new IpsException(e));
            }
        });
    }

    /**
     * Refills the list in place with the building's recorded location signals, newest first;
     * on failure the list stays as it was.
     */
    public void queryAndroidLSR(ArrayList<AndroidLSRData> list, String buildingId, String projectName) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("AndroidLSR");
        query.whereEqualTo("buildingId", buildingId);
        query.orderByDescending("createdAt");
        query.setLimit(LIMIT);
        query.findInBackground((objects, e) -> {
            if (!isViewAttached()) {
                return;
            }
            if (e == null) {
                list.clear();
                for (ParseObject object : objects) {
                    list.add(new AndroidLSRData(object.getString("name"), object.getParseFile("file")));
                }
            } else {
                view.handleThrowable(new IpsException(e));
            }
            view.queryAndroidLSRSuccess(list);
        });
    }

    /**
     * Location-share rows of the project from the last 24 hours (group codes are unique only that
     * long).
     */
    private static ParseQuery<LocationShare> groupQuery(String projectId) {
        ParseQuery<LocationShare> query = ParseQuery.getQuery(LocationShare.class);
        query.whereEqualTo("project", project(projectId));
        query.whereGreaterThanOrEqualTo("createdAt", new Date(System.currentTimeMillis() - DAY));
        query.setLimit(LIMIT);
        return query;
    }

    private static ParseObject project(String projectId) {
        return ParseObject.createWithoutData("MappingProject", projectId);
    }
}
