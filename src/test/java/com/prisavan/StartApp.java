/*
 * Boots the app for a manual look rather than a check. It builds the intent from system
 * properties, optionally saves a signed-in account, starts the screen and runs the looper for a
 * while. It then dumps the visible texts, any showing dialog and toast, and a PNG of the window.
 * It makes no assertions, so problems surface only as exceptions.
 */
package com.prisavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.activities.MainActivity;
import com.prisavan.stub.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the app under Robolectric with the API stand-in up, starts the
 * activity named by -Dstart.activity (the launcher by default) with the string extras given as
 * -Dstart.extra.NAME=VALUE (signed in as the data file's user -Dstart.uid=UID if given), lets 2 s
 * pass, prints the texts on screen and writes target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static ApiServer server;

    @BeforeClass
    public static void up() throws Exception {
        server = ApiServer.start();
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "com.prisavan.activities.MainActivity");
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        String uid = System.getProperty("start.uid");
        if (uid != null) {
            com.prisavan.bean.Account account = new com.prisavan.bean.Account();
            account.setUid(uid);
            // The session id comes from the server's data for the user with that uid, so later
            // requests carry a session the server knows.
            account.setSessionid(server.user("uid", uid).getString("sessionid"));
            App.saveAccount(RuntimeEnvironment.getApplication(), account);
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("start.extra.")) {
                // substring(12) drops the 12-character prefix "start.extra.", so
                // -Dstart.extra.id=7 becomes the string extra id=7.
                intent.putExtra(key.substring(12), System.getProperty(key));
            }
        }
        // The launcher starts the app's SDKs (App.initSdks): another screen is reached through it.
        if (!name.equals(MainActivity.class.getName())) {
            Robolectric.buildActivity(MainActivity.class).setup();
        }
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // 200 rounds of a 10 ms sleep plus 10 ms of looper time make up the wait, so both
        // wall-clock readers and posted tasks move forward.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        print(root);
        // Only the most recent dialog is printed, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Width and height are floored at 320x480 because a window not yet laid out can measure 0,
        // which createBitmap rejects. The native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 320), Math.max(root.getHeight(), 480), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start.png");
    }

    /**
     * Walks the tree depth first and prints each non-empty TextView, buttons included since they
     * extend TextView; an invisible or gone view is skipped together with all its children.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
