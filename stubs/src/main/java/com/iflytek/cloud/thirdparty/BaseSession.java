// Stand-in for the speech SDK's session base (a plain stand-in for the speech SDK's internals).
package com.iflytek.cloud.thirdparty;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.iflytek.cloud.SpeechError;

/**
 * A session whose messages run on a background HandlerThread (started here if it is new).
 * Anything thrown out of onMessage reaches onError, a SpeechError as it is, anything else as
 * SpeechError.UNKNOWN.
 */
public abstract class BaseSession {
    protected final Context context;
    protected final HandlerThread thread;
    private final Handler handler;
    private SessionRequest request = new SessionRequest();
    private volatile int state;

    public BaseSession(Context context, HandlerThread thread) {
        this.context = context.getApplicationContext();
        this.thread = thread;
        if (thread.getState() == Thread.State.NEW)
            thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    onMessage(msg);
                } catch (Throwable t) {
                    onError(t instanceof SpeechError ? (SpeechError) t : new SpeechError(t));
                }
            }
        };
    }

    protected abstract void onMessage(Message msg) throws Exception;

    protected void onError(SpeechError error) {
        ao.a(error);
    }

    public void setRequest(SessionRequest request) {
        this.request = request;
    }

    public SessionRequest getRequest() {
        return request;
    }

    public boolean sendMsg(Message msg) {
        return handler.sendMessage(msg);
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The charset of text results: parameter "charset", UTF-8 by default. */
    public String getCharset() {
        String charset = request.getParam("charset");
        return charset == null ? "utf-8" : charset;
    }

    /** Sessions without a cloud session have no id or key. */
    public String getSessionId() {
        return null;
    }

    public String getSessionKey() {
        return null;
    }

    public String getServiceType() {
        return null;
    }
}
