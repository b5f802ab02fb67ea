/*
 * Shows a dialog with a grid of zodiac signs and acts on the one the user taps, according to the
 * action passed in the arguments. onCreateView reads the action and the current zodiac id from the
 * arguments and starts LoadDataAsyncTask. Its onPostExecute builds the ZodiacAdapter; until then
 * mAdapter is null and taps are ignored. With the switch action a tap stores the new id in
 * Configuration and broadcasts the switch; with the pick action it only broadcasts the chosen id.
 * Tapping the id that is already selected shows a toast and keeps the dialog open.
 */
package net.cybelia.star.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.data.Zodiac;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.view.CheckImageView;

public class ZodiacPickerFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {
	private Context mContext;
	private Configuration mConfig;
	private Resources mResources;
	private LayoutInflater mLayoutInflater;
	private ZodiacAdapter mAdapter;
	private String mAction;
	private int mZodiacId;

	private View mProgress;
	private GridView mGridZodiac;
	private TextView mDialogTitle;


	public ZodiacPickerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Style 0 is DialogFragment's normal style, so only the theme is replaced by the custom
		// dialog theme.
		setStyle(0, R.style.Theme_Dialog_Custom);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Activity activity = getActivity();

		// mContext is the activity's base context, not the activity itself. It serves resources,
		// Configuration, icon lookup and both broadcasts.
		mContext = activity.getBaseContext();
		mResources = mContext.getResources();
		mLayoutInflater = inflater;
		mConfig = Configuration.getInstance(mContext);

		View root = mLayoutInflater.inflate(R.layout.fragment_zodiac_picker,
				container, false);

		mProgress = root.findViewById(R.id.progress);
		mGridZodiac = (GridView) root.findViewById(R.id.griZodiac);
		mDialogTitle = (TextView) root.findViewById(R.id.dialogTitle);

		mGridZodiac.setOnItemClickListener(this);
		mDialogTitle.setText(R.string.select_zodiac);

		// Without arguments mAction stays null, so onItemClick and onDismiss do nothing, and
		// mZodiacId keeps its field default of 0. With arguments but no id key, mZodiacId becomes
		// -1.
		Bundle args = getArguments();
		if (args != null) {
			mAction = args.getString("extra_action");
			mZodiacId = args.getInt("extra_zodiac_id", -1);
		}

