package net.cytenix.alphacomm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the host's part only. Starts MainActivity under Robolectric against
 * the backend stand-in, saves a screenshot of the first screen and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = TestApp.start();
        // The banner pager is looked up only once the product chooser is on top, so it is already
        // inflated.
        TestApp.waitForTop(activity, ProductChooserFragment.class);
        ViewGroup banners = activity.findViewById(R.id.view_pager_banner);
        // Picasso hands on its results in timed batches, so the clock runs on while it loads.
        TestApp.waitFor("the first banner's image", () -> {
            // Each poll moves the looper clock on by 250 ms while waitFor sleeps about 20 ms of
            // real time between polls. Picasso's batches therefore come due even though little
            // real time passes.
            TestApp.advance(250);
            return banners.getChildCount() > 0 && ((ImageView) banners.getChildAt(0)).getDrawable() != null;
        });

        View root = activity.getWindow().getDecorView();
        // With the qualifiers above (xhdpi, 2 px per dp), the screen is 720 x 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so its children are not printed
        // either.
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
