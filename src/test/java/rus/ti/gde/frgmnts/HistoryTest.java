/*
 * Exercises the history list fragment frgmnt_hist inside MapActivity. setUp sets the count to 2,
 * so pages hold two rows, and clears the saved marker ids, the static map list and the static
 * adapter. It then stores five mdata rows named n1 to n5, where odd rows carry Ivan and even rows
 * Petr in the first name column, all with Olga. open() switches to history through the toolbar
 * menu and waits for the load task tgamd. Later steps wait on tgamd, tDa (suggestions) or tdel
 * (delete all) in the same way, while the static madapter carries the selection and its
 * ActionMode. Rows are expected newest first.
 */
package rus.ti.gde.frgmnts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListAdapter;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rus.ti.gde.MapActivity;
import rus.ti.gde.R;
import rus.ti.gde.Wait;
import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.EndPoints;
import rus.ti.gde.utils.mData;
import rus.ti.gde.utils.settings;
import rus.ti.gde.utils.utils;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Read when the instance is made, and JUnit makes a new instance for each test.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    DBHandler db;
    MapActivity act;

    @Before
    public void setUp() {
        new settings(ctx).setCount(2);
        settings.setMarkIds("");
        frgmnt_razr.tlist.clear();
        // madapter is static, so it is nulled to keep an earlier test's adapter out of this one.
        frgmnt_hist.madapter = null;
        db = new DBHandler(ctx);
        String now = utils.getcurtimeFormat();
        // Row i has name n<i>, latitude 55.<i> and the same timestamp. Odd i is stored with Ivan,
        // even i with Petr, and every row with Olga.
        for (int i = 1; i <= 5; i++)
            db.addmydata(EndPoints.TABLE_mdata, new mData(utils.writeJSON_("vk" + i, "55." + i, "37.6",
                    now, "kom", "n" + i, "", "0", now, "k2")), i % 2 == 1 ? "Ivan" : "Petr", "Olga");
    }

    /**
     * Selects history from the real toolbar menu and idles so the fragment is in the container. It
     * then waits for the first page load, so the list is filled on return.
     */
    private frgmnt_hist open() throws Exception {
        act = Robolectric.buildActivity(MapActivity.class).setup().get();
        act.onOptionsItemSelected(MapActivity.toolbar.getMenu().findItem(R.id.menu_map_hist));
        Wait.idle();
        frgmnt_hist f = (frgmnt_hist) act.getSupportFragmentManager().findFragmentById(R.id.container);
        Wait.task(f.tgamd);
        return f;
    }

    /**
     * Joins each adapter row's jsn_name with spaces. A missing adapter gives an empty string,
     * which is how the tests express an empty list.
     */
    private static String names(frgmnt_hist f) {
        ListAdapter a = f.lv.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; a != null && i < a.getCount(); i++)
            sb.append(utils.parseJsonData(((mData) a.getItem(i)).getjsn_data(), "jsn_name")).append(' ');
        return sb.toString().trim();
    }

    /**
     * SwipyRefreshLayout keeps its listener in the private field mListener, so reflection calls
     * onRefresh with the wanted direction instead of faking a gesture. The helper then waits for
     * the reload task.
     */
    private static void swipe(frgmnt_hist f, SwipyRefreshLayoutDirection d) throws Exception {
        Field l = SwipyRefreshLayout.class.getDeclaredField("mListener");
        l.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) l.get(f.mSwipeRefreshLayout)).onRefresh(d);
        Wait.task(f.tgamd);
    }

    @Test
    public void pagesNewestFirstSwipeUpNextPageDownReloads() throws Exception {
        frgmnt_hist f = open();
        assertEquals("n5 n4", names(f));

        // BOTTOM appends the next page of two (n3 n2). TOP reloads from the start, leaving only
        // the first page.
        swipe(f, SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals("n5 n4 n3 n2", names(f));
        swipe(f, SwipyRefreshLayoutDirection.TOP);
        assertEquals("n5 n4", names(f));
    }

    @Test
    public void searchSubmitFiltersByNameAndSuggestsNames() throws Exception {
        frgmnt_hist f = open();
        SearchView sv = (SearchView) MapActivity.toolbar.getMenu().findItem(R.id.menu_frgmnt_hist_serch).getActionView();
        // A submit with uppercase IVAN still matches the rows stored with Ivan, so the name filter
        // ignores case. n5 and n3 are the odd rows.
        sv.setQuery("IVAN", true);
        Wait.task(f.tgamd);
        assertEquals("n5 n3", names(f));

        // Typing A without submitting runs the suggestion task. Names containing an a are offered
        // in lower case, ivan and olga, and Petr has none.
        sv.setQuery("A", false);
        Wait.task(f.tDa);
        ListAdapter s = ((SearchView.SearchAutoComplete) sv.findViewById(R.id.search_src_text)).getAdapter();
        assertEquals(2, s.getCount());
        assertEquals("ivan olga", s.getItem(0) + " " + s.getItem(1));
    }

    @Test
    public void deleteAllConfirmEmptiesTable() throws Exception {
        frgmnt_hist f = open();
        f.onOptionsItemSelected(MapActivity.toolbar.getMenu().findItem(R.id.menu_frgmnt_hist_delet));
        // The positive button starts the delete task. The looper is idled first so the click's
        // posted work runs, then tdel is awaited.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        Wait.task(f.tdel);
        assertEquals(0, db.getmDataCount(EndPoints.TABLE_mdata));
        assertEquals(ctx.getString(R.string.mFrgmnt_hist_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("", names(f));
    }

    @Test
    public void tapRowConfirmShowsThatPointOnMap() throws Exception {
        frgmnt_hist f = open();
        // Position 1 on the first page is n4, at latitude 55.4. Confirming must switch to the map
        // with only that point and the map title.
        f.lv.performItemClick(null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        Wait.idle();
        frgmnt_razr m = (frgmnt_razr) act.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(1, m.mMarks.size());
        assertEquals(55.4, m.mMarks.get(0).getPosition().latitude, 1e-9);
        assertEquals(ctx.getString(R.string.mapAct_title_map), act.getSupportActionBar().getTitle());
    }

    @Test
    public void selectionBarDeletesSelectedRows() throws Exception {
        frgmnt_hist f = open();
        // Two long clicks select positions 0 and 1 and open the ActionMode, whose title shows the
        // selected count.
        f.lv.getOnItemLongClickListener().onItemLongClick(f.lv, null, 0, 0);
        f.lv.getOnItemLongClickListener().onItemLongClick(f.lv, null, 1, 0);
        ActionMode am = frgmnt_hist.madapter.mActionMode;
        assertEquals("2", am.getTitle());
        am.getMenu().performIdentifierAction(R.id.am_del, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // Deleting the two selected rows leaves 3, and ids 4 and 5, the n4 and n5 rows, must be
        // gone.
        assertEquals(3, db.getmDataCount(EndPoints.TABLE_mdata));
        assertEquals(0, db.getmDataByIds(EndPoints.TABLE_mdata, "4,5").size());
        // The list must show nothing afterwards, even after filter("", ""), and the ActionMode
        // must be finished.
        assertEquals("", names(f));
        assertNull(frgmnt_hist.madapter.mActionMode);
        frgmnt_hist.madapter.filter("", "");
        assertEquals("", names(f));
    }

    @Test
    public void selectionBarSelectsAllOrNoneSharesAndShowsOnMap() throws Exception {
        frgmnt_hist f = open();
        f.lv.getOnItemLongClickListener().onItemLongClick(f.lv, null, 0, 0);
        ActionMode am = frgmnt_hist.madapter.mActionMode;
        // am_select toggles. The first press selects every shown row (title 2), and the second
        // clears the selection and ends the mode.
        am.getMenu().performIdentifierAction(R.id.am_select, 0);
        assertEquals("2", am.getTitle());
        am.getMenu().performIdentifierAction(R.id.am_select, 0);
        assertNull(frgmnt_hist.madapter.mActionMode);
        // filtering moves the rows under the selected positions, so it ends the selection
        f.lv.getOnItemLongClickListener().onItemLongClick(f.lv, null, 0, 0);
        // Filtering while rows are selected must end the ActionMode and drop the selected count to
        // 0. filter("", "") then clears the filter again.
        frgmnt_hist.madapter.filter("n4", "");
        assertEquals("n4", names(f));
        assertNull(frgmnt_hist.madapter.mActionMode);
        assertEquals(0, frgmnt_hist.madapter.getSelectedCount());
        frgmnt_hist.madapter.filter("", "");

        f.lv.getOnItemLongClickListener().onItemLongClick(f.lv, null, 1, 0);
        // Sharing the single selected row, position 1 (n4), starts a chooser whose text holds
        // n4(vk4) and does not mention n5.
        frgmnt_hist.madapter.mActionMode.getMenu().performIdentifierAction(R.id.am_shar, 0);
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("\"n4(vk4)\"") && !text.contains("n5"));

        f.lv.getOnItemLongClickListener().onItemLongClick(f.lv, null, 0, 0);
        f.lv.getOnItemLongClickListener().onItemLongClick(f.lv, null, 1, 0);
        // With both rows selected, am_map must put both points as markers on the map fragment.
        frgmnt_hist.madapter.mActionMode.getMenu().performIdentifierAction(R.id.am_map, 0);
        Wait.idle();
        frgmnt_razr m = (frgmnt_razr) act.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(2, m.mMarks.size());
    }

    @Test
    public void emptyHistorySwipeDownHomeAndDeleteAllDoNotCrash() throws Exception {
        // Empties the whole database before opening, so every step runs on an empty history.
        db.deleteAllData();
        frgmnt_hist f = open();
        swipe(f, SwipyRefreshLayoutDirection.TOP);
        // tvn, the empty-list text, must be visible after a reload finds no rows.
        assertEquals(View.VISIBLE, f.tvn.getVisibility());
        // The home item must be reported handled even with nothing loaded.
        assertTrue(f.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        f.onOptionsItemSelected(MapActivity.toolbar.getMenu().findItem(R.id.menu_frgmnt_hist_delet));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        Wait.task(f.tdel);
        assertEquals(ctx.getString(R.string.mFrgmnt_hist_deleted), ShadowToast.getTextOfLatestToast());

        // A row added after delete-all must be found by a submitted search, so the fragment still
        // loads after being empty.
        db.addmydata(EndPoints.TABLE_mdata, new mData(utils.writeJSON_("vk6", "55.6", "37.6",
                utils.getcurtimeFormat(), "kom", "n6", "", "0", "", "k2")), "Ivan", "Olga");
        ((SearchView) MapActivity.toolbar.getMenu().findItem(R.id.menu_frgmnt_hist_serch).getActionView()).setQuery("ivan", true);
        Wait.task(f.tgamd);
        assertEquals("n6", names(f));
    }
}
