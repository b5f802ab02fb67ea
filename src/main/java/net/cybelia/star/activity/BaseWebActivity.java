/*
 * Gives web-page activities shared image handling: a JavaScript bridge named previewImageObject
 * that opens PreviewImageActivity for a URL, a helper that reads a bundled script asset and passes
 * it to loadUrl, and a long-press menu for images found by the WebView hit test. The menu saves,
 * previews, shares or copies the image URL, depending on which item is picked.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.util.ClipboardUtils;

/**
 * WebActivity基类，提供了网页中查看、保存图片，点击图片，显示图片菜单的功能
 */
public class BaseWebActivity extends BaseActivity {

    /**
     * 查看图片
     * @param context   上下文
     * @param webView   WebView对象
     */
    protected void previewWebImage(final Context context, WebView webView) {
        // The bridge is registered under the name previewImageObject, so page scripts call
        // previewImage on that object; the @JavascriptInterface annotation is what exposes the
        // method to JavaScript.
        webView.addJavascriptInterface(new PreviewImageInterface() {
            @Override
            @JavascriptInterface
            public void previewImage(String url) {
                PreviewImageActivity.open(context, url);
            }
        }, "previewImageObject");
    }

    /**
     * 为网页图片添加点击事件，点击时，跳转到预览图片页面
     * @param webView   WebView对象
     */
    protected void setWebImageClick(WebView webView) {
        // Whatever text readAsset returns is passed to loadUrl without any change.
        String js = readAsset("file:///android_asset/js/preview_image.js");
        webView.loadUrl(js);
    }

    /**
     * 长按网页中的图片时显示图片操作菜单
     * @param webView   WebView对象
     * @return Return {@code true} if the event has been handled.
     */
    protected boolean displayWebImageMenu(WebView webView) {
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        int type = hitTestResult.getType();
        // Only plain images and images wrapped in links count. For both, getExtra gives the image
        // URL, and any other hit type returns false so the caller can handle the event itself.
        if (type == WebView.HitTestResult.IMAGE_TYPE ||
                type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            //IMAGE_TYPE           点击的是图片则返回图片的url
            //SRC_IMAGE_ANCHOR_TYPE 带链接的图片 则返回图片以及连接的url
            final String url = hitTestResult.getExtra();
            displayImageOptionsDialog(url);
            return true;
        }
        return false;
    }

    /**
     * 显示图片操作菜单（保存、查看、分享、复制链接）
     * @param url   图片链接
     */
    @SuppressWarnings("ConstantConditions")
    protected void displayImageOptionsDialog(final String url) {
        new AlertDialog.Builder(this)
                .setDialogItems(R.array.browser_image_options,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int index) {
                                // The index follows the item order in browser_image_options: 0
                                // saves, 1 previews, 2 shares and 3 copies. Reordering that array
                                // changes which action each item runs.
                                if (index == 0) {
                                    //保存图片到系统相册
                                    saveImageToSdcard(url);
                                } else if (index == 1) {
                                    //查看图片
                                    PreviewImageActivity.open(BaseWebActivity.this, url);
                                } else if (index == 2) {
                                    // The image URL is passed as both arguments of shareText.
                                    shareText(url, url);
                                } else if (index == 3) {
                                    //复制链接
                                    ClipboardUtils.copy(getBaseContext(), url);
                                    toast(R.string.copy_success);
                                }
                            }
                        })
                .show();
    }

    /**
     * Private contract for the bridge object; the anonymous implementation in previewWebImage is
     * where the annotation that makes the method reachable from JavaScript is placed.
     */
    private interface PreviewImageInterface {

        /**
         * 查看图片
         * @param imageUrl  图片链接
         */
        void previewImage(String imageUrl);
    }
}
