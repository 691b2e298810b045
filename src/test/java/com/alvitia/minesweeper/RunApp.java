/*
 * Launches MainActivity under Robolectric with the frame-recording surface shadow, waits for a
 * first posted frame, writes it as a PNG and prints whether the game thread is still alive after
 * pause.
 */
package com.alvitia.minesweeper;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.board.ShadowScreenSurfaceView;

/**
 * Starts the app as Android would, on the screen stand-in, and saves its first frame to
 * target/screen.png. Run it with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreenSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowScreenSurfaceView.ScreenHolder screen = (ShadowScreenSurfaceView.ScreenHolder) controller.get().board.holder;
        // Polls every 10 ms and gives up after about 10 s, even if no frame has come.
        for (int waited = 0; screen.getPostedFrames() == 0 && waited < 10000; waited += 10) {
            Thread.sleep(10);
        }
        // The target directory must already exist under the working directory, or opening the file
        // fails.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            screen.getFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.pause();
        System.out.println("Saved target/screen.png; game thread alive after pause: "
                + controller.get().board.gameThread.isAlive());
    }
}