		// Loading starts only after the views are found, because onPreExecute and onPostExecute
		// use mProgress and mGridZodiac.
		loadData();

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		if (dialog != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// The dialog takes 90% of the screen width, e.g. a 1080 px wide screen gives
			// (int)(1080 * 0.9f) = 972 px; the height wraps the content.
			int width = (int) (metrics.widthPixels * 0.9f);
			int height = ViewGroup.LayoutParams.WRAP_CONTENT;

			dialog.getWindow().setLayout(width, height);
		}
	}

	/**
	 * Packs the action and the current id under the same keys that onCreateView reads. It must be
	 * called before the fragment is added, as Fragment.setArguments requires.
	 */
	public void setArguments(String action, int zodiacId){
		Bundle args = new Bundle();

		args.putString("extra_action", action);
		args.putInt("extra_zodiac_id", zodiacId);

		setArguments(args);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// For the switch action, if the stored id is still negative when the dialog closes, id 0
		// is stored and broadcast as a fallback. This covers the case where the dialog is
		// cancelled before any choice.
		if ("net.cybelia.star.action.ACTION_SWITCH_ZODIAC".equals(mAction)) {
			if (mConfig.getZodiacId() < 0) {
				switchZodiac(0);
			}
		}
	}

	private void loadData() {
		new LoadDataAsyncTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// mAdapter is null until a load finishes with a non-empty list, so taps made before then
		// are dropped.
		if (mAdapter != null) {
			final Zodiac data = mAdapter.get(position);
			int zodiacId = data.getDataId();

			if ("net.cybelia.star.action.ACTION_SWITCH_ZODIAC".equals(mAction)) {
				// Any other id acts on the choice and then calls dismiss, which also runs
				// onDismiss.
				if (mZodiacId == zodiacId) {
					toast(R.string.zodiac_selected_label);
				} else {
					switchZodiac(zodiacId);
					dismiss();
				}
			} else if ("net.cybelia.star.action.ACTION_PICK_ZODIAC".equals(mAction)) {
				if (mZodiacId == zodiacId) {
					toast(R.string.zodiac_selected_label);
				} else {
					pickZodiac(zodiacId);
					dismiss();
				}
			}


		}
	}

	/**
	 * Stores the id before broadcasting, so receivers that read Configuration see the new value.
	 * The broadcast carries no extra and reaches only receivers that hold the update permission.
	 */
	public void switchZodiac(int zodiacId) {
		mConfig.setZodiacId(zodiacId);

		Intent intent = new Intent("net.cybelia.star.action.ACTION_SWITCH_ZODIAC");
		mContext.sendBroadcast(intent, "net.cybelia.star.permission.PERMISSION_UPDATE_DATA");
	}

	/**
	 * Unlike switchZodiac, nothing is stored. The id travels only in the broadcast extra, under
	 * the same key used for the arguments.
	 */
	public void pickZodiac(int zodiacId) {
		Intent intent = new Intent("net.cybelia.star.action.ACTION_PICK_ZODIAC");
		intent.putExtra("extra_zodiac_id", zodiacId);
		mContext.sendBroadcast(intent, "net.cybelia.star.permission.PERMISSION_UPDATE_DATA");
	}

	private class ZodiacAdapter extends BaseAdapter {
		public List<Zodiac> mAllData;

		public ZodiacAdapter(List<Zodiac> allData) {
			this.mAllData = allData;
		}

		@Override
		public int getCount() {
			// A null list counts as empty. get and getItem likewise return null for a null list or
			// an out-of-range position.
			return this.mAllData != null ? this.mAllData.size() : 0;
		}

		public Zodiac get(int position) {
			if (this.mAllData != null && position >= 0
					&& position < this.mAllData.size()) {
				return this.mAllData.get(position);
			}
			return null;
		}

		@Override
		public Object getItem(int position) {
			if (this.mAllData != null && position >= 0
					&& position < this.mAllData.size()) {
				return this.mAllData.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position is returned as the row id; the zodiac's own id comes from getDataId.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A new row gets a ViewHolder stored as its tag, and a recycled row reuses that holder
			// instead of calling findViewById again.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.zodiac_picker_item, parent, false);


				holder = new ViewHolder();
				holder.mImageIcon = (CheckImageView) convertView
						.findViewById(R.id.imageIcon);
				holder.mTextName = (TextView) convertView
						.findViewById(R.id.textName);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Zodiac data = get(position);

			if (data != null) {
				final int id = data.getDataId();
				final int resId = data.getIcon(mContext);

				holder.mImageIcon.setImageResource(resId);

				String text = data.getName();
				holder.mTextName.setText(text);

				// Both branches set the colour and the checked state, because a recycled row may
				// still show the previous row's highlight.
				if (mZodiacId == id) {
					holder.mTextName.setTextColor(mResources.getColor(R.color.pink));
					holder.mImageIcon.setChecked(true);
				} else {
					holder.mTextName.setTextColor(mResources.getColor(R.color.default_content_text_color));
					holder.mImageIcon.setChecked(false);
				}
			}

			return convertView;
		}

		private class ViewHolder {
			private CheckImageView mImageIcon;
			private TextView mTextName;
		}
	}

	/**
	 * Fetches the list with ConstellationUtils.getZodiacs in doInBackground. It shows mProgress
	 * before the fetch and hides it after, whatever the result.
	 */
	private class LoadDataAsyncTask extends
			AbstractAsyncTask<Void, List<Zodiac>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected List<Zodiac> doInBackground(Void... params) {
			return ConstellationUtils.getZodiacs(mContext);
		}

		@Override
		protected void onPostExecute(List<Zodiac> result) {
			super.onPostExecute(result);

			// A null or empty result leaves the grid without an adapter and mAdapter null, so the
			// grid stays blank and taps are ignored.
			if (result != null && result.size() > 0) {
				mAdapter = new ZodiacAdapter(result);
				mGridZodiac.setAdapter(mAdapter);
			}

			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
		}
	}
}
