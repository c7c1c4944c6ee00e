// Stand-in for the speech SDK's upload/download session (a plain stand-in for the speech SDK's
// internals).
package com.iflytek.cloud.thirdparty;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;

/**
 * One upload or download of the data named by the parameter "subject", run on its own thread
 * against the speech cloud stand-in. A download hands the data to onBufferReceived; both end
 * with onCompleted, null on success.
 */
public class y extends BaseSession {
    private static final int UPLOAD = 1, DOWNLOAD = 2;

    private SpeechListener listener;
    private byte[] data;

    public y(Context context, SessionRequest params, HandlerThread thread) {
        super(context, thread);
        setRequest(params.copy());
    }

    /** Starts a download. */
    public void a(SpeechListener l) throws SpeechError {
        start(l, DOWNLOAD, null);
    }

    /** Starts an upload; params are laid over the engine's parameters. */
    public void a(SpeechListener l, String params, byte[] userData) throws SpeechError {
        if (!TextUtils.isEmpty(params))
            getRequest().parse(params);
        start(l, UPLOAD, userData);
    }

    /** Fails at once without a subject, or an upload without data. */
    private void start(SpeechListener l, int what, byte[] userData) throws SpeechError {
        int code = getRequest().getParam("subject") == null ? SpeechError.INVALID_PARAM
                : what == UPLOAD && (userData == null || userData.length == 0) ? SpeechError.NO_DATA : 0;
        if (code != 0) {
            thread.quitSafely();
            throw new SpeechError(code);
        }
        listener = l;
        data = userData;
        sendMsg(Message.obtain(null, what));
    }

    @Override
    protected void onMessage(Message msg) throws SpeechError {
        String subject = getRequest().getParam("subject");
        if (msg.what == UPLOAD)
            LocalSpeechCloud.upload(subject, data);
        else
            listener.onBufferReceived(LocalSpeechCloud.download(subject));
        listener.onCompleted(null);
        thread.quitSafely();
    }

    @Override
    protected void onError(SpeechError error) {
        super.onError(error);
        listener.onCompleted(error);
        thread.quitSafely();
    }
}
