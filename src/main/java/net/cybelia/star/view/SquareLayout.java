/*
 * A RelativeLayout whose height is forced to equal its measured width.
 */
package net.cybelia.star.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * @项目名 : Star
 * @包名 : net.cybelia.star.view
 * @说明 : 始终保持正方形的布局
 */
public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        this(context , null);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        this(context , attrs , 0);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        // The height measured above is discarded. Children are measured against the width in both
        // directions, and super.onMeasure sets the final size; e.g. a spec 300 wide gives 300 by
        // 300.
        int childMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(childMeasureSpec, childMeasureSpec);
    }

}
