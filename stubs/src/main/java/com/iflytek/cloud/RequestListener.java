// Stand-in for the speech SDK's RequestListener (a plain stand-in for the speech SDK's internals).
package com.iflytek.cloud;

import android.os.Bundle;

/** Callbacks of a speech session; onCompleted gets null on success. */
public interface RequestListener {
    void onEvent(int eventType, Bundle params);

    void onBufferReceived(byte[] buffer);

    void onCompleted(SpeechError error);
}
