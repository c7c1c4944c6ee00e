package com.quarovia.ipsmap.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.IpsLocationSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocShareDialogsTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.IpsmapAppTheme);
        activity = controller.setup().get();
        // Toasts (T) are made with the SDK's context.
        IpsLocationSDK.context = activity.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void joinDialogPassesOnlyFourCharacterCode() {
        List<String> codes = new ArrayList<>();
        int[] dismissed = {0};
        new LocShareJoinDialog(activity, codes::add, d -> dismissed[0]++).show();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Pinview pinview = dialog.findViewById(R.id.pinview);

        pinview.setValue("123");
        dialog.findViewById(R.id.btn_next).performClick();
        idle();
        assertTrue(codes.isEmpty());
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ipsmap_invalid_groupId), ShadowToast.getTextOfLatestToast());

        // The Pinview holds four characters at most.
        pinview.setValue("12345");
        dialog.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals(Arrays.asList("1234"), codes);
        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed[0]);
        assertEquals("", pinview.getValue());
    }

    @Test
    public void joinFromShareShowsInviterAndCodeAndJoins() {
        int[] clicks = {0, 0};
        new LocShareJoinFromShareDialog(activity, "0427", "小明", v -> clicks[0]++, v -> clicks[1]++).show();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("小明", ((TextView) dialog.findViewById(R.id.tv_user_name)).getText().toString());
        Pinview pinview = dialog.findViewById(R.id.pinview);
        assertEquals("0427", pinview.getValue());
        assertFalse(pinview.isFocusable());

        dialog.findViewById(R.id.btn_join).performClick();
        assertEquals(1, clicks[0]);
        assertEquals(0, clicks[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nameDialogRefusesEmptyNameAndHandsOnTypedName() {
        List<String> names = new ArrayList<>();
        int[] cancels = {0};
        LocShareNameDialog.OnLocShareNameDialogCallback callback = new LocShareNameDialog.OnLocShareNameDialogCallback() {
            @Override
            public void onFinish(String name) {
                names.add(name);
            }

            @Override
            public void cancel() {
                cancels[0]++;
            }
        };
        new LocShareNameDialog(activity, "", callback).show();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText etName = dialog.findViewById(R.id.et_name);

        etName.setText("  ");
        dialog.findViewById(R.id.tv_finish).performClick();
        idle();
        assertTrue(names.isEmpty());
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ipsmap_empty_content), ShadowToast.getTextOfLatestToast());

        etName.setText("小红");
        dialog.findViewById(R.id.tv_finish).performClick();
        assertEquals(Arrays.asList("小红"), names);
        assertFalse(dialog.isShowing());

        new LocShareNameDialog(activity, "小红", callback).show();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        assertEquals(1, cancels[0]);
        assertEquals(1, names.size());
    }
}
