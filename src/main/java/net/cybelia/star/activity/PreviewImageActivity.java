/*
 * Shows one image full screen from a URL passed in the "extra_url" extra, loaded as an animated
 * GIF when the URL ends in .gif and as a still image otherwise. Tapping the photo or the close
 * button finishes the activity. Save asks the permission agent for storage access before calling
 * saveImageToSdcard, and share sends the URL as text. When the URL is missing or empty, both
 * actions only show a failure toast.
 */
package net.cybelia.star.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

import net.cybelia.star.R;
import net.cybelia.star.permission.PermissionAgent;
import net.cybelia.star.util.GlideDisplayUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 预览大图
 */

public class PreviewImageActivity extends BaseActivity implements View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener {
    public static final int PERMISSION_REQUEST_CODE = 8;
    /**
     * Storage read and write are requested together before the image is written.
     */
    public static final String[] PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private PhotoView mImagePhoto;
    private TextView mBtnSave;
    private TextView mBtnShare;
    private ImageButton mBtnClose;
    private PermissionAgent mPermissionAgent;
    private String mImageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);

        mImagePhoto = (PhotoView) findViewById(R.id.imagePhoto);
        mBtnSave = (TextView) findViewById(R.id.btnSave);
        mBtnShare = (TextView) findViewById(R.id.btnShare);
        mBtnClose = (ImageButton) findViewById(R.id.btnClose);

        mBtnClose.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mImagePhoto.setOnPhotoTapListener(this);

        mPermissionAgent = PermissionAgent.create(this);

        Intent intent = getIntent();
        if (intent != null) {
            mImageUrl = intent.getStringExtra("extra_url");
            // The suffix check ignores case, so ".GIF" also selects the GIF loader; a null or
            // empty URL goes to display.
            if (!TextUtils.isEmpty(mImageUrl) && mImageUrl.toLowerCase(Locale.CHINESE).endsWith(".gif")) {
                GlideDisplayUtils.displayAsGif(getBaseContext(), mImagePhoto,
                        mImageUrl, R.drawable.ic_big_default, R.drawable.ic_big_loading);
            } else {
                GlideDisplayUtils.display(getBaseContext(), mImagePhoto, mImageUrl,
                        R.drawable.ic_big_default, R.drawable.ic_big_loading);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to the agent that made the request; only the request code is passed on.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnClose) {
            finish();
        } else if (v == mBtnSave) {
            if (!TextUtils.isEmpty(mImageUrl)) {
                // Saving runs only once both storage permissions are held; the action captures the
                // field, so it uses the URL current at that time.
                mPermissionAgent.requestMorePermissions(PERMISSIONS, PERMISSION_REQUEST_CODE)
                        .onHasPermission(new PermissionAgent.Action() {
                            @Override
                            public void call() {
                                saveImageToSdcard(mImageUrl);
                            }
                        });
            } else {
                toast(R.string.save_image_failure);
            }
        } else if (v == mBtnShare) {
            if (!TextUtils.isEmpty(mImageUrl)) {
                // The URL is passed as both arguments, so the link is shared rather than the image
                // bytes.
                shareText(mImageUrl, mImageUrl);
            } else {
                toast(R.string.share_failure);
            }
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // A tap anywhere on the photo closes the preview.
        if (mImagePhoto == view) {
            finish();
        }
    }

    public final static void open(Context context, String url) {
        Intent intent = new Intent(context, PreviewImageActivity.class);
        // With an empty or null URL no extra is set, so mImageUrl is null and save and share only
        // show their failure toasts.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("extra_url", url);
        }
        context.startActivity(intent);
    }
}
