package com.quarovia.ipsmap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.quarovia.ipsmap.model.bean.IpsUserInfo;
import com.quarovia.ipsmap.model.parse.CarCheck;
import com.quarovia.ipsmap.model.parse.District;
import com.quarovia.location.ipsmap.IpsLocationSDK;
import com.quarovia.location.ipsmap.model.parse.App;
import com.quarovia.location.ipsmap.model.parse.FeedBack;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.model.parse.POI;
import com.quarovia.location.ipsmap.model.parse.Project;

import bolts.Task;

/**
 * The SDK's start: a host app calls init before it opens a screen.
 * <p>
 * The data server is named by the host's manifest meta-data {@code com.parse.SERVER_URL},
 * {@code com.parse.APPLICATION_ID} and {@code com.parse.CLIENT_KEY}; without them the SDK uses the
 * Parse Server on loopback (server/ci.sh).
 */
public class IpsMapSDK {

    /** The host's application context; null until init. */
    public static Context context;

    /** The host's user; its name pre-fills the location-share name. May be null. */
    public static IpsUserInfo ipsUser;

    /** Whether the map screen asks the user to calibrate the compass. */
    public static boolean showVerifyCompassView;

    /** Whether the map screen shows the voice search icon. */
    public static boolean showVoice;

    private static OnShareToWechatListener shareToWechatListener;

    /** Parse may be initialised only once per process. */
    private static boolean parseStarted;

    /**
     * Shares a link through the host's WeChat integration; set by the host, or none (then the
     * screens hide their share actions).
     */
    public interface OnShareToWechatListener {
        void shareToWechat(Context context, String url, String title, String description, Bitmap thumb);
    }

    /**
     * Starts the SDK: keeps the application context, connects to the data server and loads the
     * host's App row (objectId appKey) into IpsLocationSDK.app.
     *
     * @return the task that ends when the App row is loaded; IpsLocationSDK.app stays null when
     * there is no such row or the server cannot be reached
     */
    public static synchronized Task<Void> init(Context context, String appKey) {
        Context appContext = context.getApplicationContext();
        IpsMapSDK.context = appContext;
        IpsLocationSDK.context = appContext;
        IpsLocationSDK.app = null;
        if (!parseStarted) {
            ParseObject.registerSubclass(App.class);
            ParseObject.registerSubclass(Project.class);
            ParseObject.registerSubclass(FeedBack.class);
            ParseObject.registerSubclass(LocationShare.class);
            ParseObject.registerSubclass(POI.class);
            ParseObject.registerSubclass(CarCheck.class);
            ParseObject.registerSubclass(District.class);
            Bundle meta = metaData(appContext);
            Parse.initialize(new Parse.Configuration.Builder(appContext)
                    .applicationId(setting(meta, "com.parse.APPLICATION_ID", "ipsmap"))
                    .clientKey(setting(meta, "com.parse.CLIENT_KEY", "ipsmap"))
                    .server(setting(meta, "com.parse.SERVER_URL", "http://127.0.0.1:1337/parse/"))
                    .build());
            parseStarted = true;
        }
        return ParseQuery.getQuery(App.class).getInBackground(appKey).continueWith(task -> {
            IpsLocationSDK.app = task.isFaulted() ? null : task.getResult();
            return null;
        });
    }

    public static OnShareToWechatListener getShareToWechatListener() {
        return shareToWechatListener;
    }

    public static void setShareToWechatListener(OnShareToWechatListener listener) {
        shareToWechatListener = listener;
    }

    private static Bundle metaData(Context appContext) {
        try {
            return appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String setting(Bundle meta, String key, String defaultValue) {
        String value = meta == null ? null : meta.getString(key);
        return value == null ? defaultValue : value;
    }
}
