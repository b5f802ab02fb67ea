/*
 * Builds the list of discover entries from an XML resource. getDisplayDiscover then picks out the
 * entries named by an ordered list of id names. itemClick opens an entry as an activity or a web
 * page, unless a rating prompt must be shown first. Accepting that prompt sets mForceLikeApp, and
 * onPause then clears the global force-like flag held by DiscoverUtils. After each opened or
 * failed item, its "new" mark is cleared in storage and on the object, and an event is posted on
 * EventBus.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.activity.DiscoverBaseActivity;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.data.DiscoverData;
import net.cybelia.star.util.DiscoverUtils;
import net.cybelia.star.util.MobileClickAgent;
import net.cybelia.star.util.NormalUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractDiscoverFragment extends BaseFragment {

	/**
	 * Set only by mEncourage, so the global flag is cleared only after the user has accepted the
	 * rating prompt.
	 */
	private boolean mForceLikeApp = false;
	
	private BaseActivity.Callback mEncourage = new BaseActivity.Callback() {

		@Override
		public void callback() {
			mForceLikeApp = true;
			NormalUtils.installAppOnMarket(getActivity(), "net.cybelia.star");
		}
	};
	
	/**
	 * Keeps the order of discoverIds, not the XML order. Each id name is resolved as an "id"
	 * resource of this package, and names that match no parsed entry are skipped. Returns null,
	 * not an empty list, when either list is empty according to NormalUtils.isEmpty.
	 */
	protected List<DiscoverData> getDisplayDiscover(Context context,int resId,List<String> discoverIds) {
		Resources resources = context.getResources();
		List<DiscoverData> discovers = getDiscover(context, resId);
		List<DiscoverData> result = null;
		if(!NormalUtils.isEmpty(discoverIds) && !NormalUtils.isEmpty(discovers)) {
			result = new ArrayList<DiscoverData>();
			for(String discoverId:discoverIds) {
				if(!TextUtils.isEmpty(discoverId)) {
					int id = resources.getIdentifier(discoverId, "id", context.getPackageName());
					DiscoverData discover = getDiscoverById(id, discovers);
					if(discover != null) {
						result.add(discover);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Looks up the entry with indexOf on a probe object that holds only the id, so the match
	 * depends on DiscoverData.equals. Returns null when nothing matches.
	 */
	private static DiscoverData getDiscoverById(int id,List<DiscoverData> discovers) {
		DiscoverData discover = new DiscoverData();
		discover.setId(id);
		DiscoverData result = null;
		if(discovers != null) {
			int index = discovers.indexOf(discover);
			if(index != -1) {
				result = discovers.get(index);
			}
		}
		return result;
	}
	
	/**
	 * The list is created before parsing starts. On an XmlPullParserException or IOException the
	 * entries read so far are returned, and the parser is closed in every case.
	 */
	protected List<DiscoverData> getDiscover(Context context,int resId) {
		Resources resources = context.getResources();
		XmlResourceParser xml = resources.getXml(resId);
		List<DiscoverData> result = null;
		int eventType;
		try {
			Configuration mConfiguration = Configuration.getInstance(context);
			result = new ArrayList<DiscoverData>();
			eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Any tag whose name ends in "item" counts as an entry, so names such as
					// "discover_item" match as well.
					if (xml.getName().endsWith("item")) {
						int id = -1;
						String name = null;
						String desc = null;
						int icon = 0;
						int flagIcon = 0;
						String type = null;
						String value = null;
						int attrCount = xml.getAttributeCount();
						Bundle extras = new Bundle();
						for (int index = 0; index < attrCount; index++) {
							String attrName = xml.getAttributeName(index);
							String attrValue = xml.getAttributeValue(index);
							if (attrName == null || attrValue == null) {
								continue;
							}
							if ("id".equals(attrName)) {
								// A purely numeric id is used as it is. Any other value is looked
								// up as an "id" resource, which yields 0 if none exists, and an
								// entry with no id attribute keeps -1.
								id = TextUtils.isDigitsOnly(attrValue) ? Integer.parseInt(attrValue)
										: resources.getIdentifier(attrValue, "id",
												context.getPackageName());
							} else if ("name".equals(attrName)) {
								// The name, desc, type and value attributes are each tried as a
								// string resource name first. If no such resource exists, the raw
								// attribute text is kept.
								int nameId = resources.getIdentifier(attrValue,
										"string", context.getPackageName());
								if (nameId != 0) {
									attrValue = resources.getString(nameId);
								}
								name = attrValue;
							} else if ("desc".equals(attrName)) {
								int descId = resources.getIdentifier(attrValue,
										"string", context.getPackageName());
								if (descId != 0) {
									attrValue = resources.getString(descId);
								}
								desc = attrValue;
							} else if ("icon".equals(attrName)) {
								icon = context.getResources().getIdentifier(
										attrValue, "drawable",
										context.getPackageName());
							} else if ("flag_icon".equals(attrName)) {
								flagIcon = context.getResources().getIdentifier(
										attrValue, "drawable",
										context.getPackageName());
							} else if ("type".equals(attrName)) {
								int typeId = resources.getIdentifier(attrValue,
										"string", context.getPackageName());
								if (typeId != 0) {
									attrValue = resources.getString(typeId);
								}
								type = attrValue;
							} else if ("value".equals(attrName)) {
								int valueId = resources.getIdentifier(attrValue,
										"string", context.getPackageName());
								if (valueId != 0) {
									attrValue = resources.getString(valueId);
								}
								value = attrValue;
							} else if (attrName.startsWith("extra_")) {
								// Extras are written as "value|type" and stored under the full
								// attribute name. For example, extra_full="true|boolean" puts the
								// boolean true under "extra_full". Values without a pipe, or with
								// an unlisted type, are dropped.
								String[] attrValues = attrValue.split("\\|");
								if (attrValues.length > 1) {
									String extraValue = attrValues[0];
									String extraType = attrValues[1];
									if ("boolean".equals(extraType)) {
										extras.putBoolean(attrName,
												Boolean.parseBoolean(extraValue));
									} else if ("integer".equals(extraType)) {
										extras.putInt(attrName,
												Integer.parseInt(extraValue));
									} else if ("string".equals(extraType)) {
										extras.putString(attrName, extraValue);
									} else if ("float".equals(extraType)) {
										extras.putFloat(attrName,
												Float.parseFloat(extraValue));
									} else if ("double".equals(extraType)) {
										extras.putDouble(attrName,
												Double.parseDouble(extraValue));
									}
								}
							}
						}

						boolean isNew;
						// The psychological test entry reads its "new" state from Configuration.
						// Every other entry reads it from DiscoverUtils.
						if (R.id.id_psychological_test == id) {
							isNew = mConfiguration
									.getUpdatedOfPsychologicalTest();
						} else {
							isNew = DiscoverUtils.getNew(context, id);
						}
						DiscoverData discover = new DiscoverData(id, name,
								desc, icon, flagIcon, type, value, extras);
						discover.setNew(isNew);
						result.add(discover);
					}
				}
				eventType = xml.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			xml.close();
		}
		return result;
	}

	protected void itemClick(DiscoverData data) {
		if (data != null) {
			int id = data.getId();
			String name = data.getName();
			String desc = data.getDesc();
			String type = data.getType();
			String value = data.getValue();
			Bundle extras = data.getExtras();
			FragmentActivity activity = getActivity();
			boolean forceLikeApp = DiscoverUtils.forceLikeApp(id);
			boolean currentForceLikeApp = DiscoverUtils.getForceLikeApp();
			// When all of these conditions hold, the rating dialog replaces opening the item. The
			// item opens only on a later click, once onPause has cleared the force-like flag.
			if(forceLikeApp && currentForceLikeApp && DiscoverUtils.DISPLAY_FORCE_RATING && BaseActivity.mOnlineDisplayAds
					&& activity instanceof BaseActivity) {
				((BaseActivity) activity).evaluateApp(
						R.string.unlock_new_function_message,
						R.string.encourage_label, R.string.refuse_label, mEncourage,
						null);
				return;
			}
			if(name != null && Constants.RECORD_UMENG_EVENT) {
				MobileClickAgent.onEvent(activity, "discover_click", name);
			}
			if ("activity".equals(type)) {
				DiscoverBaseActivity.openDiscover(activity, value, id, name,
						extras);
			} else if ("web".equals(type)) {
				NormalUtils.openWeb(activity, name, desc, 0, null, value);
			} else {
				toast(R.string.open_failure);
			}
			// Runs even when the type is unknown and the failure toast was shown.
			DiscoverUtils.setNew(activity, id, false);
			data.setNew(false);
			EventBus.getDefault().post("event_update_new");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mForceLikeApp) {
			DiscoverUtils.setForceLikeApp(false);
		}
	}
}
