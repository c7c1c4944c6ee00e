/*
 * Space-based text helpers that split a string into words and upper-case the first character of
 * each. getContentList returns the words as a list, wordToUpperCase joins them back into one
 * string, and both run every piece through capitalize.
 */
package com.quarovia.ipsmap.ui.utils;

import android.util.Log;

import java.util.ArrayList;

public class StringUtils {
    private static String TAG = "StringUtils";

    /**
     * 判断语言类型是否是字母
     */
    private static boolean is_alpha(String lang) {
        if (lang == null) {
            return false;
        }
        // matches needs the whole string to be ASCII letters, so "" and "ab1" give false.
        return lang.matches("[a-zA-Z]+");
    }

    /**
     * 将字符串按照空格来进行拆分
     */
    public static ArrayList<String> getContentList(String content) {

        ArrayList<String> contentList = new ArrayList<>();
        if (content == null) {
            return contentList;
        }
        if (content.isEmpty()) {
            return contentList;
        }

        // A run of spaces gives empty pieces, which are kept: "a  b" becomes "A", "", "B".
        String[] strArr = content.split(" ");
        Log.i(TAG, "getContentList strArr " + strArr + ", length =" + strArr.length);
        if (strArr.length > 0) {
            for (String string : strArr) {
                Log.i(TAG, "getContentList string " + string);
                String s = capitalize(string);
                contentList.add(s);
                Log.i(TAG, "getContentList string " + string + ", ====" + s);
            }
        } else {
            // Reached only when content is all spaces, since split drops trailing empty pieces and
            // leaves a zero-length array.
            Log.i(TAG, "getContentList content " + content);
            contentList.add(content);
        }

        return contentList;
    }

    /**
     * 首字母大写(only English)
     */
    public static String capitalize(String name) {
        if (name.isEmpty()) {
            return name;
        }
        // Upper-cases the first char with the default locale: "hello" gives "Hello". A null name
        // throws NullPointerException.
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * 每个单词首字母大写
     */
    public static String wordToUpperCase(String str) {
        String[] split = str.split(" ");
        StringBuffer retBuffer = new StringBuffer();
        for (String current : split) {
            String cap = capitalize(current);
            // Every word, the last included, is followed by a space, so "a b" returns "A B ".
            retBuffer.append(cap).append(" ");
        }
        String retStr = new String(retBuffer);
        Log.i(TAG, "wordToUpperCase retStr =" + retStr);
        return retStr;
    }
}
