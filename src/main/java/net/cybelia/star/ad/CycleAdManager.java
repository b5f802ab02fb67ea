/*
 * Loads carousel ad data for a listener from up to three sources in turn: the local LitePal table,
 * then a default set read by CycleAdsUtils if the table is empty, and afterwards Bmob when the
 * stored ad version differs from the online config value and the device is connected. Each list
 * that is not empty goes through translateData, whose background task calls translate on every
 * item and then hands the same list to the listener in onPostExecute. A single loadAds call can
 * therefore reach the listener twice: first with cached or default ads, then with fresh online
 * ads. Online results replace the whole local table and update the stored version, so the next
 * launch starts from them.
 */
package net.cybelia.star.ad;

import android.content.Context;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.ad.data.CycleAdData;
import net.cybelia.star.ad.util.CycleAdsUtils;
import net.cybelia.star.bmob.CycleAd;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.litepal.LocalCycleAd;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.LogUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CycleAdManager {

    private static final String TAG = "CycleAdManager";

    /**
     * When true, checkLoadDataFromBmob returns before any network query; at false, an online
     * refresh is allowed.
     */
    private static final boolean BLOCK_ONLINE_CYCLE_AD = false;

    private Context mContext;
    private Configuration mConfig;
    /**
     * Receives each translated list; if it is null, onPostExecute skips the call and the list is
     * dropped.
     */
    private CycleAdListener mListener;

    public interface CycleAdListener {
        void onCycleAdLoaded(List<CycleAdData> ads);
    }

    public CycleAdManager(Context context, CycleAdListener listener) {
        mContext = context;
        mListener = listener;
        mConfig = Configuration.getInstance(context);
    }

    /**
     * Returns at once; every later step runs asynchronously through the RxJava chains and the Bmob
     * callback.
     */
    public void loadAds() {
        loadDataFromDatabase();
    }

    /**
     * 从本地数据库加载数据
     */
    private void loadDataFromDatabase() {
        Observable.create(new Observable.OnSubscribe<List<CycleAdData>>() {
            @Override
            public void call(Subscriber<? super List<CycleAdData>> subscriber) {
                // Rows come back in ascending orderIndex, and that order is kept in the list sent
                // to the listener.
                List<LocalCycleAd> ads = DataSupport
                        .order("orderIndex asc")
                        .find(LocalCycleAd.class);
                // Stays null when the table has no rows, which the subscriber treats as empty and
                // answers by falling back to assets.
                List<CycleAdData> result = null;
                if (!NormalUtils.isEmpty(ads)) {
                    result = new ArrayList<>();
                    for (LocalCycleAd ad: ads) {
                        if (ad != null) {
                            result.add(ad.toCycleAdData());
                        }
                    }
                }
                // Built on the io scheduler, then delivered to the subscriber on the main thread
                // by observeOn.
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<CycleAdData>>() {
                    @Override
                    public void call(List<CycleAdData> ads) {
                        if (!NormalUtils.isEmpty(ads)) {
                            LogUtils.i(TAG, "load cycle ads from db");
                            translateData(ads);
                            // Bmob is checked only after cached ads are handed off, so the screen
                            // gets content without waiting on the network.
                            checkLoadDataFromBmob();
                        } else {
                            loadDataFromAssets();
                        }
                    }
                });
    }

    /**
     * 从资源文件加载数据
     */
    private void loadDataFromAssets() {
        Observable.create(new Observable.OnSubscribe<List<CycleAdData>>() {
            @Override
            public void call(Subscriber<? super List<CycleAdData>> subscriber) {
                subscriber.onNext(CycleAdsUtils.getDefaultCycleAds(mContext));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<CycleAdData>>() {
                    @Override
                    public void call(List<CycleAdData> ads) {
                        if (!NormalUtils.isEmpty(ads)) {
                            LogUtils.i(TAG, "load cycle ads from assets");
                            translateData(ads);
                        }
                        // Runs even when the asset list is empty, so an online fetch can still
                        // supply ads.
                        checkLoadDataFromBmob();
                    }
                });
    }

    /**
     * 检查是否需要从网络加载广告数据
     */
    private void checkLoadDataFromBmob() {
        String localCycleAdVersion = mConfig.getCycleAdVersion();
        String onlineCycleAdVersion = getOnlineCycleAdVersion();
        boolean isNetworkAvailable = NetworkUtils.isConnected(mContext);
        // A load is needed when nothing is stored yet or the two values differ, for example local
        // "3" and online "4"; if both are "4" the fetch is skipped. A non-null local value with a
        // null online value also counts as different.
        boolean shouldLoadFromOnline = localCycleAdVersion == null
                || !localCycleAdVersion.equals(onlineCycleAdVersion);
        if (BLOCK_ONLINE_CYCLE_AD || !shouldLoadFromOnline || !isNetworkAvailable) {
            return;
        }
        loadDataFromBmob();
    }

    /**
     * 从bmob加载轮播广告数据
     */
    private void loadDataFromBmob() {
        BmobQuery<CycleAd> query = new BmobQuery<>();
        // Only records with visibility true are fetched, sorted ascending by their order column.
        query.addWhereEqualTo("visibility", true);
        query.order("order");
        query.findObjects(new FindListener<CycleAd>() {
            @Override
            public void done(List<CycleAd> list, BmobException e) {
                // On an error or an empty result nothing is saved and the stored version is left
                // unchanged, so the next loadAds tries again.
                if (e == null && !NormalUtils.isEmpty(list)) {
                    saveCycleAds(list);
                }
            }
        });
    }

    /**
     * 保存广告数据
     *
     * @param cycleAds 广告数据
     */
    private void saveCycleAds(List<CycleAd> cycleAds) {
        Observable.create(new Observable.OnSubscribe<List<CycleAdData>>() {

            @Override
            public void call(final Subscriber<? super List<CycleAdData>> subscriber) {
                // The version is written before the rows, inside the io-thread work.
                String onlineCycleAdVersion = getOnlineCycleAdVersion();
                mConfig.setCycleAdVersion(onlineCycleAdVersion);
                // Replaces the table so the next loadDataFromDatabase reads this online set.
                insertData(cycleAds);
                List<CycleAdData> cycleAdDataList = new ArrayList<>();
                for (CycleAd cycleAd : cycleAds) {
                    if (cycleAd != null) {
                        cycleAdDataList.add(cycleAd.toCycleAdData());
                    }
                }
                subscriber.onNext(cycleAdDataList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<CycleAdData>>() {
                    @Override
                    public void call(final List<CycleAdData> cycleAds) {
                        if (!NormalUtils.isEmpty(cycleAds)) {
                            LogUtils.i(TAG, "load cycle ads from bmob");
                            translateData(cycleAds);
                        }
                    }
                });
    }

    /**
     * 插入数据
     *
     * @param cycleAds 轮播广告数据
     */
    private void insertData(List<CycleAd> cycleAds) {
        if (!NormalUtils.isEmpty(cycleAds)) {
            // Clears every old row first, so the table holds only the latest online set; null
            // entries are skipped.
            DataSupport.deleteAll(LocalCycleAd.class);
            List<LocalCycleAd> localCycleAds = new ArrayList<>();
            for (CycleAd cycleAd : cycleAds) {
                if (cycleAd != null) {
                    localCycleAds.add(new LocalCycleAd(cycleAd));
                }
            }
            DataSupport.saveAll(localCycleAds);
        }
    }

    /**
     * 获取在线版本号
     */
    private String getOnlineCycleAdVersion() {
        // Reads the remote config key "cycle_ad_version", passing null as the default.
        return NormalUtils.getConfigParams("cycle_ad_version", null);
    }

    /**
     * 转换数据
     *
     * @param cycleAds 列表
     */
    private void translateData(List<CycleAdData> cycleAds) {
        // Each call starts a new task, so the db or asset list and a later online list translate
        // independently.
        new TranslateDataTask(cycleAds).execute();
    }

    /**
     * 转换数据任务
     */
    private class TranslateDataTask extends AbstractAsyncTask<Void, Void> {

        /**
         * Items are translated in place, and this same list instance is passed to the listener.
         */
        private List<CycleAdData> mAllData;

        public TranslateDataTask(List<CycleAdData> dataList) {
            this.mAllData = dataList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null or empty list is not translated but is still passed to the listener in
            // onPostExecute.
            if (!NormalUtils.isEmpty(mAllData)) {
                for (CycleAdData data : mAllData) {
                    if (data != null) {
                        data.translate(mContext);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mListener != null) {
                mListener.onCycleAdLoaded(mAllData);
            }
        }
    }

}
