package com.game.wifimahjong;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the program under Robolectric, its Android host (README: mvn test -Dtest=Start): the
 * activity runs its loop in real time for start.seconds (default 5), then what the screen shows
 * is saved to target/screen.png. start.name and start.host become the intent's extras. Not one
 * of the tests: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        for (String extra : new String[]{GameActivity.EXTRA_NAME, GameActivity.EXTRA_HOST}) {
            String value = System.getProperty("start." + extra);
            if (value != null) {
                intent.putExtra(extra, value);
            }
        }
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        GameActivity activity = controller.get();
        long end = System.currentTimeMillis() + 1000 * Long.getLong("start.seconds", 5);
        while (System.currentTimeMillis() < end && !activity.isFinishing()) {
            Thread.sleep(GameView.FRAME_MILLIS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameView.FRAME_MILLIS));
        }
        Bitmap screen = Bitmap.createBitmap(activity.bean.displayScale.width, activity.bean.displayScale.height, Bitmap.Config.ARGB_8888);
        // Buttons fade in over their first five draws.
        for (int k = 0; k < 6; k++) {
            activity.view.draw(new Canvas(screen));
        }
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file);
        controller.pause().stop().destroy();
    }
}
