/*
 * Checks that LocaleUtils.changeLanguage rewrites the configuration locale of IpsMapSDK.context:
 * ENGLISH gives Locale.US, CHINESE_TRADITIONAL gives Locale.TRADITIONAL_CHINESE, and an
 * unrecognised code falls back to Locale.SIMPLIFIED_CHINESE, which also becomes the JVM default.
 */
package com.quarovia.ipsmap.utils.language;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.quarovia.ipsmap.IpsMapSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleUtilsTest {

    private Locale appLocale() {
        return IpsMapSDK.context.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void changeLanguageSwitchesTheAppLocaleAndFallsBackToSimplifiedChinese() {
        // changeLanguage works through this static context, so it must be set before the first
        // call.
        IpsMapSDK.context = RuntimeEnvironment.getApplication();

        LocaleUtils.changeLanguage(LocaleUtils.ENGLISH);
        assertEquals(Locale.US, appLocale());

        LocaleUtils.changeLanguage(LocaleUtils.CHINESE_TRADITIONAL);
        assertEquals(Locale.TRADITIONAL_CHINESE, appLocale());

        LocaleUtils.changeLanguage(42);
        assertEquals(Locale.SIMPLIFIED_CHINESE, appLocale());
        assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
    }
}
