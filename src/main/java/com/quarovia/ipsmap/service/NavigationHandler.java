/*
 * Turns a list of indoor route points into an ordered list of navigation entries. On each position
 * update it picks the entry, display text and voice prompt for the user. The route is first
 * thinned of near-duplicate points, then split into runs of consecutive points on one floor, and
 * each run is scanned for turns by comparing the bearings of adjacent legs. Each run but the last
 * ends in a floor-change entry, and the last ends in a destination entry. getNavigationData
 * rebuilds this list from the route on every call, keeps the voice play state of entries at
 * identical coordinates, and compares the user's distances to the next entries with each voice
 * point's milestone and offsets. The list-building methods and getNavigationData are synchronized
 * on the instance, while the floor queries read the same list without locking.
 */
package com.quarovia.ipsmap.service;

import android.content.Context;
import android.text.TextUtils;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.IpsLocationSDK;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.quarovia.location.ipsmap.utils.L;
import com.sails.engine.LocationRegion;
import com.sails.engine.SAILS;

import java.util.ArrayList;
import java.util.List;

/**
 * Instance state ties the build to the runtime calls: getNavigationData rebuilds navigationDatas
 * and onPathAllPointsByFloorNumber on each call, and the floor queries read whatever the last
 * build left.
 */
public class NavigationHandler {
    private static String TAG = NavigationHandler.class.getName();
    /**
     * Half the angular width of each turn sector. With 22.5, every sector centred on 45, 90, 270
     * or 315 degrees spans 45 degrees, so a bend of less than 22.5 degrees from straight makes no
     * entry.
     */
    private static double TURN_SECTOR_HALF_WIDTH = 22.5;

    /**
     * Replaced as a whole by setNavigationDatas. getNavigationData drops leading entries that are
     * not on the user's floor, so index 0 is the next entry ahead.
     */
    private List<NavigationData> navigationDatas = new ArrayList<>(); // 最终的路径导航数据
    /**
     * Whether the previous getNavigationData call found the heading more than 90 degrees off the
     * first leg; the turn-round prompt needs this flag and the current call to agree.
     */
    private boolean isNegativeDirectionStart = false;
    /**
     * Cache returned by getCurrentFloorLastSelf when no entry on the asked floor has a nonzero
     * self value.
     */
    private int currentFloorLastSelf = 0;
    /**
     * Built by classifyByFloorNumber. A run holding a single point is kept only when it is the
     * last run, so every earlier run has at least two points.
     */
    private List<List<SAILS.GeoNode>> onPathAllPointsByFloorNumber = new ArrayList<>(); // 每层楼的路径点

    /**
     * Returned by getDistance when the map lookup throws, so a failed lookup repeats the previous
     * distance, or 0.0 before any lookup succeeded.
     */
    private double mapDistanceByLngLat; // 上一次成功计算出的两点距离
    /**
     * Read and written only by removePreFirstPoint.
     */
    private NavigationData preFirstNavigationData;// 路径中的第一个点的导航数据
    /**
     * Mutates the given route list: near-duplicate points are removed from it before it is grouped
     * by floor and turned into entries.
     */
    public NavigationHandler(SAILS sails, List<SAILS.GeoNode> onPathAllPoints) {
        currentFloorLastSelf = 0;
        removeSimilarPoints(sails, onPathAllPoints);
        navigationHandlersForMultiFloor(onPathAllPoints);
    }

    /**
     * Collects the first point of every floor run on the given floor; a route that leaves a floor
     * and comes back to it yields more than one point.
     */
    private List<SAILS.GeoNode> getFirstGeoNodesByFloorNumber(int currentFloor) {
        List<SAILS.GeoNode> geoNodes = new ArrayList<>();
        for (int i = 0; i < onPathAllPointsByFloorNumber.size(); i++) {
            SAILS.GeoNode geoNode = onPathAllPointsByFloorNumber.get(i).get(0);

            if (currentFloor == geoNode.floornumber) {
                geoNodes.add(geoNode);
            }
        }
        return geoNodes;
    }

    /**
     * 获取传入点所在建筑并且对应楼层的地图上第一个点
     * @param sails
     * @param currentGeoNode
     * @param currentFloor
     */
    private SAILS.GeoNode getFirstGeoNodeByFloorNumber(SAILS sails, SAILS.GeoNode currentGeoNode, int currentFloor) {
        // When the given point lies in a labelled building, a run start matches only if it is on
        // the requested floor and in a building with the same label; without a label the floor
        // alone decides. The first match in run order is returned, or null.
        String buildingName = null;
        LocationRegion locationRegion = sails.getInBuildingName(currentGeoNode.longitude, currentGeoNode.latitude);
        if (locationRegion != null && locationRegion.label != null) {
            buildingName = locationRegion.label;
        }
        for (int i = 0; i < onPathAllPointsByFloorNumber.size(); i++) {
            SAILS.GeoNode geoNode = onPathAllPointsByFloorNumber.get(i).get(0);
            if (!TextUtils.isEmpty(buildingName)) {
                LocationRegion floorLocationRegion = sails.getInBuildingName(geoNode.longitude, geoNode.latitude);
                if (floorLocationRegion != null && floorLocationRegion.label != null && floorLocationRegion.label.equals(buildingName)) {
                    if (currentFloor == geoNode.floornumber) {
                        return geoNode;
                    }
                }
            } else {
                if (currentFloor == geoNode.floornumber) {
                    return geoNode;
                }
            }
        }

        return null;
    }

    /**
     * 获取传入点所在建筑并且对应楼层地图上的点
     * @param sails
     * @param currentGeoNode
     * @param index
     * @param currentFloor
     */
    private NavigationData getIndexNavigationDataByFloor(SAILS sails, SAILS.GeoNode currentGeoNode, int index, int currentFloor) {
        // Scans pairs (i, i+index) of stored entries from the start and returns the entry at
        // i+index for the first i where both entries are on the requested floor. The building
        // check, when the current point has a label, is applied to the i+index entry only.
        // Example: with index 2, floor 3 and entries on floors 1,1,3,3,3, i=0 and i=1 fail; i=2
        // needs entry 4 on floor 3, so entry 4 is returned.
        NavigationData navigationData = null;
        String buildingName = null;
        LocationRegion locationRegion = sails.getInBuildingName(currentGeoNode.longitude, currentGeoNode.latitude);
        if (locationRegion != null && locationRegion.label != null) {
            buildingName = locationRegion.label;
        }
        int i = 0;
        while (navigationDatas != null && (i + index) < navigationDatas.size()) {
            NavigationData preNavigationData = navigationDatas.get(i);
            navigationData = navigationDatas.get(i + index);
            SAILS.GeoNode preGeoNode = preNavigationData.getGeoNode();
            SAILS.GeoNode currentFloorGeoNode = navigationData.getGeoNode();
            boolean isMatch = false;
            if (!TextUtils.isEmpty(buildingName)) {
                LocationRegion floorLocationRegion = sails.getInBuildingName(currentFloorGeoNode.longitude, currentFloorGeoNode.latitude);
                if (floorLocationRegion != null && floorLocationRegion.label != null && floorLocationRegion.label.equals(buildingName)) {
                    if (currentFloor == preGeoNode.floornumber && currentFloor == currentFloorGeoNode.floornumber) {
                        isMatch = true;
                    }
                }
            } else {
                if (currentFloor == preGeoNode.floornumber && currentFloor == currentFloorGeoNode.floornumber) {
                    isMatch = true;
                }
            }
            if (isMatch) {
                return navigationData;
            }
            i++;
        }

        return null;
    }

