// Stand-in for the speech SDK's engine base of DataUploader and DataDownloader (a plain stand-in
// for the speech SDK's internals).
package com.iflytek.cloud.thirdparty;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;

public abstract class w extends v {
    /** The context sessions are made with. */
    protected Context a_3;
    /** The latest session. */
    protected BaseSession e;

    protected w(Context context) {
        a_3 = context;
    }

    protected abstract boolean b_();

    /** A new thread for one session. */
    protected HandlerThread a(String name) {
        return new HandlerThread(name);
    }

    /** Forwards a session's callbacks to the listener on the main thread. */
    protected static class a implements SpeechListener {
        private final SpeechListener listener;

        public a(SpeechListener listener) {
            this.listener = new IvpSession.MainThreadListener(listener);
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            listener.onEvent(eventType, params);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            listener.onBufferReceived(buffer);
        }

        @Override
        public void onCompleted(SpeechError error) {
            listener.onCompleted(error);
        }
    }
}
