/*
 * Shows a dialog grid of constellations loaded off the main thread. Callers pass an action and the
 * selected id through setArguments(String, int), and onCreateView reads them back. On a tap, the
 * switch action stores and broadcasts a new current constellation and the pick action broadcasts a
 * picked one. Both the click handler and the adapter compare against the selected id to refuse
 * re-selection and to highlight the current item, and dismissal in switch mode falls back to id 0
 * when nothing is stored.
 */
package net.cybelia.star.fragment;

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
import net.cybelia.star.data.Constellation;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.view.CheckImageView;

public class ConstellationPickerFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    private View mProgress;
    private GridView mGridConstellation;
    private Context mContext;
    private TextView mDialogTitle;
    private Resources mResources;
    private Configuration mConfig;
    private ConstellationAdapter mAdapter;
    private LayoutInflater mLayoutInflater;
    /**
     * Either the switch or the pick action string; any other value, including null when no
     * arguments were set, makes taps do nothing.
     */
    private String mAction;
    /**
     * Id that is highlighted and refused on tap. It stays 0 when no arguments exist and becomes -1
     * when the arguments lack the id key.
     */
    private int mConstellationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the custom dialog theme here because setStyle has to run before the dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Custom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getBaseContext();
        mResources = mContext.getResources();
        mLayoutInflater = inflater;
        mConfig = Configuration.getInstance(mContext);

        final View view = inflater.inflate(R.layout.fragment_constellation_picker, container, false);
        mProgress = view.findViewById(R.id.progress);
        mGridConstellation = (GridView) view.findViewById(R.id.gridConstellation);
        mDialogTitle = (TextView) view.findViewById(R.id.dialogTitle);

        mGridConstellation.setOnItemClickListener(this);

        mDialogTitle.setText(R.string.select_constellation);

        Bundle args = getArguments();
        if (args != null) {
            mAction = args.getString("extra_action");
            mConstellationId = args.getInt("extra_constellation_id", -1);
        }

        // Starts the async load. The grid has no adapter until the list arrives, so taps before
        // then are ignored.
        loadData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // Sizes the dialog to 90% of the screen width each time it starts, e.g. a 1080 px wide
            // screen gives 972 px; the height wraps the content.
            int dialogWidth = (int) (0.90f * outMetrics.widthPixels);
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Packs the action and the selected id into a new Bundle under the keys onCreateView reads,
     * replacing any earlier arguments.
     */
    public void setArguments(String action, int id) {
        Bundle args = new Bundle();
        args.putString("extra_action", action);
        args.putInt("extra_constellation_id", id);
        setArguments(args);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // In switch mode, if no constellation was ever stored (negative id), closing the dialog
        // still stores and broadcasts id 0, so the app is left with one selected.
        if ("net.cybelia.star.action.ACTION_SWITCH_CONSTELLATION".equals(mAction)) {
            int constellationId = mConfig.getConstellationId();
            if (constellationId < 0) {
                switchConstellation(0);
            }
        }
    }

    private void loadData() {
        new LoadDataAsyncTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            Constellation constellation = mAdapter.get(position);
            if (constellation != null) {
                // Tapping the already selected id only shows a toast and keeps the dialog open;
                // any other id is acted on and the dialog closes.
                int constellationId = constellation.getDataId();

                if ("net.cybelia.star.action.ACTION_SWITCH_CONSTELLATION".equals(mAction)) {
                    if (mConstellationId == constellationId) {
                        toast(R.string.constellation_selected_label);
                    } else {
                        // Switching before dismiss means onDismiss reads the newly stored id
                        // rather than an unset one.
                        switchConstellation(constellationId);
                        dismiss();
                    }
                } else if ("net.cybelia.star.action.ACTION_PICK_CONSTELLATION".equals(mAction)) {
                    if (mConstellationId == constellationId) {
                        toast(R.string.constellation_selected_label);
                    } else {
                        // Picking only broadcasts the id in an extra; unlike switching, it leaves
                        // the stored configuration unchanged.
                        pickConstellation(constellationId);
                        dismiss();
                    }
                }
            }
        }
    }

    /**
     * Writes the id to Configuration before broadcasting. The broadcast carries no extras, so the
     * new id is available only from Configuration, and only receivers holding the update-data
     * permission get it.
     */
    public void switchConstellation(int constellationId) {
        mConfig.setConstellationId(constellationId);

        Intent intent = new Intent("net.cybelia.star.action.ACTION_SWITCH_CONSTELLATION");
        mContext.sendBroadcast(intent, "net.cybelia.star.permission.PERMISSION_UPDATE_DATA");
    }

    /**
     * Sends the chosen id in the extra_constellation_id extra, restricted to receivers holding the
     * update-data permission.
     */
    public void pickConstellation(int constellationId) {
        Intent intent = new Intent("net.cybelia.star.action.ACTION_PICK_CONSTELLATION");
        intent.putExtra("extra_constellation_id", constellationId);
        mContext.sendBroadcast(intent, "net.cybelia.star.permission.PERMISSION_UPDATE_DATA");
    }

    private class LoadDataAsyncTask extends AbstractAsyncTask<Void, List<Constellation>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<Constellation> doInBackground(Void... params) {
            return ConstellationUtils.getConstellations(mContext);
        }

        @Override
        protected void onPostExecute(List<Constellation> result) {
            super.onPostExecute(result);

            // A null or empty list leaves mAdapter null, so the grid stays blank and onItemClick
            // ignores taps. The progress view is hidden either way.
            if (!NormalUtils.isEmpty(result)) {
                mAdapter = new ConstellationAdapter(result);
                mGridConstellation.setAdapter(mAdapter);
            }

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    private class ConstellationAdapter extends BaseAdapter {

        private List<Constellation> mAllData;

        public ConstellationAdapter(List<Constellation> data) {
            mAllData = data;
        }

        @Override
        public int getCount() {
            if (mAllData != null) {
                return mAllData.size();
            } else {
                return 0;
            }
        }

        public Constellation get(int position) {
            if (mAllData == null || position < 0 || position >= mAllData.size()) {
                return null;
            }
            return mAllData.get(position);
        }

        @Override
        public Object getItem(int position) {
            if (mAllData == null || position < 0 || position >= mAllData.size()) {
                return null;
            }
            return mAllData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the row id; clicks look items up by position, not by this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates the row and caches its child views in a ViewHolder only for new rows;
            // recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.constellation_picker_item, parent, false);
                holder = new ViewHolder();
                holder.mImageIcon = (CheckImageView) convertView.findViewById(R.id.imageIcon);
                holder.mTextName = (TextView) convertView.findViewById(R.id.textName);
                holder.mTextTime = (TextView) convertView.findViewById(R.id.textTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Constellation data = get(position);
            if (data != null) {
                int constellationId = data.getDataId();
                int iconId = data.getIcon(mContext);
                String time = data.getTime();

                holder.mImageIcon.setImageResource(iconId);

                String name = data.getName();
                holder.mTextName.setText(name);

                holder.mTextTime.setText(time);

                // Both branches set the color and check state, because a recycled row may still
                // show the highlight from the item it displayed before.
                if (mConstellationId == constellationId) {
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
            private TextView mTextTime;
        }
    }
}
