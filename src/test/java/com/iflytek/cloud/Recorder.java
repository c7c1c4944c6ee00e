package com.iflytek.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the callbacks of a session as text, and whether any came off the main thread. */
public class Recorder implements SpeechListener, RequestListener {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public volatile boolean offMain;

    private void add(String event) {
        offMain |= Looper.myLooper() != Looper.getMainLooper();
        events.add(event);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        add("event:" + eventType);
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        add("buffer:" + new String(buffer, StandardCharsets.UTF_8));
    }

    @Override
    public void onCompleted(SpeechError error) {
        add("completed:" + (error == null ? "ok" : error.getErrorCode()));
    }

    /** Runs the main looper until n callbacks arrived (5 s at most). */
    public List<String> await(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (events.size() < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return events;
    }
}
