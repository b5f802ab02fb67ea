/*
 * A ListView that measures every row and takes the full height of its content instead of scrolling
 * within a bounded height.
 */
package net.cybelia.star.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * @项目名 : Star
 * @包名 : net.cybelia.star.view
 * @说明 : 不限制高度、展开显示全部条目的ListView
 */
public class MyListView extends ListView {


    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold beside its two mode
        // bits. AT_MOST lets the list grow to its content.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
