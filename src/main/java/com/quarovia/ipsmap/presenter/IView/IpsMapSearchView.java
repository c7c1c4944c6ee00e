package com.quarovia.ipsmap.presenter.IView;

import com.quarovia.ipsmap.base.IBaseView;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionIconData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionTagData;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：搜索模块视图层接口
 */
public interface IpsMapSearchView extends IBaseView {

    /**
     * The query text and the source (where the search came from) are passed back together with the
     * results of that query.
     */
    void queryByContentSuccess(String content, String source, ArrayList<LocationRegionData> result);

    void queryRegionIconDataSuccess(List<LocationRegionIconData> data);

    void queryRegionTagDataSuccess(List<LocationRegionTagData> data);

    void queryByGenreSuccess(LocationRegionIconData data, ArrayList<LocationRegionData> result);

    /**
     * Delivers hot genre titles and their icon data in two separate lists.
     */
    void queryHotGenreSuccess(List<String> titles, List<LocationRegionIconData> data);

}
