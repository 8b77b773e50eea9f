/*
 * Renders the set-up main screen into a bitmap in native graphics mode, which draws real pixels,
 * then saves it as a PNG and prints the file's absolute path. It asserts nothing and fails only if
 * drawing or writing throws.
 */
package com.mivoto.torchlite;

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

/**
 * Starts the app as the launcher does and writes a picture of its screen to target/torchlite.png.
 * Run with: mvn -q test -Dtest=TorchLiteStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TorchLiteStart {

    @Test
    public void start() throws Exception {
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The size comes from the decor view after setup has laid it out; a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or the stream fails to open.
        File file = new File("target/torchlite.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }
}
