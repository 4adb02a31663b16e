/*
 * Boots the app under Robolectric the way a home-screen tap would. It resolves the package's
 * MAIN/LAUNCHER activity through the package manager, loads that class by name, builds it with the
 * launch intent through the full lifecycle, and drains the main looper. It then walks the window's
 * view tree, printing each visible, non-empty text. Finally it draws the root into an ARGB bitmap
 * and writes it out as a PNG. Native graphics mode is requested so that the drawing produces real
 * pixels.
 */
package com.letv.yiboxuetang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone would, under Robolectric: the manifest's LAUNCHER activity after the
 * Application. Prints the screen's visible texts and saves it to target/screen.png.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity returns null when no activity declares the launcher category, and
        // reading activityInfo on the next line would then throw.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // Drains the work the activity posted to the main thread, so the tree and its texts are in
        // their first settled state.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // The root has its laid-out size by now; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        // The quality argument has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved target/screen.png");
    }

    private static void printTexts(View view) {
        // A view that is not visible cuts off its whole subtree, so children of a hidden group are
        // skipped even if they are marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
