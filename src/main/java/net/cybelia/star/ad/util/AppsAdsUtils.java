/*
 * Fetches the app-ad XML from the configured ads_apps_api address, keeps the raw response in a
 * disk cache keyed by MD5Utils.hashKey of that address, and parses it with
 * MyAppsAdsUtils.analyzeXML. The constructor opens the cache and reads the address; getAppsAds
 * then either serves from the cache or downloads into it, and it closes the cache before
 * returning, so each instance is good for one fetch.
 */
package net.cybelia.star.ad.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import com.jakewharton.disklrucache.DiskLruCache;

import net.cybelia.star.ad.data.AppAdData;
import net.cybelia.star.util.DiskLruCacheFactory;
import net.cybelia.star.util.MD5Utils;
import net.cybelia.star.util.NormalUtils;

/**
 * 获取网络上的App广告的工具类
 * 
 */
public class AppsAdsUtils {
	
	private Context mContext;
	private String mAdsAppsApi;
	private DiskLruCache mDiskLruCache;

	public static AppsAdsUtils getInstance(Context context) {
		return new AppsAdsUtils(context);
	}

	public AppsAdsUtils(Context context) {
		mContext = context;
		mDiskLruCache = DiskLruCacheFactory.newInstance(mContext, "ads_apps", 1);
		mAdsAppsApi = NormalUtils.getConfigParams("ads_apps_api", null);
	}

	/**
	 * 获取网络上的App广告
	 */
	public ArrayList<AppAdData> getAppsAds() {
		ArrayList<AppAdData> adDatas = null;
		if (!TextUtils.isEmpty(mAdsAppsApi)) { // 如果不为空
			try {
				// A second call on the same instance finds the cache already closed by destroy and
				// returns null.
				if (mDiskLruCache != null && !mDiskLruCache.isClosed()) { // 缓存对象不为空，并没有关闭
					String key = MD5Utils.hashKey(mAdsAppsApi);
					DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
					// Once an entry exists it is reused on every later call; nothing here
					// downloads again or expires it.
					if (snapshot == null) { // 如果缓存对象不存在
						DiskLruCache.Editor editor = mDiskLruCache.edit(key);
						if (editor != null) {
							OutputStream os = editor.newOutputStream(0);
							boolean csuccess = NormalUtils.downloadUrlToStream(mAdsAppsApi, os);
							if (csuccess) { // 如果下载成功
								editor.commit(); // 提交写入缓存
							} else {
								editor.abort(); // 放弃写入缓存
							}
							os.flush(); // 推送到磁盘保存
							mDiskLruCache.flush(); // 刷新缓存
							// Re-read after the commit; after an abort no entry exists, so the
							// snapshot stays null and the result is null.
							snapshot = mDiskLruCache.get(key);
						}
					}
					if (snapshot != null) {
						InputStream is = snapshot.getInputStream(0);
						adDatas = MyAppsAdsUtils.analyzeXML(is);
						snapshot.close(); // 关闭缓存对象
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Runs on every path, including an empty address or a caught exception, in which case null
		// is returned.
		destroy();
		
		return adDatas;
	}

	private void destroy() {
		if (mDiskLruCache != null) {
			try {
				mDiskLruCache.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