    /**
     * 获取传入楼层路径点的个数
     * @param currentFloor
     * @return
     */
    private int getCurrentFloorNavigationDataSize(int currentFloor) {
        // Counts stored entries on the floor, wherever they sit in the list.
        int count = 0;
        for (int i = 0; i < navigationDatas.size(); i++) {
            NavigationData navigationData = navigationDatas.get(i);
            if (currentFloor == navigationData.getGeoNode().floornumber) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * 获取传入楼层路径上的最后一个点
     * @param currentFloor
     */
    private NavigationData getFloorLastNavigationData(int currentFloor) {
        // Returns the first entry on the floor whose successor is on another floor, which ends the
        // floor's first stretch in the list. Returns null when that stretch reaches the end of the
        // list or the floor is absent.
        for (int i = 0; i < navigationDatas.size() - 1; i++) {
            NavigationData navigationData = navigationDatas.get(i);
            NavigationData nextNavigationData = navigationDatas.get(i + 1);
            if (currentFloor == navigationData.getGeoNode().floornumber && currentFloor != nextNavigationData.getGeoNode().floornumber) {
                return navigationData;
            }
        }

        return null;
    }

    /**
     * 获取上下楼工具
     * @param geoNode
     */
    private int getChangeFloorMode(SAILS.GeoNode geoNode) {
        // Maps the region subtype of the first point on the next floor to a mode. Stair, an
        // unknown subtype, or a missing node, region or subtype gives 1; elevator gives 2;
        // escalator gives 3.
        int changeFloorMode = 1;
        if (geoNode != null && geoNode.BelongsRegion != null && geoNode.BelongsRegion.subtype != null) {
            switch (geoNode.BelongsRegion.subtype) {
                case "stair":
                    changeFloorMode = 1;
                    break;
                case "elevator":
                    changeFloorMode = 2;
                    break;
                case "escalator":
                    changeFloorMode = 3;
                    break;
            }

        }
        return changeFloorMode;
    }

    /**
     * directorType == 0
     * 获取导航数据
     * @param snapDistance
     * @param navigationData
     */
    private NavigationData getGoStraightData(double snapDistance, NavigationData navigationData) {
        // The display text is the straight string plus the whole distance from getDistanceShow,
        // while the voice text carries no number. The entry is marked as using the INDEX_STRAIGHT
        // voice point.
        List<NavigationData.VoicePoint> voicePoints = navigationData.getVoicePoints();

        String text = IpsLocationSDK.context.getString(R.string.ipsmap_go_straight) + getDistanceShow(snapDistance);
        String voiceText = IpsLocationSDK.context.getString(R.string.ipsmap_go_straight);
        navigationData.setNavigationText(text);
        navigationData.setNavigationVoiceText(voiceText);
        navigationData.setNaviDirection(0);
        navigationData.setVoicePointIndex(NavigationData.INDEX_STRAIGHT);

        // Arms the straight prompt when it is off or failed and the user is at least milestone
        // minus floorOffset away, so a failed prompt can be tried again. A prompt that is ready or
        // played is left alone.
        if ((voicePoints.get(NavigationData.INDEX_STRAIGHT).getPlayStatus() == NavigationData.STATUS_OFF
                || voicePoints.get(NavigationData.INDEX_STRAIGHT).getPlayStatus() == NavigationData.STATUS_FAILED)
                && snapDistance >= voicePoints.get(NavigationData.INDEX_STRAIGHT).getMilestone() - voicePoints.get(NavigationData.INDEX_STRAIGHT).getFloorOffset()) {
            // 在该点强制进行播放播报视状态
            voicePoints.get(NavigationData.INDEX_STRAIGHT).setPlayStatus(NavigationData.STATUS_READY);
        }

        return navigationData;
    }

    /**
     * directorType == 0
     * 获取导航数据
     * @param snapDistance
     * @param navigationData
     */
    private NavigationData getContinueGoStraightData(double snapDistance, NavigationData navigationData, int index) {
        // Same display text as getGoStraightData, but with the continue-straight voice line and
        // the caller's voice point index, which is one of the STRAIGHT1 to STRAIGHT5 bands.
        List<NavigationData.VoicePoint> voicePoints = navigationData.getVoicePoints();

        String text = IpsLocationSDK.context.getString(R.string.ipsmap_go_straight) + getDistanceShow(snapDistance);
        String voiceText = IpsLocationSDK.context.getString(R.string.ipsmap_go_stright_continue);
        navigationData.setNavigationText(text);
        navigationData.setNavigationVoiceText(voiceText);
        navigationData.setNaviDirection(0);
        navigationData.setVoicePointIndex(index);

        // Unlike the first straight prompt, a failed band prompt is not re-armed here; only an off
        // one is.
        if (voicePoints.get(navigationData.getVoicePointIndex()).getPlayStatus() == NavigationData.STATUS_OFF
                && snapDistance >= voicePoints.get(index).getMilestone() - voicePoints.get(index).getFloorOffset()) {
            // 在该点强制进行播放播报视状态
            voicePoints.get(index).setPlayStatus(NavigationData.STATUS_READY);
        }

        return navigationData;
    }


    /**
     * 移除相似点
     * @param sails
     * @param onPathAllPoints
     */
    private synchronized void removeSimilarPoints(SAILS sails, List<SAILS.GeoNode> onPathAllPoints) {
        // Works on the caller's list in place; a null list is ignored.
        if (onPathAllPoints == null) return;


        for (int i = 0; i < onPathAllPoints.size() - 1; i++) {
            SAILS.GeoNode geoNode = onPathAllPoints.get(i);
            SAILS.GeoNode nextGeoNode = onPathAllPoints.get(i + 1);
            double distance = getDistance(sails, geoNode, nextGeoNode);
            // Two consecutive points on one floor less than 0.5 apart are merged by dropping the
            // second, unless it belongs to a region with a nonzero self value, which keeps it.
            // After each removal i becomes -1, so the scan restarts from the first pair. The
            // removal shifts later points and can create new close pairs.
            if (distance < 0.5 && geoNode.floornumber == nextGeoNode.floornumber) {
                if (nextGeoNode.BelongsRegion == null || nextGeoNode.BelongsRegion.self == 0) {
                    onPathAllPoints.remove(i + 1);
                    i = -1;
                }
            }
        }
    }

    /**
     * 获取点是进入、走过、近驻点的角度差
     * @param preGeoNode 前一个点
     * @param currentGeoNode 进入点
     * @param nextGeoNode 下一个点
     * @return
     */
    private double getDegreeDiff(SAILS.GeoNode preGeoNode, SAILS.GeoNode currentGeoNode, SAILS.GeoNode nextGeoNode) {
        // 上一个点和进入点的角度
        double inDegree = SAILS.GetBearDegree(preGeoNode.longitude, preGeoNode.latitude, currentGeoNode.longitude, currentGeoNode.latitude);
        // 走过点和前进点的角度
        double outDegree = SAILS.GetBearDegree(currentGeoNode.longitude, currentGeoNode.latitude, nextGeoNode.longitude, nextGeoNode.latitude);

        // The result lies in [0, 360). Example: inDegree 350 and outDegree 20 give -330, which is
        // shifted to 30. Equal bearings give 0 here, while the inline computation in the handlers
        // gives 360.
        double degreeDiff = outDegree  - inDegree;

        if (degreeDiff < 0) {
            degreeDiff += 360;
        }

        return degreeDiff;
    }

    /**
     * 移除路径中第一个点
     * @param currDistance 当前距离离第一个路径点距离
     */
    private void removePreFirstPoint(double currDistance) {
        // With no remembered first entry, the first entry is dropped once the user is closer than
        // 3.0 to it.
        if (navigationDatas.size() > 0 && preFirstNavigationData == null && currDistance < 3.0f) {
            navigationDatas.remove(0);
        }

        // When the remembered first entry now sits at index 1 (same floor and exact coordinates),
        // a new head was put before it. That new head is dropped once the user is within 6.0.
        if (navigationDatas.size() > 1 && preFirstNavigationData != null
                && preFirstNavigationData.getGeoNode().floornumber == navigationDatas.get(1).getGeoNode().floornumber
                && preFirstNavigationData.getGeoNode().latitude == navigationDatas.get(1).getGeoNode().latitude
                && preFirstNavigationData.getGeoNode().longitude == navigationDatas.get(1).getGeoNode().longitude) {
            if (currDistance <= 6.0f) {
                navigationDatas.remove(0);
            }
        }

        // Remembers the current head, so the next call can tell whether the list shifted.
        if (navigationDatas.size() > 0)
            preFirstNavigationData = navigationDatas.get(0);
    }

    /**
     * 获取方向描述文字
     * @param direction
     */
    private String getDirection(int direction) {
        // Maps a direction code to a resource string. Codes 0 to 4 give the straight and turn
        // strings, and 6 and 7 the upstairs and downstairs strings. Codes 8 and 9 give the strings
        // the handlers use for two same-side turns in a row. Codes 5, 10 and any other code fall
        // back to the go-along string.
        String stringDirection = "";
        switch (direction) {
            case 0:
                stringDirection = IpsLocationSDK.context.getString(com.quarovia.location.R.string.ipsmap_go_straight);
                break;
            case 1:
                stringDirection = IpsLocationSDK.context.getString(com.quarovia.location.R.string.ipsmap_go_left);
                break;
            case 2:
                stringDirection = IpsLocationSDK.context.getString(R.string.ipsmap_go_right);
                break;
            case 3:
                stringDirection = IpsLocationSDK.context.getString(R.string.ipsmap_go_left_header);
                break;
            case 4:
                stringDirection = IpsLocationSDK.context.getString(R.string.ipsmap_go_right_header);
                break;
            case 6:
                stringDirection = IpsLocationSDK.context.getString(com.quarovia.location.R.string.ipsmap_please_upstairs);
                break;
            case 7:
                stringDirection = IpsLocationSDK.context.getString(com.quarovia.location.R.string.ipsmap_please_downstairs);
                break;
            case 8:
                stringDirection = IpsLocationSDK.context.getString(com.quarovia.location.R.string.ipsmap_go_right_header);
                break;
            case 9:
                stringDirection = IpsLocationSDK.context.getString(com.quarovia.location.R.string.ipsmap_go_right_back);
                break;
            default:
                stringDirection = IpsLocationSDK.context.getString(com.quarovia.location.R.string.ipsmap_go_along);
                break;
        }
        return stringDirection;
    }

    /**
     * 提示前进距离
     * @param distance
     */
    private int getDistanceShow(double distance) {
        // The whole number of units shown to the user, rounded down and never below 1. For
        // example, 12.9 gives 12, while 0.7, 0 and any negative distance give 1.
        int mDistance = 1;
        if ((int) Math.floor(distance) > 0) {
            mDistance = (int) Math.floor(distance);
        }
        return mDistance;
    }

    /**
     * 获取两个点之间的距离
     * @param sails
     * @param startNode
     * @param endNode
     */
    private double getDistance(SAILS sails, SAILS.GeoNode startNode, SAILS.GeoNode endNode) {
        // Each result is stored in mapDistanceByLngLat. If the lookup throws, the exception is
        // swallowed and the previously stored distance is returned.
        try {
            mapDistanceByLngLat = sails.getMapDistanceByLngLat(startNode.longitude, startNode.latitude,
                    endNode.longitude, endNode.latitude);
        } catch (Exception e) {
        }
        return mapDistanceByLngLat;
    }

    /**
     * Empties both the entry list and the floor runs, but keeps isNegativeDirectionStart,
     * preFirstNavigationData and the distance cache.
     */
    public void clear() {
        if (navigationDatas != null) {
            navigationDatas.clear();
        }
        if (onPathAllPointsByFloorNumber != null) {
            onPathAllPointsByFloorNumber.clear();
        }
    }

    public boolean isNaN(double coord) {
        // NaN is the only double that is not equal to itself, so this is true only for NaN.
        return coord != coord;
    }

    /*
     * 将路点以楼层号分组
     */
    public synchronized void classifyByFloorNumber(List<SAILS.GeoNode> onPathAllPoints) {
        // Splits the route into runs of consecutive points that share a floor number. The starting
        // value -1000 forces a new run at the first point.
        if (onPathAllPoints == null) return;
        onPathAllPointsByFloorNumber.clear();
        int previousFloorNumber = -1000;
        boolean floorChanged = false;
        List<SAILS.GeoNode> iGeoNodes = null;
        for (int i = 0; i < onPathAllPoints.size(); i++) {
            int currentFloorNumber = onPathAllPoints.get(i).floornumber;
            if (previousFloorNumber != currentFloorNumber) {
                floorChanged = true;
            }
            if (floorChanged) {
                previousFloorNumber = onPathAllPoints.get(i).floornumber;
                // A finished run is stored only if it has more than one point. At i == 0 no run
                // exists yet, so a single-point run before another floor is dropped. Example:
                // floors 1,1,2,3,3 yield the runs [1,1] and [3,3].
                if ((iGeoNodes != null) && (iGeoNodes.size() > 1 || (iGeoNodes.size() == 1 && i == 0))) {
                    onPathAllPointsByFloorNumber.add(iGeoNodes);
                }
                iGeoNodes = new ArrayList<>();
                floorChanged = false;
            }

            if (iGeoNodes != null) {
                iGeoNodes.add(onPathAllPoints.get(i));
            }

        }
        // The last run is added whatever its size; for an empty route it is null.
        onPathAllPointsByFloorNumber.add(iGeoNodes);
    }


    /**
     * 初始化路径导航数据
     */
    public synchronized void navigationHandlersForMultiFloor(List<SAILS.GeoNode> onPathAllPoints) {
        // Grouping replaces onPathAllPointsByFloorNumber, which every later step of the build
        // reads.
        classifyByFloorNumber(onPathAllPoints);
        List<NavigationData> iNavigationDatas = new ArrayList<NavigationData>();
        // Every run but the last is handled here; the last run gets its turns and destination
        // entry from navigationHandlersForSingleFloor.
        for (int i = 0; i < onPathAllPointsByFloorNumber.size() - 1; i++) {
            List<SAILS.GeoNode> geoNodes = onPathAllPointsByFloorNumber.get(i);
            if (geoNodes == null) return;
            int size = geoNodes.size();
            // A one-point run becomes a single floor-change entry. Its direction is 6 when the
            // next run's floor number is higher, otherwise 7, and it carries the target floor as
            // text and the mode taken from the next run's first point.
            if (size == 1) {
                SAILS.GeoNode geoNode = geoNodes.get(size - 1);
                SAILS.GeoNode nextStartGeoNode = onPathAllPointsByFloorNumber.get(i + 1).get(0);
                if (nextStartGeoNode.floornumber > geoNode.floornumber) {
                    NavigationData navigationData = new NavigationData();
                    navigationData.setGeoNode(geoNode);
                    navigationData.setNaviDirection(6);
                    navigationData.setToFloor(nextStartGeoNode.floornumber + "");
                    navigationData.setChangeFloorMode(getChangeFloorMode(nextStartGeoNode));
                    iNavigationDatas.add(navigationData);
                } else {
                    NavigationData navigationData = new NavigationData();
                    navigationData.setGeoNode(geoNode);
                    navigationData.setNaviDirection(7);
                    navigationData.setToFloor(nextStartGeoNode.floornumber + "");
                    navigationData.setChangeFloorMode(getChangeFloorMode(nextStartGeoNode));
                    iNavigationDatas.add(navigationData);
                }

            } else {

                // Only interior points (1 to size-2) can be turns, since each needs a leg in and a
                // leg out.
                for (int j = 0; j < size - 2; j++) {

                    // 上一个点和进入点的角度
                    double inDegree = SAILS.GetBearDegree(geoNodes.get(j).longitude, geoNodes.get(j).latitude,
                            geoNodes.get(j + 1).longitude, geoNodes.get(j + 1).latitude);
                    // 走过点和前进点的角度
                    double outDegree = SAILS.GetBearDegree(geoNodes.get(j + 1).longitude, geoNodes
                            .get(j + 1).latitude, geoNodes.get(j + 2).longitude, geoNodes.get(j + 2).latitude);

                    // 两个角度之间的差角
                    double degreeDiff = (outDegree > inDegree) ? (outDegree - inDegree)
                            : (360 + (outDegree - inDegree));

                    // The difference is taken clockwise into (0, 360], so equal bearings give 360
                    // and fall in no sector. Example: in 10 and out 100 give 90, a right turn (2);
                    // in 100 and out 10 give 270, a left turn (1). Differences between 112.5 and
                    // 247.5, and within 22.5 of straight, make no entry. The shared boundaries at
                    // 67.5 and 292.5 go to the right or left sector, which is checked first.
                    if (degreeDiff >= 90 - TURN_SECTOR_HALF_WIDTH && degreeDiff <= 90 + TURN_SECTOR_HALF_WIDTH) {
                        // 右转
                        NavigationData navigationData = new NavigationData();
                        navigationData.setGeoNode(geoNodes.get(j + 1));
                        navigationData.setNaviDirection(2);
                        iNavigationDatas.add(navigationData);

                    } else if (degreeDiff >= 270 - TURN_SECTOR_HALF_WIDTH && degreeDiff <= 270 + TURN_SECTOR_HALF_WIDTH) {
                        // 左转
                        NavigationData navigationData = new NavigationData();
                        navigationData.setGeoNode(geoNodes.get(j + 1));
                        navigationData.setNaviDirection(1);
                        iNavigationDatas.add(navigationData);
                    } else if (degreeDiff >= 45 - TURN_SECTOR_HALF_WIDTH && degreeDiff <= 45 + TURN_SECTOR_HALF_WIDTH) {
                        // 右前转
                        NavigationData navigationData = new NavigationData();
                        navigationData.setGeoNode(geoNodes.get(j + 1));
                        navigationData.setNaviDirection(4);
                        iNavigationDatas.add(navigationData);
                    } else if (degreeDiff >= 315 - TURN_SECTOR_HALF_WIDTH && degreeDiff <= 315 + TURN_SECTOR_HALF_WIDTH) {
                        // 左前转
                        NavigationData navigationData = new NavigationData();
                        navigationData.setGeoNode(geoNodes.get(j + 1));
                        navigationData.setNaviDirection(3);
                        iNavigationDatas.add(navigationData);
                    }
                }

                // 加入最后一个导航点，加入转梯，升降梯等上下楼标志
                // self and subtype come from the run's last point region, or from the
                // second-to-last point if the last has none.
                NavigationData navigationData = new NavigationData();
                // The run's last point becomes the floor-change entry. Its direction is 6 when the
                // next run starts on a higher floor number and 7 when it starts on a lower one.
                SAILS.GeoNode geoNode = geoNodes.get(size - 1);
                SAILS.GeoNode nextStartGeoNode = onPathAllPointsByFloorNumber.get(i + 1).get(0);
                if (nextStartGeoNode.floornumber > geoNode.floornumber) {
                    navigationData.setNaviDirection(6);
                    navigationData.setToFloor(nextStartGeoNode.floornumber + "");
                    navigationData.setChangeFloorMode(getChangeFloorMode(nextStartGeoNode));
                    if (geoNodes.get(geoNodes.size() - 1).BelongsRegion != null) {
                        navigationData.setSelf(geoNodes.get(geoNodes.size() - 1).BelongsRegion.self);
                        navigationData.setSubtype(geoNodes.get(geoNodes.size() - 1).BelongsRegion.subtype);
                    } else if (geoNodes.get(size - 2).BelongsRegion != null) {
                        navigationData.setSelf(geoNodes.get(size - 2).BelongsRegion.self);
                        navigationData.setSubtype(geoNodes.get(size - 2).BelongsRegion.subtype);
                    }
                    else   {
                        L.e(TAG, "last has pointer");
                    }
                }

                // If the two floor numbers are equal, neither branch runs, and the entry keeps
                // NavigationData's initial direction with no target floor.
                if (geoNode.floornumber > nextStartGeoNode.floornumber) {
                    navigationData.setNaviDirection(7);
                    navigationData.setToFloor(nextStartGeoNode.floornumber + "");
                    navigationData.setChangeFloorMode(getChangeFloorMode(nextStartGeoNode));
                    if (geoNodes.get(geoNodes.size() - 1).BelongsRegion != null) {
                        navigationData.setSelf(geoNodes.get(geoNodes.size() - 1).BelongsRegion.self);
                        navigationData.setSubtype(geoNodes.get(geoNodes.size() - 1).BelongsRegion.subtype);
                    } else if (geoNodes.get(size - 2).BelongsRegion != null) {
                        navigationData.setSelf(geoNodes.get(size - 2).BelongsRegion.self);
                        navigationData.setSubtype(geoNodes.get(size - 2).BelongsRegion.subtype);
                    }
                    else   {
                        L.e(TAG, "last has pointer");
                    }
                }

                navigationData.setGeoNode(geoNode);
                iNavigationDatas.add(navigationData);
            }
        }

        // Runs whatever the run count, so a route on one floor goes straight to the single-floor
        // pass.
        if (onPathAllPointsByFloorNumber.size() > 0) {
            navigationHandlersForSingleFloor(onPathAllPointsByFloorNumber.get(onPathAllPointsByFloorNumber.size() - 1), iNavigationDatas);
        }

        // 设置每个点的上个楼层属性
        for (int i = iNavigationDatas.size() - 1; i > 0; i--) {
            NavigationData navigationData = iNavigationDatas.get(i);
            NavigationData previousNavigationData = iNavigationDatas.get(i - 1);
            if (navigationData.getGeoNode().floornumber != previousNavigationData.getGeoNode().floornumber) {
                navigationData.setPreFloor(previousNavigationData.getGeoNode().floornumber + "");
            }
        }

        // Carries voice play state over from the previous list before replacing it.
        setNavigationDatas(iNavigationDatas);
    }

    /**
     * 设置路点方法，会先删除以前解析出来的路点
     * @param navigationDatas
     */
    public synchronized void setNavigationDatas(List<NavigationData> navigationDatas) {
        // A null or empty list is ignored, leaving the old entries in place.
        if (navigationDatas == null || navigationDatas.size() <= 0) {
            return;
        }
        // For each new entry, every old entry with the same exact latitude, longitude and floor
        // number hands over its voice points and voice point index. This keeps play state across
        // the rebuild done on every getNavigationData call. If several old entries match, the last
        // one wins.
        if (this.navigationDatas != null && this.navigationDatas.size() > 0) {
            for (int i = 0; i < navigationDatas.size(); i++) {
                for (int j = 0; j < this.navigationDatas.size(); j++) {
                    SAILS.GeoNode oldGeoNode = this.navigationDatas.get(j).getGeoNode();
                    SAILS.GeoNode newGeoNode = navigationDatas.get(i).getGeoNode();
                    if (oldGeoNode.latitude == newGeoNode.latitude && oldGeoNode.longitude == newGeoNode.longitude && oldGeoNode.floornumber == newGeoNode.floornumber) {
                        navigationDatas.get(i).setVoicePoints(this.navigationDatas.get(j).getVoicePoints());
                        navigationDatas.get(i).setVoicePointIndex(this.navigationDatas.get(j).getVoicePointIndex());
                    }
                }
            }
        }
        // The stored list object is kept and refilled, so later structural changes to the passed
        // list do not alter the stored one.
        this.navigationDatas.clear();
        this.navigationDatas.addAll(navigationDatas);
    }

    /**
     * 按坐标和楼层找到对应路点，并更新其语音点
     * @param navigationData
     */
    public void  setNavigationData(NavigationData navigationData) {
        // Only the first entry at the same exact coordinates and floor receives the voice points,
        // and nothing happens when none matches. Unlike setNavigationDatas, this method is not
        // synchronized.
        if (navigationDatas == null || navigationDatas.size() <= 0) {return;}
        for (int i = 0; i < navigationDatas.size(); i++) {
            SAILS.GeoNode storedGeoNode = navigationDatas.get(i).getGeoNode();
            SAILS.GeoNode givenGeoNode = navigationData.getGeoNode();
            if (storedGeoNode.latitude == givenGeoNode.latitude && storedGeoNode.longitude == givenGeoNode.longitude && storedGeoNode.floornumber == givenGeoNode.floornumber) {
                navigationDatas.get(i).setVoicePoints(navigationData.getVoicePoints());
                return;
            }
        }
    }

    /**
     * 获取当前楼层的第一个路径点
     * @param currentFloor
     * @return navigationDatas
     */
    public List<NavigationData> getCurrentFloorFirstData(SAILS sails, int currentFloor) {
        // For every run start on the floor, and every stored entry on that floor carrying a
        // preFloor, adds a fresh entry at the run start with that preFloor. It does so when both
        // points lie in buildings with the same label, or when either region lookup returns null.
        // One entry is added per matching pair, so two run starts and two preFloor entries can
        // give four.
        List<NavigationData> navigationDatas = new ArrayList<>();
        List<SAILS.GeoNode> geoNodes = getFirstGeoNodesByFloorNumber(currentFloor);
        for (int j = 0; j < geoNodes.size(); j++) {
            SAILS.GeoNode currentGeoNode = geoNodes.get(j);
            for (int i = 0; i < this.navigationDatas.size(); i++) {
                NavigationData navigationData = this.navigationDatas.get(i);
                if (currentGeoNode != null && navigationData.getGeoNode().floornumber == currentFloor && navigationData.getPreFloor() != null) {
                    LocationRegion preLocationRegion = sails.getInBuildingName(currentGeoNode.longitude, currentGeoNode.latitude);
                    LocationRegion currentLocationRegion = sails.getInBuildingName(navigationData.getGeoNode().longitude, navigationData.getGeoNode().latitude);

                    if (preLocationRegion != null && currentLocationRegion != null && preLocationRegion.label != null && currentLocationRegion.label != null &&
                            preLocationRegion.label.equals(currentLocationRegion.label)) {
                        NavigationData preNavigationData = new NavigationData();
                        preNavigationData.setGeoNode(currentGeoNode);
                        preNavigationData.setPreFloor(navigationData.getPreFloor());
                        navigationDatas.add(preNavigationData);
                    }

                    if (preLocationRegion == null || currentLocationRegion == null) {
                        NavigationData preNavigationData = new NavigationData();
                        preNavigationData.setGeoNode(currentGeoNode);
                        preNavigationData.setPreFloor(navigationData.getPreFloor());
                        navigationDatas.add(preNavigationData);
                    }
                }
            }
        }

        return navigationDatas;
    }

    /**
     * 获取当前楼层中需要换层的路径点
     * @param currentFloor
     * @return
     */
    public List<NavigationData> getCurrentFloorLastData(int currentFloor) {
        // Returns every stored entry on the floor that has a target floor, which the build sets
        // only on floor-change entries.
        List<NavigationData> navigationDatas = new ArrayList<>();
        for (int i = 0; i < this.navigationDatas.size(); i++) {
            NavigationData navigationData = this.navigationDatas.get(i);
            if (navigationData.getGeoNode().floornumber == currentFloor && navigationData.getToFloor() != null) {
                navigationDatas.add(navigationData);
            }
        }

        return navigationDatas;
    }

    /**
     * 单个楼层导航数据处理
     * @param onPathAllPoints
     * @param iNavigationDatas
     */
    public synchronized void navigationHandlersForSingleFloor(List<SAILS.GeoNode> onPathAllPoints, List<NavigationData> iNavigationDatas) {
        // Appends to the caller's list rather than building a new one, so the destination entry
        // lands after any floor-change entries already collected.
        if (onPathAllPoints == null) return;
        int size = onPathAllPoints.size();
        // Same turn sectors and direction codes as the multi-floor pass, applied to the interior
        // points of this run.
        for (int j = 0; j < size - 2; j++) {

            // 上一个点和进入点的角度
            double inDegree = SAILS.GetBearDegree(onPathAllPoints.get(j).longitude, onPathAllPoints.get(j).latitude,
                    onPathAllPoints.get(j + 1).longitude, onPathAllPoints.get(j + 1).latitude);
            // 走过点和前进点的角度
            double outDegree = SAILS.GetBearDegree(onPathAllPoints.get(j + 1).longitude, onPathAllPoints
                    .get(j + 1).latitude, onPathAllPoints.get(j + 2).longitude, onPathAllPoints.get(j + 2).latitude);

            // 两个角度之间的差角
            double degreeDiff = (outDegree > inDegree) ? (outDegree - inDegree)
                    : (360 + (outDegree - inDegree));

            if (degreeDiff >= 90 - TURN_SECTOR_HALF_WIDTH && degreeDiff <= 90 + TURN_SECTOR_HALF_WIDTH) {
                // 右转
                NavigationData navigationData = new NavigationData();
                navigationData.setGeoNode(onPathAllPoints.get(j + 1));
                navigationData.setNaviDirection(2);
                iNavigationDatas.add(navigationData);

            } else if (degreeDiff >= 270 - TURN_SECTOR_HALF_WIDTH && degreeDiff <= 270 + TURN_SECTOR_HALF_WIDTH) {
                // 左转
                NavigationData navigationData = new NavigationData();
                navigationData.setGeoNode(onPathAllPoints.get(j + 1));
                navigationData.setNaviDirection(1);
                iNavigationDatas.add(navigationData);
            } else if (degreeDiff >= 45 - TURN_SECTOR_HALF_WIDTH && degreeDiff <= 45 + TURN_SECTOR_HALF_WIDTH) {
                // 右前转
                NavigationData navigationData = new NavigationData();
                navigationData.setGeoNode(onPathAllPoints.get(j + 1));
                navigationData.setNaviDirection(4);
                iNavigationDatas.add(navigationData);
            } else if (degreeDiff >= 315 - TURN_SECTOR_HALF_WIDTH && degreeDiff <= 315 + TURN_SECTOR_HALF_WIDTH) {
                // 左前转
                NavigationData navigationData = new NavigationData();
                navigationData.setGeoNode(onPathAllPoints.get(j + 1));
                navigationData.setNaviDirection(3);
                iNavigationDatas.add(navigationData);
            }
        }

        // The run's last point becomes the final entry with direction 5.
        NavigationData navigationData = new NavigationData();
        navigationData.setGeoNode(onPathAllPoints.get(onPathAllPoints.size() - 1));
        navigationData.setNaviDirection(5);
        iNavigationDatas.add(navigationData);
    }

    /**
     * 获取导航路径上的每个点信息
     * @return
     */
    public synchronized NavigationData getNavigationData(SAILS.GeoNode currentGeoNode, SAILS sails, List<SAILS.GeoNode> onPathAllPoints, Context context, int stepIndex, OnBearChangeCallback callback) {
        // The entry list is rebuilt from the route on every call, and the route list itself is
        // thinned. Only voice state carries over through setNavigationDatas, so texts set on a
        // returned entry last only until the next call.
        removeSimilarPoints(sails, onPathAllPoints);
        navigationHandlersForMultiFloor(onPathAllPoints);
        // Drops entries from the front until the head is on the user's floor. If the user's floor
        // is not on the route, the list empties and the empty-path branch below runs, unless the
        // location is invalid.
        while (currentGeoNode != null && navigationDatas.size() > 0 && navigationDatas.get(0).getGeoNode().floornumber != (currentGeoNode.floornumber)) {
            navigationDatas.remove(0);
        }
        // Returned with no text set when there is no entry or no route.
        NavigationData currentNavigationData = new NavigationData(); // 要返回的数据
        String navigationText; // 要播报视的信息
        // A null location, or one with NaN coordinates, gives the location-failed text for both
        // display and voice.
        if (currentGeoNode == null || isNaN(currentGeoNode.longitude) || isNaN(currentGeoNode.latitude)) {
            navigationText = context.getString(R.string.loc_failed);
            currentNavigationData.setNavigationText(navigationText);
            currentNavigationData.setNavigationVoiceText(navigationText);

        } else if (navigationDatas.isEmpty() || onPathAllPoints == null || onPathAllPoints.isEmpty()) {
            // 没有导航路径时返回空的导航数据
        } else {
            // The head entry is the next point to reach; most branches below edit it and return
            // it.
            currentNavigationData = navigationDatas.get(0);
            SAILS.GeoNode nextGeoNode = currentNavigationData.getGeoNode();
            // 当前位置与路径点1的距离
            double currentDistance = getDistance(sails, currentGeoNode, nextGeoNode);

            double currentFloorDistance = getCurrentFloorDistance(sails, currentGeoNode); // 本层楼总距离
            // 当前位置与路径起点的距离
            double startPointDistance = getDistance(sails, currentGeoNode, onPathAllPoints.get(0));
            // Positive when the user is farther from the next point than the route start is.
            // Example: if the start is 10 from the next point and the user is 14 from it, the
            // value is 4.
            double startDistance = getDistance(sails, currentGeoNode, nextGeoNode) - getDistance(sails, onPathAllPoints.get(0), nextGeoNode); // 已走过距离
            // 关于正北方向的夹角
            double firstLegDegree = SAILS.GetBearDegree(onPathAllPoints.get(0).longitude, onPathAllPoints.get(0).latitude, nextGeoNode.longitude, nextGeoNode.latitude);
            // 用户当前朝向
            double currentDegree = sails.getUserHeading();
            // 算下与第一条导航线的差角
            double diffDegree = currentDegree - firstLegDegree;

            // 是否在开始时为钝角False
            boolean isNegativeStart = false;

            // 返回当前的角度和角度差
            if (callback != null) {
                // The callback gets the raw difference, which may be negative, before it is
                // normalised.
                callback.bearChange(firstLegDegree, currentDegree, diffDegree);
            }

            diffDegree = diffDegree < 0 ? diffDegree + 360 : diffDegree;// 这里将差角修正为正数，便于后面的判断

            // 计算开始时刻是否为钝角
            if (diffDegree < 270 && diffDegree > 90) {
                // isNegativeStart takes the previous call's flag before the field is updated. It
                // is therefore true only when this call and the previous one both had a difference
                // strictly between 90 and 270 degrees. Example: heading 200 and first leg 10 give
                // 190, an obtuse start.
                isNegativeStart = isNegativeDirectionStart;
                isNegativeDirectionStart = true;
            } else {
                // 计算开始时刻是否为钝角
                isNegativeDirectionStart = false;
            }

            //只有在非起始路段时才播报掉头信息，起始路段错路了只提示前进方向
            if (startDistance > currentNavigationData.getVoicePoints().get(NavigationData.INDEX_TURN_ROUND).getMilestone()  // 走过路程超过阈值
                    && isNegativeStart                                      // 角度方向与起始方向相反
                    && stepIndex != 0                                       // 不是首条导航线
                    && currentFloorDistance > currentNavigationData.getVoicePoints().get(NavigationData.INDEX_TURN_ROUND).getMilestone()
                                            + currentNavigationData.getVoicePoints().get(NavigationData.INDEX_TURN_ROUND).getCeilOffset()) {  // 本层楼总距离超过阈值
                // Turn-round branch. It needs four things: the user farther from the next point
                // than the start by more than the turn-round milestone, two obtuse calls in a row,
                // a step other than the first, and more floor distance left than that milestone
                // plus ceilOffset. Play is forced, and the prompt is armed only when it is off.
                navigationText = IpsLocationSDK.context.getString(R.string.ipsmap_go_round);
                String voiceText = IpsLocationSDK.context.getString(R.string.ipsmap_go_round);
                currentNavigationData.setNavigationText(navigationText);
                currentNavigationData.setNavigationVoiceText(voiceText);
                currentNavigationData.setForcePlay(true);
                currentNavigationData.setVoicePointIndex(NavigationData.INDEX_TURN_ROUND);

                // 在该点强制进行播放播报视
                List<NavigationData.VoicePoint> voicePoints = currentNavigationData.getVoicePoints();
                if (voicePoints.get(currentNavigationData.getVoicePointIndex()).getPlayStatus() == NavigationData.STATUS_OFF)
                    voicePoints.get(NavigationData.INDEX_TURN_ROUND).setPlayStatus(NavigationData.STATUS_READY);

                return currentNavigationData;
            }

            // 当前角度为钝角且在非起始路段时只提示掉头文字
            if (isNegativeDirectionStart
                    && stepIndex != 0                                       // 不是首条导航线
                    && currentFloorDistance > currentNavigationData.getVoicePoints().get(NavigationData.INDEX_TURN_ROUND).getMilestone()
                                            + currentNavigationData.getVoicePoints().get(NavigationData.INDEX_TURN_ROUND).getCeilOffset()) {
                // A single obtuse reading changes only the display text to turn round, with no
                // voice point or forced play, and returns the head entry.
                navigationText = IpsLocationSDK.context.getString(R.string.ipsmap_go_round);
                currentNavigationData.setNavigationText(navigationText);
                return currentNavigationData;
            }

            // These voice points belong to the head entry; the floor-change branch later swaps in
            // the floor-change entry's points.
            List<NavigationData.VoicePoint> voicePoints = currentNavigationData.getVoicePoints();



            // Checked before any turn logic. Once the user is more than 3 from the route start
            // without GPS, or more than 15 with GPS, and more floor distance is left than the
            // up-down milestone plus ceilOffset, the head entry gets the go-along text, direction
            // 5 and the SWERVE_FRONT voice point.
            if (((!sails.isUseGPS() && startPointDistance > 3 ) // wifi
                    || (sails.isUseGPS() && startPointDistance > 15)) // gps
                    && currentFloorDistance > currentNavigationData.getVoicePoints().get(NavigationData.INDEX_UPDOWN).getMilestone()
                                + currentNavigationData.getVoicePoints().get(NavigationData.INDEX_UPDOWN).getCeilOffset()) {
                navigationText = IpsLocationSDK.context.getString(R.string.ipsmap_go_along);
                currentNavigationData.setNavigationText(navigationText);
                currentNavigationData.setNavigationVoiceText(navigationText);
                currentNavigationData.setVoicePointIndex(NavigationData.INDEX_SWERVE_FRONT);
                currentNavigationData.setNaviDirection(5);

                // 在该点强制进行播放播报视
                voicePoints = currentNavigationData.getVoicePoints();
                if (voicePoints.get(currentNavigationData.getVoicePointIndex()).getPlayStatus() == NavigationData.STATUS_OFF)
                    voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).setPlayStatus(NavigationData.STATUS_READY);

                return currentNavigationData;
            }

            // Final stretch: the head is the only entry left, it shares one floor with the route
            // end and the user, and at most 21.0 remains. The text then counts the remaining floor
            // distance down to arrival, with direction 10 and forced play.
            if (onPathAllPoints.get(onPathAllPoints.size() - 1).floornumber == navigationDatas.get(navigationDatas.size() - 1).getGeoNode().floornumber
                    && navigationDatas.size() == 1 && currentGeoNode.floornumber == navigationDatas.get(navigationDatas.size() - 1).getGeoNode().floornumber
                    && onPathAllPoints.get(onPathAllPoints.size() - 1).floornumber == currentGeoNode.floornumber
                    && currentFloorDistance <= 21.0) {
                navigationText = getDistanceShow(currentFloorDistance) + context.getString(R.string.meter_later)
                        + IpsLocationSDK.context.getString(R.string.ipsmap_nav_reach);

                voicePoints = currentNavigationData.getVoicePoints();
                currentNavigationData.setNavigationText(navigationText);
                currentNavigationData.setNavigationVoiceText(navigationText);
                currentNavigationData.setNaviDirection(10);
                currentNavigationData.setForcePlay(true);
                currentNavigationData.setVoicePointIndex(NavigationData.INDEX_NEAR_DESTINATION);

                // 在该点强制进行播放播报视
                if (voicePoints.get(NavigationData.INDEX_NEAR_DESTINATION).getPlayStatus() == NavigationData.STATUS_OFF)
                    voicePoints.get(NavigationData.INDEX_NEAR_DESTINATION).setPlayStatus(NavigationData.STATUS_READY);

                return currentNavigationData;
            } else if (onPathAllPoints.get(onPathAllPoints.size() - 1).floornumber == navigationDatas.get(navigationDatas.size() - 1).getGeoNode().floornumber
                        && navigationDatas.size() == 2 && currentGeoNode.floornumber == navigationDatas.get(navigationDatas.size() - 1).getGeoNode().floornumber
                        && onPathAllPoints.get(onPathAllPoints.size() - 1).floornumber == currentGeoNode.floornumber
                        && currentFloorDistance <= 21.0
                        && getDistance(sails, nextGeoNode, navigationDatas.get(1).getGeoNode()) < voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getMilestone()) {

                // With two entries left and the head turn closer to the destination entry than the
                // SWERVE_FRONT milestone, the turn is not announced. The arrival countdown is put
                // on the destination entry instead.
                navigationText = getDistanceShow(currentFloorDistance) + context.getString(R.string.meter_later)
                        + IpsLocationSDK.context.getString(R.string.ipsmap_nav_reach);

                currentNavigationData = navigationDatas.get(1);
                currentNavigationData.setNavigationText(navigationText);
                currentNavigationData.setNavigationVoiceText(navigationText);
                currentNavigationData.setNaviDirection(10);
                currentNavigationData.setForcePlay(true);
                currentNavigationData.setVoicePointIndex(NavigationData.INDEX_NEAR_DESTINATION);

                // 在该点强制进行播放播报视
                List<NavigationData.VoicePoint> destinationVoicePoints = currentNavigationData.getVoicePoints();
                if (destinationVoicePoints.get(NavigationData.INDEX_NEAR_DESTINATION).getPlayStatus() == NavigationData.STATUS_OFF)
                    destinationVoicePoints.get(NavigationData.INDEX_NEAR_DESTINATION).setPlayStatus(NavigationData.STATUS_READY);

                return currentNavigationData;
            } else if (navigationDatas.size() > 1) {

                // General case with a turn or floor change ahead. nextLegLength is the distance
                // from the head entry to the entry after it, and decides whether two turns are
                // announced together.
                NavigationData secondNavigationData = navigationDatas.get(1);
				SAILS.GeoNode secondGeoNode = secondNavigationData.getGeoNode();
				double nextLegLength = getDistance(sails, nextGeoNode, secondGeoNode);

                L.d("ddd", "currentGeoNode:" + currentGeoNode.latitude + "," + currentGeoNode.longitude + "," + currentGeoNode.floornumber);
                L.d("ddd", "nextGeoNode:" + nextGeoNode.latitude + "," + nextGeoNode.longitude + "," + nextGeoNode.floornumber);
                L.d("ddd", "secondGeoNode:" + secondGeoNode.latitude + "," + secondGeoNode.longitude + "," + secondGeoNode.floornumber);
                L.d("ddd", "distanceX:" + currentDistance + ", distanceY:" + nextLegLength);
                L.d("ddd", "currentFloorDistance:" + currentFloorDistance + "");

                // Null when the user's floor has no later entry on another floor, that is, when
                // the route ends on this floor.
                NavigationData lastNavigationData = getFloorLastNavigationData(currentGeoNode.floornumber);

                // Floor-change announcement, given once the remaining floor distance is within the
                // head entry's up-down milestone plus ceilOffset. The announced entry is the
                // floor-change entry, not the head.
                if (lastNavigationData != null && lastNavigationData.getToFloor() != null && currentFloorDistance <= voicePoints.get(NavigationData.INDEX_UPDOWN).getMilestone()
                            + voicePoints.get(NavigationData.INDEX_UPDOWN).getCeilOffset()) {

                    // From here voicePoints are the floor-change entry's, so the look-ahead
                    // thresholds and the arming below use its milestones.
                    voicePoints = lastNavigationData.getVoicePoints();
                    // A trailing F or floor suffix is cut, so the floor string resource can be
                    // appended without repeating it.
                    String toFloor = IpsUtils.getFloorDescription(sails,lastNavigationData.getToFloor());
                    if (toFloor.endsWith("F") || toFloor.endsWith(context.getString(R.string.floor))) {
                        toFloor = toFloor.substring(0, toFloor.length() - 1);
                    }

                    String text = context.getString(R.string.please) + getDirection(lastNavigationData.getNaviDirection()) + toFloor
                                + context.getString(R.string.floor);
                    String voiceText;
                    // The voice text names the transport from the region subtype; with no subtype
                    // or an unknown one, it equals the display text.
                    if (lastNavigationData.getSubtype() != null) {
                        switch (lastNavigationData.getSubtype()) {
                            case "escalator":
                                voiceText = context.getString(R.string.take_escalator) + getDirection(lastNavigationData.getNaviDirection()) + toFloor
                                            + context.getString(R.string.floor);
                                break;
                            case "elevator":
                                voiceText = context.getString(R.string.take_elevator) + getDirection(lastNavigationData.getNaviDirection()) + toFloor
                                            + context.getString(R.string.floor);
                                break;
                            case "stair":
                                voiceText = context.getString(R.string.take_stairs) + getDirection(lastNavigationData.getNaviDirection()) + toFloor
                                            + context.getString(R.string.floor);
                                break;
                            default:
                                voiceText = text;
                                break;
                        }
                    } else {
                        voiceText = text;
                    }

                    // Only when the floor string is exactly 2 is each digit 2 in the voice text
                    // replaced by the Chinese numeral two; the display text keeps the digit.
                    if ("2".equals(toFloor)) {
                        voiceText = voiceText.replace("2","二");
                    }

                    // Look-ahead on the target floor: the first, second and third entries there
                    // (offsets 0, 1 and 2). toFloor is parsed back to the floor number it was
                    // built from.
                    NavigationData indexNavigationData = getIndexNavigationDataByFloor(sails, currentGeoNode, 0, Integer.parseInt(lastNavigationData.getToFloor()));
                    NavigationData indexNavigationData1 = getIndexNavigationDataByFloor(sails, currentGeoNode, 1, Integer.parseInt(lastNavigationData.getToFloor()));
                    NavigationData indexNavigationData2 = getIndexNavigationDataByFloor(sails, currentGeoNode, 2, Integer.parseInt(lastNavigationData.getToFloor()));
                    if (indexNavigationData != null) {
                        SAILS.GeoNode indexGeoNode = indexNavigationData.getGeoNode();
                        // The arrival point is the first point of a run on the target floor, in
                        // the user's building when that building has a label.
                        SAILS.GeoNode firstGeoNode = getFirstGeoNodeByFloorNumber(sails, currentGeoNode, Integer.parseInt(lastNavigationData.getToFloor()));
                        if (indexGeoNode != null && firstGeoNode != null) {
                            double arrivalToFirstDistance = getDistance(sails, firstGeoNode, indexGeoNode);
                            double firstToSecondDistance = 0;
                            double secondToThirdDistance = 0;
                            // A follow-up hint is added only when the first entry on the new floor
                            // is more than 1 from the arrival point; otherwise the text ends after
                            // the floor.
                            if (arrivalToFirstDistance > 1) {
                                int direction = indexNavigationData.getNaviDirection();
                                if (indexNavigationData1 != null && indexNavigationData2 != null) {
                                    SAILS.GeoNode index1GeoNode = indexNavigationData1.getGeoNode();
                                    SAILS.GeoNode index2GeoNode = indexNavigationData2.getGeoNode();
                                    firstToSecondDistance = getDistance(sails, indexGeoNode, index1GeoNode);
                                    secondToThirdDistance = getDistance(sails, index1GeoNode, index2GeoNode);
                                    // Two same-side turns less than the SWERVE_FRONT milestone
                                    // apart, followed by a leg at least that long, become code 8
                                    // for two left turns (1) or code 9 for two right turns (2).
                                    if (firstToSecondDistance < voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getMilestone()
                                        && indexNavigationData.getNaviDirection() == indexNavigationData1.getNaviDirection()
                                        && secondToThirdDistance >= voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getMilestone()) {
                                        if (indexNavigationData.getNaviDirection() == 1) {
                                            direction = 8;
                                        } else if (indexNavigationData.getNaviDirection() == 2) {
                                            direction = 9;
                                        }
                                    }
                                }

                                // If the first entry lies farther than the milestone from the
                                // arrival point, the hint becomes go straight (0), which overrides
                                // any turn or double-turn code.
                                if (arrivalToFirstDistance > voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getMilestone()) {
                                    direction = 0;
                                }

                                L.d("ddd", "nextFloor:" + arrivalToFirstDistance + "," + firstToSecondDistance + "," + secondToThirdDistance + ",direction:" + direction);
                                text += context.getString(R.string.later) + getDirection(direction);
                                voiceText += context.getString(R.string.later) + getDirection(direction);

                            }
                        }
                    }
                    // The floor-change entry, not the head, gets the texts and the forced up-down
                    // prompt and is returned.
                    lastNavigationData.setNavigationText(text);
                    lastNavigationData.setNavigationVoiceText(voiceText);
                    lastNavigationData.setForcePlay(true);
                    lastNavigationData.setVoicePointIndex(NavigationData.INDEX_UPDOWN);

                    // 在该点强制进行播放播报视
                    if (voicePoints.get(lastNavigationData.getVoicePointIndex()).getPlayStatus() == NavigationData.STATUS_OFF)
                        voicePoints.get(NavigationData.INDEX_UPDOWN).setPlayStatus(NavigationData.STATUS_READY);

                    return lastNavigationData;
                } else {
					// Turn announcements compare currentDistance, the distance to the head entry,
					// with the SWERVE_FRONT thresholds. First case: the user is between 1 and
					// milestone minus floorOffset from the turn, and the following leg is longer
					// than the milestone, so the turn is announced alone.
					if (currentDistance >= 1 && currentDistance <= voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getMilestone() -
                            voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getFloorOffset()
									&& nextLegLength > voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getMilestone()) {
                        int direction = currentNavigationData.getNaviDirection();
                        String text = getDistanceShow(currentDistance) + context.getString(R.string.meter_later)
                                + getDirection(direction);
                        // Direction 5 shows the go-along text instead of a countdown.
                        if(direction == 5){
                            text = IpsLocationSDK.context.getString(R.string.ipsmap_go_along);
                        }

                        currentNavigationData.setNavigationText(text);
                        // Voice is set only inside the SWERVE window around its milestone, only
                        // while that prompt is off, and only if the earlier SWERVE_FRONT prompt
                        // has not played. Otherwise no voice text or index is set here.
                        if (currentDistance > voicePoints.get(NavigationData.INDEX_SWERVE).getMilestone() - voicePoints.get(NavigationData.INDEX_SWERVE).getFloorOffset()
                                && currentDistance <= (voicePoints.get(NavigationData.INDEX_SWERVE).getMilestone() + voicePoints.get(NavigationData.INDEX_SWERVE).getCeilOffset())
                                && voicePoints.get(NavigationData.INDEX_SWERVE).getPlayStatus() == NavigationData.STATUS_OFF) {
                            if (voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getPlayStatus() != NavigationData.STATUS_PLAYED) {
                                currentNavigationData.setNavigationVoiceText(getDirection(direction));
                                currentNavigationData.setVoicePointIndex(NavigationData.INDEX_SWERVE);
                                voicePoints.get(NavigationData.INDEX_SWERVE).setPlayStatus(NavigationData.STATUS_READY);
                            }
                        }

                        return currentNavigationData;
                    } else if (currentDistance >= voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getMilestone() -
                            voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getFloorOffset()
                        && currentDistance <= voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getMilestone() + voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getCeilOffset()
                        && nextLegLength >= voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getMilestone()) {

                        // Second case: the user is inside the SWERVE_FRONT window and the next leg
                        // is at least the milestone, so the early prompt gets the forward prefix;
                        // slight turns (3 and 4) drop the prefix. At exactly milestone minus
                        // floorOffset, the first case is checked first and wins when the next leg
                        // is longer than the milestone.
                        int direction = currentNavigationData.getNaviDirection();
                        String text = getDistanceShow(currentDistance) + context.getString(R.string.meter_later)
                                + getDirection(direction);

                        String voiceText = context.getString(R.string.ipsmap_forward) + getDirection(direction);
                        if (currentNavigationData.getNaviDirection() == 3
                            || currentNavigationData.getNaviDirection() == 4) {
                            voiceText = getDirection(direction);
                        }
                        currentNavigationData.setNavigationText(text);
                        currentNavigationData.setNavigationVoiceText(voiceText);
                        currentNavigationData.setVoicePointIndex(NavigationData.INDEX_SWERVE_FRONT);



                        // 在该点强制进行播放播报视
                        if (voicePoints.get(currentNavigationData.getVoicePointIndex()).getPlayStatus() == NavigationData.STATUS_OFF)
                            voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).setPlayStatus(NavigationData.STATUS_READY);

                        return currentNavigationData;
                    } else if (currentDistance >= 1 && currentDistance <= voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getMilestone() -
                            voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getFloorOffset()
                            && nextLegLength < voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getMilestone() && nextLegLength > 0) {
                        // Third case: the user is close to the turn and the next leg is short (0 <
                        // length < milestone). Two left turns (1) in a row followed by a long leg
                        // give code 8, and two right turns (2) give code 9, each with a countdown.
                        // Any other mix gives go-along with direction 5. Display and voice text
                        // are the same.
                        String text = IpsLocationSDK.context.getString(R.string.ipsmap_go_along);
                        int direction = 5;
                        if (navigationDatas.size() > 2) {
                            NavigationData thirdNavigationData = navigationDatas.get(2);
                            SAILS.GeoNode thirdGeoNode = thirdNavigationData.getGeoNode();
                            double secondLegLength = getDistance(sails, secondGeoNode, thirdGeoNode);
                            if (currentNavigationData.getNaviDirection() == secondNavigationData.getNaviDirection()
                                && currentNavigationData.getNaviDirection() == 1
                                && secondLegLength >= voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getMilestone()) {
                                text = getDistanceShow(currentDistance) + context.getString(R.string.meter_later)
                                        + IpsLocationSDK.context.getString(com.quarovia.location.R.string.ipsmap_go_right_header);
                                direction = 8;
                            } else if (currentNavigationData.getNaviDirection() == secondNavigationData.getNaviDirection()
                                && currentNavigationData.getNaviDirection() == 2
                                && secondLegLength >= voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getMilestone()) {
                                text = getDistanceShow(currentDistance) + context.getString(R.string.meter_later)
                                        + IpsLocationSDK.context.getString(com.quarovia.location.R.string.ipsmap_go_right_back);
                                direction = 9;
                            }
                        }
                        currentNavigationData.setNavigationText(text);
                        currentNavigationData.setNavigationVoiceText(text);
                        currentNavigationData.setVoicePointIndex(NavigationData.INDEX_SWERVE_FRONT);
                        currentNavigationData.setNaviDirection(direction);

                        if (voicePoints.get(currentNavigationData.getVoicePointIndex()).getPlayStatus() == NavigationData.STATUS_OFF)
                            voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).setPlayStatus(NavigationData.STATUS_READY);

                        return currentNavigationData;
                    }
                }
            }

            // Straight prompts, reached when no branch above returned and the head is on the
            // user's floor. The first prompt is armed while it is off or failed and the user is
            // far enough. After that, the distance is matched against bands between consecutive
            // milestones plus ceilOffset, farthest band first, so a distance on a shared boundary
            // takes the farther band.
            if (currentGeoNode.floornumber == nextGeoNode.floornumber) {
                if ((voicePoints.get(NavigationData.INDEX_STRAIGHT).getPlayStatus() == NavigationData.STATUS_OFF
                            || voicePoints.get(NavigationData.INDEX_STRAIGHT).getPlayStatus() == NavigationData.STATUS_FAILED)
                        && currentDistance >= voicePoints.get(NavigationData.INDEX_STRAIGHT).getMilestone() -
                                                voicePoints.get(NavigationData.INDEX_STRAIGHT).getFloorOffset()) {
                    return getGoStraightData(currentDistance, currentNavigationData);
                } else if (currentDistance >= voicePoints.get(NavigationData.INDEX_STRAIGHT4).getMilestone() + voicePoints.get(NavigationData.INDEX_STRAIGHT4).getCeilOffset()
                        && currentDistance <= voicePoints.get(NavigationData.INDEX_STRAIGHT5).getMilestone() + voicePoints.get(NavigationData.INDEX_STRAIGHT5).getCeilOffset()) {
                    return getContinueGoStraightData(currentDistance, currentNavigationData, NavigationData.INDEX_STRAIGHT5);
                } else if (currentDistance >= voicePoints.get(NavigationData.INDEX_STRAIGHT3).getMilestone() + voicePoints.get(NavigationData.INDEX_STRAIGHT3).getCeilOffset()
                        && currentDistance <= voicePoints.get(NavigationData.INDEX_STRAIGHT4).getMilestone() + voicePoints.get(NavigationData.INDEX_STRAIGHT4).getCeilOffset()) {
                    return getContinueGoStraightData(currentDistance, currentNavigationData, NavigationData.INDEX_STRAIGHT4);
                } else if (currentDistance >= voicePoints.get(NavigationData.INDEX_STRAIGHT2).getMilestone() + voicePoints.get(NavigationData.INDEX_STRAIGHT2).getCeilOffset()
                        && currentDistance <= voicePoints.get(NavigationData.INDEX_STRAIGHT3).getMilestone() + voicePoints.get(NavigationData.INDEX_STRAIGHT3).getCeilOffset()) {
                    return getContinueGoStraightData(currentDistance, currentNavigationData, NavigationData.INDEX_STRAIGHT3);
                } else if (currentDistance >= voicePoints.get(NavigationData.INDEX_STRAIGHT1).getMilestone() + voicePoints.get(NavigationData.INDEX_STRAIGHT1).getCeilOffset()
                        && currentDistance <= voicePoints.get(NavigationData.INDEX_STRAIGHT2).getMilestone() + voicePoints.get(NavigationData.INDEX_STRAIGHT2).getCeilOffset()) {
                    return getContinueGoStraightData(currentDistance, currentNavigationData, NavigationData.INDEX_STRAIGHT2);
                } else if (currentDistance >= voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getMilestone() + voicePoints.get(NavigationData.INDEX_SWERVE_FRONT).getCeilOffset()
                        && currentDistance <= voicePoints.get(NavigationData.INDEX_STRAIGHT1).getMilestone() + voicePoints.get(NavigationData.INDEX_STRAIGHT1).getCeilOffset()) {
                    return getContinueGoStraightData(currentDistance, currentNavigationData, NavigationData.INDEX_STRAIGHT1);
                }
            }
        }
        // Reached by the failed-location and empty-path cases, and when no rule above matched. The
        // head entry is returned with whatever the branches set on it.
        return currentNavigationData;
    }


    /**
     * 创建一个模拟行走点的数组
     * @param sails
     * @return
     */
    public List<SAILS.GeoNode> productMockNodesForMultiFloor(SAILS sails) {
        // Builds a simulated walk along the floor runs. Each leg is split into stepCount =
        // distance × 10 points, spread evenly from its start to its end inclusive, and each point
        // gets the floor of the leg's start.
        List<SAILS.GeoNode> iMockNodes = new ArrayList<SAILS.GeoNode>();
        for (int j = 0; j < onPathAllPointsByFloorNumber.size(); j++) {
            List<SAILS.GeoNode> iGeoNodes = onPathAllPointsByFloorNumber.get(j);
            // A null run, left by an empty route, makes the result null rather than an empty list.
            if (iGeoNodes == null) return null;
            int size = iGeoNodes.size();
            // A one-point run adds a copy of that point with its floor number and name.
            if (size == 1) {
                SAILS.GeoNode geoNode =new SAILS.GeoNode(iGeoNodes.get(0).longitude, iGeoNodes.get(0).latitude);
                geoNode.floornumber = iGeoNodes.get(0).floornumber;
                geoNode.floorname = iGeoNodes.get(0).floorname;
                iMockNodes.add(geoNode);
            } else {
                for (int i = 0; i < size - 1; i++) {
                    //差值
                    double x1 = iGeoNodes.get(i).longitude;
                    double y1 = iGeoNodes.get(i).latitude;
                    double x2 = iGeoNodes.get(i + 1).longitude;
                    double y2 = iGeoNodes.get(i + 1).latitude;
                    // Called directly, so a failing lookup throws here instead of reusing the
                    // cached distance as getDistance does.
                    double distance = sails.getMapDistanceByLngLat(x1, y1, x2, y2);
                    // Truncated toward zero, so a leg shorter than 0.1 adds no points and one from
                    // 0.1 up to 0.2 adds only its start.
                    int stepCount = (int) (distance * 10);

                    // With stepCount n > 1, point k sits at fraction k/(n-1) of the leg, so k =
                    // n-1 lands on the leg's end and the next leg repeats that point as its start.
                    // Example: distance 0.35 gives n = 3 and points at 0, 1/2 and 1 of the leg.
                    for (int k = 0; k < stepCount; k++) {
                        if (stepCount == 1) {
                            SAILS.GeoNode mockNode = new SAILS.GeoNode(x1, y1);
                            mockNode.floornumber = iGeoNodes.get(i).floornumber;
                            mockNode.floorname = iGeoNodes.get(i).floorname;
                            iMockNodes.add(mockNode);
                            break;
                        } else {
                            //求每步的增量
                            double dx = ((x2 - x1) / (stepCount - 1)) * k;
                            double dy = ((y2 - y1) / (stepCount - 1)) * k;
                            SAILS.GeoNode mockNode = new SAILS.GeoNode(x1 + dx, y1 + dy);
                            mockNode.floornumber = iGeoNodes.get(i).floornumber;
                            mockNode.floorname = iGeoNodes.get(i).floorname;
                            iMockNodes.add(mockNode);
                        }

                    }

                }
            }
        }
        return iMockNodes;
    }

    /**
     * 获取当前楼层的距离
     * @return
     */
    public double getCurrentFloorDistance(SAILS sails, SAILS.GeoNode currentGeoNode) {
        // Adds the distance from the user to the head entry, then the straight distances between
        // consecutive entries until the floor changes, so bends not stored as entries are measured
        // as straight lines. Example: user 4 from the head, then entries 10 and 6 apart on the
        // floor, give 20.
        double floorDistance = 0.0;
        if (navigationDatas.size() > 0 && currentGeoNode != null) {
            floorDistance += getDistance(sails, currentGeoNode, navigationDatas.get(0).getGeoNode());
        }
        for (int i = 0; i < navigationDatas.size() - 1; i++) {
            SAILS.GeoNode geoNode = navigationDatas.get(i).getGeoNode();
            SAILS.GeoNode nextGeoNode = navigationDatas.get(i + 1).getGeoNode();
            // Stops at the first pair of entries that crosses floors, so later floors are not
            // counted.
            if (geoNode.floornumber != nextGeoNode.floornumber) {
                return floorDistance;
            }
            floorDistance += getDistance(sails, geoNode, nextGeoNode);
        }
        return floorDistance;
    }

    /**
     * Returns the self value of the first entry on the floor that has a nonzero one, and caches
     * it. When none is found, the value cached by an earlier call is returned, or 0, even if it
     * came from another floor.
     */
    public int getCurrentFloorLastSelf(int currentFloor) {
        for (int i = 0; i < navigationDatas.size(); i++) {
            if (navigationDatas.get(i).getGeoNode().floornumber == currentFloor && navigationDatas.get(i).getSelf() != 0) {
                currentFloorLastSelf = navigationDatas.get(i).getSelf();
                break;
            }
        }
        return currentFloorLastSelf;
    }

    /**
     * 判断当前楼层是否有路径点导航数据
     * @param currentFloor
     * @return hasRoutePath
     */
    public boolean isCurrentFloorHasRoutePath(int currentFloor) {
        // True as soon as any stored entry lies on the floor; false for an empty list.
        boolean hasRoutePath = false;
        for (int i = 0; i < navigationDatas.size(); i++) {
            if (currentFloor == navigationDatas.get(i).getGeoNode().floornumber) {
                hasRoutePath = true;
                break;
            }
        }

        return hasRoutePath;
    }
}
