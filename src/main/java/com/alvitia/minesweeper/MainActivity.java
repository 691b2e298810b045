/*
 * Sets up the game screen: locks the screen to its current orientation, stores the application
 * context in the shared holder, then stacks a banner ad over a full-display BoardView and shows
 * two hint toasts. The board's work runs on a separate thread. onResume starts a new one each time
 * and onPause stops it by clearing board.running and joining it, so board must already exist from
 * onCreate before either runs.
 */
package com.alvitia.minesweeper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import b.b.b.a.a.d;
import b.b.b.a.a.e;
import app.board.BoardView;
import app.board.ContextHolder;

import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {
    public BoardView board;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Configuration config = getResources().getConfiguration();
        int rotation = window.getDefaultDisplay().getRotation();

        // True when the device's natural orientation is landscape: landscape at rotation 0 or 180,
        // or portrait at 90 or 270. For example, a tablet held upright reports portrait at 90, so
        // this branch runs and requests REVERSE_PORTRAIT.
        if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE
                && (rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180))
                || (config.orientation == Configuration.ORIENTATION_PORTRAIT
                && (rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270)))
        // Horizontal
        {
            if (rotation == Surface.ROTATION_0)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else if (rotation == Surface.ROTATION_90)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            else if (rotation == Surface.ROTATION_180)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            else if (rotation == Surface.ROTATION_270)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Vertical
        else
        {
            // On a natural-portrait device each rotation maps to the orientation it already shows,
            // so a phone turned to 90 gets LANDSCAPE and the screen stays as held instead of
            // rotating later.
            if (rotation == Surface.ROTATION_0)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if (rotation == Surface.ROTATION_90)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else if (rotation == Surface.ROTATION_180)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            else if (rotation == Surface.ROTATION_270)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }


        // Share the application as the app-wide context, so that no finished activity is kept.
        ContextHolder.getInstance().context = getApplicationContext();


        //###############################  AD STUFF  #################################

        RelativeLayout moveBannerLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        AdView adView = new AdView(MainActivity.this);

        e adSize = e.l;
        adView.setAdSize(adSize);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        d.a_2 adbuilder = new d.a_2();

        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize fills size with the display's width and height in pixels, and the board is built
        // from these.
        display.getSize(size);
        int display_width = size.x;
        int display_hight = size.y;

        moveBannerLayout.addView(board = new BoardView(this, display_width, display_hight));
        // The banner is added after the board and aligned to the top, so it is drawn over the
        // board's upper part rather than shifting the board down.
        moveBannerLayout.addView(adView, bannerParams);

        adView.a(new d(adbuilder, null));

        setContentView(moveBannerLayout);

        final Toast toast1 = Toast.makeText(MainActivity.this, "Long press to mark mines.", Toast.LENGTH_LONG);
        toast1.show();
        final Toast toast2 = Toast.makeText(MainActivity.this, "Click Smiley Face to start.", Toast.LENGTH_LONG);
        toast2.show();

        //###############################  END AD STUFF  #################################
    }

    @Override
    public void onPause() {
        super.onPause();
        board.running = false;
        try {
            // Blocks the UI thread until the game thread returns; an interrupt only logs and moves
            // on, so the thread may still be running afterwards.
            board.gameThread.join();
        } catch (InterruptedException e) {
            Log.e("Error:", "joining thread");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        board.running = true;
        // A fresh Thread is created each time because a finished Java thread cannot be started
        // again. onResume also runs right after onCreate, so this starts the first game thread
        // too.
        board.gameThread = new Thread(board);
        board.gameThread.start();
    }
}
