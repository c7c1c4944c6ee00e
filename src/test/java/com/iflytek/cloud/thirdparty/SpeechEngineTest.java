/*
 * Robolectric tests of AbstractSpeechEngine, through anonymous subclasses, and of IvpSession on a
 * HandlerThread. They cover how single parameters and the combined "params" string share one
 * store, and how selectEngine chooses MSC or PLUS. That choice depends on the engine's own
 * settings, the global SpeechUtility, whether MSC is loaded and a module check. They also cover
 * how an IvpSession reports on the main thread. MSC.setLoaded and SpeechUtility.setUtility change
 * global state, so finally blocks restore them for the tests that follow.
 */
package com.iflytek.cloud.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import com.iflytek.cloud.Recorder;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.thirdparty.AbstractSpeechEngine.EngineMode;
import com.iflytek.msc.MSC;
import com.iflytek.speech.ISpeechModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechEngineTest {

    @Test
    public void parametersRoundTripThroughTheParamsString() {
        AbstractSpeechEngine e = new AbstractSpeechEngine() {}, f = new AbstractSpeechEngine() {};
        assertTrue(e.setParameter("a", "1"));
        // Entries are trimmed, and entries with no "=" or an empty key are dropped. The rest merge
        // with the "a" already set, giving "a=1,b=2,c=3".
        assertTrue(e.setParameter("params", " b = 2 ,junk,=x,c=3"));
        assertEquals("a=1,b=2,c=3", e.getParameter("params"));
        // An empty value removes the key: "c=" takes c out, so f, given e's params text, reads
        // "a=1,b=2".
        assertTrue(e.setParameter("params", "c="));
        f.setParameter("params", e.getParameter("params"));
        assertEquals("a=1,b=2", f.getParameter("params"));

        // Setting "" removes a and returns true. A second removal finds nothing and returns false,
        // and a then reads as null.
        assertTrue(e.setParameter("a", ""));
        assertFalse(e.setParameter("a", ""));
        assertNull(e.getParameter("a"));
        // An empty key is refused.
        assertFalse(e.setParameter("", "x"));
        // An empty params string clears every entry.
        assertTrue(e.setParameter("params", ""));
        assertEquals("", e.getParameter("params"));

        SessionRequest req = new SessionRequest();
        req.put("k", "v");
        // The request's entries are taken in at this call, so changing req afterwards leaves the
        // engine reading "v".
        e.setParameter(req);
        req.put("k", "w");
        assertEquals("v", e.getParameter("k"));
    }

    @Test
    public void selectEngineFollowsModeUtilityLibraryAndType() {
        AbstractSpeechEngine e = new AbstractSpeechEngine() {};
        // Module checks as lambdas: ready answers true and absent answers false.
        ISpeechModule ready = () -> true, absent = () -> false;
        try {
            // With no utility set and a ready module, MSC is chosen.
            assertEquals(EngineMode.MSC, e.selectEngine(null, ready));
            SpeechUtility.setUtility(new SpeechUtility(EngineMode.PLUS));
            // A PLUS utility decides while the engine sets no mode of its own.
            assertEquals(EngineMode.PLUS, e.selectEngine(null, null));
            e.setParameter("engine_mode", "msc");
            // The engine's own engine_mode wins over the utility's mode, here for msc and below
            // for plus against an MSC utility.
            assertEquals(EngineMode.MSC, e.selectEngine(null, null));
            e.setParameter("engine_mode", "plus");
            SpeechUtility.setUtility(new SpeechUtility(EngineMode.MSC));
            assertEquals(EngineMode.PLUS, e.selectEngine(null, null));

            e.setParameter("params", "");
            SpeechUtility.setUtility(new SpeechUtility(EngineMode.AUTO));
            // In AUTO mode, MSC is chosen while its library is loaded, and PLUS once it is
            // unloaded.
            assertEquals(EngineMode.MSC, e.selectEngine(null, ready));
            MSC.setLoaded(false);
            assertEquals(EngineMode.PLUS, e.selectEngine(null, null));
            MSC.setLoaded(true);
            e.setParameter("engine_type", "local");
            // A local engine_type makes AUTO choose PLUS even with MSC loaded.
            assertEquals(EngineMode.PLUS, e.selectEngine(null, null));
            e.setParameter("engine_type", "mixed");
            // For mixed, a ready module gives PLUS, and an absent or null module gives MSC.
            assertEquals(EngineMode.PLUS, e.selectEngine(null, ready));
            assertEquals(EngineMode.MSC, e.selectEngine(null, absent));
            assertEquals(EngineMode.MSC, e.selectEngine(null, null));
        } finally {
            SpeechUtility.setUtility(null);
            MSC.setLoaded(true);
        }
    }

    /** Starts an IvpSession with the given parameters and waits for n callbacks. */
    private List<String> runIvp(String params, int n) throws Exception {
        HandlerThread t = new HandlerThread("ivp");
        SessionRequest req = new SessionRequest();
        req.parse(params);
        Recorder r = new Recorder();
        // MainThreadListener wraps the recorder, and r.offMain then shows whether any callback
        // reached it off the main thread.
        new IvpSession(RuntimeEnvironment.getApplication(), t).start(req, new IvpSession.MainThreadListener(r));
        r.await(n);
        // Stops the session thread and waits for it, so nothing the session posts can arrive after
        // the final idle.
        t.quitSafely();
        t.join(5000);
        shadowOf(Looper.getMainLooper()).idle(); // a success must bring no onCompleted
        assertFalse(r.offMain);
        return r.events;
    }

    @Test
    public void ivpSessionReportsItsCommandOrItsFailureOnTheMainThread() throws Exception {
        // A success returns the command as a single buffer.
        assertEquals(List.of("buffer:{'ret':0,'cmd':abc}"), runIvp("cmd=abc", 1));
        // An unknown charset fails, and the session reports UNKNOWN through onCompleted.
        assertEquals(List.of("completed:" + SpeechError.UNKNOWN), runIvp("cmd=abc,charset=no-such", 1));
        MSC.setLoaded(false);
        try {
            // With MSC unloaded, the session reports NOT_INIT.
            assertEquals(List.of("completed:" + SpeechError.NOT_INIT), runIvp("cmd=abc", 1));
        } finally {
            MSC.setLoaded(true);
        }
    }
}
