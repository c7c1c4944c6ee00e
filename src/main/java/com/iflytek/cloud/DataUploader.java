/*
 * Starts an upload of the caller's params and userWords bytes, returning an integer error code
 * instead of throwing; 0 means nothing was thrown during setup or the call.
 */
package com.iflytek.cloud;

import android.content.Context;

import com.iflytek.cloud.thirdparty.ao;
import com.iflytek.cloud.thirdparty.w;
import com.iflytek.cloud.thirdparty.y;

/**
 * 数据上传器。
 */
public class DataUploader extends w {

    /**
     * 构造函数。
     *
     * @param context
     *            上下文接口
     */
    public DataUploader( Context context ) {
        super(context);
    }

    /**
     * Always answers true for this uploader.
     */
    @Override
    protected boolean b_() {
        return true;
    }

    /**
     * 执行上传操作。
     *
     * @param listener
     *            上传状态回调接口。
     * @param userWords
     *            上传的数据信息。
     * @return 错误码，0为成功。
     */
    public int uploadData( SpeechListener listener, String params, byte[] userWords ) {
        int errorCode = 0;
        try {
            // Each call replaces the inherited field e with a fresh y, so e holds the latest
            // upload's object afterwards.
            this.e = new y(a_3, c_3, a("upload"));
            ((y) e).a(new a(listener), params, userWords);
        } catch (SpeechError speechError) {
            // A SpeechError keeps its own code and is also passed to ao.a.
            errorCode = speechError.getErrorCode();
            ao.a(speechError);
        } catch (Throwable tr) {
            ao.a(tr);
            // Any other throwable maps to the fixed code 20999.
            errorCode = 20999;
        }
        return errorCode;
    }
}
