/*
 * Opens Main2Activity on files written line by line through utils.encodeSTR and checks the
 * markers, polyline, camera, error toast and menu it builds. Main2Activity keeps its markers, map,
 * line and navigation state in static fields. So reset() clears curMark and isLineHidden before
 * each test, and each test reads the statics of the latest opened instance. In a record, fields 3
 * and 4 are latitude and longitude, 5 a date, 7 a name and 8 an optional picture URI.
 */
package rus.ti.gde;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import rus.ti.gde.utils.utils;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void reset() {
        Main2Activity.curMark = 0;
        Main2Activity.isLineHidden = false;
    }

    /**
     * Each line is encoded separately, and the file gets a unique name in dir.
     */
    private File file(File dir, String... lines) throws Exception {
        List<String> enc = new ArrayList<>();
        for (String l : lines) enc.add(utils.encodeSTR(l));
        File f = new File(dir, "gde" + System.nanoTime() + ".txt");
        Files.write(f.toPath(), enc, Charset.defaultCharset());
        return f;
    }

    /**
     * Opens the file through a VIEW intent with a file URI and lets pending work run before
     * returning.
     */
    private Main2Activity open(File f) {
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup().get();
        Wait.idle();
        return a;
    }

    private static Menu menu(Main2Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbarmap2)).getMenu();
    }

    @Test
    public void opensFileAsNumberedMarkersWithLineErrorsAndMenu() throws Exception {
        // Six lines, three of them valid; the plain text line and the line with a word for
        // latitude must be reported.
        Main2Activity a = open(file(tmp.getRoot(),
                "1;u1;55.75;37.61;01.02.2024 10:00;k;Аня;",
                "X Y Z",
                "2;u1;55.76;37.62;01.02.2024 11:00;k;Аня;",
                "1;2;3;4;5;6;7",
                "3;u1;55.77;37.63;01.02.2024 12:00;k;Аня;",
                "4;u1;север;37.64;01.02.2024 13:00;k;Боря;"));

        // Marker titles are the name followed by the date in parentheses; the line joins all
        // three, and the camera ends on the last.
        assertEquals(3, Main2Activity.mMarks.size());
        assertEquals("Аня(01.02.2024 12:00)", Main2Activity.mMarks.get(2).getTitle());
        assertEquals(3, Main2Activity.polyline.getPoints().size());
        assertEquals(55.77, Main2Activity.mMap.getCameraPosition().target.latitude, 1e-9);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast names the bad lines and not the good ones, checked by the absence of the
        // encoded name.
        assertTrue(toast.startsWith(a.getString(R.string.m2Activity_error1)));
        assertTrue(toast.contains("X Y Z"));
        assertTrue(toast.contains(utils.encodeSTR("4;u1;север;37.64;01.02.2024 13:00;k;Боря;")));
        assertFalse(toast.contains(utils.encodeSTR("Аня")));

        Menu m = menu(a);
        // Navigation is offered with three markers.
        assertTrue(m.findItem(R.id.menu_2_map_next).isVisible());
        // prev from the start wraps to the last marker (index 2), then next wraps to the first and
        // moves the camera there.
        a.onOptionsItemSelected(m.findItem(R.id.menu_2_map_prev));
        assertTrue(Main2Activity.mMarks.get(2).isInfoWindowShown());
        a.onOptionsItemSelected(m.findItem(R.id.menu_2_map_next));
        assertTrue(Main2Activity.mMarks.get(0).isInfoWindowShown());
        assertEquals(55.75, Main2Activity.mMap.getCameraPosition().target.latitude, 1e-9);
        // The line toggle hides and then shows again, keeping all three points.
        a.onOptionsItemSelected(m.findItem(R.id.menu_2_map_showhide_pol));
        assertTrue(Main2Activity.isLineHidden);
        a.onOptionsItemSelected(m.findItem(R.id.menu_2_map_showhide_pol));
        assertFalse(Main2Activity.isLineHidden);
        assertEquals(3, Main2Activity.polyline.getPoints().size());

        // Both back and home leave for MapActivity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(MapActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(MapActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // the VIEW filter offers what the activity reads as a path: files, not content addresses
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/gdeti/a.txt"), "text/plain");
        assertEquals(Main2Activity.class.getName(), a.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        view.setDataAndType(Uri.parse("content://rus.ti.gde.files/a.txt"), "text/plain");
        assertNull(a.getPackageManager().resolveActivity(view, 0));
    }

    @Test
    public void refusesAppDataMissingFileAndHidesMenuBelowTwoMarkers() throws Exception {
        String line = "1;u1;55.75;37.61;01.02.2024 10:00;k;Аня;";
        // A file inside the app's own files directory is refused: no markers and no navigation.
        File inside = file(RuntimeEnvironment.getApplication().getFilesDir(), line, line);
        Main2Activity a = open(inside);
        assertEquals(0, Main2Activity.mMarks.size());
        assertFalse(menu(a).findItem(R.id.menu_2_map_next).isVisible());

        // A missing file also yields no markers.
        open(new File(tmp.getRoot(), "none.txt"));
        assertEquals(0, Main2Activity.mMarks.size());

        // With one marker, prev and the line toggle are hidden too.
        a = open(file(tmp.getRoot(), line));
        assertEquals(1, Main2Activity.mMarks.size());
        Menu m = menu(a);
        assertFalse(m.findItem(R.id.menu_2_map_prev).isVisible());
        assertFalse(m.findItem(R.id.menu_2_map_showhide_pol).isVisible());
    }

    @Test
    public void everyPictureMarkerGetsItsImage() throws Exception {
        // Picasso takes its context from this provider, so it is set up first.
        Robolectric.setupContentProvider(PicassoProvider.class);
        String[] lines = new String[2];
        for (int i = 0; i < 2; i++) {
            File png = tmp.newFile("ava" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The eighth field is the picture's file URI, and each line gets its own image.
            lines[i] = i + ";u1;55.7" + i + ";37.61;01.02.2024 10:00;k;Аня;" + Uri.fromFile(png);
        }
        open(file(tmp.getRoot(), lines));
        System.gc(); // Picasso holds its targets weakly
        for (Marker m : new ArrayList<>(Main2Activity.mMarks)) {
            // The private icon field is read by reflection until each marker has been given an
            // image.
            Field icon = Marker.class.getDeclaredField("icon");
            icon.setAccessible(true);
            Wait.until(() -> {
                try {
                    return icon.get(m) != null;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }

    @Test
    public void reopeningStartsNavigationAndLineAfresh() throws Exception {
        String l = "1;u1;55.75;37.61;01.02.2024 10:00;k;Аня;";
        // Four markers, then prev and a hidden line, leaving state that the second open must not
        // inherit.
        Main2Activity a = open(file(tmp.getRoot(), l, l, l, l));
        a.onOptionsItemSelected(menu(a).findItem(R.id.menu_2_map_prev));
        a.onOptionsItemSelected(menu(a).findItem(R.id.menu_2_map_showhide_pol));

        a = open(file(tmp.getRoot(), l, l));
        a.onOptionsItemSelected(menu(a).findItem(R.id.menu_2_map_prev));
        // On the new file, prev lands on index 1, the last of two, so navigation restarted; the
        // toggle hides the line, so it started visible.
        assertTrue(Main2Activity.mMarks.get(1).isInfoWindowShown());
        a.onOptionsItemSelected(menu(a).findItem(R.id.menu_2_map_showhide_pol));
        assertTrue(Main2Activity.isLineHidden);
    }
}
