package com.welvolor.android.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BRImgViewTest {

    private final BRImgView view = new BRImgView(RuntimeEnvironment.getApplication());

    @Test
    public void createsSoftwareViewMeasuredAsImageView() {
        BRImgView fromXml = new BRImgView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        for (BRImgView created : new BRImgView[]{view, fromXml}) {
            assertEquals(View.LAYER_TYPE_SOFTWARE, created.getLayerType());
            created.setImageBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
            assertSize(created, "40x20", 0, 0);
        }
    }

    // A spec of 0 is UNSPECIFIED.
    private static void assertSize(View view, String size, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        assertEquals(size, view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
    }
}
