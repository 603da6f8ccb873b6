/*
 * Drives MapActivity under Robolectric by choosing options-menu items and checking which fragment
 * ends up in R.id.container. Each check also looks at the static MapActivity.fragmentClass and at
 * the action bar title. The settings written in reset() are read by the activity when it is
 * created, so the keep-screen-on and rotation flags must be set before the activity is built. The
 * static frgmnt_razr.tlist is cleared so that each test starts with an empty list. Each menu
 * selection is followed by idling the main looper, so posted fragment transactions run before
 * anything is checked.
 */
package rus.ti.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Html;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import rus.ti.gde.frgmnts.frgmnt_ab;
import rus.ti.gde.frgmnts.frgmnt_help;
import rus.ti.gde.frgmnts.frgmnt_hist;
import rus.ti.gde.frgmnts.frgmnt_razr;
import rus.ti.gde.frgmnts.frgmnt_set;
import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.EndPoints;
import rus.ti.gde.utils.mData;
import rus.ti.gde.utils.settings;
import rus.ti.gde.utils.utils;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * Settings handle shared by the tests. reset() turns keep-screen-on on and free rotation off,
     * so a plain start is expected to keep the screen lit and lock it to portrait.
     */
    private settings set;

    @Before
    public void reset() {
        set = new settings(org.robolectric.RuntimeEnvironment.getApplication());
        set.setisKSO(true);
        set.setisrot(false);
        frgmnt_razr.tlist.clear();
    }

    /**
     * Builds and fully sets up a fresh MapActivity. A menuId of 0 chooses no item and leaves the
     * start fragment, the map, in place. The looper is idled in both cases.
     */
    private MapActivity show(int menuId) {
        MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
        if (menuId != 0) a.onOptionsItemSelected(new RoboMenuItem(menuId));
        Wait.idle();
        return a;
    }

    /**
     * Three places must agree: the fragment actually in the container, the class MapActivity keeps
     * statically, and the bar title. This throws NullPointerException if the container holds no
     * fragment.
     */
    private void assertShown(MapActivity a, Class<?> cls, String title) {
        assertEquals(cls, a.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals(cls, MapActivity.fragmentClass);
        assertEquals(title, a.getSupportActionBar().getTitle());
    }

    @Test
    public void startShowsMapAndMenuSwapsFragments() {
        MapActivity a = show(0);
        assertShown(a, frgmnt_razr.class, "Карта");
        assertTrue(MapActivity.LLset.getKeepScreenOn());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // The three arrays are parallel. Index i gives the menu item, the fragment it must show
        // and the expected title, and the last entry goes back to the map.
        int[] ids = {R.id.menu_map_hist, R.id.menu_map_set, R.id.menu_map_help, R.id.menu_map_ab, R.id.menu_map_map};
        Class<?>[] classes = {frgmnt_hist.class, frgmnt_set.class, frgmnt_help.class, frgmnt_ab.class, frgmnt_razr.class};
        String[] titles = {"История", "Настройки", "Помощь", "О программе", "Карта"};
        for (int i = 0; i < ids.length; i++) {
            // A true result means the activity handled the item itself.
            assertTrue(a.onOptionsItemSelected(new RoboMenuItem(ids[i])));
            Wait.idle();
            assertShown(a, classes[i], titles[i]);
        }
    }

    @Test
    public void screenOnAndRotationFollowSettingsAndTitleSurvivesRotation() {
        // The flags are flipped before the build, so the activity is expected to read them at
        // creation: keep-screen-on off and orientation left unspecified.
        set.setisKSO(false);
        set.setisrot(true);
        ActivityController<MapActivity> ctl = Robolectric.buildActivity(MapActivity.class).setup();
        assertFalse(MapActivity.LLset.getKeepScreenOn());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ctl.get().getRequestedOrientation());

        // the shown fragment and the bar's title stay when the screen turns
        ctl.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_map_hist));
        Wait.idle();
        // recreate() tears down and rebuilds the activity as a configuration change would. Later
        // checks use the new instance from ctl.get().
        ctl.recreate();
        Wait.idle();
        assertShown(ctl.get(), frgmnt_hist.class, "История");
    }

    @Test
    public void helpAndAboutShowTextShareAndLicences() {
        MapActivity a = show(R.id.menu_map_help);
        TextView help = a.findViewById(R.id.frgmnt_tv_help);
        // Both sides are compared as plain text after HTML parsing, so markup in the string
        // resource does not have to match.
        assertEquals(Html.fromHtml(a.getString(R.string.frgmnt_help)).toString(), help.getText().toString());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_map_ab));
        Wait.idle();
        TextView ab = a.findViewById(R.id.fr_abid);
        assertTrue(ab.getText().toString(), ab.getText().toString().startsWith("Приложение \"Где\" v. 1.0"));

        a.findViewById(R.id.ab_button_share).performClick();
        // The share button must start a chooser that wraps a send intent whose text ends with this
        // package's store page id.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=rus.ti.gde"));

        a.findViewById(R.id.ab_button_po).performClick();
        Wait.idle();
        // The licences button must show a dialog whose title, found by appcompat's alert title id,
        // is the lictrtprt string.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.lictrtprt),
                ((TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void signOutClearsAccountAndData() {
        MapActivity a = show(0);
        // The account fields and the rows in both tables are filled after the activity is up, so
        // signOut() works on live data and not on defaults.
        set.setMail("me@mail.ru");
        set.setmName("Я");
        set.setmAva("http://a/1.png");
        DBHandler db = new DBHandler(a);
        db.addmydata(EndPoints.TABLE_mdata, new mData(utils.writeJSON_("me@mail.ru", "55.1", "37.1",
                utils.getcurtimeFormat(), "", "Я", "", "0", "", "")), "me@mail.ru", "x");
        db.addmydata(EndPoints.TABLE_temp, new mData("{\"a\":\"1\"}"), "", "");
        // signOut() must leave all three account strings empty and the mdata and temp tables with
        // zero rows.
        a.signOut();
        assertEquals("", set.getMail());
        assertEquals("", set.getmName());
        assertEquals("", set.getmAva());
        assertEquals(0, db.getmDataCount(EndPoints.TABLE_mdata));
        assertEquals(0, db.getmDataCount(EndPoints.TABLE_temp));
    }
}
