/*
 * Drives the route preview bar, the navigation bar with its pause state, the finished-route header
 * and the feedback form. The bars are popups anchored to the base class's map frame, while the
 * feedback form is a Dialog. Each test sets a widget's data, shows it, reads the views back
 * through the latest popup or dialog, and clicks every button. The shared calls list then shows
 * each listener was reached in order.
 */
package com.quarovia.ipsmap.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.quarovia.ipsmap.R;
import com.sails.engine.LocationRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * The bars and forms of the navigation states: preview, navigating and finished.
 */
@RunWith(RobolectricTestRunner.class)
public class NavDialogsTest extends DialogTestBase {

    private static View view(PopupWindow popup, int id) {
        return popup.getContentView().findViewById(id);
    }

    private static String text(PopupWindow popup, int id) {
        return text(popup.getContentView(), id);
    }

    @Test
    public void navPreBottomShowsTheRouteAndCallsBackOnEveryChoice() {
        NavPreBottomDialog pre = new NavPreBottomDialog(activity, new NavPreBottomDialog.OnNavBtnClickListener() {
            @Override public void onNavStart() { calls.add("nav"); }
            @Override public void onSimStart() { calls.add("sim"); }
        }, new NavPreBottomDialog.OnFloorModeSelectListener() {
            @Override public void escalatorMode() { calls.add("escalator"); }
            @Override public void elevatorMode() { calls.add("elevator"); }
            @Override public void stairMode() { calls.add("stair"); }
        }, new NavPreBottomDialog.OnLocationClickListener() {
            @Override public void onStartClick() { calls.add("start"); }
            @Override public void onTargetClick() { calls.add("target"); }
        });
        // Before a start is set, getStartRegion returns an empty string, not null.
        assertEquals("", pre.getStartRegion());
        pre.setStartRegion("我的位置");
        pre.setStartFloor("1F");
        // The target floor 2 is shown as 2F.
        pre.setTargetRegion(new LocationRegion("咖啡厅", 121.5, 31.2, "2", null));
        pre.setBtnNavEnable(false);
        pre.show(map);
        // Read right after show, before any layout pass.
        assertTrue(pre.getHeight() > 0);
        PopupWindow popup = latestPopup();
        assertEquals("我的位置", pre.getStartRegion());
        assertEquals("1F", text(popup, R.id.tv_start_floor));
        assertEquals("咖啡厅", text(popup, R.id.tv_target_region));
        assertEquals("2F", text(popup, R.id.tv_target_floor));
        assertFalse(view(popup, R.id.btn_nav).isEnabled());

        pre.setMultiFloor(true);
        // A multi-floor route shows the floor mode row.
        assertEquals(View.VISIBLE, view(popup, R.id.ll_floor_mode).getVisibility());
        // A new route selects its mode without asking for another route.
        pre.changeFloorMode(6);
        assertTrue(view(popup, R.id.tv_mode_elevator).isSelected());
        // changeFloorMode fires none of the mode listeners, so calls is still empty.
        assertTrue(calls.isEmpty());
        // Clicks each control in turn; btn_nav reports too although it was disabled, because
        // performClick does not check the enabled state.
        for (int id : new int[]{R.id.ll_start, R.id.ll_target, R.id.tv_mode_stair, R.id.tv_mode_escalator,
                R.id.tv_mode_elevator, R.id.btn_sim, R.id.btn_nav}) {
            view(popup, id).performClick();
        }
        assertEquals("[start, target, stair, escalator, elevator, sim, nav]", calls.toString());
        pre.setShowElevatorEscalatorFirst(true, false);
        // With the first flag true and the second false, the elevator tab is hidden.
        assertEquals(View.GONE, view(popup, R.id.tv_mode_elevator).getVisibility());

        // Hidden behind the search results and back again, unchanged.
        pre.gone();
        // gone hides the bar, and a later show brings it back with its data kept.
        assertFalse(pre.isShowing());
        pre.show(map);
        pre.setStartRegion(new LocationRegion("入口", 121.5, 31.2, "3", null));
        assertEquals("入口", pre.getStartRegion());
        // A LocationRegion start gives both the name and the floor, 3 shown as 3F.
        assertEquals("3F", text(popup, R.id.tv_start_floor));
    }

    @Test
    public void navBottomShowsProgressTogglesVolumeAndCountsDownWhenPaused() {
        NavBottomDialog nav = new NavBottomDialog(activity, on -> calls.add("volume " + on),
                v -> calls.add("exit"), v -> calls.add("resume"));
        nav.show(map);
        PopupWindow popup = latestPopup();
        nav.setHint("剩余\t120\t需要2分钟");
        // The hint is shown exactly as given, tabs included.
        assertEquals("剩余\t120\t需要2分钟", text(popup, R.id.tv_nav_hint));

        view(popup, R.id.iv_volume).performClick();
        view(popup, R.id.iv_volume).performClick();
        view(popup, R.id.tv_exit_nav).performClick();
        // Each volume tap flips the setting, first to false and then back to true.
        assertEquals("[volume false, volume true, exit]", calls.toString());
        nav.setVolumeShow(false);
        assertEquals(View.GONE, view(popup, R.id.iv_volume).getVisibility());

        View pause = view(popup, R.id.ll_pause);
        assertEquals(View.GONE, pause.getVisibility());
        // pause with a seconds string shows the pause panel with a countdown of that many seconds;
        // pause with no argument hides the countdown.
        nav.pause("5");
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals("5秒后继续", text(popup, R.id.tv_countdown));
        nav.pause();
        assertEquals(View.GONE, view(popup, R.id.tv_countdown).getVisibility());
        view(popup, R.id.tv_continue_nav).performClick();
        // resume is the fourth call, after the two volume changes and exit.
        assertEquals("resume", calls.get(3));
        // Navigation resumes through show, even while the bar is already up.
        nav.show(map);
        assertEquals(View.GONE, pause.getVisibility());
    }

    @Test
    public void finishDialogsHandOnTheRouteAndTheFeedback() {
        NavFinishTopDialog top = new NavFinishTopDialog(activity);
        // The finish header returns the same strings it was given.
        top.setStartRegion("我的位置(1F)");
        top.setTargetRegion("咖啡厅(2F)");
        top.show(map);
        assertEquals("咖啡厅(2F)", text(latestPopup(), R.id.tv_target_region));
        assertEquals("我的位置(1F)", top.getStartRegion());
        assertEquals("咖啡厅(2F)", top.getTargetRegion());

        NavFinishBottomDialog feedback = new NavFinishBottomDialog(activity, v -> calls.add("exit"),
                v -> calls.add("submit"));
        feedback.show();
        // The feedback form is a Dialog, unlike the popups, so it is fetched through ShadowDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(4);
        ((CheckBox) dialog.findViewById(R.id.cb_comment_1)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cb_comment_3)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.et_content)).setText("很好");
        dialog.findViewById(R.id.btn_submit).performClick();
        dialog.findViewById(R.id.btn_exit).performClick();
        assertEquals("[submit, exit]", calls.toString());
        assertEquals(4, feedback.getScore());
        // The labels of checked boxes 1 and 3 are joined with a comma, in box order.
        assertEquals("路线准确,语音清晰", feedback.getComments());
        assertEquals("很好", feedback.getContent());
        // Back is left to the screen, which closes the form through dismiss.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        feedback.dismiss();
        // dismiss resets the form, so the score returns to 0.
        assertEquals(0, feedback.getScore());
    }
}
