/*
 * Base dialog fragment whose toast helpers show a long toast only while the fragment is attached
 * to an activity.
 */
package net.cybelia.star.fragment;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class BaseDialogFragment extends DialogFragment {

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
