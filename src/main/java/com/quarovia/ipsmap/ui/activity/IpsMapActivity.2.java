package com.quarovia.ipsmap.ui.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.presenter.IView.IpsMapView;
import com.quarovia.ipsmap.presenter.IpsMapPresenter;
import com.quarovia.ipsmap.ui.widget.NavFinishBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavFinishTopDialog;
import com.quarovia.location.ipsmap.model.parse.FeedBack;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.quarovia.location.ipsmap.utils.T;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.sails.engine.SAILS;
import com.sails.engine.SAILSMapView;
import com.sails.engine.core.model.GeoPoint;
import java.util.Timer;
import java.util.TimerTask;

public class IpsMapActivity extends BaseIpsMapActivity<IpsMapPresenter> implements View.OnClickListener, IpsMapView, SwipeRefreshLayout.OnRefreshListener {

    private ImageView ivShare;
    private NavFinishTopDialog navFinishTopDialog;
    private NavFinishBottomDialog navFinishBottomDialog;
    private int navMode = 1;
    // sails对象
    private SAILS sails;
    private SAILSMapView sailsMapView;
    private UpdateLocShareTimerTask updateLocShareTimerTask;
    private Timer timerNav;
    private int countTime;
    private Timer timerCenterLock;
    private int countTimeCenterLock;
    private Timer timerNavSimu;
    // 更新位置分享的 Timer
    private Timer timerUpdateLocShare;

    /**
     * These tasks run on the Timer's background thread and only post a message. Being static
     * nested classes, they can reach only static state such as mHandler, not the activity
     * instance.
     */
    private static class UpdateLocShareTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(0);
            }

        }
    }

    private static class NavSimuTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(2);
            }
        }
    }

    private static class CenterLockTimerTask extends TimerTask {
        @Override
        public void run() {
            // mHandler is used without a null check here, unlike in the other two tasks.
            mHandler.sendEmptyMessage(1);
        }
    }

    private class NavTimerTask extends TimerTask {

        @Override
        public void run() {
            // countTime goes up before the status check, so the tick on which navigation ends or
            // goes idle is still counted. With a 1000 ms period, countTime is roughly the elapsed
            // seconds.
            countTime++;
            // 导航结束或空闲时停止计时
            if (navStatus == 6) {
                // Cancelling the Timer from inside its own task stops all later runs.
                // startNavTimerTask must create a new Timer to restart counting.
                timerNav.cancel();
            } else if (navStatus == 0) {
                timerNav.cancel();
            }
        }
    }

    private void updateFeedBack(final boolean isExit) {
        FeedBack feedBack = new FeedBack();
        feedBack.put("score", navFinishBottomDialog.getScore());
        feedBack.put("comments", navFinishBottomDialog.getComments());
        feedBack.put("content", navFinishBottomDialog.getContent());
        feedBack.put("startName", navFinishTopDialog.getStartRegion());
        feedBack.put("targetName", navFinishTopDialog.getTargetRegion());
        // isSimulation is true only when navMode is 0. The default navMode of 1 reports a
        // non-simulated run.
        feedBack.put("isSimulation", navMode == 0);
        ParseObject pro = ParseObject.createWithoutData("MappingProject", super.project.getObjectId());
        feedBack.put("project", pro);
        feedBack.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // When isExit is true, the save result is not shown, whether it succeeded or
                // failed.
                if (!isExit) {
                    if (e == null) {
                        T.showShort(getString(R.string.ipsmap_upload_feedback_sucess));
                    } else {
                        T.showShort(getString(R.string.ipsmap_upload_feedback_error));
                    }
                }
            }
        });
    }

    /**
     * 当前定位是否有效
     */
    private boolean isLocationFix() {
        // A fix only counts when the reported position also lies inside the map view.
        return sails != null && sails.isLocationFix() && sailsMapView.isInMap(new GeoPoint(sails.getLatitude(), sails.getLongitude()));
    }

    /**
     * 创建一个小组的新用户
     */
    private void createUserInGroup(final String groupId, final String userEmail, final boolean isManager) {
        String defaultFloor = "1";
        String floor = defaultFloor;
        ParseGeoPoint point = null;
        ParseObject pro = ParseObject.createWithoutData("MappingProject", super.project.getObjectId());
        final LocationShare locationShare = new LocationShare();
        // Without a valid fix, no "location" is saved and "floor" stays "1".
        if (isLocationFix()) {
            point = new ParseGeoPoint(sails.getLatitude(), sails.getLongitude());
            floor = sails.getFloor();
            locationShare.put("location", point);
        }
        locationShare.put("floor", floor);
        locationShare.put("deviceId", IpsUtils.getDeviceID());
        locationShare.put("userName", userEmail);
        locationShare.put("groupId", groupId);
        locationShare.put("project", pro);
        locationShare.put("owner", isManager);


        locationShare.saveInBackground(e -> {
            if (e != null) {
                e.printStackTrace();
                T.showShort(e.toString());
            } else {
                if (isManager) {
                    presenter.queryMyGroup(project.getObjectId(), groupId, true);
                    // The share icon appears only for a manager and only when a share listener is
                    // registered.
                    if (IpsMapSDK.getShareToWechatListener() != null) {
                        ivShare.setVisibility(View.VISIBLE);
                    }
                } else {
                    presenter.queryMyGroup(project.getObjectId(), groupId, true);
                }

            }
        });

    }

    /*******************定时器********************************/
    private void startNavTimerTask() {
        countTime = 0;
        timerNav = new Timer();
        timerNav.schedule(new NavTimerTask(), 1000, 1000);
    }

    private void startCenterLockTimerTask() {
        // Cancelling first keeps only one center-lock Timer alive. A cancelled Timer cannot take
        // new tasks, so a fresh one is created.
        cancelCenterLockTimerTask();
        countTimeCenterLock = 5;
        timerCenterLock = new Timer();
        // The first tick comes after 100 ms, then one every second, with the countdown starting
        // from 5.
        timerCenterLock.schedule(new CenterLockTimerTask(), 100, 1000);
    }

    private void cancelCenterLockTimerTask() {
        if (timerCenterLock != null) {
            timerCenterLock.cancel();
        }
    }

    private void startNavSimuTimerTask() {
        if (timerNavSimu != null) {
            timerNavSimu.cancel();
        }
        timerNavSimu = new Timer();
        // A 100 ms period gives about ten ticks per second.
        timerNavSimu.schedule(new NavSimuTimerTask(), 100, 100);
    }

    /**
     * 开启定时更新位置分享
     */
    private void startUpdateLocShareTimerTask() {
        timerUpdateLocShare = new Timer();
        updateLocShareTimerTask = new UpdateLocShareTimerTask();
        // 5s 延迟 5s 重复执行一次
        timerUpdateLocShare.schedule(updateLocShareTimerTask, 5000, 5000);
    }

}
