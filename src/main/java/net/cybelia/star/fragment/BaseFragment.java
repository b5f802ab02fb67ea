/*
 * Base fragment whose toast helpers show a long toast only when getActivity returns a non-null
 * activity.
 */
package net.cybelia.star.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class BaseFragment extends Fragment {

	protected void toast(String toast) {
		FragmentActivity activity = getActivity();
		if(activity != null) {
			Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
		}
	}
	
	protected void toast(int toast) {
		FragmentActivity activity = getActivity();
		if(activity != null) {
			Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
		}
	}
}
