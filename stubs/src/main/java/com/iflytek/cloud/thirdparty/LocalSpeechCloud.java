// Stand-in for the speech cloud server (a plain stand-in for the speech SDK's internals): an
// in-process store that keeps uploaded data and hands it back on download.
package com.iflytek.cloud.thirdparty;

import com.iflytek.cloud.SpeechError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LocalSpeechCloud {
    private static final Map<String, byte[]> store = new HashMap<>();
    private static int sessions;

    /** Stores data under its subject. */
    public static synchronized void upload(String subject, byte[] data) {
        store.put(subject, data.clone());
    }

    public static synchronized byte[] download(String subject) throws SpeechError {
        byte[] data = store.get(subject);
        if (data == null)
            throw new SpeechError(SpeechError.NOT_FOUND);
        return data.clone();
    }

    /** Opens a session and returns its id. */
    public static synchronized String open(String service) {
        return service + (++sessions);
    }

    /**
     * Face request: sst=reg registers the image under auth_id, sst=verify compares it with the
     * registered one.
     */
    public static synchronized String face(SessionRequest request, byte[] image) throws SpeechError {
        String sst = request.getParam("sst");
        String key = "face/" + request.getParam("auth_id");
        if ("reg".equals(sst)) {
            store.put(key, image.clone());
            return "{'sst':'reg','ret':0}";
        }
        if ("verify".equals(sst))
            return "{'sst':'verify','ret':0,'verf':" + Arrays.equals(store.get(key), image) + "}";
        throw new SpeechError(SpeechError.INVALID_PARAM);
    }
}
