/*
 * Launches the app under Robolectric and reports what the screen holds instead of asserting
 * anything. The main looper runs for 50 rounds of 50 ms fake time, each with a 10 ms real sleep,
 * so background threads such as image loads can post results before anything is read. Markers come
 * from the map fragment in the container for MapActivity, or from the static Main2Activity.mMarks
 * when a file is given.
 */
package rus.ti.gde;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import rus.ti.gde.frgmnts.frgmnt_razr;

/**
 * Not a test: the README's start command. Starts the server stand-in, points the app at it,
 * launches MapActivity (or Main2Activity on -Dstart.file=PATH), prints the bar title, the texts
 * on screen, the map's markers and the last toast, and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("server: " + TestServer.base());
        // Sets up PicassoProvider, which gives Picasso.get() its context, before any screen loads
        // an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        String file = System.getProperty("start.file", "");
        // An empty start.file, the default, opens the map. Any other value opens Main2Activity
        // with an ACTION_VIEW intent carrying a file: URI for that path.
        Activity a = file.isEmpty()
                ? Robolectric.buildActivity(MapActivity.class).setup().get()
                : Robolectric.buildActivity(Main2Activity.class,
                        new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file)))).setup().get();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        System.out.println("title: " + ((AppCompatActivity) a).getSupportActionBar().getTitle());
        View root = a.getWindow().getDecorView();
        printTexts(root);
        List<Marker> marks = file.isEmpty()
                ? ((frgmnt_razr) ((MapActivity) a).getSupportFragmentManager().findFragmentById(R.id.container)).mMarks
                : Main2Activity.mMarks;
        for (Marker m : marks) System.out.println("marker: " + m.getTitle() + " " + m.getSnippet());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // The bitmap takes the decor view's laid-out size, and drawing the root view into it
        // captures the whole window.
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        // The path is relative, so the file lands under target in the working directory. Quality
        // 100 has no effect for PNG, which is lossless.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and prints the text of every non-empty TextView. A view that
     * is not VISIBLE is skipped together with its whole subtree.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
