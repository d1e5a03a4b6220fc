/*
 * Launches Start as a fresh process on Wi-Fi would, draws its whole window into a bitmap using
 * native graphics, and saves that as a PNG whose path is printed.
 */
package com.dratebex.zawagapp;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The README's start command: launches Start as Android does and writes what shows to target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void launch() throws Exception {
        TestSupport.wifi();
        TestSupport.processStarts();
        Start start = Robolectric.buildActivity(Start.class).setup().visible().get();
        View decor = start.getWindow().getDecorView();
        // After visible() the decor view has been laid out, so its width and height are the
        // window's size and not zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/start.png");
        // Creates target/screens when it is missing; compress returns false if it could not write
        // the PNG, which fails the test.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
