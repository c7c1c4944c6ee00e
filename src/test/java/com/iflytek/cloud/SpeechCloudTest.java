/*
 * Robolectric tests of the speech cloud's public classes. A DataUploader's upload is read back by
 * a DataDownloader, and bad input becomes SpeechError codes, either as the call's return value or
 * through onCompleted. A FaceRequest registers, then verifies, and a superseded request gets no
 * callbacks. A RecognizerResult survives a Parcel. Each session reports to a Recorder, whose await
 * idles the main looper so the posted callbacks run and can be checked for having arrived on the
 * main thread.
 */
package com.iflytek.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.iflytek.cloud.thirdparty.LocalSpeechCloud;
import com.iflytek.cloud.thirdparty.SessionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechCloudTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void uploadedDataComesBackOnDownloadOnTheMainThread() throws Exception {
        DataUploader up = new DataUploader(ctx);
        up.setParameter("subject", "other");
        Recorder u = new Recorder();
        // The call returns 0 at once, and the outcome comes later as a callback, which await(1)
        // collects.
        assertEquals(0, up.uploadData(u, "subject=words", "北京,上海".getBytes(StandardCharsets.UTF_8)));
        assertEquals(List.of("completed:ok"), u.await(1));

        DataDownloader down = new DataDownloader(ctx);
        // Asks for subject "words", the subject named in uploadData's parameter text, so the
        // earlier upload comes back as the buffer.
        down.setParameter("params", "subject=words");
        Recorder d = new Recorder();
        assertEquals(0, down.downloadData(d));
        assertEquals(List.of("buffer:北京,上海", "completed:ok"), d.await(2));
        assertFalse(u.offMain || d.offMain);
    }

    @Test
    public void failuresComeBackAsErrorCodes() throws Exception {
        DataUploader up = new DataUploader(ctx);
        // These are refused synchronously: null params give INVALID_PARAM, an empty array gives
        // NO_DATA, and a null context gives UNKNOWN.
        assertEquals(SpeechError.INVALID_PARAM, up.uploadData(new Recorder(), null, new byte[1]));
        assertEquals(SpeechError.NO_DATA, up.uploadData(new Recorder(), "subject=s", new byte[0]));
        assertEquals(SpeechError.UNKNOWN, new DataUploader(null).uploadData(new Recorder(), "subject=s", new byte[1]));

        DataDownloader down = new DataDownloader(ctx);
        // Without any subject, the download is refused as the return value itself.
        assertEquals(SpeechError.INVALID_PARAM, down.downloadData(new Recorder()));
        down.setParameter("subject", "never-uploaded");
        Recorder d = new Recorder();
        // An unknown subject is still accepted with 0, and NOT_FOUND then arrives as the only
        // callback, with no buffer before it.
        assertEquals(0, down.downloadData(d));
        assertEquals(List.of("completed:" + SpeechError.NOT_FOUND), d.await(1));
    }

    @Test
    public void faceRequestRegistersThenVerifiesAndCancelsThePreviousRequest() throws Exception {
        FaceRequest fr = new FaceRequest(ctx);
        SessionRequest req = new SessionRequest();
        req.parse("sst=reg,auth_id=u1");
        fr.setParameter(req);
        Recorder reg = new Recorder();
        assertEquals(0, fr.sendRequest(new byte[] {1, 2}, reg));
        assertEquals(List.of("buffer:{'sst':'reg','ret':0}", "completed:ok"), reg.await(2));

        fr.setParameter("sst", "verify");
        Recorder first = new Recorder(), second = new Recorder();
        synchronized (LocalSpeechCloud.class) { // holds the cloud until the first request is cancelled
            assertEquals(0, fr.sendRequest(new byte[] {9}, first));
            assertEquals(0, fr.sendRequest(new byte[] {1, 2}, second));
        }
        assertEquals(List.of("buffer:{'sst':'verify','ret':0,'verf':true}", "completed:ok"), second.await(2));
        // The superseded request got no callback at all, not even onCompleted.
        assertTrue(first.events.isEmpty());
        assertFalse(reg.offMain || second.offMain);

        // Empty image bytes fail synchronously with NO_DATA.
        assertEquals(SpeechError.NO_DATA, fr.sendRequest(new byte[0], new Recorder()));
        assertTrue(fr.destroy());
        // With no session left, destroying still reaches the parent.
        fr.cancel();
        assertTrue(fr.destroy());
    }

    @Test
    public void recognizerResultSurvivesAParcel() {
        Parcel p = Parcel.obtain();
        new RecognizerResult("打开地图").writeToParcel(p, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what was written.
        p.setDataPosition(0);
        assertEquals("打开地图", RecognizerResult.CREATOR.createFromParcel(p).getResultString());
        p.recycle();
    }
}
