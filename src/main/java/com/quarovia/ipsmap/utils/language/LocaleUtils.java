/*
 * Maps an integer language code to a Locale and applies it through LanguageUtils.applyLanguage,
 * passing false as the second argument in every case.
 */
package com.quarovia.ipsmap.utils.language;

import java.util.Locale;

/**
 * 语言切换
 */

public class LocaleUtils {
    public static final int CHINESE_SIMPLE = 0; // 简体
    public static final int CHINESE_TRADITIONAL = 1; // 繁体
    public static final int ENGLISH = 2; //英语

    public static void changeLanguage(int type) {
        switch (type) {
            case CHINESE_TRADITIONAL:
                LanguageUtils.applyLanguage(Locale.TRADITIONAL_CHINESE, false);
                break;
            case ENGLISH:
                LanguageUtils.applyLanguage(Locale.US, false);
                break;
            case CHINESE_SIMPLE:
            // Unknown codes fall through to simplified Chinese, so changeLanguage(7) behaves like
            // CHINESE_SIMPLE.
            default:
                LanguageUtils.applyLanguage(Locale.SIMPLIFIED_CHINESE, false);
                break;
        }
    }

}
