/*
 * A RadioButton that can paint a flag drawable near its compound drawable, shown only after
 * setNew(true). The flag comes from the first attribute of the FlagRadioButton styleable. The
 * one-argument constructor skips init, so the flag stays null and is never drawn.
 */
package net.cybelia.star.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import net.cybelia.star.R;

public class FlagRadioButton extends RadioButton {

    private boolean isNew = false;
    private Drawable flagDrawable;

    public FlagRadioButton(Context context) {
        super(context);
    }

    public FlagRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FlagRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs){

        TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.FlagRadioButton,  0 , 0);
        flagDrawable = a.getDrawable(0);
        a.recycle();
    }

    public void setNew(boolean isNew){
        this.isNew = isNew;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable[] drawables = getCompoundDrawables();
            Drawable drawable = null;
            // Keeps the last non-null drawable in left, top, right, bottom order.
            for(Drawable dr : drawables){
                if(dr != null){
                    drawable = dr;
                }
            }

        if(drawable != null && isNew && flagDrawable != null){

            Rect rect = drawable.getBounds();

            // Example: drawable bounds ending at 48 in a button 200 wide give x = 148. A 20x16
            // flag then spans 138 to 158 across and 8 to 24 down, starting half its height below
            // the top.
            int x = rect.right + getWidth() /2;
            int y = 0;

            int width = flagDrawable.getIntrinsicWidth() ;
            int height = flagDrawable.getIntrinsicHeight();

            int left = x - width / 2;
            int top = y;

            flagDrawable.setBounds(left ,  top + height / 2 ,  left + width, top + height +   height / 2);

            flagDrawable.draw(canvas);
        }
    }
}
