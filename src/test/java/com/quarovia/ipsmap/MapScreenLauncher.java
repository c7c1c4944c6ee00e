/*
 * Runs as a Robolectric test so the map screen has a host. It reads appKey and mapId from the seed
 * file, opens a loaded IpsMapActivity through MapScreen.openLoaded, draws the window's decor view
 * into a bitmap and saves it as a PNG. The qualifiers fix the screen size, and the native graphics
 * mode lets the drawing produce real pixels.
 */
package com.quarovia.ipsmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quarovia.ipsmap.ui.activity.IpsMapActivity;
import com.quarovia.ipsmap.ui.activity.MapScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The program's start (start.sh): the host app here. Opens the map screen on the project that
 * server/seed.js wrote to target/ipsmap-seed.json and writes a screenshot to
 * target/ipsmap-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapScreenLauncher {

    @Test
    public void start() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("target/ipsmap-seed.json")), "UTF-8"));
        IpsMapActivity activity = MapScreen.openLoaded(seed.getString("appKey"), seed.getString("mapId"));
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size. At xhdpi, 2 px per dp, a decor filling
        // w360dp-h640dp is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/ipsmap-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
