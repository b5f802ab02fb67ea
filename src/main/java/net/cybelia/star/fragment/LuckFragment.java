/*
 * Shows one horoscope category for one constellation, looking first in the local LitePal store and
 * then in Bmob. A load clears the table and shows progress, then LoadLuckTask reads the newest
 * local record for the key from LuckUtils.getKey in the background. On a miss it queries Bmob when
 * online, and a Bmob hit is saved locally. Either way the record goes through TranslateLuckTask,
 * which converts and translates it off the main thread before the host activity fills the table.
 * Two receivers, registered in onCreateView and removed in onDestroyView, reload on a
 * constellation switch and, while nothing is shown, when the network returns.
 */
package net.cybelia.star.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.bmob.Luck;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.litepal.LocalLuck;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.LuckUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

public class LuckFragment extends BaseFragment {
    public static final String TAG = "LuckFragment";

    private Context mContext;
    private Configuration mConfig;

    private TextView mTextEmpty;
    private View mProgress;
    private TableLayout mGroupLuck;

    /**
     * Category is one of the LuckParam values. Both ids come from arguments and default to 0 when
     * a key is missing; a negative value in either makes every load end in noData.
     */
    private int mCategory,mConstellation;
    /**
     * mLoading is set by startLoad and not reset in this class, so it guards against a second
     * startLoad call. mEmpty marks that noData is showing, which lets the connectivity receiver
     * retry.
     */
    private boolean mLoading = false,mEmpty = false;

    /**
     * Only the fragment for this category loads in onCreateView; the others stay idle until
     * startLoad is called.
     */
    private int mFirstLoadCategory = LuckParam.CATEGORY_TODAY;

