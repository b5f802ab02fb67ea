/*
 * A Handler subclass that adds nothing to the base message handling.
 */
package net.cybelia.star.app;

import android.os.Handler;
import android.os.Message;

public class MyHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
