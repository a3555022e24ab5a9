/*
 * Drives the app under Robolectric in two tests, the second after goOffline. The splash activity
 * is set up first. The main menu is then built from the intent that the splash started, and the
 * test waits until the promo area holds real content rather than a spinner. It then prints the
 * menu's visible texts and, in native graphics mode only, draws the window into a PNG under
 * target.
 */
package com.aldaren.slideshow.videomaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.activity.ActivityMainMenu;
import com.aldaren.slideshow.videomaker.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The start command (start.sh): runs the app in Robolectric with the stub server up, from the
 * launcher through the splash to the main menu, on a connected and on an unconnected device; prints
 * what the screen shows and, in Robolectric's native graphics mode, writes target/screen-*.png.
 */
@Config(qualifiers = "w360dp-h720dp")
public class AppLauncher extends AppTestBase {

    @Test
    public void connected() throws Exception {
        show("connected");
    }

    @Test
    public void unconnected() throws Exception {
        goOffline();
        show("unconnected");
    }

    private void show(String name) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The menu is built from the intent the splash started, so it receives whatever extras the
        // splash put in it.
        Activity menu = Robolectric.buildActivity(ActivityMainMenu.class, waitForStarted(ActivityMainMenu.class)).setup().get();
        ViewGroup promos = menu.findViewById(R.id.layout_promo);
        // Ready once the first promo child has a first child of its own and that child is not a
        // ProgressBar, meaning the loading spinner has been replaced.
        waitFor(() -> promos.getChildCount() > 0 && ((ViewGroup) promos.getChildAt(0)).getChildCount() > 0
                && !(((ViewGroup) promos.getChildAt(0)).getChildAt(0) instanceof ProgressBar));
        View root = menu.getWindow().getDecorView();
        System.out.println("Screen (" + name + " device): " + menu.getClass().getName());
        printTexts(root);
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) return;
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No picture: " + e);
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree. Empty texts print nothing, and
        // the remaining texts print in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
