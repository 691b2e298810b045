// Stand-in for the phone's screen, for Robolectric only: Robolectric's SurfaceView holder has no
// surface, so BoardView's drawing thread could not draw. This shadow's holder gives a surface that is
// valid once the view has a size, locks a Canvas over a Bitmap the size of the view, and keeps each
// posted frame so that it can be read or saved. Use it with @GraphicsMode(NATIVE) to get pixels.
package app.board;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowScreenSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final ScreenHolder screenHolder = new ScreenHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return screenHolder;
    }

    public class ScreenHolder extends FakeSurfaceHolder {
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return view.getWidth() > 0 && view.getHeight() > 0;
            }
        };
        private Bitmap drawing;
        private Bitmap posted;
        private volatile int postedFrames;

        @Override
        public Surface getSurface() {
            return surface;
        }

        /**
         * Android's holder gives null when the surface cannot be edited; this one always makes a
         * Canvas, and createBitmap throws while the view has no size.
         */
        @Override
        public Canvas lockCanvas() {
            try {
                // A display takes a new frame about 60 times a second.
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (drawing == null || drawing.getWidth() != view.getWidth() || drawing.getHeight() != view.getHeight()) {
                drawing = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(drawing);
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            if (posted == null || posted.getWidth() != drawing.getWidth() || posted.getHeight() != drawing.getHeight()) {
                posted = Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888);
            }
            new Canvas(posted).drawBitmap(drawing, 0, 0, null);
            postedFrames++;
        }

        /** The number of frames posted so far. */
        public int getPostedFrames() {
            return postedFrames;
        }

        /** A copy of the last frame posted, or null before the first. */
        public synchronized Bitmap getFrame() {
            return posted == null ? null : posted.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}
