/*
 * Shows a list of recommended apps. onCreate wires the views and starts LoadAppsAsyncTask. That
 * task shows the progress view and builds a list from the my_apps XML resource, adding third-party
 * ads only when SHOW_3RD_PART_APPS is set. It then installs a new MyAppAdapter and hides the
 * progress view. Tapping a row opens the entry's URL through NormalUtils.openWeb.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.cybelia.star.R;
import net.cybelia.star.ad.data.AbstractAdData;
import net.cybelia.star.ad.data.AppAdData;
import net.cybelia.star.ad.data.MyAppAdData;
import net.cybelia.star.ad.util.AppsAdsUtils;
import net.cybelia.star.ad.util.MyAppsAdsUtils;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

public class MyAppsActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListApps;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private View mProgress;
    private MyAppAdapter mAdapter;

    /**
     * While this is false, the loader skips the third-party ad source, and the list holds only
     * entries from the XML resource.
     */
    private static boolean SHOW_3RD_PART_APPS = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apps);
        mProgress = findViewById(R.id.progress);
        mListApps = (ListView) findViewById(R.id.listApps);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mListApps.setOnItemClickListener(mOnItemClickListener);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(this);

        mTextTitle.setText(R.string.recommend);

        loadData();
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Goes through the adapter's bounds-checked get, so a position out of range yields
            // null and the tap is ignored.
            AbstractAdData app = (AbstractAdData) mAdapter.get(position);
            if (app != null) {
                String url = app.getUrl();
                String image = app.getImage();
                // A row with a null URL shows a failure toast instead of opening a page.
                if (url != null) {
                    // Besides the URL, the page gets the entry's name, description and image.
                    NormalUtils.openWeb(MyAppsActivity.this, app.getName(), app.getDesc(), 0, image, url);
                } else {
                    toast(R.string.open_failure);
                }
            }
        }
    };

    private void loadData() {
        new LoadAppsAsyncTask().execute();
    }

    @Override
    public void onClick(View view) {
        if (view == mBtnBack) {
            finish();
        }
    }

    /**
     * Reads third-party ads from the shared AppsAdsUtils instance. The loader checks the result
     * for null before using it.
     */
    private ArrayList<AppAdData> getAdApps() {
        AppsAdsUtils utils = AppsAdsUtils.getInstance(getBaseContext());
        ArrayList<AppAdData> ads = utils.getAppsAds();
        return ads;
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, MyAppsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Adapts the merged list. A null list means zero rows, and lookups outside 0 to size-1 return
     * null instead of throwing.
     */
    private final class MyAppAdapter extends BaseAdapter {

        private ArrayList<AbstractAdData> mAllData;

        public MyAppAdapter(ArrayList<AbstractAdData> allData) {
            mAllData = allData;
        }

        @Override
        public int getCount() {
            if (mAllData != null) {
                return mAllData.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        /**
         * Typed version of getItem, used by the click listener and getView so they need no cast.
         */
        public AbstractAdData get(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles rows. A new row is inflated once and its child views are cached in a
            // ViewHolder stored as the tag; later calls read the holder back from the tag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.my_apps_item, parent, false);
                holder = new ViewHolder();
                holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
                holder.textName = (TextView) convertView.findViewById(R.id.textName);
                holder.textDesc = (TextView) convertView.findViewById(R.id.textDesc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AbstractAdData data = get(position);
            if (data != null) {
                // Own apps carry a drawable resource id for the icon. Third-party ads carry an
                // image URL that is loaded through Glide.
                if (data instanceof MyAppAdData) {
                    MyAppAdData myAppData = (MyAppAdData) data;
                    holder.imageIcon.setImageResource(myAppData.getIcon());
                } else if (data instanceof AppAdData) {
                    AppAdData ad = (AppAdData) data;
                    String image = ad.getImage();
                    boolean displayImage = NormalUtils.displayImage(getBaseContext());
                    // When the image setting is off, the URL is dropped and null is passed, with
                    // my_app_default given as both fallback drawables.
                    if (!displayImage) {
                        image = null;
                    }
                    GlideDisplayUtils.display(getBaseContext(), holder.imageIcon, image, R.drawable.my_app_default, R.drawable.my_app_default);
                }
                holder.textName.setText(data.getName());
                holder.textDesc.setText(data.getDesc());
            }

            return convertView;
        }

        private class ViewHolder {
            private ImageView imageIcon;
            private TextView textName;
            private TextView textDesc;
        }
    }

    /**
     * onPreExecute shows the progress view. doInBackground merges the two sources. onPostExecute
     * builds the adapter from the result and hides the progress view.
     */
    private class LoadAppsAsyncTask extends AbstractAsyncTask<Void, ArrayList<AbstractAdData>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<AbstractAdData> doInBackground(Void... voids) {
            // Own apps are added first and third-party ads after them, so the list shows them in
            // that order.
            ArrayList<AbstractAdData> allData = new ArrayList<>();
            // 我的应用
            ArrayList<MyAppAdData> myAppsAds = MyAppsAdsUtils.getMyAppsAds(getBaseContext(), R.xml.my_apps);
            if (myAppsAds != null) {
                allData.addAll(myAppsAds);
            }
            // 第三方应用
            if (SHOW_3RD_PART_APPS) {
                ArrayList<AppAdData> ads = getAdApps();
                if (ads != null) {
                    for (AppAdData ad : ads) {
                        if (ad != null) {
                            // Each ad is translated with the context before it is added. Null
                            // entries are skipped.
                            ad.translate(getBaseContext());
                            allData.add(ad);
                        }
                    }
                }
            }
            return allData;
        }

        @Override
        protected void onPostExecute(ArrayList<AbstractAdData> allData) {
            super.onPostExecute(allData);
            // The adapter is created only here, so the click listener only finds rows once loading
            // has finished.
            mAdapter = new MyAppAdapter(allData);
            mListApps.setAdapter(mAdapter);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }
}
