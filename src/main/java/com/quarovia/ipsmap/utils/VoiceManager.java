package com.quarovia.ipsmap.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

/**
 * Speaks navigation prompts through Android's TextToSpeech. One instance per process until
 * {@link #destroy()}; the next {@link #getInstance(Context)} then builds a new one.
 */
public class VoiceManager {

    private static VoiceManager instance;

    private TextToSpeech textToSpeech;
    private volatile boolean ready;
    // Set while an utterance started here has not finished.
    private volatile boolean speaking;

    public static synchronized VoiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceManager(context.getApplicationContext());
        }
        return instance;
    }

    private VoiceManager(Context context) {
        textToSpeech = new TextToSpeech(context, status -> ready = status == TextToSpeech.SUCCESS);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                speaking = false;
            }

            @Override
            public void onError(String utteranceId) {
                speaking = false;
            }
        });
    }

    /**
     * Speaks text. With priority it cuts off whatever is playing; without it nothing is said while
     * another prompt plays. Returns whether speaking started: false before the engine is ready,
     * for empty text, or when a prompt without priority meets one still playing.
     */
    public boolean textToVoice(String text, boolean priority) {
        if (!ready || TextUtils.isEmpty(text) || (speaking && !priority)) {
            return false;
        }
        speaking = textToSpeech.speak(text, priority ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, "ipsmap") == TextToSpeech.SUCCESS;
        return speaking;
    }

    /**
     * Speaks a floor-change prompt like {@link #textToVoice}, reading basement floors "B1" as
     * "负1".
     */
    public boolean textToVoiceFloor(String text, boolean priority) {
        return textToVoice(text == null ? null : text.replaceAll("B(\\d)", "负$1"), priority);
    }

    /**
     * Cuts off the prompt playing now.
     */
    public void stop() {
        textToSpeech.stop();
        speaking = false;
    }

    /**
     * Releases the engine; a later getInstance builds a new, working instance.
     */
    public void destroy() {
        synchronized (VoiceManager.class) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            ready = false;
            if (instance == this) {
                instance = null;
            }
        }
    }
}
