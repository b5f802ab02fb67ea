/*
 * Chooses one ad at random and shows it in the activity's nativeContainer. The pool holds local
 * app ads from R.xml.native_ads, plus third-party app ads from AppsAdsUtils when that switch is
 * on. loadAD finds the container and starts LoadDataTask. Its doInBackground builds the pool and
 * picks one entry. onPostExecute inflates native_ads_app only if the container was found, an ad
 * was picked and the network is connected. The new view replaces any earlier child. A click opens
 * the ad's page through NormalUtils.openWeb, and display and click events are recorded when
 * Constants.RECORD_UMENG_EVENT is set.
 */
package net.cybelia.star.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.cybelia.star.R;
import net.cybelia.star.ad.data.AbstractAdData;
import net.cybelia.star.ad.data.AppAdData;
import net.cybelia.star.ad.data.MyAppAdData;
import net.cybelia.star.ad.util.AppsAdsUtils;
import net.cybelia.star.ad.util.MyAppsAdsUtils;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.MobileClickAgent;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

public class MyNativeAdManager {

    /**
     * When true, third-party ads join the pool; each one is translated before the random pick.
     */
    private static final boolean SHOW_3RD_PART_APPS = true;

    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    private LinearLayout mNativeContainer;

    public MyNativeAdManager(Activity activity) {
        this.mActivity = activity;
        mLayoutInflater = LayoutInflater.from(mActivity);
    }

    public void loadAD() {
        // The container is looked up once and cached; if the activity lacks it, the field stays
        // null and the lookup is retried on the next call.
        if (mNativeContainer == null) {
            if (mActivity != null) {
                mNativeContainer = (LinearLayout) mActivity.findViewById(R.id.nativeContainer);
            }
        }
        new LoadDataTask().execute();
    }

    private class LoadDataTask extends AbstractAsyncTask<Void, AbstractAdData> {

        private Context mContext;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The context is read here, before the background work, and reused in doInBackground
            // and onPostExecute.
            mContext = mActivity.getBaseContext();
        }

        @Override
        protected AbstractAdData doInBackground(Void... params) {
            List<AbstractAdData> allNativeAds = new ArrayList<>();
            ArrayList<MyAppAdData> myAppAdData = MyAppsAdsUtils.getMyAppsAds(mContext, R.xml.native_ads);
            if (myAppAdData != null) {
                for (MyAppAdData data : myAppAdData) {
                    if (data != null) {
                        allNativeAds.add(data);
                    }
                }
            }
            if (SHOW_3RD_PART_APPS) {
                ArrayList<AppAdData> nativeAds = AppsAdsUtils.getInstance(mContext).getAppsAds();
                if (nativeAds != null) {
                    for (AppAdData data : nativeAds) {
                        if (data != null) {
                            data.translate(mContext);
                            allNativeAds.add(data);
                        }
                    }
                }
            }
            if (allNativeAds.size() > 0) {
                int count = allNativeAds.size();
                // nextInt(count) yields 0 to count-1, so with 3 ads the pick is index 0, 1 or 2,
                // each equally likely.
                int index = new Random().nextInt(count);
                if (index < count && index >= 0) {
                    return allNativeAds.get(index);
                }
            }
            // Reached when both sources gave nothing; onPostExecute then leaves the container as
            // it was.
            return null;
        }

        @Override
        protected void onPostExecute(final AbstractAdData adData) {
            super.onPostExecute(adData);
            // Connectivity is checked at display time; offline, no view is added and the container
            // is not touched.
            boolean isNetworkAvailable = NetworkUtils.isConnected(mContext);
            if (mNativeContainer != null && adData != null && isNetworkAvailable) {
                View root = mLayoutInflater.inflate(R.layout.native_ads_app, mNativeContainer, false);
                ImageView icon = (ImageView) root.findViewById(R.id.imageAdIcon);
                TextView title = (TextView) root.findViewById(R.id.textAdTitle);
                TextView desc = (TextView) root.findViewById(R.id.textAdMessage);
                final String name = adData.getName();
                final String message = adData.getDesc();
                final String url = adData.getUrl();
                final String image = adData.getImage();
                // A MyAppAdData icon comes from its resource id. An AppAdData icon is loaded from
                // its URL by Glide when displayImage allows, otherwise it uses the default
                // drawable. Any other subtype keeps the layout's icon.
                if (adData instanceof MyAppAdData) {
                    MyAppAdData myAppAdData = (MyAppAdData) adData;
                    int imageResId = myAppAdData.getIcon();
                    icon.setImageResource(imageResId);
                } else if (adData instanceof AppAdData) {
                    AppAdData appAdData = (AppAdData) adData;
                    String imageUrl = appAdData.getImage();
                    if (!TextUtils.isEmpty(imageUrl) && NormalUtils.displayImage(mContext)) {
                        GlideDisplayUtils.display(mContext, icon, imageUrl, R.drawable.ic_image_default, R.drawable.ic_image_loading);
                    } else {
                        icon.setImageResource(R.drawable.ic_image_default);
                    }
                }
                title.setText(name);
                desc.setText(message);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click uses the name, message, image and URL captured when the view
                        // was built.
                        NormalUtils.openWeb(mActivity, name, message, 0, image, url);
                        if (Constants.RECORD_UMENG_EVENT) {
                            MobileClickAgent.onEvent(mContext, "native_ad_click", name);
                        }
                    }
                });
                if (Constants.RECORD_UMENG_EVENT) {
                    MobileClickAgent.onEvent(mContext, "native_ad_display", name);
                }
                // The container is shown and emptied before adding, so it holds exactly one ad
                // view.
                if (mNativeContainer.getVisibility() != View.VISIBLE) {
                    mNativeContainer.setVisibility(View.VISIBLE);
                }
                if (mNativeContainer.getChildCount() > 0) {
                    mNativeContainer.removeAllViews();
                }
                mNativeContainer.addView(root);
            }
        }
    }
}
