// Stand-in for the speech SDK's engine base of FaceRequest (a plain stand-in for the speech SDK's
// internals).
package com.iflytek.cloud.thirdparty;

/** An engine whose parameter store is also reachable as c_3. */
public class v extends AbstractSpeechEngine {
    protected SessionRequest c_3 = paramStore;

    @Override
    public boolean setParameter(SessionRequest paramBundle) {
        boolean ret = super.setParameter(paramBundle);
        c_3 = paramStore;
        return ret;
    }
}
