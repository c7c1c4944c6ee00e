/*
 * Previews the part of a route that lies on the next floor by sliding a half-transparent direction
 * marker and a floor label along it on a SAILS map. A caller configures the guide through chained
 * setters, then either calls setPath and start, or passes route updates to updatePath, which
 * starts the preview once per floor when the distance left on the current floor drops below a
 * threshold. start cuts the next-floor nodes into short interpolated steps and hands off to
 * RefreshHandler. The handler reposts itself every 10 ms to move the marker one step, fade it in
 * and out, and count runs until stopAnimation removes the overlay. The guide and its handler share
 * the path, marker, label and paints.
 */
package com.quarovia.ipsmap.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;

import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.sails.engine.core.model.GeoPoint;
import com.sails.engine.overlay.ListOverlay;
import com.sails.engine.overlay.OrientationMarker;
import com.sails.engine.overlay.TextOverlay;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GhostDirectionGuide {
    private final SAILSMapView sailsMapView;
    private Context context;
    /**
     * Holds the marker and the label; RefreshHandler.start adds it to the map's dynamic overlays
     * and stopAnimation removes it.
     */
    final ListOverlay ghostOverlay;
    /**
     * Created in a field initializer, so the guide must be built on a thread with a Looper,
     * because the no-argument Handler constructor binds to the calling thread's Looper.
     */
    RefreshHandler refreshHandler = new RefreshHandler(this);
    private List<SAILS.GeoNode> path;
    private OrientationMarker marker;
    private int oneRunTime = 5;//单程时间，单位s
    private int repeat = 1;
    private int delay = 0;//延迟时间，单位s
    private TextOverlay text;
    private Paint defaultTextFill;
    private Paint defaultTextStroke;
    private String title;

    public GhostDirectionGuide(Context context, SAILSMapView sailsMapView) {
        this.context = context;
        this.sailsMapView = sailsMapView;
        ghostOverlay = new ListOverlay();
        // Text size is 18 dp in pixels, rounded to nearest: at density 3, 18 * 3 + 0.5 = 54.5
        // becomes 54.
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (18 * density + 0.5f);

        // A dark grey fill drawn over a white outline of width 8, both centred and starting at
        // alpha 128; the handler rewrites both alphas on each frame.
        defaultTextFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        defaultTextFill.setColor(Color.DKGRAY);
        defaultTextFill.setStyle(Paint.Style.FILL);
        defaultTextFill.setTextSize(size);
        defaultTextFill.setTextAlign(Paint.Align.CENTER);
        defaultTextFill.setAlpha(128);
        defaultTextFill.setStrokeWidth(6);
        defaultTextFill.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        defaultTextStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        defaultTextStroke.setColor(Color.WHITE);
        defaultTextStroke.setTextSize(size);
        defaultTextStroke.setTextAlign(Paint.Align.CENTER);
        defaultTextStroke.setStyle(Paint.Style.STROKE);
        defaultTextStroke.setAlpha(128);
        defaultTextStroke.setStrokeWidth(8);
        defaultTextStroke.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

    }

    /**
     * Keeps only the nodes on the first floor the route reaches after its start floor,
     * interpolates them into steps of deltaLength metres and, on success, replaces path. It
     * returns false and leaves path as it was for a null path, for two or fewer nodes, or when
     * fewer than two points remain at either stage.
     */
    private boolean generateNextFloorPath() {
        if (path == null || path.size() <= 2)
            return false;
        int transitionFloor = Integer.MAX_VALUE;
        int currentFloor = path.get(0).floornumber;
        List<SAILS.GeoNode> nextFloorNodes = new ArrayList<SAILS.GeoNode>();
        // Nodes back on the start floor are skipped without ending the scan, and the scan ends at
        // the first node on a third floor. For floors 1,1,2,2,1,2,3 with no elevator regions, it
        // collects the three floor-2 nodes.
        for (int i = 1; i < path.size(); i++) {
            //寻找到非当前楼层的区域时
            if (path.get(i).floornumber != currentFloor) {
                //保存下一楼层的点
                if (transitionFloor == Integer.MAX_VALUE) {

                    // If the first off-floor node lies in an elevator region, currentFloor moves
                    // to that floor, so later nodes on that floor no longer pass the outer test
                    // and are not collected.
                    if (path.get(i).BelongsRegion != null && "elevator".equals(path.get(i).BelongsRegion.subtype))//垂直交通
                        currentFloor = path.get(i).floornumber;

                    transitionFloor = path.get(i).floornumber;

                    // The label shown over the marker takes the floorDesc of the first node found
                    // on the next floor.
                    title = path.get(i).floorDesc + " 路径预览 -   -   -   -   -   -  ";

                } else if (path.get(i).floornumber != transitionFloor)
                    //寻找到了不属于前去下一楼层的点，就跳出
                    break;

                //注意此处没有else，条件必须形成流程的交集
                nextFloorNodes.add(path.get(i));
            }
        }

        if (nextFloorNodes.size() < 2)
            return false;


        //准备一条路径
        List<SAILS.GeoNode> interpolatedPath = new ArrayList<SAILS.GeoNode>();
        // Each segment is cut into count steps of deltaLength metres. For example, 3 m at 0.15 m
        // gives count 20 and 20 points from the segment start up to, but not including, its end.
        // The next segment starts at that end. The last collected node is never added.
        for (int i = 0; i < nextFloorNodes.size() - 1; i++) {
            double segmentLength = computeDistance(nextFloorNodes.get(i).longitude, nextFloorNodes.get(i).latitude, nextFloorNodes.get(i + 1).longitude, nextFloorNodes.get(i + 1).latitude);
            // A segment under 0.1 m adds only its start node and no interpolated points.
            if (segmentLength < .1)//太短
            {
                interpolatedPath.add(nextFloorNodes.get(i));
                continue;
            }
            // When segmentLength is at least 0.1 but shorter than deltaLength, count is 0 and the
            // segment adds no points.
            int count = (int) (segmentLength / deltaLength);
            double dLongitude = (nextFloorNodes.get(i + 1).longitude - nextFloorNodes.get(i).longitude) / count;//计算经度增量
            double dLatitude = (nextFloorNodes.get(i + 1).latitude - nextFloorNodes.get(i).latitude) / count;
            for (int j = 0; j < count; j++) {
                SAILS.GeoNode node = new SAILS.GeoNode(nextFloorNodes.get(i).longitude + j * dLongitude, nextFloorNodes.get(i).latitude + j * dLatitude);
                node.floornumber = nextFloorNodes.get(i).floornumber;
                interpolatedPath.add(node);
            }
        }

        // The interpolated run needs two points as well; it replaces the list given to setPath,
        // so a later start() works from this list.
        if (interpolatedPath.size() < 2)
            return false;
        this.path = interpolatedPath;
        return true;
    }

    /**
     * Returns the distance in metres between two points given in degrees on the WGS-84 ellipsoid.
     * It iterates for the longitude difference on the auxiliary sphere, then corrects the arc
     * length with a series, and returns the result as a float.
     */
    static float computeDistance(double lon_1, double lat_1, double lon_2, double lat_2) {

        //双精度距离计算
         /*
         From Vincenty inverse formula
         - Vincenty, Thaddeus (1975) "Direct and Inverse Solutions of Geodesics on the 
         Ellipsoid with application of nested equations", Survey Review, vol XXII no 176,
         http://www.ngs.noaa.gov/PUBS_LIB/inverse.pdf
         */
        double a = 6378137, b = 6356752.3142, f = (a - b) / a; // WGS-84 ellipsiod
        double degree = 0.017453292519943295;
        double lat1 = lat_1 * degree, lon1 = lon_1 * degree;
        double lat2 = lat_2 * degree, lon2 = lon_2 * degree;
        double L = lon2 - lon1;
        double tanU1 = (1 - f) * Math.tan(lat1), cosU1 = 1 / Math.sqrt((1 + tanU1 * tanU1)), sinU1 = tanU1 * cosU1;
        double tanU2 = (1 - f) * Math.tan(lat2), cosU2 = 1 / Math.sqrt((1 + tanU2 * tanU2)), sinU2 = tanU2 * cosU2;

        double sinLambda = 0.0;
        double cosLambda = 0.0;
        double sinSigma = 0.0;
        double cosSigma = 0.0;
        double sigma = 0.0;
        double sinAlpha = 0.0;
        double cosSqAlpha = 0.0;
        double cos2SigmaM = 0.0;
        double C = 0.0;
        // The loop makes at most 20 passes and stops earlier once lambda changes by less than a
        // relative 1e-12. When both longitudes are equal, lambda stays 0, the ratio is 0/0 = NaN
        // and the negated test keeps looping for all 20 passes. The result is still the meridian
        // distance, and identical points give 0.
        double lambda = L, lambdaP, iterationLimit = 20;
        do {
            sinLambda = Math.sin(lambda);
            cosLambda = Math.cos(lambda);
            double sinSigmaSinAlpha1 = (cosU2 * sinLambda);
            double sinSigmaCosAlpha1 = (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda);
            sinSigma = Math.sqrt(sinSigmaSinAlpha1 * sinSigmaSinAlpha1 + sinSigmaCosAlpha1 * sinSigmaCosAlpha1);
            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            sinAlpha = sinSigma == 0 ? 0.0 : cosU1 * cosU2 * sinLambda / sinSigma;  // co-incident points
            cosSqAlpha = 1 - sinAlpha * sinAlpha;
            cos2SigmaM = cosSqAlpha == 0.0 ? 0.0 : (cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha);
            C = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
            lambdaP = lambda;
            lambda = L + (1 - C) * f * sinAlpha * (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
        } while (!(Math.abs((lambda - lambdaP) / lambda) < 1e-12) && --iterationLimit > 0);

        double uSq = cosSqAlpha * (a * a - b * b) / (b * b);
        double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
        double deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) - (B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM))));

        return (float) (b * A * (sigma - deltaSigma));
    }

    private Bitmap getLocalBitmap(Context context, int resId) {
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, getBitmapOptions(1));
    }

    private BitmapFactory.Options getBitmapOptions(int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;

        return options;
    }

    /**
     * Scales the bitmap to a dp-by-dp square in pixels, rounded to nearest and without filtering;
     * at density 2, 24 dp gives 48 px. Density falls back to 1 when resources are null.
     */
    private Bitmap resize(Bitmap bitmap, int dp) {
        float density = 1;
        if (context.getResources() != null) {
            density = context.getResources().getDisplayMetrics().density;
        }

        int size = (int) (dp * density + 0.5f);

        return Bitmap.createScaledBitmap(bitmap, size, size, false);
    }

    /**
     * The floor for which updatePath last started a preview; it holds Integer.MAX_VALUE until
     * then, so a first call with any other floor number counts as a change.
     */
    private int currentFloor = Integer.MAX_VALUE;
    /**
     * Metres left on the current floor below which updatePath starts the preview.
     */
    private int notificationDistance = 8;
    /**
     * Metres between interpolated points; each point is shown for one 10 ms frame, so a longer
     * step moves the marker faster.
     */
    private double deltaLength = 0.15;

    public GhostDirectionGuide setNotificationDistance(int distance) {
        this.notificationDistance = distance;
        return this;
    }

    /**
     * Scales the 0.15 m step: a factor of 2 gives 0.3 m steps, half as many points and roughly
     * twice the marker speed. It has to be set before start, because the steps are built there.
     */
    public GhostDirectionGuide setSpeedFactor(float factor) {
        this.deltaLength = 0.15 * factor;
        return this;
    }

    /**
     * setMarker must be called first, since the handler uses the marker without a null check. If
     * no next-floor run can be built, nothing is shown. The label starts at (0, 0) and moves onto
     * the route on the first frame.
     */
    public GhostDirectionGuide start() {
        if (!generateNextFloorPath())
            return this;

        if (text == null)
            text = new TextOverlay(new GeoPoint(0, 0), title, defaultTextFill, defaultTextStroke);
        else text.setText(title);
        refreshHandler.start();
        return this;
    }

    /**
     * Loads the drawable as a dp-sized square marker; the handler replaces its transparency on
     * each frame.
     */
    public GhostDirectionGuide setMarker(int drawable, int dp) {
        Bitmap bitmap = resize(getLocalBitmap(context, drawable), dp);
        marker = new OrientationMarker(new GeoPoint(0, 0), bitmap);
        marker.setTransparency(128);
        return this;
    }

    public GhostDirectionGuide setDelay(int second) {
        delay = second;
        return this;
    }

    public GhostDirectionGuide setRepeatTimes(int times) {
        repeat = times;
        return this;
    }

    public GhostDirectionGuide setPath(List<SAILS.GeoNode> path) {
        this.path = path;
        return this;
    }

    /**
     * @param second 对应当前设置的路径走完一次所用的时间
     */
    public GhostDirectionGuide setOneRunTime(int second) {
        oneRunTime = second;
        return this;
    }

    /**
     * Sums the length of the route's leading run of nodes on the first node's floor, which is the
     * distance left before the route changes floor. Null or empty routes are ignored.
     */
    public void updatePath(List<SAILS.GeoNode> path) {
        if (path == null || path.size() < 1)
            return;
        int currentFloor = path.get(0).floornumber;
        double floorDistance = 0;
        for (int i = 0; i < path.size() - 1; i++) {
            int thisFloor = path.get(i + 1).floornumber;
            if (thisFloor != currentFloor)
                break;
            floorDistance += computeDistance(path.get(i).longitude, path.get(i).latitude, path.get(i + 1).longitude, path.get(i + 1).latitude);
        }

        // A floor other than the remembered one stops any running preview, even when no new
        // preview starts below.
        if (this.currentFloor != currentFloor)
            stopAnimation();

        // With the default of 8 m, a route with 5 m left on a new floor starts the preview and
        // records the floor. With 12 m left, nothing starts and the floor is not recorded, so a
        // later update on that floor can still start it. The floor is recorded even if start
        // builds no run.
        if (floorDistance < notificationDistance && this.currentFloor != currentFloor) {
            this.currentFloor = currentFloor;
            this.path = path;
            start();
        }

    }

    /**
     * Stops rescheduling, takes the overlay off the map and removes the marker and label, so the
     * next RefreshHandler.start adds them again. A frame that is already queued still runs once,
     * but it posts no further frame.
     */
    public void stopAnimation() {
        refreshHandler.enable = false;
        sailsMapView.getDynamicOverlays().remove(ghostOverlay);
        if (marker != null)
            marker.setGeoPoint(new GeoPoint(0, 0));
        if (text != null)
            text.setGeoPoint(new GeoPoint(0, 0));

        ghostOverlay.getOverlayItems().remove(marker);
        ghostOverlay.getOverlayItems().remove(text);
    }


    /**
     * Holds only a weak reference, so queued messages do not keep the guide alive; once the guide
     * is collected, handleMessage returns without reposting.
     */
    static class RefreshHandler extends Handler {
        void start() {
            index = 0;
            count = 0;
            transparency = 0;

            GhostDirectionGuide ghostDirectionGuide = guideRef.get();
            if (ghostDirectionGuide == null)
                return;

            enable = true;

            // lastTimeStamp is pushed forward by the delay, so the fade timing and the run length
            // are measured from when the first frame is due.
            lastTimeStamp = System.currentTimeMillis() + (ghostDirectionGuide.delay * 1000);

            if (!ghostDirectionGuide.sailsMapView.getDynamicOverlays().contains(ghostDirectionGuide.ghostOverlay))
                ghostDirectionGuide.sailsMapView.getDynamicOverlays().add(ghostDirectionGuide.ghostOverlay);

            // The marker and label are added together, keyed on the marker, so they enter and
            // leave the overlay as a pair.
            if (!ghostDirectionGuide.ghostOverlay.getOverlayItems().contains(ghostDirectionGuide.marker)) {
                ghostDirectionGuide.ghostOverlay.getOverlayItems().add(ghostDirectionGuide.marker);
                ghostDirectionGuide.ghostOverlay.getOverlayItems().add(ghostDirectionGuide.text);
            }

            // sleep first clears any queued frame, so calling start during a preview restarts it
            // instead of running two chains of frames.
            sleep(ghostDirectionGuide.delay * 1000L);
        }

        WeakReference<GhostDirectionGuide> guideRef;
        /**
         * Cleared by stopAnimation and checked only when deciding whether to post the next frame.
         */
        boolean enable = false;
        /**
         * index is the current step in path, count the number of completed runs, and transparency
         * the current alpha from 0 to 128.
         */
        private int index, count, transparency;
        private long lastTimeStamp;

        RefreshHandler(GhostDirectionGuide directionGuide) {
            guideRef = new WeakReference<GhostDirectionGuide>(directionGuide);
        }


        @Override
        public void handleMessage(Message msg) {

            GhostDirectionGuide guide = guideRef.get();
            if (guide == null)
                return;

            if (guide.path.size() > index) {


                // The reset below when index passes size - 3 keeps index + 1 inside the list. With
                // 5 points, steps 0 to 3 are shown and the run restarts after step 3.
                double degrees = SAILS.GetBearDegree(
                        guide.path.get(index).longitude, guide.path.get(index).latitude,
                        guide.path.get(index + 1).longitude, guide.path.get(index + 1).latitude);


                guide.marker.setRotation((float) degrees);
                guide.marker.setGeoPoint(new GeoPoint(guide.path.get(index).latitude, guide.path.get(index).longitude));
                guide.text.setGeoPoint(new GeoPoint(guide.path.get(index).latitude, guide.path.get(index).longitude));

                guide.marker.setTransparency(transparency);

                // The shared paints get the same alpha, so the label fades together with the
                // marker.
                guide.defaultTextFill.setAlpha(transparency);
                guide.defaultTextStroke.setAlpha(transparency);

                guide.text.setPaintFill(guide.defaultTextFill);
                guide.text.setPaintStroke(guide.defaultTextStroke);

                // Fade in: alpha rises by 5 per frame during the first 2 s of a run and is capped
                // at 128, which takes about 26 frames.
                if (System.currentTimeMillis() - lastTimeStamp < 2000) {
                    transparency += 5;
                    if (transparency >= 128)
                        transparency = 128;
                }

                // A run ends when the last usable step is passed or oneRunTime seconds have
                // elapsed, whichever comes first; the walk then restarts at step 0, fully
                // transparent, with a new start time.
                if (index > guide.path.size() - 3 || System.currentTimeMillis() - lastTimeStamp > guide.oneRunTime * 1000) {
                    count++;
                    index = 0;
                    transparency = 0;
                    lastTimeStamp = System.currentTimeMillis();
                } else {
                    // Fade out: alpha drops by 5 per frame once less than 2 s of the run remain,
                    // floored at 0. With the default 5 s, the marker fades in from 0 to 2 s,
                    // holds, and fades out from 3 s.
                    if (System.currentTimeMillis() - lastTimeStamp > guide.oneRunTime * 1000 - 2000) {
                        transparency -= 5;
                        if (transparency < 0)
                            transparency = 0;
                    }
                    index++;
                }
            }

            // The preview stops after repeat runs; with repeat set to 0, the check matches on the
            // first frame and it stops at once.
            if (count == guide.repeat)
                guide.stopAnimation();

            guide.sailsMapView.invalidate();

            // While the preview has not been stopped, the next frame is due about 10 ms later.
            if (enable)
                sleep(10);
        }

        public void sleep(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }
    }
}
