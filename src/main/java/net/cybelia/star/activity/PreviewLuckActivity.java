/*
 * Shows a luck preview in PreviewLuckFragment and turns its content view into a JPEG for sharing
 * or saving. The constellation id and ConstellationData arrive as intent extras and are passed to
 * the fragment. Share writes a fixed-name file under the external image root without asking for
 * permission, while save first gets storage permissions and writes a time-stamped file under the
 * image root. Both go through CreateImageAsyncTask, which draws the bitmap in onPreExecute, writes
 * it in doInBackground, and in onPostExecute either announces the saved file or hands the path to
 * shareImageOfLuck.
 */
package net.cybelia.star.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.cybelia.star.R;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.fragment.PreviewLuckFragment;
import net.cybelia.star.permission.PermissionAgent;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;

/**
 * 预览运势
 */

public class PreviewLuckActivity extends BaseActivity implements View.OnClickListener {
    public static final int PERMISSION_REQUEST_CODE = 8;
    /**
     * Each share reuses this name, so the previous shared image is deleted and replaced.
     */
    private static final String PREVIEW_LUCK_IMAGE_NAME = "preview_luck.jpg";
    public static final String[] PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private ImageButton mBtnRight;
    private ImageButton mBtnRight2;
    private PreviewLuckFragment mPreviewLuckFragment;
    private int mConstellationId;
    private ConstellationData mData;
    private PermissionAgent mPermissionAgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_luck);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnRight2 = (ImageButton) findViewById(R.id.btnRight2);

        mBtnBack.setOnClickListener(this);
        mTextTitle.setText(R.string.preview);

        mBtnRight.setImageResource(R.drawable.ic_actionbar_share);
        mBtnRight.setOnClickListener(this);
        mBtnRight2.setImageResource(R.drawable.ic_actionbar_save);
        mBtnRight2.setOnClickListener(this);

        mPermissionAgent = PermissionAgent.create(this);

        Intent intent = getIntent();
        if (intent != null) {
            mBtnRight.setVisibility(View.VISIBLE);
            mBtnRight2.setVisibility(View.VISIBLE);
            // Defaults to 0 when the extra is absent; the data is cast from a Serializable extra
            // and may be null.
            mConstellationId = intent.getIntExtra("extra_constellation_id", 0);
            mData = (ConstellationData) intent.getSerializableExtra("extra_data");

            // The fragment gets its arguments before the commit; drawImage later reads the
            // fragment's group content view, so it needs this fragment to be in place.
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            mPreviewLuckFragment = new PreviewLuckFragment();
            mPreviewLuckFragment.setArguments(mConstellationId, mData);
            ft.replace(R.id.content, mPreviewLuckFragment);
            ft.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnRight) {
            // Sharing writes to the external image root under the fixed name and passes update
            // false, so the result goes to shareImageOfLuck rather than the media scanner.
            sendOrSaveImage(NormalUtils.getExternalImageRoot(getBaseContext()),
                    PREVIEW_LUCK_IMAGE_NAME, false);
        } else if (v == mBtnRight2) {
            mPermissionAgent.requestMorePermissions(PERMISSIONS, PERMISSION_REQUEST_CODE)
                    .onHasPermission(new PermissionAgent.Action() {
                        @Override
                        public void call() {
                            // The name is made when permission is held, so each save gets its own
                            // time-stamped file and update true makes it scanned and toasted.
                            File imageRoot = NormalUtils.getImageRoot(getBaseContext());
                            String imageName = getImageName();
                            sendOrSaveImage(imageRoot, imageName, true);
                        }
                    });
        }
    }

    private void sendOrSaveImage(File root, String imageName, boolean update) {
        new CreateImageAsyncTask(this, root, imageName, update).execute();
    }

    /**
     * Draws the fragment's content view into a bitmap of its current size. Bitmap.createBitmap
     * throws if the view's width or height is 0.
     */
    private Bitmap drawImage() {
        // The view must already be laid out; its current pixel size becomes the bitmap size, for
        // example 720 by 1600 gives a 720×1600 ARGB_8888 bitmap.
        View contentView = mPreviewLuckFragment.getGroupContent();
        Bitmap bitmap = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        contentView.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap into root and returns the file path, or null if writing fails.
     */
    private String createImage(Bitmap bitmap, File root, String imageName) {
        // Missing folders are created; a mkdirs failure shows up later as a failed write and a
        // null path.
        if (!root.exists()) root.mkdirs();
        File image = new File(root, imageName);
        boolean result = savePic(bitmap, image);
        if (result) return image.getAbsolutePath();
        return null;
    }

    private boolean savePic(Bitmap bitmap, File file) {
        FileOutputStream fos = null;
        try {
            // Any old file of the same name is deleted first, then the bitmap is written as JPEG
            // at quality 100.
            if (file.exists()) file.delete();
            file.createNewFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // The bitmap is recycled only after a successful write and must not be drawn or
            // written again afterwards.
            bitmap.recycle();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private String getImageName() {
        // "kk" is the hour from 1 to 24, so the time is 14 digits: year, month, day, hour, minute
        // and second, with no separators.
        CharSequence time = DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis());
        return getString(R.string.save_luck_image_name, time);
    }

    private class CreateImageAsyncTask extends AbstractAsyncTask<Void, String> {
        private Activity mActivity;
        private File mImageRoot;
        private String mImageName;
        private boolean mUpdate;
        private CustomDialog mDialog;
        private Bitmap mBitmap;

        public CreateImageAsyncTask(Activity activity, File root, String name, boolean update) {
            mActivity = activity;
            mImageRoot = root;
            mImageName = name;
            mUpdate = update;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bitmap is captured before the dialog is shown and before the background step,
            // which only writes the already drawn bitmap.
            mBitmap = drawImage();
            mDialog = new CustomDialog(mActivity, R.string.creating_image);
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return createImage(mBitmap, mImageRoot, mImageName);
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            if (mDialog != null) mDialog.dismiss();
            // Save mode reports success or failure; a saved file is passed to scanMedia so it can
            // appear in media listings.
            if (mUpdate) {
                if (path != null) {
                    scanMedia(path);
                    toast(R.string.save_image_success);
                } else {
                    toast(R.string.save_image_failure);
                }
            } else {
                // In share mode the path goes on as is, including null when writing failed.
                shareImageOfLuck(mData, path);
            }
        }
    }

    /**
     * Both extras are always set; the data must be Serializable to travel in the intent.
     */
    public static final void open(Context context, int constellationId, ConstellationData data) {
        Intent intent = new Intent(context, PreviewLuckActivity.class);
        intent.putExtra("extra_constellation_id", constellationId);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }
}
