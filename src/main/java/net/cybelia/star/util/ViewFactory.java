package net.cybelia.star.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;

import net.cybelia.star.R;

/**
 * @项目名 : Star
 * @包名 : net.cybelia.star.util
 * @说明 : 描述View的类
 */
public class ViewFactory {

    /**
     * 获取ImageView视图的同时加载显示url
     * @param context   上下文
     * @param url 　　网址
     * @return 返回图片显示的视图
     */
    public static ImageView getImageView(Context context , String url){

        // Inflated with a null root, so layout_* attributes on the layout's root are not applied.
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner , null);
        // A null or empty url shows the default image without loading anything.
        if(!TextUtils.isEmpty(url)) {
            //显示自定义图片
            GlideDisplayUtils.display(context, imageView, url , R.drawable.ic_banner_default , R.drawable.ic_banner_loading);
        } else {
           //显示默认图片
           imageView.setImageResource(R.drawable.ic_banner_default);
        }

        return  imageView;
    }


}
