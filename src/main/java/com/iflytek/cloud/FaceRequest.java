/*
 * Sends face request data through an av session and relays that session's callbacks to the main
 * thread. Each sendRequest first stops any prior session, so an instance holds at most one
 * session, and cancel clears it the same way; both are synchronized on the instance. Session
 * callbacks go to ListenerHandler, which posts them as Messages to a main-looper Handler that then
 * calls the caller's RequestListener. destroy reaches the base-class destroy only when there is no
 * session or the session's destroy returns true.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.cloud.thirdparty.ao;
import com.iflytek.cloud.thirdparty.av;
import com.iflytek.cloud.thirdparty.v;

/**
 * 人脸请求类。
 */
public class FaceRequest extends v {
    
    /**
     * Current session; null before the first send and after cancel, but destroy leaves it set.
     */
    private av session;
    private Context context;
    
    /**
     * 构造函数。
     *
     * @param context
     *            上下文接口。
     */
    public FaceRequest( Context context ) {
        this.context = context;
    }

    /**
     * 发送请求，会取消尚未结束的上一个请求。
     *
     * @param data
     *            请求数据。
     * @param listener
     *            回调接口。
     * @return 错误码。
     */
    public synchronized int sendRequest( byte[] data, RequestListener listener ) {
        // An unfinished session is stopped through a() before being replaced.
        if(null != session) {
            session.a();
            session = null;
        }
        session = new av(context, c_3);
        // The session gets a ListenerHandler, so callbacks reach the caller on the main thread
        // whichever thread the session reports from.
        return session.a(data, new ListenerHandler(listener));
    }

    /**
     * 取消当前请求。
     */
    public synchronized void cancel() {
        if(null != session) {
            session.a();
            session = null;
        }
    }

    @Override
    public boolean setParameter( String key, String value ) {
        return super.setParameter(key, value);
    }

    @Override
    public String getParameter( String key ) {
        return super.getParameter(key);
    }

    @Override
    public boolean destroy() {
        // super.destroy runs when there is no session or the session reports a successful destroy.
        boolean ret = null == session || session.destroy();
        if(ret)
            ret = super.destroy();
        return ret;
    }

    /**
     * 将回调转发到主线程。
     */
    protected class ListenerHandler implements RequestListener {
        private RequestListener listener = null;

        /**
         * Message codes: 0 carries the event type in arg1 and a Bundle in obj, 1 a byte buffer, 2
         * the completion error.
         */
        private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage( Message msg ) {
                // Messages are dropped when no listener was given.
                if(null == listener)
                    return;
                ao.a("SpeechListener onMsg = " + msg.what);
                switch (msg.what) {
                case 0:
                    listener.onEvent(msg.arg1, (Bundle) msg.obj);
                    break;
                case 1:
                    listener.onBufferReceived((byte[]) msg.obj);
                    break;
                case 2:
                    listener.onCompleted((SpeechError) msg.obj);
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };

        public ListenerHandler( RequestListener l ) {
            listener = l;
        }

        @Override
        public void onEvent( int eventType, Bundle params ) {
            Message msg = handler.obtainMessage(0, eventType, 0, params);
            handler.sendMessage(msg);
        }

        @Override
        public void onCompleted( SpeechError error ) {
            Message msg = handler.obtainMessage(2, error);
            handler.sendMessage(msg);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            Message msg = handler.obtainMessage(1, buffer);
            handler.sendMessage(msg);
        }
    }
}
