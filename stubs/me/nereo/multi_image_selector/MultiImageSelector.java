// Replacement for the multi-image-selector library: lets the system picker choose one image
// (through MultiImageSelectorActivity) and answers its path to the caller's request code.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

public class MultiImageSelector {

    private String mName;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /** One image is all the system picker gives. */
    public MultiImageSelector single() {
        return this;
    }

    /** The system picker offers whatever image sources the device has. */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    /** The chosen image is saved under this file name (it is not cropped). */
    public MultiImageSelector cropImage(String name) {
        mName = name;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_NAME, mName);
        activity.startActivityForResult(intent, requestCode);
    }
}
