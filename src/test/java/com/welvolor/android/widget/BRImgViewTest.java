/*
 * Robolectric tests of BRImgView that feed it GIF or other streams, measure it with chosen specs
 * and read one drawn pixel to tell which frame or drawable it shows. Each test uses the view
 * field, which JUnit builds anew for every test, and the timing checks rely on sleeps adding up
 * between draws.
 */
package com.welvolor.android.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BRImgViewTest {

    private final BRImgView view = new BRImgView(RuntimeEnvironment.getApplication());

    @Test
    public void createsSoftwareViewMeasuredAsImageView() {
        // Both constructors must give a software layer and must size a plain bitmap by its own
        // 40x20 under unspecified specs, as ImageView would.
        BRImgView fromXml = new BRImgView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        for (BRImgView created : new BRImgView[]{view, fromXml}) {
            assertEquals(View.LAYER_TYPE_SOFTWARE, created.getLayerType());
            created.setImageBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
            assertSize(created, "40x20", 0, 0);
        }
    }

    @Test
    public void playsFramesInLoopFromKeptPosition() {
        setGif();
        assertEquals(Color.RED, drawnPixelAfter(0));
        // The sleeps add up to 600, 1100 and 1600 ms and give blue, red, blue, so playback wraps
        // back to the first frame instead of halting on the last.
        assertEquals(Color.BLUE, drawnPixelAfter(600));
        assertEquals(Color.RED, drawnPixelAfter(500));
        assertEquals(Color.BLUE, drawnPixelAfter(500));
        // A second stream does not restart at the red first frame, because the time already
        // elapsed carries over.
        setGif();
        assertEquals(Color.BLUE, drawnPixelAfter(0));
    }

    @Test
    public void sizesToGifAspectRatio() {
        setGif();
        // The GIF is 200x100, so one fixed side sets the other at 2:1: a width of 300 gives a
        // height of 150, and a height of 50 gives a width of 100. With both sides fixed the specs
        // win, and an AT_MOST 50 width still yields the natural 200x100.
        assertSize(view, "300x150", exactly(300), 0);
        assertSize(view, "100x50", 0, exactly(50));
        assertSize(view, "300x50", exactly(300), exactly(50));
        assertSize(view, "200x100", MeasureSpec.makeMeasureSpec(50, MeasureSpec.AT_MOST), 0);
    }

    @Test
    public void drawsAsImageViewAfterClearOrStreamNotGif() {
        view.setImageDrawable(new ColorDrawable(Color.GREEN));
        setGif();
        assertEquals(Color.RED, drawnPixelAfter(0));
        // Clearing the movie, or giving a stream that fails to decode, falls back to the drawable
        // set before the GIF.
        view.clearMovie();
        assertEquals(Color.GREEN, drawnPixelAfter(0));
        view.setMovieStream(new ByteArrayInputStream("not a gif".getBytes()));
        assertEquals(Color.GREEN, drawnPixelAfter(0));
    }

    private void setGif() {
        view.setMovieStream(getClass().getResourceAsStream("/red-blue.gif"));
    }

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    // A spec of 0 is UNSPECIFIED.
    private static void assertSize(View view, String size, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        assertEquals(size, view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
    }

    // A pixel outside the GIF's own 200x100, drawn at 300x150.
    private int drawnPixelAfter(int millis) {
        SystemClock.sleep(millis);
        view.measure(exactly(300), exactly(150));
        view.layout(0, 0, 300, 150);
        Bitmap bitmap = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Only content scaled up to fill the 300x150 view reaches this point, so its color tells
        // which frame or drawable was drawn.
        return bitmap.getPixel(250, 120);
    }
}
