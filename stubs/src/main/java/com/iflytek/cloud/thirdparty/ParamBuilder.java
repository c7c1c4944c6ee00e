// Stand-in for the speech SDK's session runner (a plain stand-in for the speech SDK's internals).
package com.iflytek.cloud.thirdparty;

import android.content.Context;

import com.iflytek.cloud.SpeechError;
import com.iflytek.msc.MSC;

/** Runs a session's command on the speech cloud stand-in and keeps the session id and key. */
public class ParamBuilder {
    private String sessionId;
    private String sessionKey;

    /** @return 0, or the cloud's error code; throws SpeechError.NOT_INIT when MSC is not loaded. */
    public int execute(Context context, BaseSession session) throws SpeechError {
        if (!MSC.isLoaded())
            throw new SpeechError(SpeechError.NOT_INIT);
        String cmd = session.getRequest().getParam("cmd");
        if (cmd == null)
            return SpeechError.INVALID_PARAM;
        sessionId = LocalSpeechCloud.open(session.getServiceType());
        sessionKey = context.getPackageName() + "/" + sessionId;
        return 0;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
