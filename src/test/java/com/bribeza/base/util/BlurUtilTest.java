package com.bribeza.base.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlurUtilTest {

    @Test
    public void theBlurredCopySoftensEdgesAndLeavesTheThemeImageAlone() {
        // Left half black, right half white, as a theme image with one hard edge.
        Bitmap image = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 4; y++) {
                image.setPixel(x, y, x < 10 ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap blurred = BlurUtil.blur(image, 2.0f, false);

        assertEquals(Color.BLACK, image.getPixel(9, 0));
        assertEquals(Color.BLACK, blurred.getPixel(0, 0));
        assertEquals(Color.WHITE, blurred.getPixel(19, 3));
        // Pixels 7 to 11 make up the mean at 9: three black, two white, 255 * 2 / 5.
        assertEquals(Color.rgb(102, 102, 102), blurred.getPixel(9, 1));
    }
}
