/*
 * Checks DBHandler queries on TABLE_mdata against rows built by add(), which stamps a record
 * minutesAgo before now and stores it under a sender name and a recipient name. Page size is set
 * to 2 in setUp. Ids run 1, 2, 3 in insertion order, which is what the expected strings list.
 */
package rus.ti.gde;

import static org.junit.Assert.*;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.mData;
import rus.ti.gde.utils.settings;
import rus.ti.gde.utils.utils;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {
    static final String T = rus.ti.gde.utils.EndPoints.TABLE_mdata;
    /**
     * Minutes in a day, since add() takes minutes.
     */
    static final int DAY = 24 * 60;
    final SimpleDateFormat F = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    final long now = System.currentTimeMillis();
    Context ctx = RuntimeEnvironment.getApplication();
    DBHandler db;

    @Before
    public void setUp() {
        new settings(ctx).setCount(2);
        settings.setMail("me");
        db = new DBHandler(ctx);
    }

    private void add(String vkid, int minutesAgo, String issem, String from, String to) {
        String d = F.format(new Date(now - minutesAgo * 60000L));
        db.addmydata(T, new mData(utils.writeJSON_(vkid, "55.7", "37.6", d, "k", "n", "", issem, d, "k2")), from, to);
    }

    /**
     * Joins the ids in result order with spaces.
     */
    private static String ids(List<mData> l) {
        StringBuilder sb = new StringBuilder();
        for (mData m : l) sb.append(m.getId()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void filterPagesNewestFirstByNameAndMode() {
        // Row i gets id i+1 and is i minutes old; the name used for filtering is the sender in
        // rows 1 and 4 and the recipient in row 2.
        String[][] ft = {{"Иван", "Ольга"}, {"Петр", "Иван"}, {"Ольга", "Петр"}, {"Иван", "Петр"}, {"Петр", "Ольга"}};
        for (int i = 0; i < ft.length; i++) add("v", i, "0", ft[i][0], ft[i][1]);

        // Pages come by descending id, and startPos is the id the next page starts below, so "4"
        // gives 3 2 and "2" gives 1.
        assertEquals("5 4", ids(db.getAllmDataFilter("", T, -1, "0")));
        assertEquals("3 2", ids(db.getAllmDataFilter("", T, -1, "4")));
        assertEquals("1", ids(db.getAllmDataFilter("", T, -1, "2")));
        // The filter ignores case. Mode 1 matches the recipient column (row 2), mode 3 the sender
        // column (4 1), and modes 2 and 0 either column.
        assertEquals("2", ids(db.getAllmDataFilter("иван", T, 1, "0")));
        assertEquals("4 1", ids(db.getAllmDataFilter("иван", T, 3, "0")));
        assertEquals("4 2", ids(db.getAllmDataFilter("иван", T, 2, "0")));
        assertEquals("1", ids(db.getAllmDataFilter("иван", T, 2, "2")));
        assertEquals("4 2", ids(db.getAllmDataFilter("иван", T, 0, "0")));
        // A quote in the filter yields an empty page and no exception.
        assertEquals("", ids(db.getAllmDataFilter("o'k", T, 0, "0")));
    }

    @Test
    public void tenDayWindowDropsAndDeletesOldRecords() {
        // Rows 1 to 4 are 11 days, 2 days, 1 day and 60 minutes old.
        add("a", 11 * DAY, "1", "x", "y");
        add("a", 2 * DAY, "1", "x", "y");
        add("a", DAY, "1", "x", "y");
        add("a", 60, "1", "x", "y");
        List<mData> l = db.getAllmDataSemya(T, "a", F.format(new Date(now - 2 * DAY * 60000L)), F.format(new Date(now - 3600000L)));
        // Rows 2 and 4 lie exactly on the bounds and are left out. The 11-day row is gone from the
        // table after the query, leaving 3.
        assertEquals("3", ids(l));
        assertEquals(3, db.getmDataCount(T));
        assertEquals(3, db.getAllmDataSemya(T, "3", F.format(new Date(now - 3 * DAY * 60000L)), F.format(new Date(now))).size());

        // An 11-day-old row of another id is neither returned as actual nor kept.
        add("b", 11 * DAY, "1", "x", "y");
        assertEquals("4", ids(db.getActualmData(T, true)));
        assertEquals(3, db.getmDataCount(T));

        // An old row for id a is dropped as well; getAllmDataByDate returns only row 4 for a and
        // nothing for b.
        add("a", 11 * DAY, "1", "x", "y");
        assertEquals("4", ids(db.getAllmDataByDate(T, "a")));
        assertEquals(0, db.getAllmDataByDate(T, "b").size());
        assertEquals(3, db.getmDataCount(T));
    }

    @Test
    public void uniqNamesAreLowerCasedAtMostFiveFromBothColumns() {
        String[][] ft = {{"Иван", "Анна"}, {"Анна", "Иван"}, {"Жанна", "Мария"}, {"Даша", "Саша"}, {"Катя", "Ольга"}};
        for (int i = 0; i < ft.length; i++) add("v", i, "0", ft[i][0], ft[i][1]);

        // Matches come from both columns regardless of case, lower-cased, with each name once.
        assertEquals("[анна, жанна, иван]", db.getUniqNames(T, "АН").toString());
        // Eight distinct names contain а, but only five come back.
        assertEquals(5, db.getUniqNames(T, "а").size());
        assertEquals(0, db.getUniqNames(T, "o'k").size());
    }

    @Test
    public void idListsSelectAndDelete() {
        for (int i = 0; i < 4; i++) add("v", i, "0", "x", "y");

        // Spaces and empty entries are ignored; results come by descending id.
        assertEquals("4 2", ids(db.getmDataByIds(T, " 2, 4,,")));
        try {
            // Each entry is parsed as a number, so non-numeric text throws before any row is
            // deleted.
            db.deletemDataInids("1) or (1=1");
            fail();
        } catch (NumberFormatException expected) {
        }
        db.deletemDataInids("1, 3,");
        assertEquals("4 2", ids(db.getmDataByIds(T, "1,2,3,4")));
        assertNull(db.getmdata(T, 3));
    }
}
