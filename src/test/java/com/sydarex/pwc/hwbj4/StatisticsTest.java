/*
 * Checks the statistics overview page against focus records written straight into the FocusResult
 * Realm. Before each test the clock is pinned to Wednesday 2025-01-15 12:00, so the current
 * periods are the week of 13 to 19 January, January 2025 and the year 2025. Tests page with
 * ivLastPage and ivNextPage and switch views with tvMonthPage and tvYearPage. They then compare
 * the date label, the minute total, the tree shown and the bar chart entries.
 */
package com.sydarex.pwc.hwbj4;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.sydarex.pwc.hwbj4.bean.FocusResult;
import com.sydarex.pwc.hwbj4.fragment.OverviewFragment;
import com.sydarex.pwc.hwbj4.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// The page reads System.currentTimeMillis(); instrumenting it lets the test clock answer.
@Config(instrumentedPackages = "com.sydarex.pwc.hwbj4.fragment")
public class StatisticsTest extends AppTestBase {

    @Before
    public void wednesdayNoon() {
        SystemClock.setCurrentTimeMillis(at(2025, 1, 15, 12, 0)); // Wednesday 2025.01.15
    }

    @Test
    public void statisticsShowsWeekMonthYearAndPages() {
        // This week gets Monday 20, Tuesday 25 and Wednesday 30 minutes (75 in all), last
        // Wednesday gets 40, and 20 December 2024 gets 15, so January totals 115.
        record(2025, 1, 14, 9, 25, "橡树");
        record(2025, 1, 13, 9, 20, "松树");
        record(2025, 1, 15, 10, 30, "松树");
        record(2025, 1, 8, 10, 40, "樱花");
        record(2024, 12, 20, 10, 15, "樱花");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tvStatistics));
        Intent started = shadowOf(main).getNextStartedActivity();
        OverviewFragment page = (OverviewFragment) Robolectric.buildActivity(StatisticsActivity.class, started).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.flContainer);

        // The tree shown matches the one with the most minutes in the period: here pine, with 20 +
        // 30 = 50, beats oak's 25.
        assertPage(page, "2025.01.13~2025.01.19", "本周专注75分钟", "松树");
        // Week bars are indexed from Monday: index 0 is the 13th with 20 minutes, 1 the 14th with
        // 25, 2 the 15th with 30, and Thursday through Sunday hold 0.
        assertBars(page, 7, 0, 20, 1, 25, 2, 30, 3, 0, 6, 0);
        click(page.ivLastPage);
        assertPage(page, "2025.01.06~2025.01.12", "本周专注40分钟", "樱花");
        assertBars(page, 7, 2, 40, 0, 0);
        click(page.ivNextPage);
        assertPage(page, "2025.01.13~2025.01.19", "本周专注75分钟", "松树");

        click(page.tvMonthPage);
        assertPage(page, "2025年01月", "月专注115分钟", "松树");
        // Month bars are indexed by day minus one: 8 January is index 7, the 13th is 12, the 15th
        // is 14, and index 30 is the 31st.
        assertBars(page, 31, 7, 40, 12, 20, 14, 30, 30, 0);
        click(page.tvYearPage);
        assertPage(page, "2025年", "本年专注115分钟", "松树");
        // Year bars are indexed by month minus one, so all 115 January minutes fall on index 0.
        assertBars(page, 12, 0, 115, 11, 0);
        click(page.ivLastPage);
        assertPage(page, "2024年", "本年专注15分钟", "樱花");
        assertBars(page, 12, 11, 15, 0, 0);
    }

    @Test
    public void weekCountsRecordEndingSundayEvening() {
        // These are boundary records. The one at 23:30 on Sunday the 19th belongs to this week,
        // the one at 23:30 on Sunday the 12th to the week before, and the one at 00:30 on Monday
        // the 20th to the week after, so only 30 minutes count.
        record(2025, 1, 19, 23, 30, "松树");
        record(2025, 1, 12, 23, 30, "橡树");
        record(2025, 1, 20, 0, 30, "橡树");
        OverviewFragment page = open();
        assertPage(page, "2025.01.13~2025.01.19", "本周专注30分钟", "松树");
        assertBars(page, 7, 6, 30, 0, 0);
        // Detaching and reattaching recreates the fragment's view, and the page must still show
        // the same week.
        page.getParentFragmentManager().beginTransaction().detach(page).commitNow();
        page.getParentFragmentManager().beginTransaction().attach(page).commitNow();
        assertPage(page, "2025.01.13~2025.01.19", "本周专注30分钟", "松树");
    }

    @Test
    public void monthBarsByDayAndMonthWrapsAcrossYear() {
        // Index 4 is day 5 and index 24 is day 25. The 2026 record must stay out of January 2025
        // although it has the same month and day.
        record(2025, 1, 5, 10, 30, "松树");
        record(2025, 1, 25, 10, 40, "松树");
        record(2024, 12, 5, 10, 10, "樱花");
        record(2024, 12, 25, 10, 20, "樱花");
        record(2026, 1, 5, 10, 50, "橡树");
        OverviewFragment page = open();
        click(page.tvMonthPage);
        assertPage(page, "2025年01月", "月专注70分钟", "松树");
        assertBars(page, 31, 4, 30, 24, 40, 5, 0);
        click(page.ivLastPage);
        assertPage(page, "2024年12月", "月专注30分钟", "樱花");
        assertBars(page, 31, 4, 10, 24, 20, 5, 0);
        click(page.ivNextPage);
        // After paging forward, the label is expected without the zero padding shown on first
        // open.
        assertPage(page, "2025年1月", "月专注70分钟", "松树");
        assertBars(page, 31, 4, 30, 24, 40);
        click(page.ivLastPage);
        click(page.ivLastPage);
        // November 2024 has 30 bars and no records, and with no minutes the tree falls back to
        // oak.
        assertPage(page, "2024年11月", "月专注0分钟", "橡树");
        assertBars(page, 30, 4, 0, 24, 0);
    }

    @Test
    public void periodWithoutRecordsShowsZeroAndFirstTree() {
        record(2025, 3, 5, 10, 30, "松树");
        OverviewFragment page = open();
        // Only a March record exists, so this week totals 0 and the tree shown is oak.
        assertPage(page, "2025.01.13~2025.01.19", "本周专注0分钟", "橡树");
        click(page.tvYearPage);
        assertPage(page, "2025年", "本年专注30分钟", "松树");
        assertBars(page, 12, 2, 30);
        click(page.ivNextPage);
        assertPage(page, "2026年", "本年专注0分钟", "橡树");
        assertBars(page, 12, 2, 0);
    }

    /**
     * Opens StatisticsActivity with no intent and expects its default page in flContainer to be
     * the overview fragment.
     */
    private static OverviewFragment open() {
        return (OverviewFragment) Robolectric.buildActivity(StatisticsActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    private static void assertPage(OverviewFragment page, String date, String total, String tree) {
        assertEquals(date, page.tvCurrentDate.getText().toString());
        assertEquals(total, page.tvFocusTime.getText().toString());
        assertEquals(tree, page.treeResults.getName());
    }

    /** The bar count, then pairs of bar index and minutes. */
    private static void assertBars(OverviewFragment page, int count, int... indexAndMinutes) {
        com.github.mikephil.charting.data.BarDataSet bars = page.barChart.getData().getDataSetByIndex(0);
        assertEquals(count, bars.getEntryCount());
        // For assertBars(page, 7, 6, 30, 0, 0) this checks seven bars, with bar 6 at 30 and bar 0
        // at 0, using an exact float comparison.
        for (int i = 0; i < indexAndMinutes.length; i += 2) {
            assertEquals("bar " + indexAndMinutes[i], indexAndMinutes[i + 1], bars.getEntryForIndex(indexAndMinutes[i]).getY(), 0f);
        }
    }

    /**
     * Builds local-time millis in the default zone. clear() zeroes seconds and milliseconds so
     * records fall exactly on the minute, and month - 1 converts to Calendar's zero-based months.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * Writes one FocusResult where the minutes argument is both the end-time minute and the
     * duration. timeStr takes the yyyy.MM.dd form, such as 2025.01.14.
     */
    private static void record(int year, int month, int day, int hour, int minutes, String tree) {
        Realm.getInstance(CommonUtil.getFocusResultRealmConfig()).executeTransaction(realm -> {
            FocusResult result = realm.createObject(FocusResult.class);
            result.setEndTime(at(year, month, day, hour, minutes));
            result.setTime(minutes);
            result.setTimeStr(String.format("%04d.%02d.%02d", year, month, day));
            result.setTreeType(tree);
        });
    }
}
