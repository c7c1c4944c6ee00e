package com.quarovia.ipsmap.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.model.bean.CarCheckData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/**
 * The modal dialogs of the map screen: the confirm box and the centered cards.
 */
@RunWith(RobolectricTestRunner.class)
public class CenterDialogsTest extends DialogTestBase {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void confirmDialogShowsWhenBuiltAndRunsOneButtonThenCloses() {
        ConfirmDialog confirm = new ConfirmDialog(activity, "确定结束导航吗？",
                (d, w) -> calls.add("yes"), (d, w) -> calls.add("no"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals("确定结束导航吗？", shadowOf(alert).getMessage().toString());
        // Back must not cancel it: navigation waits for one of the two answers.
        alert.onBackPressed();
        assertTrue(confirm.isShowing());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("[no]", calls.toString());
        assertFalse(confirm.isShowing());

        // The notice has no cancel button.
        new ConfirmDialog(activity, "notice", (d, w) -> calls.add("ok"));
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[no, ok]", calls.toString());
    }

    @Test
    public void centerDialogLeavesClosingToItsCallerAndShowsAgain() {
        CenterDialog[] holder = new CenterDialog[1];
        holder[0] = new CenterDialog(activity, "是否将当前位置记录为停车位置？", log("confirm"),
                v -> holder[0].dismiss());
        holder[0].show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否将当前位置记录为停车位置？", text(dialog, R.id.tv_content));
        // No fix yet: the caller keeps the dialog open after confirm.
        click(dialog, R.id.btn_confirm);
        assertTrue(dialog.isShowing());
        click(dialog, R.id.btn_cancel);
        assertFalse(dialog.isShowing());
        holder[0].show();
        assertTrue(dialog.isShowing());
        assertEquals("[confirm]", calls.toString());
    }

    @Test
    public void confirmCenterDialogKeepsDefaultChoicesForNullTexts() {
        ConfirmCenterDialog choice = new ConfirmCenterDialog(activity, null, null, "要将'A'设为");
        choice.setLeftClickListener(log("start"));
        choice.setRightClickListener(log("target"));
        choice.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("要将'A'设为", text(dialog, R.id.tv_content));
        assertEquals("起点", text(dialog, R.id.tv_left));
        assertEquals("终点", text(dialog, R.id.tv_right));
        click(dialog, R.id.tv_left);
        click(dialog, R.id.tv_right);
        assertEquals("[start, target]", calls.toString());

        new ConfirmCenterDialog(activity, "是", "否", "是否以我的位置作为起点？").show();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("是", text(dialog, R.id.tv_left));
        assertEquals("否", text(dialog, R.id.tv_right));
    }

    @Test
    public void findCarDialogShowsTheRecordAndCallsBack() {
        CarCheckData car = new CarCheckData();
        car.setRegionName("B2-017");
        Date parked = new Date();
        car.setUpdatedAt(parked);
        new FindCarCenterDialog(activity, car, log("find"), log("found")).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("B2-017", text(dialog, R.id.tv_car_region));
        assertEquals(StopCarCenterDialog.formatTime(parked), text(dialog, R.id.tv_car_time));
        click(dialog, R.id.btn_find_car);
        click(dialog, R.id.btn_found_car);
        assertEquals("[find, found]", calls.toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void stopCarDialogUpdatesInPlaceAndClosesItselfOnOk() {
        StopCarCenterDialog stop = new StopCarCenterDialog(activity, "A区", "1", "", log("update"), log("close"));
        stop.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("停车成功", text(dialog, R.id.tv_title));
        click(dialog, R.id.btn_update);
        assertTrue(dialog.isShowing());
        // What the screen does after a successful update.
        stop.setCarRegion("B区");
        stop.updateTime();
        assertEquals("B区", text(dialog, R.id.tv_car_region));
        assertTrue(text(dialog, R.id.tv_car_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The screen's close callback is empty, so OK must close the card itself.
        click(dialog, R.id.btn_ok);
        assertFalse(dialog.isShowing());
        assertEquals("[update, close]", calls.toString());
    }

    @Test
    public void carRecordSurvivesJsonAndClearForgetsIt() {
        CarCheckData car = new CarCheckData();
        car.setHasStop(true);
        car.setUpdatedAt(new Date(1700000000000L));
        car.setCreateAt(new Date(1700000000000L));
        CarCheckData back = new Gson().fromJson(new Gson().toJson(car), CarCheckData.class);
        assertTrue(back.isHasStop());
        assertEquals(1700000000000L, back.getUpdatedAt().getTime());
        back.clear();
        assertFalse(back.isHasStop());
    }
}
