// Stand-in for the speech SDK's face request session (a plain stand-in for the speech SDK's
// internals).
package com.iflytek.cloud.thirdparty;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import com.iflytek.cloud.RequestListener;
import com.iflytek.cloud.SpeechError;

/**
 * One face request, run on its own thread against the speech cloud stand-in: the result text
 * goes to onBufferReceived, then onCompleted (null on success). After a() nothing more is
 * reported.
 */
public class av extends BaseSession {
    private RequestListener listener;
    private byte[] image;
    private volatile boolean cancelled;

    public av(Context context, SessionRequest params) {
        super(context, new HandlerThread("face"));
        setRequest(params.copy());
    }

    /** @return 0 when the request is on its way, else an error code. */
    public int a(byte[] data, RequestListener l) {
        if (data == null || data.length == 0) {
            thread.quitSafely();
            return SpeechError.NO_DATA;
        }
        listener = l;
        image = data;
        sendMsg(Message.obtain());
        return 0;
    }

    /** Cancels the request. */
    public void a() {
        cancelled = true;
        thread.quitSafely();
    }

    public boolean destroy() {
        a();
        return true;
    }

    @Override
    protected void onMessage(Message msg) throws Exception {
        byte[] result = LocalSpeechCloud.face(getRequest(), image).getBytes(getCharset());
        if (!cancelled) {
            listener.onBufferReceived(result);
            listener.onCompleted(null);
        }
        thread.quitSafely();
    }

    @Override
    protected void onError(SpeechError error) {
        super.onError(error);
        if (!cancelled)
            listener.onCompleted(error);
        thread.quitSafely();
    }
}
