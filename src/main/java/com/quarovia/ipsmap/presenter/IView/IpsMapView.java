/*
 * View contract whose methods each receive the result of one successful query: navigation photos,
 * POIs matched by text or by link, a list of group strings, a group's LocationShare entries, or
 * AndroidLSRData records. The content and group methods also get back the text or group that was
 * queried.
 */
package com.quarovia.ipsmap.presenter.IView;

import com.quarovia.ipsmap.base.IBaseView;
import com.quarovia.location.ipsmap.model.bean.AndroidLSRData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.PhotoData;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.model.parse.POI;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：导航视图层接口
 */
public interface IpsMapView extends IBaseView {

    void queryNavPhotoSuccess(List<PhotoData> photoData);

    void queryPOIByContentSuccess(String content, ArrayList<LocationRegionData> result);

    void queryPOIByLinkSuccess(POI poi);

    void query24hGroupSuccess(List<String> list);

    void queryMyGroupSuccess(String group, List<LocationShare> list);

    void queryGroupInfoSuccess(String group, List<LocationShare> list);

    void queryAndroidLSRSuccess(ArrayList<AndroidLSRData> result);

}
