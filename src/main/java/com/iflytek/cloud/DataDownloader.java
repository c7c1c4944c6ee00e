/*
 * Starts a data download and turns any failure during setup or the call into an integer error code
 * instead of letting it propagate; 0 means nothing was thrown, and later progress goes through the
 * listener handed on in a new a.
 */
package com.iflytek.cloud;

import android.content.Context;

import com.iflytek.cloud.thirdparty.ao;
import com.iflytek.cloud.thirdparty.w;
import com.iflytek.cloud.thirdparty.y;

/**
 * 数据下载器。
 */
public class DataDownloader extends w {
    /**
     * 构造函数。
     *
     * @param context
     *            上下文接口。
     */
    public DataDownloader( Context context ) {
        super(context);
    }
    
    /**
     * Always answers true for this downloader.
     */
    @Override
    protected boolean b_() {
        return true;
    }
    
    /**
     * 执行下载操作。
     *
     * @param listener
     *            下载状态回调接口。
     * @return 错误码。
     */
    public int downloadData( SpeechListener listener ) {
        int errorCode = 0;
        try {
            // Each call replaces the inherited field e with a fresh y, so e holds the latest
            // download's object afterwards.
            this.e = new y(a_3, c_3, a("download"));
            ((y) e).a(new a(listener));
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
