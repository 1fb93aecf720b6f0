/*
 * Serves as a manual harness and as the shared helpers for GenerateCodeActivityTest. start()
 * builds the screen from system properties, waits for any server answer, optionally taps one view,
 * then prints the resulting state and saves a screenshot. startServers and waitForAnswer are
 * static so the tests reuse them, and both touch process-wide state: the system properties and the
 * main looper.
 */
package com.alravan.phonelockerkeygen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alravan.phonelockerkeygen.activity.GenerateCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import vendor.EnrolmentServer;

/**
 * Starts the app the way a phone does, with Robolectric as the host: mvn -B test -Dtest=Launch
 * -DCustomerID=... [-Dapp_type=...] [-DIMEI=...] [-DIMEI2=...] [-Dtap=<view id>|home].
 * Surefire's default patterns skip this class in a plain mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        startServers();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Only properties actually given become extras, so a missing one stays absent rather than
        // null.
        for (String extra : new String[] {"CustomerID", "app_type", "IMEI", "IMEI2"}) {
            if (System.getProperty(extra) != null) {
                intent.putExtra(extra, System.getProperty(extra));
            }
        }
        AppCompatActivity activity = Robolectric.buildActivity(GenerateCodeActivity.class, intent).setup().get();
        // Returns at once when no dialog is showing, so the flows that call no server pass
        // straight through.
        waitForAnswer();

        String tap = System.getProperty("tap");
        if ("home".equals(tap)) {
            shadowOf(activity).clickMenuItem(android.R.id.home);
        } else if (tap != null) {
            // The tap value names an id resource such as submitgenerate; an unknown name makes
            // getIdentifier return 0.
            activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
        }
        // Runs whatever the tap posted, such as a start or a finish, before the state is printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("title: " + ((android.widget.TextView) activity.findViewById(R.id.tv_qrCode)).getText());
        System.out.println("Share visible: " + (activity.findViewById(R.id.Share).getVisibility() == View.VISIBLE));
        System.out.println("toasts: " + ShadowToast.shownToastCount() + ", latest: " + ShadowToast.getTextOfLatestToast());
        // This removes the started intent from the shadow's queue, so it is printed once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + next);
        if (next != null && next.getExtras() != null) {
            Bundle extras = next.getExtras();
            for (String key : extras.keySet()) {
                System.out.println("  " + key + " = " + extras.get(key));
            }
        }
        System.out.println("finished: " + activity.isFinishing());

        View decor = activity.getWindow().getDecorView();
        // Native graphics mode makes the decor really draw, and the bitmap takes the size that
        // setup() laid it out at.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory, which Maven sets to the module root,
        // where target/ exists after the build.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }

    /** Starts the vendor servers' stand-in and points the app's clients at it. */
    public static String startServers() throws IOException {
        // root ends in a slash, so both base URLs below end in one too, as Retrofit requires, and
        // map onto the server's /emm/ and /micromdm/ contexts.
        String root = EnrolmentServer.start();
        System.setProperty("Base_URL_3", root + "emm/");
        System.setProperty("Base_URL_5", root + "micromdm/");
        return root;
    }

    /** Runs the main looper until the screen's progress dialog is gone, 10 s at most. */
    public static void waitForAnswer() throws InterruptedException {
        // nanoTime is monotonic, so clock changes cannot stretch or cut the 10 s deadline.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each sleep gives Retrofit's background thread time to answer, and idle() then runs the
        // callback it posted, which dismisses the dialog. On timeout this returns with the dialog
        // still showing, and the caller's assertions fail.
        while (dialog != null && dialog.isShowing() && System.nanoTime() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
