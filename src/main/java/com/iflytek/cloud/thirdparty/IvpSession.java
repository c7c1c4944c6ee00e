/*
 * Runs one command for a session and reports its outcome. start stores the listener and request,
 * then hands message 13 to sendMsg. onMessage handles 13 by executing the parameter builder under
 * a class-wide lock. It reports the return code and the request's "cmd" parameter as bytes, then
 * sets state 21. Errors reach the listener through onCompleted, and MainThreadListener relays each
 * callback onto the main looper.
 */
package com.iflytek.cloud.thirdparty;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;

public class IvpSession extends BaseSession {
	private ParamBuilder params = null;
	private SpeechListener listener = null;

	public IvpSession(Context context, HandlerThread bgthread) {
		super(context, bgthread);

		this.params = new ParamBuilder();
	}

	public void start(SessionRequest sessionRequest,
			final IvpSession.MainThreadListener mainThreadListener) {
		// The listener must be set before the message is sent, since onMessage reads it when
		// handling message 13.
		this.listener = mainThreadListener;

		setRequest(sessionRequest);

		Message msg = Message.obtain();
		msg.what = 13;

		sendMsg(msg);
	}

	@Override
	protected void onMessage(Message msg) {
		try {
			switch (msg.what) {
			case 13:
				// Locking on the class rather than the instance keeps executes from all IvpSession
				// objects from overlapping.
				synchronized (IvpSession.class) {
					int ret = this.params.execute(super.context, this);

					// cmd is inserted without quotes; for example, ret 0 and cmd abc give
					// {'ret':0,'cmd':abc}.
					String result = String.format("{'ret':%d,'cmd':%s}", ret,
							this.getRequest().getParam("cmd"));

					if (this.listener != null) {
						this.listener.onBufferReceived(result
								.getBytes(this.getCharset()));
					}

					this.setState(21);
				}
				break;
			default:
				break;
			}
		} catch (Throwable thrown) {
			// Rethrowing unchecked lets checked exceptions leave onMessage, whose signature
			// declares none.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	protected void onError(SpeechError speechError) {
		super.onError(speechError);
		if (this.listener != null) {
			this.listener.onCompleted(speechError);
		}
	}

	@Override
	public String getSessionId() {
		return this.params.getSessionId();
	}

	@Override
	public String getSessionKey() {
		return this.params.getSessionKey();
	}

	@Override
	public String getServiceType() {
		return "ivp";
	}

	// Rethrows any throwable unchanged, checked ones included, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// Forwards all callbacks to the wrapped listener on the main thread.
	public static final class MainThreadListener implements SpeechListener {
		private SpeechListener listener = null;
		/**
		 * Message codes 0, 1 and 2 map to onEvent, onBufferReceived and onCompleted.
		 */
		private Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A null wrapped listener turns every relayed callback into a no-op.
				if (MainThreadListener.this.listener == null) {
					return;
				}
				switch (msg.what) {
				case 0:
					MainThreadListener.this.listener.onEvent(msg.arg1,
							(Bundle) msg.obj);
					break;
				case 1:
					MainThreadListener.this.listener
							.onBufferReceived((byte[]) msg.obj);
					break;
				case 2:
					MainThreadListener.this.listener
							.onCompleted((SpeechError) msg.obj);
				}
			}
		};

		public MainThreadListener(SpeechListener listener) {
			this.listener = listener;
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
			// The event type travels in arg1 and the Bundle in obj.
			Message msg = this.handler.obtainMessage(0, eventType, 0,
					params);
			this.handler.sendMessage(msg);
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
			Message msg = this.handler.obtainMessage(1, buffer);
			this.handler.sendMessage(msg);
		}

		@Override
		public void onCompleted(SpeechError error) {
			Message msg = this.handler.obtainMessage(2, error);
			this.handler.sendMessage(msg);
		}
	}
}
