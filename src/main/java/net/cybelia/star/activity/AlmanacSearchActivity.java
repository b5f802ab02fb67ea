/*
 * Looks up almanac data for one calendar day and shows it, starting with today and then any day
 * picked in the date dialog. Each lookup runs a LoadDataTask whose doInBackground reads the newest
 * matching row from the local LitePal database. On a miss it queries Bmob when the network is
 * connected, caches any hit locally and otherwise shows the empty state. A found record goes to
 * TranslateAlmanacTask, which calls translate on it before displayAlmanac fills the views. The
 * month carried through these methods is 1-based, unlike Calendar.MONTH.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.bmob.Almanac;
import net.cybelia.star.litepal.LocalAlmanac;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

/**
 * 老黄历
 */
@SuppressWarnings("deprecation")
public class AlmanacSearchActivity extends DiscoverBaseActivity implements View.OnClickListener,
        OnDateSetListener {

    private Button mBtnDate;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private TextView mTextWeek;
    private TextView mTextDay;
    private TextView mTextDate;
    private TextView mTextTianganMonth;
    private TextView mTextTianganDay;
    private TextView mTextYi;
    private TextView mTextJi;
    private TextView mTextChongxiao;
    private TextView mTextChongfang;
    private TextView mTextZhengchong;
    private TextView mTextXingxiu;
    private TextView mTextTaishen;
    private TextView mTextJishen;
    private TextView mTextPengzu;
    private TextView mTextWuxing;
    private TextView mTextXiongshen;
    private TextView mTextWeekOfYear;
    private ScrollView mScrollView;
    /**
     * Built once in onCreate with fixed date bounds; onClick checks it for null before showing it.
     */
    private TimePickerDialog mTimePickerDialog;
    /**
     * mTextEmpty and mGroupAlmanac are always toggled in opposite directions by noData and
     * displayAlmanac, so only one of them is visible at a time.
     */
    private TextView mTextEmpty;
    /**
     * Null-checked before each use because the layout may not contain a progress view.
     */
    private View mProgress;
    private LinearLayout mGroupAlmanac;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_almanac_search);
        mProgress = findViewById(R.id.progress);
        mGroupAlmanac = (LinearLayout) findViewById(R.id.groupAlmanac);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mTextWeek = (TextView) findViewById(R.id.textWeek);
        mTextChongxiao = (TextView) findViewById(R.id.textChongxiao);
        mTextChongfang = (TextView) findViewById(R.id.textChongfang);
        mTextWeekOfYear = (TextView) findViewById(R.id.textWeekOfYear);
        mTextDay = (TextView) findViewById(R.id.textDay);
        mTextDate = (TextView) findViewById(R.id.textDate);
        mTextTianganMonth = (TextView) findViewById(R.id.textTianganMonth);
        mTextTianganDay = (TextView) findViewById(R.id.textTianganDay);
        mTextYi = (TextView) findViewById(R.id.textYi);
        mTextJi = (TextView) findViewById(R.id.textJi);
        mTextZhengchong = (TextView) findViewById(R.id.textZhengchong);
        mTextXingxiu = (TextView) findViewById(R.id.textXingxiu);
        mTextTaishen = (TextView) findViewById(R.id.textTaishen);
        mTextJishen = (TextView) findViewById(R.id.textJishen);
        mTextPengzu = (TextView) findViewById(R.id.textPengzu);
        mTextWuxing = (TextView) findViewById(R.id.textWuxing);
        mTextXiongshen = (TextView) findViewById(R.id.textXiongshen);
        mBtnDate = (Button) findViewById(R.id.btnDate);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        mBtnBack.setOnClickListener(this);
        mBtnDate.setOnClickListener(this);
        mTextYi.setOnClickListener(this);
        mTextJi.setOnClickListener(this);
        mTextTaishen.setOnClickListener(this);
        mTextWuxing.setOnClickListener(this);
        mTextPengzu.setOnClickListener(this);
        mTextJishen.setOnClickListener(this);
        mTextXiongshen.setOnClickListener(this);
        mTextChongxiao.setOnClickListener(this);
        mTextChongfang.setOnClickListener(this);
        mTextZhengchong.setOnClickListener(this);
        mTextXingxiu.setOnClickListener(this);

        // mTitle is an inherited field, not set here.
        mTextTitle.setText(mTitle);
        // The picker is built before the first lookup so it is ready when the date button becomes
        // tappable.
        initTimePickerDialog();
        initData();
    }

    private void initData() {
        Calendar calendar = Calendar.getInstance();
        final long currentTimeMillis = System.currentTimeMillis();
        calendar.setTimeInMillis(currentTimeMillis);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so January gives 0 and is stored as 1, which matches the
        // month values queried from both data sources.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        loadData(year, month, day);
    }

    private void loadData(int year, int month, int day) {
        // A new task is created for each lookup, so the requested day travels with that task
        // instead of through shared fields.
        new LoadDataTask(year, month, day).execute();
    }

    /**
     * 从本地数据库中查询数据
     * @param year      年份
     * @param month     月份
     * @param day       天
     * @return 返回数据，如果为{@code null}，表示本地数据库数据不存在
     */
    private Almanac loadAlmanacFromDatabase(int year, int month, int day) {
        // The arguments are passed as strings for the placeholders. Ordering by updatedAt
        // descending with a limit of 1 returns only the newest row when several rows exist for the
        // same day, and findFirst yields null when none match.
        LocalAlmanac localAlmanac = DataSupport.where("year = ? and month = ? and day = ?",
                String.valueOf(year),
                String.valueOf(month),
                String.valueOf(day))
                .order("updatedAt desc")
                .limit(1)
                .findFirst(LocalAlmanac.class);

        // A null return is what makes LoadDataTask fall back to the network or to the empty state.
        return localAlmanac != null ? localAlmanac.toAlmanac() : null;
    }

    /**
     * 从bmob查询老黄历数据
     * @param year      年份
     * @param month     月份
     * @param day       天
     */
    private void loadAlmanacFromBmob(int year, int month, int day) {
        // Mirrors the local query: an exact year, month and day match, newest first by updatedAt,
        // one result.
        BmobQuery<Almanac> query = new BmobQuery<>();
        query.addWhereEqualTo("year", year);
        query.addWhereEqualTo("month", month);
        query.addWhereEqualTo("day", day);
        query.order("-updatedAt");
        query.setLimit(1);
        query.findObjects(new FindListener<Almanac>() {

            @Override
            public void done(List<Almanac> list, BmobException e) {
                // A query error, a null list or an empty list all lead to the empty state.
                if (e == null && !NormalUtils.isEmpty(list)) {
                    Almanac almanac = list.get(0);
                    if (almanac != null) {
                        //添加到本地数据库
                        insertAlmanac(almanac);

                        translateAlmanac(almanac);
                    } else {
                        noData();
                    }
                } else {
                    noData();
                }
            }
        });
    }

    /**
     * saveAll takes a collection, so the single record is wrapped in a one-element list.
     */
    private void insertAlmanac(Almanac almanac) {
        List<LocalAlmanac> list = new ArrayList<>();
        list.add(new LocalAlmanac(almanac));
        DataSupport.saveAll(list);
    }

    private void translateAlmanac(Almanac almanac) {
        new TranslateAlmanacTask(almanac).execute();
    }

    /**
     * Reached only from TranslateAlmanacTask. A null record or a null base context shows the empty
     * state instead of filling the views.
     */
    private void displayAlmanac(Almanac data) {
        Context context = getBaseContext();
        if (data == null || context == null) {
            noData();
            return;
        }

        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }

        // Scrolls back to the top so a newly loaded day is not shown partway down the previous
        // day's scroll position.
        mScrollView.fullScroll(ScrollView.FOCUS_UP);

        Resources resources = context.getResources();
        final Calendar calendar = data.getCalendar();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the label is taken from index
        // week - 1, so week_values must list Sunday first; the length check skips the label when
        // the array is shorter.
        final int week = calendar.get(Calendar.DAY_OF_WEEK);
        final int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final String format = getString(R.string.date_format3);
        final CharSequence date = DateFormat.format(format, calendar);
        //日期按钮
        mBtnDate.setText(date);
        String[] values = resources.getStringArray(R.array.week_values);
        if (values != null && week <= values.length) {
            //星期几
            mTextWeek.setText(values[week - 1]);
        }

        //针对星期六日显示不同颜色
        if (week != Calendar.SATURDAY && week != Calendar.SUNDAY) {
            mTextDay.setTextColor(getResources().getColor(R.color.almanac_work_day_color));
        } else {
            mTextDay.setTextColor(getResources().getColor(R.color.almanac_weekend_day_color));
        }

        //一年中的第几周
        mTextWeekOfYear.setText(getString(R.string.week_of_year, String.valueOf(weekOfYear)));
        //日
        mTextDay.setText(String.valueOf(day));

        String tiangan = data.getTiangan();
        String nian = "";
        String yue = "";
        String ri = "";
        if (tiangan != null) {
            // Split on runs of whitespace, and at least three parts are needed. Example: "A B C"
            // gives year part A, month part B and day part C; with fewer parts all three stay
            // empty and the month and day labels are cleared.
            String[] array = tiangan.split("\\s+");
            if (array != null && array.length > 2) {
                nian = array[0];
                yue = array[1];
                ri = array[2];
            }
        }

        String nongli = data.getNongli();
        //显示日期：年干支 + 农历
        if (!TextUtils.isEmpty(nian)) {
            mTextDate.setText(nian + " " + nongli);
        } else {
            mTextDate.setText(nongli);
        }

        mTextTianganMonth.setText(yue);
        mTextTianganDay.setText(ri);

        String yi = data.getYi();
        String ji = data.getJi();
        // Each field below falls back to this shared text when its value is null or empty, so no
        // row is left blank.
        String notAvailable = getString(R.string.not_available);
        if (!TextUtils.isEmpty(yi)) {
            mTextYi.setText(yi);
        } else {
            mTextYi.setText(notAvailable);
        }

        if (!TextUtils.isEmpty(ji)) {
            mTextJi.setText(ji);
        } else {
            mTextJi.setText(notAvailable);
        }

        String chongxiao = data.getChongxiao();
        String chongfang = data.getChongfang();
        String chongxiaoText = getString(R.string.chongxiao);
        String chongfangText = getString(R.string.chongfang);
        if (!TextUtils.isEmpty(chongxiao)) {
            // These four rows show the label, a dash, then the value, for example label "X" and
            // value "Y" give "X-Y".
            mTextChongxiao.setText(chongxiaoText + "-" + chongxiao);
        } else {
            mTextChongxiao.setText(chongxiaoText + "-" + notAvailable);
        }

        if (!TextUtils.isEmpty(chongfang)) {
            mTextChongfang.setText(chongfangText + "-" + chongfang);
        } else {
            mTextChongfang.setText(chongfangText + "-" + notAvailable);
        }

        String zhengchong = data.getZhengchong();
        String xingxiu = data.getXingxiu();
        String zhengchongText = getString(R.string.zhengchong);
        String xingxiuText = getString(R.string.xingxiu);
        if (!TextUtils.isEmpty(zhengchong)) {
            mTextZhengchong.setText(zhengchongText + "-" + zhengchong);
        } else {
            mTextZhengchong.setText(zhengchongText + "-" + notAvailable);
        }

        if (!TextUtils.isEmpty(xingxiu)) {
            mTextXingxiu.setText(xingxiuText + "-" + xingxiu);
        } else {
            mTextXingxiu.setText(xingxiuText + "-" +notAvailable);
        }

        String taishen = data.getTaishen();
        if (!TextUtils.isEmpty(taishen)) {
            mTextTaishen.setText(taishen);
        } else {
            mTextTaishen.setText(notAvailable);
        }

        String jishen = data.getJishen();
        if (!TextUtils.isEmpty(jishen)) {
            mTextJishen.setText(jishen);
        } else {
            mTextJishen.setText(notAvailable);
        }

        String pengzu = data.getPengzu();
        if (!TextUtils.isEmpty(pengzu)) {
            mTextPengzu.setText(pengzu);
        } else {
            mTextPengzu.setText(notAvailable);
        }

        String wuxing = data.getWuxing();
        if (!TextUtils.isEmpty(wuxing)) {
            mTextWuxing.setText(wuxing);
        } else {
            mTextWuxing.setText(notAvailable);
        }

        String xiongshen = data.getXiongshen();
        if (!TextUtils.isEmpty(xiongshen)) {
            mTextXiongshen.setText(xiongshen);
        } else {
            mTextXiongshen.setText(notAvailable);
        }

        // The empty text is cleared as well as hidden, so a later noData always sets it again.
        mTextEmpty.setVisibility(View.GONE);
        mGroupAlmanac.setVisibility(View.VISIBLE);
        mTextEmpty.setText("");
    }

    /**
     * Shows the no-data message in place of the almanac group and hides the progress view; called
     * on every failed or empty lookup path.
     */
    private void noData() {
        mTextEmpty.setVisibility(View.VISIBLE);
        mGroupAlmanac.setVisibility(View.GONE);
        mTextEmpty.setText(R.string.no_data);
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnDate == v) {
            if (mTimePickerDialog != null) {
                // The dialog is shown under the inherited fragment manager with a fixed tag.
                mTimePickerDialog.show(mFragmentManager, "year_month_day");
            }
        } else if (mTextYi == v) {
            // Each detail dialog shows the text currently on the view, so for the dashed rows it
            // includes the label prefix, and for empty fields it shows the fallback text.
            showDialog(getString(R.string.yi), mTextYi.getText().toString(), null, null,
                    null, null);
        } else if (mTextJi == v) {
            showDialog(getString(R.string.ji), mTextJi.getText().toString(), null, null,
                    null, null);
        } else if (mTextTaishen == v) {
            showDialog(getString(R.string.taishen), mTextTaishen.getText().toString(), null, null,
                    null, null);
        } else if (mTextWuxing == v) {
            showDialog(getString(R.string.wuxing), mTextWuxing.getText().toString(), null, null,
                    null, null);
        } else if (mTextPengzu == v) {
            showDialog(getString(R.string.pengzu), mTextPengzu.getText().toString(), null, null,
                    null, null);
        } else if (mTextJishen == v) {
            showDialog(getString(R.string.jishen), mTextJishen.getText().toString(), null, null,
                    null, null);
        } else if (mTextXiongshen == v) {
            showDialog(getString(R.string.xiongshen), mTextXiongshen.getText().toString(), null, null,
                    null, null);
        } else if (mTextChongxiao == v) {
            showDialog(getString(R.string.chongxiao), mTextChongxiao.getText().toString(), null, null,
                    null, null);
        } else if (mTextChongfang == v) {
            showDialog(getString(R.string.chongfang), mTextChongfang.getText().toString(), null, null,
                    null, null);
        } else if (mTextZhengchong == v) {
            showDialog(getString(R.string.zhengchong), mTextZhengchong.getText().toString(), null, null,
                    null, null);
        } else if (mTextXingxiu == v) {
            showDialog(getString(R.string.xingxiu), mTextXingxiu.getText().toString(), null, null,
                    null, null);
        }
    }

    /**
     * The picker range runs from midnight on the first day of a fixed year to the last second of
     * the year two years after the current one. Milliseconds are not set, so they keep whatever
     * the calendar instances already held.
     */
    private void initTimePickerDialog() {
        final long currentTimeMillis = System.currentTimeMillis();
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2003);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        final long minMilliseconds = calendar.getTimeInMillis();

        final Calendar calendarTemp = Calendar.getInstance();
        calendarTemp.setTimeInMillis(currentTimeMillis);
        // Adding two years first and then forcing December 31 at 23:59:59 moves the upper bound to
        // the very end of that later year, whatever today's month and day are.
        calendarTemp.add(Calendar.YEAR, 2);
        calendarTemp.set(Calendar.MONTH, Calendar.DECEMBER);
        calendarTemp.set(Calendar.DAY_OF_MONTH, 31);
        calendarTemp.set(Calendar.HOUR_OF_DAY, 23);
        calendarTemp.set(Calendar.MINUTE, 59);
        calendarTemp.set(Calendar.SECOND, 59);
        final long maxMilliseconds = calendarTemp.getTimeInMillis();

        // Passing this as the callback sends the picked time to onDateSet.
        mTimePickerDialog = new TimePickerDialog.Builder(getBaseContext())
                .setTitleString(getString(R.string.picker_date_title))
                .setType(Type.YEAR_MONTH_DAY)
                .setCyclic(false)
                .setMinMilliseconds(minMilliseconds)
                .setMaxMilliseconds(maxMilliseconds)
                .setCallBack(this)
                .build();
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millseconds);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        loadData(year, month, day);
    }

    /**
     * Runs one lookup: onPreExecute prepares the views, doInBackground reads the local database,
     * and onPostExecute decides between the network query, translation or the empty state.
     */
    private class LoadDataTask extends AbstractAsyncTask<Void, Almanac> {

        private int mYear;
        private int mMonth;
        private int mDay;

        public LoadDataTask(int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            mGroupAlmanac.setVisibility(View.GONE);
            String format = getString(R.string.date_format3);
            // A temporary Almanac is built only to get a Calendar for the requested day, so the
            // date button shows the new day while loading.
            Almanac almanac = new Almanac();
            almanac.setYear(mYear);
            almanac.setMonth(mMonth);
            almanac.setDay(mDay);
            CharSequence date = DateFormat.format(format, almanac.getCalendar());
            mBtnDate.setText(date);

            // The empty message is hidden while loading so a previous no-data state does not show
            // under the progress view.
            mTextEmpty.setVisibility(View.GONE);
        }

        @Override
        protected Almanac doInBackground(Void... voids) {
            return loadAlmanacFromDatabase(mYear, mMonth, mDay);
        }

        @Override
        protected void onPostExecute(Almanac data) {
            super.onPostExecute(data);

            // Connectivity is checked only when the local read found nothing; without a connection
            // the empty state is shown at once.
            boolean connected = NetworkUtils.isConnected(getBaseContext());
            if (data == null) {
                if (connected) {
                    loadAlmanacFromBmob(mYear, mMonth, mDay);
                } else {
                    noData();
                }
            } else {
                translateAlmanac(data);
            }
        }
    }

    /**
     * Calls translate with the base context in doInBackground, then hands the same object to
     * displayAlmanac.
     */
    private class TranslateAlmanacTask extends AbstractAsyncTask<Void, Almanac> {

        private Almanac mData;

        public TranslateAlmanacTask(Almanac data) {
            mData = data;
        }

        @Override
        protected Almanac doInBackground(Void... voids) {
            // A null record passes straight through, and displayAlmanac then shows the empty
            // state.
            if (mData != null) {
                mData.translate(getBaseContext());
            }
            return mData;
        }

        @Override
        protected void onPostExecute(Almanac data) {
            super.onPostExecute(data);
            displayAlmanac(data);
        }
    }
}
