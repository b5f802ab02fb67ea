/*
 * Builds the constellation screen by filling three containers with child fragments: ads, hot
 * discover, and luck for the constellation id stored in Configuration. Each child goes in through
 * its own committed transaction on the child fragment manager. The more-luck button is the only
 * click it handles, and it opens LuckActivity.
 */
package net.cybelia.star.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.activity.LuckActivity;
import net.cybelia.star.config.Configuration;

public class ConstellationFragment extends BaseFragment implements View.OnClickListener {

    private FragmentManager mFragmentManager;
    private TextView mBtnMoreLuck;
    /**
     * Shared configuration, read once per view creation so the luck child gets the constellation
     * id stored at that moment.
     */
    private Configuration mConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_constellation, container, false);

        mConfig = Configuration.getInstance(getActivity());

        mBtnMoreLuck = (TextView) view.findViewById(R.id.btnMoreLuck);

        mBtnMoreLuck.setOnClickListener(this);

        // The children go through this fragment's own child manager. replace() swaps out
        // whatever already sits in each container, so rebuilding this view does not stack
        // duplicates.
        mFragmentManager = getChildFragmentManager();

        // These calls need mFragmentManager set first; each commits a separate transaction that
        // replaces one container.
        displayAdsFragment();
        displayHotDiscoverFragment();
        displayLuckFragment();

        return view;
    }

    private void displayAdsFragment() {
        AdsFragment fragment = new AdsFragment();

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.adsContent, fragment);
        transaction.commit();
    }

    private void displayHotDiscoverFragment() {
        HotDiscoverFragment fragment = new HotDiscoverFragment();

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.hotDiscoverContent, fragment);
        transaction.commit();
    }

    private void displayLuckFragment() {
        // The luck child receives the stored constellation id together with a fixed 0 as its first
        // argument.
        int constellationId = mConfig.getConstellationId();

        LuckFragment fragment = new LuckFragment();
        fragment.setArguments(0, constellationId);

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.luckContent, fragment);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        // Compares by identity, so only the more-luck button opens LuckActivity; any other view is
        // ignored.
        if (view == mBtnMoreLuck) {
            LuckActivity.open(getActivity());
        }
    }
}
