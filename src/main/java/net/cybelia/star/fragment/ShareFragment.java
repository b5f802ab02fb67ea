/*
 * A dialog fragment that offers a grid of share targets and sends one piece of ShareData to the
 * chosen target. The ShareData arrives in the arguments bundle under "extra_data". onCreateView
 * builds the Weixin, Weibo and QQ clients, then starts LoadDataAsyncTask, which fills the grid
 * from ShareUtils. A tap starts ShareAsyncTask. For the two Weixin targets it first decodes and
 * shrinks a thumbnail off the main thread, then it dispatches by item id to the matching share
 * method and closes the dialog. Judging by the Weixin branch, ShareData type 0 is sent as text, 1
 * as an image and 2 as a web page.
 */
package net.cybelia.star.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.data.ShareData;
import net.cybelia.star.data.ShareItem;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ClipboardUtils;
import net.cybelia.star.util.ImageUtils;
import net.cybelia.star.util.ShareUtils;

/**
 * The fragment is its own grid click listener, so taps reach onItemClick. Every share path reads
 * the fields set up in onCreateView.
 */
public class ShareFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds the activity's base context. It is used for the SDK clients, the clipboard, the item
     * icons and downloading images.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private View mProgress;
    private GridView mGridShare;
    private TextView mDialogTitle;

    /**
     * Stays null when no arguments were given. onItemClick then refuses to share and shows a
     * failure toast.
     */
    private ShareData mData;
    /**
     * Stays null until LoadDataAsyncTask delivers a non-empty list. Until then, taps are ignored
     * by the guard in onItemClick.
     */
    private ShareAdapter mAdapter;

    private IWXAPI mWXApi;
    private IWeiboShareAPI mWeiboShareAPI;
    private Tencent mTencent;

    /**
     * Edge length in pixels for share thumbnails. It bounds the image download and caps the
     * scaling in ShareAsyncTask.
     */
    private int mShareThumbSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog style must be set here, before the dialog is created, for the custom theme to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Custom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getBaseContext();
        mLayoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        mProgress = view.findViewById(R.id.progress);
        mGridShare = (GridView) view.findViewById(R.id.gridShare);
        mDialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
        mGridShare.setOnItemClickListener(this);

        mDialogTitle.setText(R.string.share_to_label);

        // The Weixin client must be registered with the app id before sendReq can reach the Weixin
        // app.
        mWXApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
        mWXApi.registerApp("YOUR_WX_APP_ID");

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // With no arguments, mData keeps whatever value it had; on first creation that is
            // null.
            mData = (ShareData) arguments.getParcelable("extra_data");
        }
        // Converts the dimension resource into whole pixels for the current screen density.
        mShareThumbSize = getResources().getDimensionPixelSize(R.dimen.share_thumb_size);

        // Runs last because the task's callbacks touch mProgress and mGridShare, which must
        // already be assigned.
        loadData();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, so the window can
        // only be sized when it is.
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The window takes 90% of the screen width, for example 972 px on a 1080 px display,
            // and wraps its content in height.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Convenience overload that wraps the ShareData under the same "extra_data" key that
     * onCreateView reads back. Call it before the fragment is shown.
     */
    public void setArguments(ShareData data) {
        Bundle args = new Bundle();
        args.putParcelable("extra_data", data);
        setArguments(args);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void loadData() {
        new LoadDataAsyncTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Covers taps that arrive before the list has loaded, or at a stale position.
        if (mAdapter == null || position >= mAdapter.getCount()) {
            return;
        }

        ShareItem item = mAdapter.get(position);
        if (item != null) {
            int itemId = item.getId();
            // A tap on any target with missing or empty data only shows a failure toast.
            if (mData == null || mData.isEmpty()) {
                toast(R.string.share_failure);
            } else {
                share(itemId);
                return;
            }
        }

        // The picker closes on every tap, including a tap on a null item or one that could not be
        // shared; a share closes it once started (ShareAsyncTask), so its answer still shows.
        dismiss();
    }

    private void share(int id) {
        new ShareAsyncTask(id).execute();
    }

    /**
     * QQ share. Type 0 uses a system share intent aimed at the QQ package. Other types go through
     * the Tencent SDK with a parameter bundle, and MyQQShareUIListener handles the result.
     */
    private void shareToQQ(ShareData data) {
        // type 0: plain text, sent through the QQ app directly
        if (data.getType() == 0) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.setPackage("com.tencent.mobileqq");
            share.putExtra(Intent.EXTRA_TITLE, data.getTitle());
            share.putExtra(Intent.EXTRA_TEXT, data.getText());
            try {
                startActivity(Intent.createChooser(share, getText(R.string.share_label)));
            } catch (Exception e) {
                e.printStackTrace();
                toast(R.string.share_failure);
            }
        } else {
            final Bundle params = new Bundle();
            // Type 1 sends req_type 5; every other type sends req_type 1.
            if (data.getType() == 1) {
                params.putInt("req_type", 5);
            } else {
                params.putInt("req_type", 1);
            }
            params.putString("targetUrl", data.getUrl());
            // A local image path takes precedence over a remote image URL; if neither is set, no
            // image is sent.
            if (data.getImagePath() != null) {
                params.putString("imageLocalUrl", data.getImagePath());
            } else if (data.getImageUrl() != null) {
                params.putString("imageUrl", data.getImageUrl());
            }
            params.putString("appName", getString(R.string.app_name));
            params.putString("title", data.getTitle());
            params.putString("summary", data.getText());
            mTencent.shareToQQ(getActivity(), params, new MyQQShareUIListener());
        }
    }

    /**
     * Qzone share. Types 0 and 1 go through a share intent aimed at the Qzone package, with any
     * local image attached as a stream. Other types use the SDK's Qzone call.
     */
    private void shareToQzone(ShareData data) {
        if (data.getType() == 0 || data.getType() == 1) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.setPackage("com.qzone");
            share.putExtra(Intent.EXTRA_TITLE, data.getTitle());
            share.putExtra(Intent.EXTRA_TEXT, data.getText());
            if (data.getImagePath() != null) {
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(data.getImagePath()));
            }
            try {
                startActivity(Intent.createChooser(share, getText(R.string.share_label)));
            } catch (Exception e) {
                e.printStackTrace();
                toast(R.string.share_failure);
            }
        } else {
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("targetUrl", data.getUrl());
            ArrayList<String> images = new ArrayList<String>();
            if (data.getImagePath() != null) {
                images.add(data.getImagePath());
            } else if (data.getImageUrl() != null) {
                images.add(data.getImageUrl());
            }
            // The image list is always put into the bundle, even when it is empty.
            params.putStringArrayList("imageUrl", images);
            params.putString("title", data.getTitle());
            params.putString("summary", data.getText());
            params.putInt("cflag", 1);
            mTencent.shareToQzone(getActivity(), params, new MyQQShareUIListener());
        }
    }

    /**
     * Every outcome of a QQ or Qzone SDK share shows a toast and finishes the host activity. The
     * getActivity check skips both if the fragment has already detached.
     */
    private class MyQQShareUIListener implements IUiListener {
        @Override
        public void onCancel() {
            Activity activity = getActivity();
            if (activity != null) {
                toast(R.string.cancel_share);
                activity.finish();
            }
        }

        @Override
        public void onComplete(Object response) {
            Activity activity = getActivity();
            if (activity != null) {
                toast(R.string.share_success);
                activity.finish();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Activity activity = getActivity();
            if (activity != null) {
                toast(R.string.share_failure);
                activity.finish();
            }
        }
    }

    /**
     * Returns false without sending when the Weibo app is missing. The supported-API level picks
     * between a multi-part message, with text and image, and a single image message.
     */
    private boolean shareToWeibo(ShareData data) {
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            toast(R.string.not_installed_weibo);
            return false;
        }
        if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
            return sendMultiWB(data);
        } else {
            return sendSingleWB(data);
        }
    }

    /**
     * The single message carries only the image object. That object is null when no local image
     * can be decoded.
     */
    private boolean sendSingleWB(ShareData data) {
        WeiboMessage weiboMessage = new WeiboMessage();
        ImageObject imageObject = getImageObj(data);
        weiboMessage.mediaObject = imageObject;
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        return mWeiboShareAPI.sendRequest(getActivity(), request);
    }

    private boolean sendMultiWB(ShareData data) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.imageObject = getImageObj(data);
        weiboMessage.textObject = getTextObject(data);
        // This cannot throw, because getTextObject always returns a new object.
        weiboMessage.textObject.actionUrl = data.getUrl();
        // The path is copied only when a bitmap was actually decoded, since imageObject is null
        // otherwise.
        if (weiboMessage.imageObject != null && data.getImagePath() != null) {
            weiboMessage.imageObject.imagePath = data.getImagePath();
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        return mWeiboShareAPI.sendRequest(getActivity(), request);
    }

    /**
     * Builds the Weibo text from the share_weibo_format string. Type 1 uses the title as the base
     * text, other types use the body text, and the URL is appended except for type 0 or a null
     * URL.
     */
    private TextObject getTextObject(ShareData data) {
        TextObject textObject = new TextObject();
        textObject.title = data.getTitle();
        textObject.description = data.getText();

        String baseShareText = data.getText();
        if (data.getType() == 1) {
            baseShareText = data.getTitle();
        }
        // Long text is cut to 99 characters plus "...". For example, a 150-character text becomes
        // 102 characters.
        if (baseShareText.length() > 100) {
            baseShareText = baseShareText.substring(0, 100 - 1) + "...";
        }
        String weiboShareText = data.getUrl();
        if (weiboShareText == null || data.getType() == 0) {
            weiboShareText = "";
        }
        textObject.text = getString(R.string.share_weibo_format, baseShareText, weiboShareText);
        textObject.actionUrl = data.getUrl();
        return textObject;
    }

    /**
     * Returns null when there is no local image path or the file cannot be decoded. The image is
     * never loaded from the image URL.
     */
    private ImageObject getImageObj(ShareData data) {
        ImageObject imageObject = new ImageObject();
        Bitmap thumbBmp = null;
        if (data.getImagePath() != null) {
            thumbBmp = BitmapFactory.decodeFile(data.getImagePath());
        }
        if (thumbBmp == null) {
            return null;
        }
        imageObject.setImageObject(thumbBmp);
        imageObject.actionUrl = data.getUrl();
        imageObject.title = data.getTitle();
        imageObject.description = data.getText();
        return imageObject;
    }

    /**
     * The scene argument chooses between a Weixin chat and the timeline. Returns false when Weixin
     * is missing. A ShareData type outside 0 to 2 leaves mediaObject unset.
     */
    private boolean shareToWeixin(ShareData data, Bitmap bitmap, int type) {
        if (!mWXApi.isWXAppInstalled()) {
            toast(R.string.not_installed_weixin);
            return false;
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = data.getTitle();
        msg.description = data.getText();

        if (data.getType() == 2) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = data.getUrl();
            msg.mediaObject = webpage;
            msg.setThumbImage(bitmap);
        } else if (data.getType() == 0) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = data.getText();
            msg.mediaObject = textObj;
            msg.setThumbImage(bitmap);
        } else if (data.getType() == 1) {
            WXImageObject imgObj = new WXImageObject();
            imgObj.imagePath = data.getImagePath();
            msg.mediaObject = imgObj;
            msg.setThumbImage(bitmap);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = type;
        return mWXApi.sendReq(req);
    }

    /**
     * Web-page shares (type 2) copy the URL; every other type copies the text.
     */
    private void copy(ShareData data) {
        if (data.getType() == 2) {
            ClipboardUtils.copy(mContext, data.getUrl());
        } else {
            ClipboardUtils.copy(mContext, data.getText());
        }
        toast(R.string.copy_success);
    }

    /**
     * Decodes an optional thumbnail in the background, then shares on the main thread. Item ids
     * map as follows: 0 is a Weixin chat, 1 the Weixin timeline, 2 Weibo, 3 Qzone, 4 QQ and 5 the
     * clipboard. Other ids only close the dialog.
     */
    private class ShareAsyncTask extends AbstractAsyncTask<Void, Bitmap> {

        private int mItemId;
        private CustomDialog mDialog;

        public ShareAsyncTask(int itemId) {
            mItemId = itemId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity activity = getActivity();
            // The loading dialog is created only when the activity is alive. mDialog can stay
            // null, which onPostExecute checks.
            if (activity != null && !activity.isFinishing()) {
                mDialog = new CustomDialog(activity, R.string.loading);
                mDialog.show();
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            // only the two Weixin targets need a thumbnail
            if (mItemId != 0
                    && mItemId != 1) {
                return null;
            }

            Bitmap bitmap = null;
            // Thumbnail sources in order of priority are a resource id, then a local file, then a
            // remote URL fetched within the thumbnail bounds, and finally the default Weixin icon.
            if (mData.getImageId() != 0) {
                bitmap = BitmapFactory.decodeResource(getResources(), mData.getImageId());
            } else if (mData.getImagePath() != null) {
                bitmap = BitmapFactory.decodeFile(mData.getImagePath());
            } else if (mData.getImageUrl() != null) {
                bitmap = ImageUtils.getBitmapFromUrl(mContext, mData.getImageUrl(), mShareThumbSize, mShareThumbSize);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wx_default_icon_144);
            }

            // resize
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Scales only when both sides exceed the limit, and ignores the aspect ratio. With
                // a limit of 150, a 300x200 image becomes 150x150, while a 300x100 image is kept
                // as is.
                if (width > mShareThumbSize && height > mShareThumbSize) {
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, mShareThumbSize, mShareThumbSize, true);
                    // The original is recycled once the scaled copy exists, to free its pixel
                    // memory early.
                    bitmap.recycle();
                    return newBitmap;
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            if (mItemId == 0) {
                shareToWeixin(mData, bitmap, SendMessageToWX.Req.WXSceneSession);
            } else if (mItemId == 1) {
                shareToWeixin(mData, bitmap, SendMessageToWX.Req.WXSceneTimeline);
            } else if (mItemId == 2) {
                shareToWeibo(mData);
            } else if (mItemId == 3) {
                shareToQzone(mData);
            } else if (mItemId == 4) {
                shareToQQ(mData);
            } else if (mItemId == 5) {
                copy(mData);
            }
            // The task can finish after the fragment has been removed. dismiss is called only
            // while it is still added.
            if (isAdded()) {
                dismiss();
            }
        }
    }

    /**
     * Fetches the share targets off the main thread and shows mProgress while the fetch runs.
     */
    private class LoadDataAsyncTask extends AbstractAsyncTask<Void, List<ShareItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<ShareItem> doInBackground(Void... params) {
            return ShareUtils.getShares(mContext);
        }

        @Override
        protected void onPostExecute(List<ShareItem> result) {
            super.onPostExecute(result);

            // A null or empty result installs no adapter, so the grid stays empty and taps are
            // ignored.
            if (result != null && result.size() > 0) {
                mAdapter = new ShareAdapter(result);
                mGridShare.setAdapter(mAdapter);
            }

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    private class ShareAdapter extends BaseAdapter {
        public List<ShareItem> mAllData;

        public ShareAdapter(List<ShareItem> allData) {
            mAllData = allData;
        }

        @Override
        public int getCount() {
            return mAllData != null ? mAllData.size() : 0;
        }

        /**
         * A bounds-checked lookup that returns null, instead of throwing, for positions outside
         * the list.
         */
        public ShareItem get(int position) {
            return (mAllData != null && position >= 0 && position < mAllData.size()) ? mAllData.get(position)
                    : null;
        }

        @Override
        public Object getItem(int position) {
            return (mAllData != null && position >= 0 && position < mAllData.size()) ? mAllData.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern. A new row is inflated only when no recycled view is passed
         * in, and the holder is kept in the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.share_item, parent, false);
                holder = new ViewHolder();
                holder.mImageIcon = (ImageView) view.findViewById(R.id.imageIcon);
                holder.mTextName = (TextView) view.findViewById(R.id.textName);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ShareItem data = get(position);
            // When the item is null, a recycled row keeps the icon and name it showed before.
            if (data != null) {
                int icon = data.getIcon(mContext);
                holder.mImageIcon.setImageResource(icon);
                String name = data.getName();
                holder.mTextName.setText(name);
            }
            return view;
        }

        private class ViewHolder {
            private ImageView mImageIcon;
            private TextView mTextName;
        }
    }
}
