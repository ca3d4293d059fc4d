/*
 * Boots the app from the splash screen in a tablet and in a phone configuration, lets it settle,
 * then prints every visible non-empty text in the window and writes a PNG of it. Both tests share
 * run(); only their @Config qualifiers differ, and these pick the layout resources by width,
 * height, screen size and orientation. NATIVE graphics mode makes Robolectric really render the
 * views, so the bitmap holds drawn pixels.
 */
package com.welvivel.xivetv;


import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Robolectric hosts it, against the stand-in backend: the splash, then the main
 * screen, on a tablet and on a phone, prints the texts on screen and saves a
 * screenshot to target/run/. Run with: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTestSupport {

  @Test
  @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
  public void tablet() throws Exception {
    run();
  }

  @Test
  @Config(qualifiers = "w411dp-h891dp-normal-port")
  public void phone() throws Exception {
    run();
  }

  private void run() throws Exception {
    System.out.println("Stand-in backend: " + backend().baseUrl + "/api/v2/");

    Activity main = AppStartTest.startFromSplash();
    // 300 rounds of 10 ms give about three seconds in which both the looper clock and real time
    // advance, so responses fetched on other threads can arrive and post their results back.
    for (int i = 0; i < 300; i++) {
      ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
      Thread.sleep(10);
    }
    System.out.println("Screen: " + main.getClass().getSimpleName());
    printTexts(main.getWindow().getDecorView());

    View root = main.getWindow().getDecorView();
    // createBitmap needs a positive width and height, which the decor view only has once it has
    // been laid out during the settling loop.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The file is named after the final activity's class, so when both runs end on the same class
    // the later run overwrites the earlier screenshot.
    File out = new File("target/run/" + main.getClass().getSimpleName() + ".png");
    // Creates target/run when it does not exist yet; the stream below would fail without the
    // folder.
    out.getParentFile().mkdirs();
    try (FileOutputStream stream = new FileOutputStream(out)) {
      // PNG is lossless, so the quality value of 100 has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("Screenshot: " + out.getAbsolutePath());
  }

  /**
   * Walks the tree depth first; a view that is INVISIBLE or GONE returns at once, so its whole
   * subtree is skipped, even children that are themselves visible.
   */
  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
