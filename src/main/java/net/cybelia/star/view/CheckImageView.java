/*
 * An ImageView that, when checked, paints a badge drawable over its bottom right corner after the
 * image itself. The checked state and badge resource come from the styleable attributes at
 * construction. The badge drawable is loaded once there, and setChecked triggers a repaint.
 */
package net.cybelia.star.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import net.cybelia.star.R;

/**
 * @项目名 : Stars
 * @包名 : net.cybelia.star.view
 * @说明 : 描述带有选中标签的支持图片的视图
 */
public class CheckImageView extends ImageView implements Checkable {

    private boolean mChecked;
    private int  mCheckedSrc;
    private Paint mPaint = new Paint();
    private Drawable mCheckedDrawable ;
    private Rect mRect = new Rect();


    public CheckImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CheckImageView);
        mChecked = a.getBoolean(0, false);
        mCheckedSrc = a.getResourceId(1,0);
        a.recycle();
        mPaint.setAntiAlias(true);
        if (mCheckedSrc != 0){
            // Loaded only here. setCheckedSrc stores an id, but onDraw keeps using this drawable.
            mCheckedDrawable = context.getResources().getDrawable(mCheckedSrc);
        }
    }

    public CheckImageView(Context context){
        this(context, null);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {

    }

    public void setCheckedSrc(int  checkedSrc){
        mCheckedSrc = checkedSrc;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mChecked && mCheckedDrawable != null){
            int x = getWidth();
            int y = getHeight();
            // The badge keeps its intrinsic size; e.g. a 100x100 view and a 24x24 badge give the
            // rect 76,76 to 100,100. A badge taller than the view starts at top 0 and is squeezed
            // to the view height.
            int sx = x - mCheckedDrawable.getIntrinsicWidth();
            int sy = (y > mCheckedDrawable.getIntrinsicHeight()) ? (y - mCheckedDrawable.getIntrinsicHeight()) : 0;
            mRect.set(sx, sy, x, y);
            mCheckedDrawable.setBounds(mRect);
            mCheckedDrawable.draw(canvas);
        }
    }

    @Override
    public void setChecked(boolean checked){
        mChecked = checked;
        invalidate();
    }

}
