/*
 * Chooses a ConstellationStyle for a labelled item from its position and label text, and returns
 * null when no rule applies. Only position 1 looks at the label. The label is tested against
 * localized strings from resources, so the result depends on the device language. Each branch
 * builds a style from an icon, a color, a text color and a text size resource.
 */
package net.cybelia.star.util;

import android.content.Context;

import net.cybelia.star.R;
import net.cybelia.star.data.ConstellationStyle;

/**
 * @项目名 : Stars
 * @包名 : net.cybelia.star.util
 * @说明 : 样式设置工具类
 */
public class StyleUtils {

    /**
     * 获取星座样式
     * @param context     上下文
     * @param position        位置
     * @param label           标签文本
     * @param hasLabel        是否标记特殊标签
     * @return 对应的样式，无匹配时为null
     */
    public static ConstellationStyle getConstellationStyle(Context context , int position , String label , boolean  hasLabel){
        // Without the flag every position falls through to the null return, so callers must handle
        // null.
        if(hasLabel){
            if(position == 1){
                // The checks run in order and the first substring found wins, so a label
                // containing both the aqys and cfys strings gets the aqys style. contains throws
                // on a null label, so position 1 needs a non-null label. Three different label
                // strings share this first style.
                if(label.contains(context.getString(R.string.ztys_label)) ||
                        label.contains(context.getString(R.string.zhgs_label)) ||
                        label.contains(context.getString(R.string.zhys_label))){
                    return new ConstellationStyle(context , R.drawable.ztys_icon , R.color.ztys_color, R.color.luck_item_vertical_text_color, R.dimen.luck_text_size);
                } else if(label.contains(context.getString(R.string.aqys_label))){
                    return new ConstellationStyle(context , R.drawable.aqys_icon , R.color.aqys_color, R.color.luck_item_vertical_text_color,  R.dimen.luck_text_size);
                } else if(label.contains(context.getString(R.string.syxy_label))){
                    return new ConstellationStyle(context , R.drawable.syxy_icon , R.color.syxy_color, R.color.luck_item_vertical_text_color,  R.dimen.luck_text_size);
                } else if(label.contains(context.getString(R.string.cfys_label))){
                    return new ConstellationStyle(context , R.drawable.cfys_icon , R.color.cfys_color, R.color.luck_item_vertical_text_color,  R.dimen.luck_text_size);
                } else if(label.contains(context.getString(R.string.jkys_label))){
                    return new ConstellationStyle(context , R.drawable.jkys_icon , R.color.jkys_color, R.color.luck_item_vertical_text_color, R.dimen.luck_text_size);
                } else if(label.contains(context.getString(R.string.jyfs_label))){
                    return new ConstellationStyle(context , R.drawable.jyfs_icon , R.color.jyfs_color, R.color.luck_item_vertical_text_color, R.dimen.luck_text_size);
                } else if(label.contains(context.getString(R.string.kyxms_label))){
                    return new ConstellationStyle(context , R.drawable.kyxms_icon , R.color.kyxms_color, R.color.luck_item_vertical_text_color,  R.dimen.luck_text_size);
                } else if(label.contains(context.getString(R.string.nvsheng_label))){
                    return new ConstellationStyle(context , R.drawable.nvsheng_icon , R.color.nvsheng_color, R.color.luck_item_vertical_text_color,  R.dimen.luck_text_size);
                } else if(label.contains(context.getString(R.string.nansheng_label))){
                    return new ConstellationStyle(context , R.drawable.nansheng_icon , R.color.nansheng_color, R.color.luck_item_vertical_text_color,  R.dimen.luck_text_size);
                }
            } else if(position == 0 || position == 2){
                // Positions 0 and 2 ignore the label and get icon id 0 with the default content
                // color and item text color.
                return new ConstellationStyle(context ,  0 , R.color.default_content_text_color, R.color.luck_item_text_color,R.dimen.luck_text_size);
            }
        }
        // Reached when the flag is false, when the position is not 0, 1 or 2, or when a position 1
        // label matches none of the strings.
        return null;
    }

}
