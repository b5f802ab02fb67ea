/*
 * Gives ViewPager pages a depth effect: the page moving left slides away normally, while the page
 * on the right is held in place, fading in and growing from 75% to full size as it comes forward.
 */
package net.cybelia.star.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {
  private static final float MIN_SCALE = 0.75f;
  
  @Override
  public void transformPage(View view, float position) {
    int pageWidth = view.getWidth();
    
    if (position < -1) {
      view.setAlpha(0);
    } else if (position <= 0) {
      view.setAlpha(1);
      view.setTranslationX(0);
      view.setScaleX(1);
      view.setScaleY(1);
    } else if (position <= 1) {
      // fade out
      view.setAlpha(1 - position);
      
      // counteract the default slide transition
      view.setTranslationX(pageWidth * -position);
      
      // Scale runs linearly from 1 at position 0 down to MIN_SCALE at position 1; for example,
      // position 0.5 gives 0.75 + 0.25 * 0.5 = 0.875.
      float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
      view.setScaleX(scaleFactor);
      view.setScaleY(scaleFactor);
    } else {
      view.setAlpha(0);
    }
  }
}
