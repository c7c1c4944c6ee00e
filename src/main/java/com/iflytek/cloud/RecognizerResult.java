/*
 * Parcelable holder for one recognition result string, written and read as a single string so it
 * can cross process or component boundaries.
 */
package com.iflytek.cloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 识别结果数据类。
 */
public class RecognizerResult implements Parcelable {

    /**
     * 从Parcel中读取结果文本。
     */
    public RecognizerResult( Parcel source ) {
        // The field initializer runs first, then this read overwrites text with the parcel's
        // string.
        this.text = source.readString();
    }

    /**
     * parcelable接口。
     */
    public static final Parcelable.Creator<RecognizerResult> CREATOR = new Creator<RecognizerResult>() {
        @Override
        public RecognizerResult createFromParcel( Parcel source ) {
            return new RecognizerResult(source);
        }

        @Override
        public RecognizerResult[] newArray( int size ) {
            return new RecognizerResult[size];
        }
    };

    /**
     * 结果文本。
     */
    private String text = "";

    /**
     * 构造函数。
     *
     * @param text
     *            识别结果。
     */
    public RecognizerResult( String text ) {
        // A null argument is ignored, leaving text as the empty string, so this constructor never
        // yields a null result.
        if( null != text ) {
            this.text = text;
        }
    }

    /**
     * 获取识别结果字串。
     *
     * @return 结果字串。
     */
    public String getResultString() {
        return this.text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // Writes exactly the one string that the Parcel constructor reads back; the two must stay
        // in step.
        dest.writeString(this.text);
    }

}
