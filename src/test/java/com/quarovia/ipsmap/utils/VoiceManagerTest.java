/*
 * Tests the VoiceManager singleton against Robolectric's shadow TextToSpeech. Speech is refused
 * until the engine reports init success. While an utterance plays, plain text is refused, and
 * priority text flushes the queue and takes over. Empty text is refused. Floor text is rewritten
 * before it is spoken. Destroy shuts the engine down, so the next getInstance builds a new manager
 * with its own engine.
 */
package com.quarovia.ipsmap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class VoiceManagerTest {

    /**
     * Shadow of the most recently created TextToSpeech, so once getInstance makes a new manager it
     * points at that manager's engine.
     */
    private ShadowTextToSpeech engine() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void speaksWhenReadyAndReportsFalseWhenItCannot() {
        VoiceManager voice = VoiceManager.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(voice.textToVoice("直行", true));               // engine not ready yet
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertTrue(voice.textToVoice("直行", false));
        assertFalse(voice.textToVoice("左转", false));              // busy, no priority
        assertTrue(voice.textToVoice("到达", true));                // priority cuts in
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine().getQueueMode());
        assertEquals("到达", engine().getLastSpokenText());
        assertFalse(voice.textToVoice("", true));

        // Running the main looper delivers the utterance-done callback, which clears the busy
        // state so a non-priority call is accepted again.
        shadowOf(Looper.getMainLooper()).idle();                  // utterance done
        assertTrue(voice.textToVoiceFloor("请下B1楼", false));
        // "B1" in the floor text is spoken as "负1".
        assertEquals("请下负1楼", engine().getLastSpokenText());

        // The old engine's shadow is kept here because engine() switches to the new engine once
        // getInstance creates one.
        ShadowTextToSpeech old = engine();
        voice.destroy();
        assertTrue(old.isShutdown());
        VoiceManager next = VoiceManager.getInstance(RuntimeEnvironment.getApplication());
        assertNotSame(voice, next);
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(next.textToVoice("直行", false));
        next.destroy();
    }
}
