/*
 * Shows focus statistics for one week, month or year: the total focus time, a tree picture and a
 * bar chart of per-day or per-month totals, all read from two Realm databases. initView opens both
 * databases, sets the period to the current week through initCurrentDate, sums FocusResult.getTime
 * over that period, picks the picture and builds the chart. Tab clicks set pageType and reset the
 * period to the current one, while arrow clicks shift only the active period's fields. After each
 * change the code queries again, sums again and calls setBarChartData, which switches on pageType
 * and rebuilds every bar from the shared period fields. Week totals are matched on the millisecond
 * endTime field, while month and year totals and every chart bar are matched on the timeStr
 * string.
 */
package com.sydarex.pwc.hwbj4.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydarex.pwc.hwbj4.R;
import com.sydarex.pwc.hwbj4.base.BaseFragment;
import com.sydarex.pwc.hwbj4.bean.FocusResult;
import com.sydarex.pwc.hwbj4.bean.TreeItem;
import com.sydarex.pwc.hwbj4.util.CommonUtil;
import com.sydarex.pwc.hwbj4.util.DateUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import com.bumptech.glide.Glide;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * The fields below hold the selected period and the last query results between clicks, so every
 * handler reads and writes the same state that setBarChartData later uses for the bars.
 */
public class OverviewFragment extends BaseFragment {
    public static final String TAG = "OverviewFragment";
    @BindView(R.id.tvWeekPage)
    public TextView tvWeekPage;
    @BindView(R.id.tvMonthPage)
    public TextView tvMonthPage;
    @BindView(R.id.tvYearPage)
    public TextView tvYearPage;
    @BindView(R.id.ivNextPage)
    public ImageView ivNextPage;
    @BindView(R.id.ivLastPage)
    public ImageView ivLastPage;
    @BindView(R.id.tvCurrentDate)
    public TextView tvCurrentDate;
    @BindView(R.id.tvFocusTime)
    public TextView tvFocusTime;
    @BindView(R.id.ivTreeType)
    public ImageView ivTreeType;
    @BindView(R.id.barChart)
    public BarChart barChart;
    /**
     * setBarChartData treats every value other than 0 and 1 as the year view, and the int default
     * of 0 is why the first chart drawn is the week chart.
     */
    public int pageType; //是周、月、还是年标识 0-周 1-月 2-年
    /**
     * After initCurrentDate, currentMonth is two digits, such as "03", but the arrow handlers
     * store it without a leading zero, such as "3", so every query that builds a month prefix
     * parses it and pads it again.
     */
    public String currentYear, currentMonth, currentDate;//当前时间
    /**
     * Both strings are kept in sdf's yyyy.MM.dd form, because the arrow handlers and
     * setBarChartData parse them back with sdf.
     */
    public String currentWeekStart, currentWeekEnd;//当前周开始结束时间
    /**
     * This single format parses the week bounds and also builds the exact timeStr keys for the
     * week bars, so changing the pattern changes which records match.
     */
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * focusTime is only ever added to, so every path, initView too, sets it to 0 before summing.
     * focusTimeMonth holds a single bar's total and is reset for each day or month.
     */
    public long weekStart, weekEnd, focusTime;
    public Realm realm, treeRealm;
    /**
     * Holds the records of the selected period; it feeds the total focus time and
     * CommonUtil.getMostTreeName, and it is replaced on every period change.
     */
    public RealmResults<FocusResult> focusResultTimeResults;
    /**
     * Scratch result for a single bar, overwritten once per day or month inside setBarChartData.
     */
    public RealmResults<FocusResult> entryFocusResultResults;
    public TreeItem treeResults;
    /**
     * Parsed again from the week strings on every setBarChartData call, even when the month or
     * year view does not use them.
     */
    public Date weekStartDate, weekEndDate;
    /**
     * Kept in a field so the click handlers can swap the label formatter and label count without
     * rebuilding the whole axis.
     */
    public XAxis xAxis;
    public long focusTimeMonth;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_overview;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        //获取本地realm数据库
        realm = Realm.getInstance(CommonUtil.getFocusResultRealmConfig());
        // Both instances are kept in fields and reused by every query in this fragment: realm for
        // FocusResult, treeRealm for TreeItem.
        treeRealm = Realm.getInstance(CommonUtil.getTreeRealmConfig());
        // Must run before the query below, because weekStart and weekEnd stay 0 until
        // initCurrentDate fills them.
        initCurrentDate();
        //设置周月年按钮
        tvWeekPage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvWeekPage.setBackgroundResource(R.drawable.shape_bg_white_corner_4);
        // Shows the two yyyy.MM.dd strings joined by a tilde, which is the same header the week
        // tab and the week arrows write.
        tvCurrentDate.setText(String.format("%s~%s", currentWeekStart, currentWeekEnd));
        //获取当周专注结果
        RealmQuery<FocusResult> realmQuery = realm.where(FocusResult.class);
        // Realm's between includes both ends, and weekEnd is the midnight after the week's last
        // day, so records ending at any time on that last day are counted.
        realmQuery.between("endTime", weekStart, weekEnd);
        focusResultTimeResults = realmQuery.findAll();
        Log.i(TAG, "focusResultTimeResults.size: " + focusResultTimeResults.size());
        Log.i(TAG, "startStr: " + weekStart);
        Log.i(TAG, "endStr: " + weekEnd);
        focusTime = 0;
        for (int i = 0; i < focusResultTimeResults.size(); i++) {
            focusTime += Objects.requireNonNull(focusResultTimeResults.get(i)).getTime();
        }
        // The format string receives the period title and the summed total as its two arguments;
        // the month and year paths pass their own titles instead.
        tvFocusTime.setText(String.format(getString(R.string.statistics_focus_time), getString(R.string.week_title), focusTime));

