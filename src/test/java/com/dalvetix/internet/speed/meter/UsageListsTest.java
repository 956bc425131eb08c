/*
 * Runs the Home screen's usage lists, its delete dialogs and its banners under Robolectric against
 * a real DatabaseHelper. Each test first puts day rows into the database through save, then opens
 * MainActivity through MainActivityTest. It selects a tab or drawer entry and reads the visible
 * page's list rows and totals as formatted text. Every database helper opens the database and
 * closes it again, so the calls can be mixed freely with the app's own use of it. The last two
 * tests check DatabaseHelper's roll-up into month and year rows and DataFormatter's units
 * directly.
 */
package com.dalvetix.internet.speed.meter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvetix.internet.speed.meter.utility.DataFormatter;
import com.dalvetix.internet.speed.meter.utility.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class UsageListsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseHelper database = new DatabaseHelper(context);

    private void save(String day, long mobile, long wifi) {
        database.open();
        // All values go in as decimal strings, with the total worked out here, so
        // save("2026/12/01", 300, 200) stores "300", "200" and "500".
        database.saveDayUsage(day, "" + mobile, "" + wifi, "" + (mobile + wifi));
        database.close();
    }

    private int rows(String table) {
        database.open();
        Cursor cursor = database.getAllData(table);
        int count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }

    /** Selects the Home screen's tab at the given position, as a user does, and gives its page. */
    private static View tab(MainActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tlCategory)).getTabAt(position).select();
        MainActivityTest.idle();
        return page(activity).getView();
    }

    /**
     * The current page is the child fragment whose user-visible hint is set. If none has the hint
     * set, this gives null, and the caller then fails at getView.
     */
    private static Fragment page(MainActivity activity) {
        for (Fragment page : MainActivityTest.content(activity).getChildFragmentManager().getFragments()) {
            if (page != null && page.getUserVisibleHint()) {
                return page;
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Date, mobile, wifi and total of the list's row. */
    private static String row(View page, int position) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        // RecyclerView makes its row views only during layout, so without this measure and layout
        // getChildAt would find no child. The position counts laid-out children, so only rows that
        // fit in the 800-pixel height can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(position);
        return text(row, R.id.tvDate) + "|" + text(row, R.id.tvMobile) + "|" + text(row, R.id.tvWifi)
                + "|" + text(row, R.id.tvTotal);
    }

    private static String totals(View page) {
        return text(page, R.id.tvMobile) + "|" + text(page, R.id.tvWifi) + "|" + text(page, R.id.tvTotal);
    }

    private static void answer(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        MainActivityTest.idle();
    }

    @Test
    public void homeListsEachDayWithTotals() {
        save("2026/12/01", 300, 200);
        save("2026/12/02", 1500, 0);
        View page = tab(MainActivityTest.main(), 0);

        assertEquals(View.VISIBLE, page.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tvNoData).getVisibility());
        // 300 KB mobile plus 200 KB wifi gives the 500 KB total.
        assertEquals("01 - Dec|300 KB|200 KB|500 KB", row(page, 0));
        // Units step by 1000, so 1500 KB shows as 1.50 MB.
        assertEquals("02 - Dec|1.50 MB|0 KB|1.50 MB", row(page, 1));
        // Mobile is 300 + 1500 = 1800 KB, or 1.80 MB. The total is 500 + 1500 = 2000 KB, or 2.00
        // MB.
        assertEquals("1.80 MB|200 KB|2.00 MB", totals(page));
    }

    @Test
    public void monthAndYearPagesListTheirRows() {
        save("2026/11/30", 400, 0);
        save("2026/12/01", 300, 200);
        save("2026/12/02", 1500, 0);
        MainActivity activity = MainActivityTest.main();

        View month = tab(activity, 1);
        // Month rows sum their days: November holds only 400 KB, and December holds 300 + 1500 =
        // 1800 KB of mobile.
        assertEquals("2026-Nov|400 KB|0 KB|400 KB", row(month, 0));
        assertEquals("2026-Dec|1.80 MB|200 KB|2.00 MB", row(month, 1));
        // 400 + 1800 = 2200 KB of mobile, or 2.20 MB, and 2200 + 200 = 2400 KB in all.
        assertEquals("2.20 MB|200 KB|2.40 MB", totals(month));

        View year = tab(activity, 2);
        // All three days fall in 2026, so the year list has exactly one row.
        assertEquals(1, ((RecyclerView) year.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("2026|2.20 MB|200 KB|2.40 MB", row(year, 0));
        assertEquals("2.20 MB|200 KB|2.40 MB", totals(year));
    }

    @Test
    public void pagesKeepTheirTotalsWhenTheirViewIsMadeAgain() {
        save("2026/12/01", 300, 200);
        MainActivity activity = MainActivityTest.main();
        FragmentManager pages = MainActivityTest.content(activity).getChildFragmentManager();
        for (int position = 0; position < 3; position++) {
            tab(activity, position);
            Fragment page = page(activity);
            // Detaching and attaching destroys the page's view and makes it again while keeping
            // the fragment. The totals must therefore be filled in again on the new view.
            // commitNow applies each step at once, so the view is ready for the check.
            pages.beginTransaction().detach(page).commitNow();
            pages.beginTransaction().attach(page).commitNow();
            assertEquals("300 KB|200 KB|500 KB", totals(page.getView()));
        }
    }

    /** Asks with the toolbar button: "No" keeps every row, "Yes" empties all three tables. */
    private void deleteAllThroughDialog(MainActivity activity) {
        activity.findViewById(R.id.ibLRight1).performClick();
        // In an AlertDialog, button2 is the negative button and button1 is the positive one.
        answer(android.R.id.button2);
        // One saved day makes one row in each of the day, month and year tables, which gives 3.
        assertEquals(3, rows("day_speed") + rows("month_speed") + rows("year_speed"));
        activity.findViewById(R.id.ibLRight1).performClick();
        answer(android.R.id.button1);
        assertEquals(0, rows("day_speed") + rows("month_speed") + rows("year_speed"));
    }

    @Test
    public void deleteAllOnHomeAndResetAllOnSettingsEmptyTheTables() {
        save("2026/12/01", 300, 200);
        MainActivity activity = MainActivityTest.main();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibLRight1).getVisibility());
        deleteAllThroughDialog(activity);
        for (int position = 0; position < 3; position++) {
            View page = tab(activity, position);
            // With empty tables each page swaps its list for the tvNoData text and shows zero
            // totals.
            assertEquals(View.GONE, page.findViewById(R.id.recyclerView).getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.tvNoData).getVisibility());
            assertEquals("0 KB|0 KB|0 KB", totals(page));
        }

        // A new row gives the second delete something to remove, so the same 3-then-0 check holds
        // from the screen at drawer position 3.
        save("2026/12/02", 100, 0);
        MainActivityTest.clickDrawer(activity, 3);
        deleteAllThroughDialog(activity);
    }

    @Test
    public void bannersStayHiddenWhenNoAdLoads() {
        MainActivity activity = MainActivityTest.main();
        // AdView here never loads an ad and always reports onAdFailedToLoad, so the banner must
        // stay GONE on Home and on the screens at drawer positions 2 and 3.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        for (int position = 2; position <= 3; position++) {
            MainActivityTest.clickDrawer(activity, position);
            assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        }
    }

    @Test
    public void saveDayUsageAddsToTheDayMonthAndYearRows() {
        save("2026/12/01", 300, 200);
        save("2026/12/01", 5, 7);
        save("2026/12/31", 1, 0);
        database.open();
        // The same day adds up in place: 300 + 5 = 305, 200 + 7 = 207 and 500 + 12 = 512. The
        // month and year rows also take the 31st's 1 KB, giving 306 and 513. Columns 1 to 4 are
        // compared, and column 0 is not.
        String[][] expected = {{"day_speed", "2026/12/01", "305", "207", "512"},
                {"month_speed", "2026/12", "306", "207", "513"}, {"year_speed", "2026", "306", "207", "513"}};
        for (String[] table : expected) {
            Cursor cursor = database.getAllRecords(table[0]);
            cursor.moveToFirst();
            for (int column = 1; column < 5; column++) {
                assertEquals(table[column], cursor.getString(column));
            }
            cursor.close();
        }
        database.close();
        // The two saves on 2026/12/01 share one day row, and all three days share one month row.
        assertEquals(2, rows("day_speed"));
        assertEquals(1, rows("month_speed"));
    }

    @Test
    public void dataFormatterStepsOfThousand() {
        // 999 stays in KB, and 1000 already rolls over to 1.00 MB.
        assertEquals("999 KB", DataFormatter.formatData(999));
        assertEquals("1.00 MB", DataFormatter.formatData(1000));
        assertEquals("999.99 MB", DataFormatter.formatSize(999990));
        // 1,000,000 is a full step of 1000 above MB, so it shows as 1.00 GB.
        assertEquals("1.00 GB", DataFormatter.formatSize(1000000));
        assertEquals("2.50 GB", DataFormatter.formatData(2500000));
    }
}
