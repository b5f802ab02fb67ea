/*
 * Shows one constellation's luck data, which comes in entirely through the argument bundle with no
 * fetching here. onCreateView reads the id and data, then loadData either shows the empty text and
 * hides the luck table, or asks the host BaseActivity to fill the table.
 */
package net.cybelia.star.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.data.ConstellationData;

public class PreviewLuckFragment extends BaseFragment {
    private TextView mTextEmpty;

    private LinearLayout mGroupContent;
    
    private int mConstellationId;
    private ConstellationData mData;

    private TableLayout mGroupLuck;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_preview_luck, container, false);
        
        mTextEmpty = (TextView)root.findViewById(R.id.textEmpty);
        mGroupContent = (LinearLayout)root.findViewById(R.id.groupContent);
        mGroupLuck = (TableLayout)root.findViewById(R.id.groupLuck);
        
        Bundle bundle = getArguments();
        if (bundle != null) {
            mConstellationId = bundle.getInt("extra_constellation_id");
            mData = (ConstellationData) bundle.getSerializable("extra_data");
        }
        
        loadData();
        
        return root;
    }
    
    /**
     * Stores the id and data under the keys that onCreateView reads, so it has to be called before
     * the view is created.
     */
    public void setArguments(int constellationId, ConstellationData data) {
        Bundle args = new Bundle();
        args.putInt("extra_constellation_id", constellationId);
        args.putSerializable("extra_data", data);
        
        setArguments(args);
    }
    
    private void loadData() {
        // Null data and empty data are handled the same way.
        if (mData == null || mData.isEmpty()) {
            mTextEmpty.setVisibility(View.VISIBLE);
            mGroupLuck.setVisibility(View.GONE);
            
        } else {
            FragmentActivity activity = getActivity();
            // When the host is not a BaseActivity nothing is drawn into the table and the empty
            // text is not shown either.
            if (activity != null && activity instanceof BaseActivity ) {
                ((BaseActivity)activity).displayConstellationData(mGroupLuck, mData, mConstellationId, false, false);
            }
        }
    }
    
    /**
     * Returns null until onCreateView has run.
     */
    public View getGroupContent() {
        return mGroupContent;
    }
}
