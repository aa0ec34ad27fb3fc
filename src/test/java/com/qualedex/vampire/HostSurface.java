package com.qualedex.vampire;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** The host's part for a SurfaceView: a Bitmap-backed holder, surfaceCreated/Changed, ~60 frames a second. */
@Implements(SurfaceView.class)
public class HostSurface extends ShadowSurfaceView {
    public final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        private final ReentrantLock lock = new ReentrantLock();
        private volatile Bitmap bitmap;
        public volatile int frames;

        /** What the window manager does: create the surface, then report its size. */
        public void host(int w, int h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            for (SurfaceHolder.Callback cb : getCallbacks().toArray(new SurfaceHolder.Callback[0])) cb.surfaceCreated(this);
            for (SurfaceHolder.Callback cb : getCallbacks().toArray(new SurfaceHolder.Callback[0])) cb.surfaceChanged(this, PixelFormat.RGBA_8888, w, h);
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        /** Like a real screen, waits for the next frame (about 16 ms) before handing out the canvas. */
        @Override
        public Canvas lockCanvas(Rect dirty) {
            if (bitmap == null) return null;
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            lock.lock();
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas c) {
            frames++;
            lock.unlock();
        }

        @Override
        public Rect getSurfaceFrame() {
            return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        public int pixel(int x, int y) {
            lock.lock();
            try {
                return bitmap.getPixel(x, y);
            } finally {
                lock.unlock();
            }
        }

        public void savePng(String path) throws Exception {
            lock.lock();
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                lock.unlock();
            }
        }
    }
}
