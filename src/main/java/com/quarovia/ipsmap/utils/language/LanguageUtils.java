package com.quarovia.ipsmap.utils.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.quarovia.ipsmap.IpsMapSDK;

import java.util.Locale;

/**
 * Applies a language to the SDK's resources (the application context that IpsMapSDK.init keeps).
 */
public class LanguageUtils {

    /**
     * Sets the locale as the default and on the resources of the SDK's context, so that strings the
     * screens and the navigation prompts read next come in that language.
     */
    public static void applyLanguage(Locale locale, boolean isRelaunchApp) {
        Locale.setDefault(locale);
        Context context = IpsMapSDK.context;
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
