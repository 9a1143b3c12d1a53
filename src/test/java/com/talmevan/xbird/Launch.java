/*
 * Launches the app as a user would and saves a PNG of each screen to target/screens. First it
 * shows the boot activity's splash. Then it shows Home, which the splash starts, followed by
 * Home's devices and mine tabs. Native graphics mode and the fixed 360×640 dp qualifiers give the
 * drawn pixels a set size.
 */
package com.talmevan.xbird;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talmevan.xbird.control.activity.BootPageActivity;
import com.talmevan.xbird.control.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host as Android starts it: the launcher activity, its 2 s splash, then
 * Home and each of its tabs, with a screenshot of each screen in target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends Host {

    @Test
    public void start() throws Exception {
        BootPageActivity boot = launch(BootPageActivity.class);
        // The 1900 ms wait stays just under the 2 s splash, so the shot catches it. The next 200
        // ms, 2100 ms in all, lets the splash start Home.
        idleFor(1900);
        screenshot(boot, "1-splash");
        idleFor(200);
        // follow fails unless the splash has started Home, which checks the hand-off as well.
        HomeActivity home = follow(HomeActivity.class);
        screenshot(home, "2-home-map");
        click(home.findViewById(R.id.devices_rbt));
        screenshot(home, "3-home-devices");
        click(home.findViewById(R.id.mine_rbt));
        screenshot(home, "4-home-mine");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap has the decor view's laid-out size. A view that is not yet laid out has a
        // width of 0, and createBitmap would throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File folder = new File("target/screens");
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the absolute path so that the screenshots can be found from the test output.
        System.out.println("screen: " + new File(folder, name + ".png").getAbsolutePath());
    }
}
