/*
 * Launches whatever activity the manifest marks as the launcher and follows it to the first screen
 * it starts. Starting by class name found at runtime means any change of the launcher class needs
 * no edit here. Native graphics mode makes drawing to a Bitmap produce real pixels instead of
 * empty ones.
 */
package com.jaltatix.sleep;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltatix.sleep.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command: the host's part only. Starts the server stand-in, launches the manifest's
 * launcher activity, lets the splash pass, prints the screen that shows with its visible texts and
 * saves it as target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The server is up before any activity exists, so the first screen's requests get answers.
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first matching launcher is used; get(0) throws if the manifest declares none.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, info.activityInfo.name);
        // The class is loaded by name, since it is known only from the package manager's answer.
        Activity splash = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // Two seconds of main-looper time let the splash's delayed start of the next screen fire.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        // If the splash starts nothing, the splash itself is captured.
        Activity screen = next == null ? splash : Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // One more second lets the new screen's posted work and server replies settle before
        // reading it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getName());
        printTexts(root);
        // 720 × 1280 pixels at xhdpi, twice mdpi, is the 360dp × 640dp of the qualifiers, so
        // layout matches the configured screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/start.png");
        // Creates target/screens when it is missing; the result is not checked.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint; any other TextView prints its text, and an empty
            // result is skipped next.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  text: " + shown);
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, depth first, so the texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
