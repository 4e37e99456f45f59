/*
 * Builds the main menu on a 360 by 640 dp screen with native drawing, saves it as a PNG, presses
 * Play, then builds GameActivity from the very intent the menu started and saves that screen too.
 */
package com.quavarex.matchygame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as a player would, on a phone-sized screen: the main menu, then Play. Each screen is saved as a picture
 * in target/screens. Run it with: mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

    @Test
    public void launch() throws IOException {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        save(menu, "menu");
        menu.findViewById(R.id.button_play).performClick();
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // Runs work posted during setup before the screen is drawn.
        ShadowLooper.idleMainLooper();
        save(game, "game");
    }

    private static void save(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The decor view must already have a size here, as createBitmap rejects a width or height
        // of 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The path is relative to the working directory; mkdirs does nothing when the folder
        // already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