        // With no results, the picture comes from index 0 of treeResults' image list. Otherwise it
        // comes from index 3 of the TreeItem picked by the name CommonUtil.getMostTreeName gives, so
        // that TreeItem needs at least four images or get(3) throws. The same branch repeats in every
        // onClick path.
        if (focusResultTimeResults.size() == 0) {
            treeResults = treeRealm.where(TreeItem.class).findFirst();
            Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(0)).getImage()).into(ivTreeType);
        } else {
            RealmQuery<TreeItem> query = treeRealm.where(TreeItem.class);
            query.equalTo("name", CommonUtil.getMostTreeName(focusResultTimeResults));
            treeResults = query.findFirst();
            Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(3)).getImage()).into(ivTreeType);
        }
        // The axis and its label formatter must exist before the data is set, so initBarChart has
        // to come first.
        initBarChart();//设置图表
        setBarChartData();//设置图表数据
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
        treeRealm.close();
    }

    /**
     * Sets the year, month and week fields to the period that contains today, so a tab click
     * always returns to the current period instead of the one reached with the arrows.
     */
    public final void initCurrentDate() {
        //获取当前时间
        currentDate = DateUtils.convertToHMS(System.currentTimeMillis(), "yyyy.MM.dd");//当前时间
        // The date has the form yyyy.MM.dd, so characters 0 to 3 are the year and characters 5 and
        // 6 are the two-digit month.
        currentYear = currentDate.substring(0, 4);//当前年份
        currentMonth = currentDate.substring(5, 7);//当前月份
        currentDate.substring(8, 10);//当前天
        try {//求当前周开始时间
            // If either DateUtils call throws, the exception is only printed and the field keeps
            // whatever value it had before.
            currentWeekStart = DateUtils.getWeekFirstDay(currentDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {//求当前周结束时间
            currentWeekEnd = DateUtils.getWeekLastDay(currentDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {//将当前周开始和结束日期转化成时间戳
            // Both bounds are epoch milliseconds at local midnight, as parsed by sdf.
            weekStart = Objects.requireNonNull(sdf.parse(currentWeekStart)).getTime();
            // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms, so weekEnd is the midnight after the
            // last day, and the between query then covers that whole day.
            weekEnd = Objects.requireNonNull(sdf.parse(currentWeekEnd)).getTime() + (24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "weekStart: " + currentWeekStart);
        Log.i(TAG, "weekEnd: " + currentWeekEnd);
    }

    public final void initBarChart() {
        // Sets up the chart once, with the week layout; the click handlers later change only the
        // label count and formatter on xAxis.
        barChart.setBackgroundColor(0);
        barChart.setDrawBarShadow(false);
        barChart.setDrawBorders(false);
        Description description = new Description();
        description.setEnabled(false);//设置描述
        barChart.setDescription(description);
        barChart.setDrawGridBackground(false);
        barChart.setDrawValueAboveBar(true);//设置值在柱顶部，而不是在柱体里面
        barChart.setNoDataText("暂无数据");//设置没数据时显示的文本
        barChart.setNoDataTextColor(ContextCompat.getColor(requireActivity(),R.color.tv_fff));//设置没数据时显示的文本颜色
        // Touch is off, so the chart cannot be scrolled or zoomed and the labels stay fixed under
        // the bars.
        barChart.setTouchEnabled(false);//是否可以触摸
        //创建自定义底部日期轴标签
        String[] values = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        // This is the same XAxis object the click handlers reach through the field, so their
        // changes act on this chart.
        xAxis = barChart.getXAxis();
        //设置X轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置文字在X轴的显示位置
        xAxis.I(true);
        xAxis.G(2f);
        xAxis.F(ContextCompat.getColor(requireActivity(),R.color.tv_fff));
        xAxis.J(false);
        xAxis.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//设置字体
        xAxis.h(ContextCompat.getColor(requireActivity(),R.color.tv_fff));
        xAxis.i(12f);
        xAxis.U(true);
        xAxis.H(0.0f);
        xAxis.K(1f);
        // With force set to false, seven is only the preferred label count, and the chart may show
        // a different number.
        xAxis.setLabelCount(7, false);//设置label个数,数值可能是强制的
        //设置底部labels为星期
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The x value is cut to an int, so the bar at x = 2 gets the third weekday label,
                // matching the index i used for week entries in setBarChartData.
                int i = (int) value;
                if (i < values.length) {
                    return values[i];
                }
                // Any x of 7 or more has no weekday and gets an empty label.
                return "";
            }
        });
        // Only the left axis shows values; the right axis is disabled below, so the bars are
        // measured against this one axis.
        YAxis yAxis = barChart.getAxisLeft();//获取显示在左侧的轴线。
        yAxis.H(0f);
        yAxis.I(false);
        yAxis.h(ContextCompat.getColor(requireActivity(),R.color.tv_60fff));
        yAxis.l(10f, 10f, 0f);
        yAxis.L(ContextCompat.getColor(requireActivity(),R.color.tv_30fff));
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        YAxis rightYAxis = barChart.getAxisRight();//获取右侧显示的值
        rightYAxis.setEnabled(false);
        Legend legend = barChart.getLegend();
        // The legend is enabled but its form is EMPTY, and the data set label is null, so no
        // legend symbol is drawn.
        legend.setEnabled(true);
        legend.setForm(Legend.LegendForm.EMPTY);
    }

    //需要哪个数据集就传哪个数据集
    public final void initBarDataSet(BarDataSet barDataSet) {
        // Styles the one data set that setBarChartData builds each time, and installs the
        // formatter used for the value labels drawn above the bars.
        barDataSet.Q0(0xFFFFFF00);
        barDataSet.S0(0.8f);
        barDataSet.R0(true);
        barDataSet.T0(false);
        barDataSet.U0(ContextCompat.getColor(requireActivity(),R.color.tv_fff));
        barDataSet.V0(10f);
        barDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Bars with a total of 0 get no value label, so empty days or months show nothing
                // above them.
                if (value == 0f) {
                    return "";
                }
                // Other totals are cut to whole numbers, so 25.0 is shown as "25".
                return String.valueOf((int) value);
            }
        });
    }

    public final void resetPageTabs() {
        // Clears the bold text and the background on all three tabs, so the caller can then
        // highlight just the one that was chosen.
        tvWeekPage.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvWeekPage.setBackgroundColor(0);
        tvMonthPage.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvMonthPage.setBackgroundColor(0);
        tvYearPage.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvYearPage.setBackgroundColor(0);
    }

    public final void setBarChartData() {
        // Rebuilds every bar from the period fields each time it is called; no bar from the
        // previous view is kept.
        ArrayList<BarEntry> yAxisValues = new ArrayList<>();//柱状图数据集合
        try {//转换成date数据方便之后获取某一段日期数据
            // On a parse failure these keep their previous Date values, and the week case then
            // uses those.
            weekStartDate = sdf.parse(currentWeekStart);
            weekEndDate = sdf.parse(currentWeekEnd);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Week bars sit at x 0 to 6 to match the weekday formatter, while month and year bars
        // start at x 1 so the numeric formatter prints the day or month number.
        switch (pageType) {
            case 0:
                //获取该段日期内容的所有日期
                List<Date> dates = DateUtils.findDates(weekStartDate, weekEndDate);
                // Makes one bar for each date DateUtils.findDates returns, in order, with the
                // date's position in that list as its x.
                for (int i = 0; i < dates.size(); i++) {
                    focusTimeMonth = 0;
                    RealmQuery<FocusResult> realmQuery = realm.where(FocusResult.class);
                    // An exact match, so only records whose timeStr has the same yyyy.MM.dd text
                    // as the formatted date are summed into this day.
                    realmQuery.equalTo("timeStr", sdf.format(dates.get(i)));
                    entryFocusResultResults = realmQuery.findAll();
                    for (int j = 0; j < entryFocusResultResults.size(); j++) {
                        Log.i(TAG, "entryFocusResultResults.time: " + entryFocusResultResults.get(j).getTime());
                        focusTimeMonth += Objects.requireNonNull(entryFocusResultResults.get(j)).getTime();
                    }
                    // The long total is stored as a float in the BarEntry.
                    yAxisValues.add(new BarEntry(i, focusTimeMonth));
                }
                break;
            case 1:
                // parseInt reads both "03" and "3" as 3, so the padding below is correct whichever
                // way currentMonth was last written.
                int month = Integer.parseInt(currentMonth);//第几个月
                // Days 1 to 9 need a zero before the day digit, so they get this separate loop.
                for (int i = 0; i < 9; i++) {
                    focusTimeMonth = 0;
                    if (month < 10) {
                        RealmQuery<FocusResult> realmQuery = realm.where(FocusResult.class);
                        // For month 3 and i = 4 the prefix is the year followed by ".03.05", which
                        // selects only the records of day 5.
                        realmQuery.beginsWith("timeStr", currentYear + ".0" + String.valueOf(month) + ".0" + String.valueOf(i + 1));
                        entryFocusResultResults = realmQuery.findAll();
                    } else {
                        RealmQuery<FocusResult> realmQuery = realm.where(FocusResult.class);
                        realmQuery.beginsWith("timeStr", currentYear + "." + String.valueOf(month) + ".0" + String.valueOf(i + 1));
                        entryFocusResultResults = realmQuery.findAll();
                    }
                    for (int j = 0; j < entryFocusResultResults.size(); j++) {
                        focusTimeMonth += Objects.requireNonNull(entryFocusResultResults.get(j)).getTime();
                    }
                    yAxisValues.add(new BarEntry((i + 1), focusTimeMonth));
                }
                // Goes on from day 10 up to the month's length as DateUtils.getDayOfMonth returns
                // it, so a 30-day month gives bars 10 to 30.
                for (int i = 9; i < DateUtils.getDayOfMonth(Integer.parseInt(currentYear), Integer.parseInt(currentMonth)); i++) {
                    focusTimeMonth = 0;
                    if (month < 10) {
                        Log.i(TAG, "time: " + currentYear + ".0" + String.valueOf(month) + "." + String.valueOf(i + 1));
                        RealmQuery<FocusResult> realmQuery = realm.where(FocusResult.class);
                        // For month 3 and i = 9 the prefix is the year followed by ".03.10"; days
                        // from 10 on need no zero before the day.
                        realmQuery.beginsWith("timeStr", currentYear + ".0" + String.valueOf(month) + "." + String.valueOf(i + 1));
                        entryFocusResultResults = realmQuery.findAll();
                    } else {
                        RealmQuery<FocusResult> realmQuery = realm.where(FocusResult.class);
                        realmQuery.beginsWith("timeStr", currentYear + "." + String.valueOf(month) + "." + String.valueOf(i + 1));
                        entryFocusResultResults = realmQuery.findAll();
                    }
                    for (int j = 0; j < entryFocusResultResults.size(); j++) {
                        focusTimeMonth += Objects.requireNonNull(entryFocusResultResults.get(j)).getTime();
                    }
                    // A day with no records still gets a bar at height 0, so the x axis has one
                    // slot for every day.
                    yAxisValues.add(new BarEntry((i + 1), focusTimeMonth));
                }
                break;
            default:
                // Year view: months 1 to 9 use a zero-padded prefix, such as the year followed by
                // ".03" when i = 2.
                for (int i = 0; i < 9; i++) {
                    focusTimeMonth = 0;
                    RealmQuery<FocusResult> realmQuery = realm.where(FocusResult.class);
                    realmQuery.beginsWith("timeStr", currentYear + ".0" + String.valueOf(i + 1));
                    entryFocusResultResults = realmQuery.findAll();
                    for (int j = 0; j < entryFocusResultResults.size(); j++) {
                        focusTimeMonth += Objects.requireNonNull(entryFocusResultResults.get(j)).getTime();
                    }
                    yAxisValues.add(new BarEntry((i + 1), focusTimeMonth));
                }
                // Months 10 to 12 are already two digits, so when i = 9 the prefix is the year
                // followed by ".10".
                for (int i = 9; i < 12; i++) {
                    focusTimeMonth = 0;
                    RealmQuery<FocusResult> realmQuery = realm.where(FocusResult.class);
                    realmQuery.beginsWith("timeStr", currentYear + "." + String.valueOf(i + 1));
                    entryFocusResultResults = realmQuery.findAll();
                    for (int j = 0; j < entryFocusResultResults.size(); j++) {
                        focusTimeMonth += Objects.requireNonNull(entryFocusResultResults.get(j)).getTime();
                    }
                    yAxisValues.add(new BarEntry((i + 1), focusTimeMonth));
                }
                break;
        }
        // A null label is passed, so the data set has no name.
        BarDataSet barDataSet = new BarDataSet(yAxisValues, null);
        initBarDataSet(barDataSet);
        BarData data = new BarData(barDataSet);
        // Setting the data replaces whatever the chart showed before with the bars just built.
        barChart.setData(data);
    }

    @OnClick({R.id.tvWeekPage, R.id.tvMonthPage, R.id.tvYearPage, R.id.ivNextPage, R.id.ivLastPage})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvWeekPage:
                // pageType has to be set before setBarChartData runs, because that method picks
                // the week, month or year case from it.
                pageType = 0;//0-周 1-月 2-年
                focusTime = 0;
                // Going back to the week tab also moves the range back to the current week,
                // dropping any shift made with the arrows.
                initCurrentDate();
                resetPageTabs();
                tvWeekPage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvWeekPage.setBackgroundResource(R.drawable.shape_bg_white_corner_4);
                tvCurrentDate.setText(String.format("%s~%s", currentWeekStart, currentWeekEnd));
                RealmQuery<FocusResult> realmQuery = realm.where(FocusResult.class);
                // Runs the same between query on endTime as initView, using the bounds
                // initCurrentDate has just recomputed.
                realmQuery.between("endTime", weekStart, weekEnd);
                focusResultTimeResults = realmQuery.findAll();
                Log.i(TAG, "endStr: " + weekEnd);
                Log.i(TAG, "focusResultTimeResults.size: " + focusResultTimeResults.size());
                for (int i = 0; i < focusResultTimeResults.size(); i++) {
                    focusTime += Objects.requireNonNull(focusResultTimeResults.get(i)).getTime();
                }
                tvFocusTime.setText(String.format(getString(R.string.statistics_focus_time), getString(R.string.week_title), focusTime));
                barChart.g();
                // Restores the week label count and the weekday formatter, which the month and
                // year tabs replace with numeric labels.
                xAxis.setLabelCount(7, false);
                xAxis.H(0.0f);
                //创建自定义底部日期轴标签
                String[] values = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
                //设置底部labels为星期
                xAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        int i = (int) value;
                        if (i < values.length) {
                            return values[i];
                        }
                        return "";
                    }
                });
                if (focusResultTimeResults.size() == 0) {
                    treeResults = treeRealm.where(TreeItem.class).findFirst();
                    Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(0)).getImage()).into(ivTreeType);
                } else {
                    RealmQuery<TreeItem> query = treeRealm.where(TreeItem.class);
                    query.equalTo("name", CommonUtil.getMostTreeName(focusResultTimeResults));
                    treeResults = query.findFirst();
                    Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(3)).getImage()).into(ivTreeType);
                }
                // Called only after pageType and the axis formatter are updated, so the new bars
                // line up with the new labels.
                setBarChartData();
                break;
            case R.id.tvMonthPage:
                pageType = 1;//0-周 1-月 2-年
                focusTime = 0;
                initCurrentDate();
                resetPageTabs();
                tvMonthPage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvMonthPage.setBackgroundResource(R.drawable.shape_bg_white_corner_4);
                // Shows the year and month, each followed by its title string from the resources.
                tvCurrentDate.setText(String.format("%s%s%s%s", currentYear, getString(R.string.year_title), currentMonth, getString(R.string.month_title)));
                RealmQuery<FocusResult> realmQuery1 = realm.where(FocusResult.class);
                // currentMonth was just set by initCurrentDate and has two digits, so no padding
                // is needed here, unlike the arrow paths.
                realmQuery1.beginsWith("timeStr", currentYear + "." + currentMonth);
                focusResultTimeResults = realmQuery1.findAll();
                for (int i = 0; i < focusResultTimeResults.size(); i++) {
                    focusTime += Objects.requireNonNull(focusResultTimeResults.get(i)).getTime();
                }
                tvFocusTime.setText(String.format(getString(R.string.statistics_focus_time), getString(R.string.month_title), focusTime));
                barChart.g();
                // Up to ten labels for a month of up to 31 bars, so not every day number is
                // printed.
                xAxis.setLabelCount(10, false);
                xAxis.H(1f);
                xAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        // Prints the x value as a whole number, which is the day or month number
                        // because those bars start at x = 1.
                        return String.valueOf((int) value);
                    }
                });
                if (focusResultTimeResults.size() == 0) {
                    treeResults = treeRealm.where(TreeItem.class).findFirst();
                    Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(0)).getImage()).into(ivTreeType);
                } else {
                    RealmQuery<TreeItem> query = treeRealm.where(TreeItem.class);
                    query.equalTo("name", CommonUtil.getMostTreeName(focusResultTimeResults));
                    treeResults = query.findFirst();
                    Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(3)).getImage()).into(ivTreeType);
                }
                setBarChartData();
                break;
            case R.id.tvYearPage:
                pageType = 2;//0-周 1-月 2-年
                focusTime = 0;
                initCurrentDate();
                resetPageTabs();
                tvYearPage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvYearPage.setBackgroundResource(R.drawable.shape_bg_white_corner_4);
                // Shows the year followed by its title string.
                tvCurrentDate.setText(String.format("%s%s", currentYear, getString(R.string.year_title)));
                RealmQuery<FocusResult> realmQuery2 = realm.where(FocusResult.class);
                // A prefix of just the year picks up every record whose timeStr starts with it,
                // across all months.
                realmQuery2.beginsWith("timeStr", currentYear);
                focusResultTimeResults = realmQuery2.findAll();
                for (int i = 0; i < focusResultTimeResults.size(); i++) {
                    focusTime += Objects.requireNonNull(focusResultTimeResults.get(i)).getTime();
                }
                tvFocusTime.setText(String.format(getString(R.string.statistics_focus_time), getString(R.string.year_title2), focusTime));
                barChart.g();
                // Twelve labels, one for each month bar.
                xAxis.setLabelCount(12, false);
                xAxis.H(1f);
                xAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        return String.valueOf((int) value);
                    }
                });
                if (focusResultTimeResults.size() == 0) {
                    treeResults = treeRealm.where(TreeItem.class).findFirst();
                    Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(0)).getImage()).into(ivTreeType);
                } else {
                    RealmQuery<TreeItem> query = treeRealm.where(TreeItem.class);
                    query.equalTo("name", CommonUtil.getMostTreeName(focusResultTimeResults));
                    treeResults = query.findFirst();
                    Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(3)).getImage()).into(ivTreeType);
                }
                setBarChartData();
                break;
            case R.id.ivLastPage:
                // Moves only the active period back by one step; the other views' fields are left
                // as they were.
                if (pageType == 2) {
                    focusTime = 0;
                    // The year is kept as a string, so it is parsed, decreased and written back.
                    currentYear = String.valueOf(Integer.parseInt(currentYear) - 1);
                    tvCurrentDate.setText(String.format("%s%s", currentYear, getString(R.string.year_title)));
                    RealmQuery<FocusResult> realmQuery3 = realm.where(FocusResult.class);
                    realmQuery3.beginsWith("timeStr", currentYear);
                    focusResultTimeResults = realmQuery3.findAll();
                    for (int i = 0; i < focusResultTimeResults.size(); i++) {
                        focusTime += Objects.requireNonNull(focusResultTimeResults.get(i)).getTime();
                    }
                    tvFocusTime.setText(String.format(getString(R.string.statistics_focus_time), getString(R.string.year_title2), focusTime));
                    if (focusResultTimeResults.size() == 0) {
                        treeResults = treeRealm.where(TreeItem.class).findFirst();
                        Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(0)).getImage()).into(ivTreeType);
                    } else {
                        RealmQuery<TreeItem> query = treeRealm.where(TreeItem.class);
                        query.equalTo("name", CommonUtil.getMostTreeName(focusResultTimeResults));
                        treeResults = query.findFirst();
                        Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(3)).getImage()).into(ivTreeType);
                    }
                } else if (pageType == 1) {
                    focusTime = 0;
                    // Going back from January wraps to "12" of the year before; other months are
                    // decreased without a leading zero, so "03" becomes "2".
                    if (Integer.parseInt(currentMonth) == 1) {
                        currentMonth = "12";
                        currentYear = String.valueOf(Integer.parseInt(currentYear) - 1);
                    } else {
                        currentMonth = String.valueOf(Integer.parseInt(currentMonth) - 1);
                    }
                    tvCurrentDate.setText(String.format("%s%s%s%s", currentYear, getString(R.string.year_title), currentMonth, getString(R.string.month_title)));
                    // Pads again when needed, so month "2" gives the prefix of the year followed
                    // by ".02", matching the stored timeStr form.
                    if (Integer.parseInt(currentMonth) < 10) {
                        RealmQuery<FocusResult> realmQuery3 = realm.where(FocusResult.class);
                        realmQuery3.beginsWith("timeStr", currentYear + ".0" + currentMonth);
                        focusResultTimeResults = realmQuery3.findAll();
                    } else {
                        RealmQuery<FocusResult> realmQuery3 = realm.where(FocusResult.class);
                        realmQuery3.beginsWith("timeStr", currentYear + "." + currentMonth);
                        focusResultTimeResults = realmQuery3.findAll();
                    }
                    for (int i = 0; i < focusResultTimeResults.size(); i++) {
                        focusTime += Objects.requireNonNull(focusResultTimeResults.get(i)).getTime();
                    }
                    tvFocusTime.setText(String.format(getString(R.string.statistics_focus_time), getString(R.string.month_title), focusTime));
                    if (focusResultTimeResults.size() == 0) {
                        treeResults = treeRealm.where(TreeItem.class).findFirst();
                        Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(0)).getImage()).into(ivTreeType);
                    } else {
                        RealmQuery<TreeItem> query = treeRealm.where(TreeItem.class);
                        query.equalTo("name", CommonUtil.getMostTreeName(focusResultTimeResults));
                        treeResults = query.findFirst();
                        Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(3)).getImage()).into(ivTreeType);
                    }
                } else if (pageType == 0) {
                    focusTime = 0;
                    try {
                        // Seven days is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which fits in an
                        // int, so both dates move back by exactly that span.
                        Date date1 = new Date(Objects.requireNonNull(sdf.parse(currentWeekStart)).getTime() - 7 * 24 * 60 * 60 * 1000);
                        Date date2 = new Date(Objects.requireNonNull(sdf.parse(currentWeekEnd)).getTime() - 7 * 24 * 60 * 60 * 1000);
                        currentWeekStart = sdf.format(date1);
                        currentWeekEnd = sdf.format(date2);
                        weekStart = Objects.requireNonNull(sdf.parse(currentWeekStart)).getTime();
                        // weekStart and weekEnd are derived again from the shifted strings in the
                        // same way as in initCurrentDate, so the query range matches the new
                        // header.
                        weekEnd = Objects.requireNonNull(sdf.parse(currentWeekEnd)).getTime() + (24 * 60 * 60 * 1000);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvCurrentDate.setText(String.format("%s~%s", currentWeekStart, currentWeekEnd));
                    RealmQuery<FocusResult> realmQuery3 = realm.where(FocusResult.class);
                    realmQuery3.between("endTime", weekStart, weekEnd);
                    focusResultTimeResults = realmQuery3.findAll();
                    Log.i(TAG, "focusResultTimeResults.size: " + focusResultTimeResults.size());
                    for (int i = 0; i < focusResultTimeResults.size(); i++) {
                        focusTime += Objects.requireNonNull(focusResultTimeResults.get(i)).getTime();
                    }
                    tvFocusTime.setText(String.format(getString(R.string.statistics_focus_time), getString(R.string.week_title), focusTime));
                    if (focusResultTimeResults.size() == 0) {
                        treeResults = treeRealm.where(TreeItem.class).findFirst();
                        Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(0)).getImage()).into(ivTreeType);
                    } else {
                        RealmQuery<TreeItem> query = treeRealm.where(TreeItem.class);
                        query.equalTo("name", CommonUtil.getMostTreeName(focusResultTimeResults));
                        treeResults = query.findFirst();
                        Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(3)).getImage()).into(ivTreeType);
                    }
                }
                // Runs after whichever branch was taken, so the chart is rebuilt from the shifted
                // fields.
                barChart.g();
                setBarChartData();
                break;
            case R.id.ivNextPage:
                // Mirrors ivLastPage, with each period moved forward by one step.
                if (pageType == 2) {
                    focusTime = 0;
                    currentYear = String.valueOf(Integer.parseInt(currentYear) + 1);
                    tvCurrentDate.setText(String.format("%s%s", currentYear, getString(R.string.year_title)));
                    RealmQuery<FocusResult> realmQuery4 = realm.where(FocusResult.class);
                    realmQuery4.beginsWith("timeStr", currentYear);
                    focusResultTimeResults = realmQuery4.findAll();
                    for (int i = 0; i < focusResultTimeResults.size(); i++) {
                        focusTime += Objects.requireNonNull(focusResultTimeResults.get(i)).getTime();
                    }
                    tvFocusTime.setText(String.format(getString(R.string.statistics_focus_time), getString(R.string.year_title2), focusTime));
                    if (focusResultTimeResults.size() == 0) {
                        treeResults = treeRealm.where(TreeItem.class).findFirst();
                        Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(0)).getImage()).into(ivTreeType);
                    } else {
                        RealmQuery<TreeItem> query = treeRealm.where(TreeItem.class);
                        query.equalTo("name", CommonUtil.getMostTreeName(focusResultTimeResults));
                        treeResults = query.findFirst();
                        Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(3)).getImage()).into(ivTreeType);
                    }
                } else if (pageType == 1) {
                    focusTime = 0;
                    // The "12" check works whether or not currentMonth carries a leading zero,
                    // because December is written the same way in both forms.
                    if (currentMonth.equals("12")) {
                        // Going forward from December wraps to "1" of the next year, without a
                        // leading zero.
                        currentMonth = "1";
                        currentYear = String.valueOf(Integer.parseInt(currentYear) + 1);
                    } else {
                        currentMonth = String.valueOf(Integer.parseInt(currentMonth) + 1);
                    }
                    tvCurrentDate.setText(String.format("%s%s%s%s", currentYear, getString(R.string.year_title), currentMonth, getString(R.string.month_title)));
                    if (Integer.parseInt(currentMonth) < 10) {
                        RealmQuery<FocusResult> realmQuery4 = realm.where(FocusResult.class);
                        realmQuery4.beginsWith("timeStr", currentYear + ".0" + currentMonth);
                        focusResultTimeResults = realmQuery4.findAll();
                    } else {
                        RealmQuery<FocusResult> realmQuery4 = realm.where(FocusResult.class);
                        realmQuery4.beginsWith("timeStr", currentYear + "." + currentMonth);
                        focusResultTimeResults = realmQuery4.findAll();
                    }
                    for (int i = 0; i < focusResultTimeResults.size(); i++) {
                        focusTime += Objects.requireNonNull(focusResultTimeResults.get(i)).getTime();
                    }
                    tvFocusTime.setText(String.format(getString(R.string.statistics_focus_time), getString(R.string.month_title), focusTime));
                    if (focusResultTimeResults.size() == 0) {
                        treeResults = treeRealm.where(TreeItem.class).findFirst();
                        Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(0)).getImage()).into(ivTreeType);
                    } else {
                        RealmQuery<TreeItem> query = treeRealm.where(TreeItem.class);
                        query.equalTo("name", CommonUtil.getMostTreeName(focusResultTimeResults));
                        treeResults = query.findFirst();
                        Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(3)).getImage()).into(ivTreeType);
                    }
                } else if (pageType == 0) {
                    focusTime = 0;
                    try {
                        // Adds 604,800,000 ms to both bounds, which moves the week forward by
                        // seven days.
                        Date date1 = new Date(Objects.requireNonNull(sdf.parse(currentWeekStart)).getTime() + 7 * 24 * 60 * 60 * 1000);
                        Date date2 = new Date(Objects.requireNonNull(sdf.parse(currentWeekEnd)).getTime() + 7 * 24 * 60 * 60 * 1000);
                        currentWeekStart = sdf.format(date1);
                        currentWeekEnd = sdf.format(date2);
                        weekStart = Objects.requireNonNull(sdf.parse(currentWeekStart)).getTime();
                        weekEnd = Objects.requireNonNull(sdf.parse(currentWeekEnd)).getTime() + (24 * 60 * 60 * 1000);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvCurrentDate.setText(String.format("%s~%s", currentWeekStart, currentWeekEnd));
                    RealmQuery<FocusResult> realmQuery4 = realm.where(FocusResult.class);
                    realmQuery4.between("endTime", weekStart, weekEnd);
                    focusResultTimeResults = realmQuery4.findAll();
                    Log.i(TAG, "focusResultTimeResults.size: " + focusResultTimeResults.size());
                    for (int i = 0; i < focusResultTimeResults.size(); i++) {
                        focusTime += Objects.requireNonNull(focusResultTimeResults.get(i)).getTime();
                    }
                    tvFocusTime.setText(String.format(getString(R.string.statistics_focus_time), getString(R.string.week_title), focusTime));
                    if (focusResultTimeResults.size() == 0) {
                        treeResults = treeRealm.where(TreeItem.class).findFirst();
                        Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(0)).getImage()).into(ivTreeType);
                    } else {
                        RealmQuery<TreeItem> query = treeRealm.where(TreeItem.class);
                        query.equalTo("name", CommonUtil.getMostTreeName(focusResultTimeResults));
                        treeResults = query.findFirst();
                        Glide.with(requireActivity()).load(Objects.requireNonNull(treeResults.getImages().get(3)).getImage()).into(ivTreeType);
                    }
                }
                barChart.g();
                setBarChartData();
                break;
            default:
                // Any other view id changes nothing.
                break;
        }
    }
}