    private BroadcastReceiver mUpdateLuckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The constellation is re-read from Configuration rather than from the intent, then
            // the current category is reloaded.
            if(("net.cybelia.star.action.ACTION_SWITCH_CONSTELLATION").equals(intent.getAction())){
                mConstellation = mConfig.getConstellationId();

                loadData();
            }
        }
    };

    // Retries loading when the network comes back while nothing is shown
    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
                if(NetworkUtils.isConnected(context)&&mEmpty){
                    loadData();
                }
            }
        }
    };

    public LuckFragment(){

    }

    /**
     * Category ids 0 to 5, listed in CATEGORIES in that order.
     */
    public static final class LuckParam{
        public static final int CATEGORY_TODAY = 0;
        public static final int CATEGORY_TOMORROW = 1;
        public static final int CATEGORY_WEEK = 2;
        public static final int CATEGORY_MONTH = 3;
        public static final int CATEGORY_YEAR = 4;
        public static final int CATEGORY_LOVE = 5;

        public static final int[] CATEGORIES = new int[]{
                CATEGORY_TODAY,
                CATEGORY_TOMORROW,
                CATEGORY_WEEK,
                CATEGORY_MONTH,
                CATEGORY_YEAR,
                CATEGORY_LOVE
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both receivers are registered on this base context and must be unregistered on the same
        // one, which onDestroyView does.
        mContext = getActivity().getBaseContext();
        mConfig = Configuration.getInstance(mContext);

        View view = inflater.inflate(R.layout.fragment_luck,container,false);

        mTextEmpty = (TextView) view.findViewById(R.id.textEmpty);
        mProgress = view.findViewById(R.id.progress);
        mGroupLuck = (TableLayout) view.findViewById(R.id.groupLuck);

        Bundle arguments = getArguments();
        if(arguments != null){
            mCategory = arguments.getInt("extra_category_id");
            mConstellation = arguments.getInt("extra_constellation_id");
        }

        if(mCategory == mFirstLoadCategory){
            startLoad();
        }

        IntentFilter updateFilter = new IntentFilter("net.cybelia.star.action.ACTION_SWITCH_CONSTELLATION");
        // Only broadcasts from senders holding this permission reach the receiver.
        mContext.registerReceiver(mUpdateLuckReceiver,updateFilter,"net.cybelia.star.permission.PERMISSION_UPDATE_DATA",null);

        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mConnectivityReceiver,connectivityFilter);
        return view;
    }

    /**
     * The flag set after loadData blocks a second call. The receivers call loadData directly and
     * bypass this guard.
     */
    public void startLoad() {
        if(!mLoading) {
            loadData();

            mLoading = true;
        }
    }

    public boolean isLoading(){
        return mLoading;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration in onCreateView; a view rebuilt later
        // registers both receivers again.
        mContext.unregisterReceiver(mUpdateLuckReceiver);
        mContext.unregisterReceiver(mConnectivityReceiver);
    }

    public void setArguments(int category,int constellationId){
        Bundle bundle = new Bundle();
        bundle.putInt("extra_category_id",category);
        bundle.putInt("extra_constellation_id",constellationId);

        setArguments(bundle);
    }

    private void loadData(){
        // Negative ids are treated as no data without touching storage or the network.
        if(mCategory < 0 || mConstellation < 0){
            noData();
        }
        else{
            loadData(mCategory,mConstellation);
        }
    }

    private void loadData(int category,int constellationId){
        String key = LuckUtils.getKey(mContext,category,constellationId);
        loadData(key);
    }

    private void loadData(String key){
        new LoadLuckTask(key).execute();
    }

    /**
     * Runs on the background thread of LoadLuckTask. Among local rows with this key, the one with
     * the latest updatedAt wins; a null key or no row gives null.
     */
    private Luck loadLuckFromDatabase(String key){
        LocalLuck data = null;
        if(key != null){
            data = DataSupport.where("key = ?",key)
                    .order("updatedAt desc")
                    .limit(1)
                    .findFirst(LocalLuck.class);
        }

        if(data != null){
            return data.toLuck();
        }

        return null;
    }

    private void loadLuckFromBmob(String key){
        BmobQuery<Luck> query = new BmobQuery<Luck>();
        // Mirrors the local query and fetches only the newest remote record for the key.
        query.addWhereEqualTo("key",key);
        query.order("-updatedAt");
        query.setLimit(1);
        query.findObjects(new FindListener<Luck>() {
            @Override
            public void done(List<Luck> list, BmobException e) {
                // Any error, an empty result or an empty first record ends in noData. A usable
                // record is stored locally before translation, so a later load for this key can
                // come from the database.
                if (e == null &&!NormalUtils.isEmpty(list)) {
                    Luck luck = list.get(0);
                    if(!NormalUtils.isEmpty(luck)){
                        insertLuck(luck);
                        translateLuck(luck);
                    }
                    else {
                        noData();
                    }
                }
                else{
                    noData();
                }
            }
        });
    }

    private void insertLuck(Luck luck) {
        List<LocalLuck> allLucks = new ArrayList<>();
        allLucks.add(new LocalLuck(luck));
        DataSupport.saveAll(allLucks);
    }

    private void translateLuck(Luck data){
        new TranslateLuckTask(data).execute();
    }

    private class LoadLuckTask extends AbstractAsyncTask<Void,Luck>{
        private String mKey;
        public LoadLuckTask(String key){
            mKey = key;
        }

        /**
         * Runs on the main thread before the lookup. Removing the old rows and hiding the table
         * keeps stale content from showing during a reload.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mTextEmpty.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);

            mGroupLuck.removeAllViews();
            mGroupLuck.setVisibility(View.GONE);
        }

        @Override
        protected Luck doInBackground(Void... voids) {
            return loadLuckFromDatabase(mKey);
        }

        @Override
        protected void onPostExecute(Luck data) {
            super.onPostExecute(data);
            // Connectivity is checked only after the local lookup, so cached data still displays
            // offline.
            boolean isConnected = NetworkUtils.isConnected(mContext);

            if(NormalUtils.isEmpty(data)){
                if(isConnected){
                    loadLuckFromBmob(mKey);
                }
                else{
                    noData();
                }
            }else {
                translateLuck(data);
            }
        }
    }

    private class TranslateLuckTask extends AbstractAsyncTask<Void,ConstellationData>{
        private Luck mData;

        public TranslateLuckTask(Luck data){
            mData = data;
        }

        @Override
        protected ConstellationData doInBackground(Void... voids) {
            // Conversion and translation both happen here, off the main thread. A null conversion
            // still reaches displayLuck, which then shows noData.
            ConstellationData data = mData.toConstellationData();

            if(data != null){
                data.translate(mContext);
            }

            return data;
        }

        @Override
        protected void onPostExecute(ConstellationData data) {
            super.onPostExecute(data);

            displayLuck(data);
        }
    }

    private void displayLuck(ConstellationData data){
        // The table is filled by the host only when it is a BaseActivity, yet it is made visible
        // either way. Clearing mEmpty stops connectivity changes from triggering reloads.
        if(data != null && !data.isEmpty()){
            mProgress.setVisibility(View.GONE);

            FragmentActivity activity = getActivity();
            if(activity != null && activity instanceof BaseActivity){
                BaseActivity baseActivity = (BaseActivity)activity;
                baseActivity.displayConstellationData(mGroupLuck,data,mConstellation,true,true);
            }

            mEmpty = false;
            mTextEmpty.setVisibility(View.GONE);
            mGroupLuck.setVisibility(View.VISIBLE);
        }
        else{
            noData();
        }
    }

    /**
     * Leaves the table hidden, as onPreExecute left it, and sets mEmpty so a later connectivity
     * broadcast retries.
     */
    private void noData(){
        mEmpty = true;
        mTextEmpty.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }
}
