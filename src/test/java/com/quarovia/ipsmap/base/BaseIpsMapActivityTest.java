package com.quarovia.ipsmap.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.presenter.IpsMapSearchPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseIpsMapActivityTest {

    /** A screen that records what the base class runs. */
    public static class Probe extends BaseIpsMapActivity<IpsMapSearchPresenter> {
        final List<String> log = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.IpsmapAppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.ipsmap_item_text;
        }

        @Override
        protected void initView(Bundle savedInstanceState) {
            log.add("view " + (context == this) + " " + (findViewById(R.id.tv_name) != null) + " " + (presenter.view == this));
        }

        @Override
        protected void initData() {
            log.add("data");
        }

        @Override
        public void permissionGranted() {
            log.add("location");
        }

        @Override
        public void doSDCardAndRecordAudio() {
            log.add("audio");
        }
    }

    @Test
    public void templateRunsInOrderAndGrantedRequestsReachTheirHooks() {
        Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        assertEquals(Arrays.asList("view true true true", "data"), probe.log);

        String[] audio = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        probe.onRequestPermissionsResult(2, audio, new int[]{granted, denied});
        probe.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{granted});
        probe.onRequestPermissionsResult(2, audio, new int[]{granted, granted});
        assertEquals(Arrays.asList("view true true true", "data", "location", "audio"), probe.log);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(probe.hasPermission(Manifest.permission.RECORD_AUDIO));
        assertFalse(probe.hasPermission(audio));
    }

    @Test
    public void initSpeechHandsOnTheRecognisedTextOrNothing() {
        Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        List<String> heard = new ArrayList<>();

        probe.initSpeech(heard::add);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("卫生间", "卫生")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);

        probe.initSpeech(heard::add);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("卫生间", ""), heard);
    }
}
