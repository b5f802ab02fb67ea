/*
 * A square custom view that paints a background color, then a line of text and a drawable icon
 * centered on it. Setters store their values and call invalidate. onMeasure fixes the square size
 * and the target rect that onDraw reads, so nothing is painted before the first measure.
 * setDisplay hides the text and the icon but not the background.
 */
package net.cybelia.star.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * @说明 : 绘制背景色、居中文本和图标的方形单元格视图
 */
public class CellView extends View {

    private int mWidth, mHeight;
  /**
   * Colors default to fully transparent and sizes to 0, so an unset cell paints nothing visible.
   * An mIcon of 0 means no icon.
   */
  private int mColor = 0x00000000, mTextColor = 0x00000000, mIcon, mImageSize = 0, mTextSize = 0; // 颜色，图标
    private String mText = null;
    private Paint mPaint = null;
    private Rect mTargetRect = null;  //  目标rect
    private boolean mDisplay = true;  //  是否显示

    public CellView(Context context) {
        super(context);

        init();
    }

    public CellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化Paint
     */
    private void init(){
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 设置颜色
     * @param color   颜色
     */
    public void setColor(int  color){
        mColor = color;
        invalidate();
    }

    /**
     * 设置文本(自带居中)
     * @param text   文本
     * @param textColor  文本颜色
     * @param textSize   文本大小  px
     */
    public void setText(String text , int textColor, int textSize){

        mText = text;
        mTextColor = textColor;
        mTextSize = textSize;
        invalidate();
    }

    public String getText(){
        return mText;
    }

    /**
     * 设置Icon(自带居中)
     * @param icon  图标
     * @param imageSize  图标的绘制大小 px
     * @param display    是否显示
     */
    public void setIcon( int icon , int imageSize , boolean display){
        mIcon = icon;
        mImageSize = imageSize;
        mDisplay = display;
        invalidate();
    }

    public int getIcon(){
        return mIcon;
    }

    /**
     * 是否显示图标或文本
     * @param display  true 显示  false 不显示
     */
    public void setDisplay(boolean display){
        mDisplay = display;
        invalidate();
    }

    public boolean isDisplay(){
        return mDisplay;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A side whose spec is not exact falls back to the smaller offered size, and then both
        // sides take the larger value. Width EXACTLY 120 with height AT_MOST 300 gives 120 by 120.
        // Width EXACTLY 100 with height EXACTLY 80 gives 100 by 100, so the larger side wins even
        // over an exact height.
        int minSize = Math.min(width, height);

        if(widthMode == MeasureSpec.EXACTLY){
            mWidth = width;
        } else {
            mWidth = minSize;
        }

        if(heightMode == MeasureSpec.EXACTLY){
            mHeight = height;
        } else {
            mHeight = minSize;
        }

        //获取最大边
        if(mHeight > mWidth){
            mWidth = mHeight;
        } else {
            mHeight = mWidth;
        }

        //绘制接触矩阵
        mTargetRect = new Rect(0 , 0 , mWidth , mHeight);


        setMeasuredDimension(mWidth ,  mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // mTargetRect is null until onMeasure runs, so draws before measuring are skipped.
        if(mTargetRect != null){

            //绘制目标颜色
            mPaint.setColor(mColor);
            canvas.drawRect(mTargetRect, mPaint);

            mPaint.setTextSize(mTextSize);
            mPaint.setColor(mTextColor);

            //获取中心
            Paint.FontMetricsInt fontMetricsInt = mPaint.getFontMetricsInt();
            // Centers the text box vertically. With a height of 100, top -30 and bottom 8, the box
            // is 38 high and starts at (100 - 38) / 2 = 31, so the baseline sits 30 below that, at
            // 61.
            int baseLine = mTargetRect.top +
                    (mTargetRect.bottom - mTargetRect.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2
                    - fontMetricsInt.top;
            mPaint.setTextAlign(Paint.Align.CENTER);

            //  绘制文本位于当前行的X轴的中心
            if (mText != null && mDisplay) {
                canvas.drawText(mText, mTargetRect.centerX() , baseLine, mPaint);
            }

            if(mIcon != 0 && mDisplay){

                // The size is clamped only when it is larger than both sides. The clamp overwrites
                // mImageSize, so it stays reduced on later draws.
                if(mImageSize > mWidth && mImageSize > mHeight)
                    mImageSize = mWidth > mHeight ? mHeight : mWidth;

                // Example: a 40 px icon in a 100 px cell gets margins of 30 and the rect 30,30 to
                // 70,70.
                int topMargin = (mHeight - mImageSize) / 2;
                int leftMargin = (mWidth - mImageSize) / 2;
                Rect iconRect = new Rect(leftMargin , topMargin, leftMargin + mImageSize ,topMargin + mImageSize);

                // The drawable is fetched from resources on every draw. It is painted after the
                // text, so it covers the text where they overlap.
                Drawable icon = getContext().getResources().getDrawable(mIcon);
                if(icon != null) {
                    icon.setBounds(iconRect);
                    icon.draw(canvas);
                }
            }
        }
    }
}
