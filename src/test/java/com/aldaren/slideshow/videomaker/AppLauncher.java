package com.aldaren.slideshow.videomaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.activity.ActivityMainMenu;
import com.aldaren.slideshow.videomaker.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The start command (start.sh): runs the app in Robolectric with the stub server up, from the
 * launcher through the splash to the main menu, prints what the screen shows and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(18765);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = AppTestBase.waitForStarted(ActivityMainMenu.class);
            Activity menu = Robolectric.buildActivity(ActivityMainMenu.class, next).setup().get();
            AppTestBase.waitFor(() -> ((ViewGroup) menu.findViewById(R.id.layout_promo)).getChildCount() > 0
                    && ((ViewGroup) ((ViewGroup) menu.findViewById(R.id.layout_promo)).getChildAt(0)).getChildCount() > 0);
            View root = menu.getWindow().getDecorView();
            System.out.println("Screen: " + menu.getClass().getName());
            printTexts(root);
            try {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File png = new File("target/screen.png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Picture of the screen: " + png.getAbsolutePath());
            } catch (Throwable e) {
                System.out.println("No picture: " + e);
            }
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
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
