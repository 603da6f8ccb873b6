/*
 * Tests frgmnt_razr, the map fragment inside MapActivity, against a real DBHandler that rec()
 * fills. A query opens the date panel mll, picks a radio button for the kind of query, presses OK
 * and waits for tgamd. Afterwards the markers are in mMarks and the route is in line. reset()
 * grants location and sets the own mail. It also resets static state the fragment keeps across
 * instances: saved marker ids, tlist, curMark, queryID (set to 2) and utils.path, which sends
 * saves to gdeti under external storage. open(args) either takes the map shown at start or swaps
 * in one built with arguments. Reflection reads private fields such as a marker's icon and the
 * map's lines list.
 */
package rus.ti.gde.frgmnts;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rus.ti.gde.MapActivity;
import rus.ti.gde.R;
import rus.ti.gde.Wait;
import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.EndPoints;
import rus.ti.gde.utils.mData;
import rus.ti.gde.utils.mLatLongParc;
import rus.ti.gde.utils.settings;
import rus.ti.gde.utils.utils;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private static final String ME = "me@mail.ru";
    private Application app;
    private ActivityController<MapActivity> ctl;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        new settings(app).setMail(ME);
        settings.setMarkIds("");
        frgmnt_razr.tlist.clear();
        frgmnt_razr.curMark = 0;
        frgmnt_razr.queryID = 2;
        utils.path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gdeti/";
    }

    /**
     * Stores one mdata row for vkid with latitude lat, longitude fixed at 37.5 and a date hoursAgo
     * before now, filed under vkid and the own mail. The product is promoted to long, so 8*24
     * hours gives 691 200 000 ms without overflow.
     */
    private void rec(String vkid, String name, String lat, int hoursAgo, String issem, String ava) {
        String dat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L));
        new DBHandler(app).addmydata(EndPoints.TABLE_mdata,
                new mData(utils.writeJSON_(vkid, lat, "37.5", dat, "", name, ava, issem, "", "")), vkid, ME);
    }

    /**
     * With args, help is shown first and the container is then replaced by a new map built from
     * args. Without args, the start map is used. Either way the helper waits for tgamd if the
     * fragment started one.
     */
    private frgmnt_razr open(Bundle args) throws Exception {
        ctl = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity a = ctl.get();
        if (args != null) {
            a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_map_help));
            Wait.idle();
            frgmnt_razr f = new frgmnt_razr();
            f.setArguments(args);
            a.getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commit();
        }
        Wait.idle();
        frgmnt_razr f = (frgmnt_razr) a.getSupportFragmentManager().findFragmentById(R.id.container);
        if (f.tgamd != null) Wait.task(f.tgamd);
        return f;
    }

    private Object field(Object o, String name) throws Exception {
        Field fl = o.getClass().getDeclaredField(name);
        fl.setAccessible(true);
        return fl.get(o);
    }

    /**
     * Opens the date panel from the menu, which must be visible, then chooses the radio button,
     * confirms with the default dates and waits for the load.
     */
    private void query(frgmnt_razr f, int radio) throws Exception {
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_frgmnt_map_start));
        assertEquals(View.VISIBLE, f.mll.getVisibility());
        f.getView().findViewById(radio).performClick();
        f.getView().findViewById(R.id.frgmnt_date_ib_ok).performClick();
        Wait.task(f.tgamd);
    }

    private HashSet<String> titles(frgmnt_razr f) {
        HashSet<String> s = new HashSet<>();
        for (Marker m : f.mMarks) s.add(m.getTitle());
        return s;
    }

    @Test
    public void ownQueryShowsNumberedMarkersJoinedByLine() throws Exception {
        rec(ME, "Я", "55.1", 3, "0", "");
        rec(ME, "Я", "55.2", 2, "0", "");
        // The eight-day-old row and bob's row are expected to be left out. That leaves two
        // markers, oldest first: 55.1, then 55.2.
        rec(ME, "Я", "55.3", 8 * 24, "0", "");
        rec("bob", "Боб", "56.0", 1, "0", "");
        frgmnt_razr f = open(null);
        query(f, R.id.dial_frgmnt_date_rb_my);
        assertEquals(View.GONE, f.mll.getVisibility());
        assertEquals(2, f.mMarks.size());
        assertEquals(new LatLng(55.1, 37.5), f.mMarks.get(0).getPosition());
        assertEquals(new LatLng(55.2, 37.5), f.mMarks.get(1).getPosition());
        // The title is the name followed by empty brackets.
        assertEquals("Я()", f.mMarks.get(0).getTitle());
        // The polyline joins the markers in marker order.
        assertEquals(Arrays.asList(f.mMarks.get(0).getPosition(), f.mMarks.get(1).getPosition()), f.line.getPoints());
        // The private icon field must be set on the marker.
        assertNotNull(field(f.mMarks.get(0), "icon"));
    }

    @Test
    public void ownQueryWithoutRowsToastsAndBadDateMarksField() throws Exception {
        frgmnt_razr f = open(null);
        // Toasts are counted first, so the check sees exactly one new toast, the oNd text, when an
        // own query finds no rows.
        int toasts = ShadowToast.shownToastCount();
        query(f, R.id.dial_frgmnt_date_rb_my);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.oNd), ShadowToast.getTextOfLatestToast());
        assertTrue(f.mMarks.isEmpty());

        Object task = f.tgamd;
        // A year-first date is rejected: the start field gets the noform error, the end field
        // none, and tgamd stays the same object, so no new load began.
        f.et_strt.setText("2024-01-01 10:00");
        f.getView().findViewById(R.id.frgmnt_date_ib_ok).performClick();
        assertEquals(app.getString(R.string.mFrgmnt_razr_noform), f.et_strt.getError().toString());
        assertNull(f.et_nd.getError());
        assertSame(task, f.tgamd);
        // An impossible day and month, or trailing text, are rejected in the end field too. The
        // bad value serves as the assertion message.
        for (String bad : new String[] {"32.13.2024 10:00", "01.01.2024 10:00 и ещё"}) {
            f.et_strt.setText("01.01.2024 10:00");
            f.et_nd.setText(bad);
            f.getView().findViewById(R.id.frgmnt_date_ib_ok).performClick();
            assertEquals(bad, app.getString(R.string.mFrgmnt_razr_noform), String.valueOf(f.et_nd.getError()));
            assertSame(task, f.tgamd);
        }
    }

    @Test
    public void contactQueryShowsPointsOfContactPickedFromList() throws Exception {
        rec("bob", "Боб", "56.1", 2, "0", "");
        rec("bob", "Боб", "56.2", 1, "0", "");
        rec("ann", "Аня", "57.0", 1, "0", "");
        rec(ME, "Я", "55.0", 1, "0", "");
        frgmnt_razr f = open(null);
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_frgmnt_map_start));
        // The contact query first runs tgVKid and then lists contacts in a dialog. The own account
        // is not offered, so only bob and ann appear.
        f.getView().findViewById(R.id.dial_frgmnt_date_rb_kontakt).performClick();
        f.getView().findViewById(R.id.frgmnt_date_ib_ok).performClick();
        Wait.task(f.tgVKid);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        // The test does not fix the list order, so bob's position is looked up before clicking.
        int bob = list.getAdapter().getItem(0).equals("Боб") ? 0 : 1;
        list.performItemClick(null, bob, bob);
        Wait.task(f.tgamd);
        assertEquals(2, f.mMarks.size());
        assertEquals(new HashSet<>(Arrays.asList("Боб()")), titles(f));
    }

    @Test
    public void relativesAndWhiteListShowQualifyingRows() throws Exception {
        rec(ME, "Я", "55.0", 1, "0", "");
        rec("sis", "Сестра", "55.1", 1, "1", "");
        // semya must show own rows and issem 1 rows, leaving out the 11-day-old relative and the
        // rows with issem 2 and 0. bels must show own rows and issem 2.
        rec("old", "Старый", "55.2", 11 * 24, "1", "");
        rec("fr", "Друг", "55.3", 1, "2", "");
        rec("x", "Чужой", "55.4", 1, "0", "");
        frgmnt_razr f = open(null);
        query(f, R.id.dial_frgmnt_date_rb_semya);
        assertEquals(new HashSet<>(Arrays.asList("Я()", "Сестра()")), titles(f));
        query(f, R.id.dial_frgmnt_date_rb_bels);
        assertEquals(new HashSet<>(Arrays.asList("Я()", "Друг()")), titles(f));
    }

    @Test
    public void reopenedMapReloadsIdsSavedAtPause() throws Exception {
        rec(ME, "Я", "55.1", 3, "0", "");
        rec(ME, "Я", "55.2", 2, "0", "");
        // The query is followed by a full pause, stop and destroy. The next map must show the same
        // two points from the ids saved at pause, now newest first.
        query(open(null), R.id.dial_frgmnt_date_rb_my);
        ctl.pause().stop().destroy();
        frgmnt_razr f = open(null);
        assertEquals(2, f.mMarks.size());
        assertEquals(new LatLng(55.2, 37.5), f.mMarks.get(0).getPosition());
        assertEquals(new LatLng(55.1, 37.5), f.mMarks.get(1).getPosition());
    }

    @Test
    public void nextPrevWrapAroundAndLineHidesAndShows() throws Exception {
        // Three own rows, 3, 2 and 1 hours old, at 55.1, 55.2 and 55.3. Next moves 0→1→2 and then
        // wraps to 0, and prev wraps back to 2. Each step centres the camera on the marker and
        // opens its info window.
        for (int i = 1; i <= 3; i++) rec(ME, "Я", "55." + i, 4 - i, "0", "");
        frgmnt_razr f = open(null);
        query(f, R.id.dial_frgmnt_date_rb_my);
        int[] steps = {R.id.menu_frgmnt_map_next, R.id.menu_frgmnt_map_next, R.id.menu_frgmnt_map_next, R.id.menu_frgmnt_map_prev};
        int[] expected = {1, 2, 0, 2};
        for (int i = 0; i < steps.length; i++) {
            f.onOptionsItemSelected(new RoboMenuItem(steps[i]));
            Marker m = f.mMarks.get(expected[i]);
            assertEquals(m.getPosition(), f.mMap.getCameraPosition().target);
            assertTrue(m.isInfoWindowShown());
        }
        // lines is the map's own list, read once and then watched. The toggle empties it and then
        // puts the same line object back with its three points.
        List<?> lines = (List<?>) field(f.mMap, "lines");
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_frgmnt_map_showhide_pol));
        assertTrue(lines.isEmpty());
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_frgmnt_map_showhide_pol));
        assertEquals(Arrays.asList(f.line), lines);
        assertEquals(3, f.line.getPoints().size());

        // a new query draws its line shown, so the next press hides it
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_frgmnt_map_showhide_pol));
        query(f, R.id.dial_frgmnt_date_rb_my);
        assertEquals(1, lines.size());
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_frgmnt_map_showhide_pol));
        assertTrue(lines.isEmpty());
    }

    @Test
    public void historyRowAndSelectionShowTheirPointsWithAvatar() throws Exception {
        Bundle row = new Bundle();
        // These are the arguments of a single history row. No load task may start, and next on a
        // single marker stays at 0.
        row.putString("fromSet", "1");
        row.putString("resId", "5");
        row.putString("jsnStringData", utils.writeJSON_("bob", "56.5", "37.5", "", "", "Боб", "", "0", "", ""));
        frgmnt_razr f = open(row);
        assertNull(f.tgamd);
        assertEquals(1, f.mMarks.size());
        assertEquals(new LatLng(56.5, 37.5), f.mMarks.get(0).getPosition());
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_frgmnt_map_next));
        assertEquals(0, frgmnt_razr.curMark);

        // Two 8x8 PNG files serve as avatars through file: URLs. Ann's avatar is empty, so her
        // marker must get an icon at once, while bob's and cid's icons come from Picasso and are
        // polled for below.
        Robolectric.setupContentProvider(PicassoProvider.class);
        String[] png = new String[2];
        for (int i = 0; i < 2; i++) {
            File file = File.createTempFile("ava", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            png[i] = "file://" + file.getAbsolutePath();
        }
        ArrayList<mLatLongParc> points = new ArrayList<>();
        points.add(new mLatLongParc("", "bob", "56.1", "37.1", "", "", "Боб", png[0]));
        points.add(new mLatLongParc("", "ann", "56.2", "37.2", "", "", "Аня", ""));
        points.add(new mLatLongParc("", "cid", "56.3", "37.3", "", "", "Сид", png[1]));
        Bundle sel = new Bundle();
        sel.putString("fromHist", "11");
        sel.putString("resId", "1,2");
        sel.putParcelableArrayList("myparselocation", points);
        frgmnt_razr.curMark = 4; // left at marker 5 of an earlier map
        f = open(sel);
        System.gc(); // Picasso holds its targets weakly
        assertEquals(3, f.mMarks.size());
        // curMark was left at 4 and there are three markers, yet prev must land on the last
        // marker, index 2.
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_frgmnt_map_prev));
        assertEquals(f.mMarks.get(2).getPosition(), f.mMap.getCameraPosition().target);
        assertEquals(new LatLng(56.2, 37.2), f.mMarks.get(1).getPosition());
        assertNotNull(field(f.mMarks.get(1), "icon"));
        for (int i : new int[] {0, 2}) {
            Marker ava = f.mMarks.get(i);
            // Polls for up to 10 s and rethrows reflection failures unchecked, because the
            // supplier cannot throw checked exceptions.
            Wait.until(() -> {
                try {
                    return field(ava, "icon") != null;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }

    @Test
    public void saveWritesEncodedLinePerPoint() throws Exception {
        rec(ME, "Я", "55.1", 3, "0", "");
        rec(ME, "Я", "55.2", 2, "0", "");
        frgmnt_razr f = open(null);
        query(f, R.id.dial_frgmnt_date_rb_my);
        // the permission dialog pauses the screen; the points stay for the save after the grant
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_frgmnt_map_save_file));
        ctl.pause().resume();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        assertEquals(2, f.mMarks.size());
        // Counts this process's open descriptors before saving. Two lines that each left their
        // stream open would reach fds + 2 and fail the check below.
        int fds = new File("/proc/self/fd").list().length;
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_frgmnt_map_save_file));
        assertTrue("the file is closed after each line", new File("/proc/self/fd").list().length < fds + 2);
        String prefix = app.getString(R.string.mFrgmnt_razr_zapisan) + ": ";
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(prefix));
        // The toast text after the prefix is the saved path. The file must sit in gdeti under
        // external storage and be named mylocation_ with 14 digits and .txt.
        File file = new File(toast.substring(prefix.length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "gdeti"), file.getParentFile());
        assertTrue(file.getName(), file.getName().matches("mylocation_\\d{14}\\.txt"));
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(2, lines.size());
        // Each line decodes to eight fields separated by ; and limit -1 keeps the trailing empty
        // ones. Field 2 is the latitude.
        assertArrayEquals(new String[]{"", ME, "55.1", "37.5", "", "", "Я", ""}, utils.decodeSTR(lines.get(0)).split(";", -1));
        assertEquals("55.2", utils.decodeSTR(lines.get(1)).split(";", -1)[2]);
    }

    @Test
    public void saveWithoutPointsToastsAndWithoutPermissionAsks() throws Exception {
        frgmnt_razr f = open(null);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // With permission but no markers, saving only shows the nomet toast. Without permission,
        // it must request WRITE_EXTERNAL_STORAGE from the activity.
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_frgmnt_map_save_file));
        assertEquals(app.getString(R.string.mFrgmnt_razr_nomet), ShadowToast.getTextOfLatestToast());

        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_frgmnt_map_save_file));
        assertTrue(Arrays.asList(shadowOf(ctl.get()).getLastRequestedPermission().requestedPermissions).contains(WRITE_EXTERNAL_STORAGE));
    }
}
