package ui.view;

import android.view.View;

import debug.LayoutLogger;

/**
 * <p>Collection of helpers for measuring views in layout #onMeasure callbacks</p>
 */
public final class ViewMeasurer
{
   /**
    * Measures a view with the given sizes and spec modes, logging its measured size before and
    * after. A GONE view is always measured at zero in both dimensions.
    */
   public static void measure(final View view, final int width, final int height, final int widthSpec, final int heightSpec)
   {
      // Before measure() runs, this reports what the previous measure pass left on the view.
      LayoutLogger.logSize("\tdesired (w,h)", view.getMeasuredWidth(), view.getMeasuredHeight());

      // A GONE view takes no space, so both sizes drop to 0 whatever the caller passed.
      final int measuredWidth = view.getVisibility() != View.GONE ? width : 0;
      final int measuredHeight = view.getVisibility() != View.GONE ? height : 0;

      view.measure(
         View.MeasureSpec.makeMeasureSpec(measuredWidth, widthSpec),
         View.MeasureSpec.makeMeasureSpec(measuredHeight, heightSpec));

      LayoutLogger.logSize("\tactual (w,h)", view.getMeasuredWidth(), view.getMeasuredHeight());
   }


   /**
    * <p>Measures child with AT_MOST dimensions</p>
    * @param view - view to measure
    * @param width - desired width
    * @param height - desired height
    */
   public static void measureAtMost(final View view, final int width, final int height)
   {
      measure(view, width, height,
              View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
   }

   /**
    * <p>Measures child with AT_MOST width and EXACTLY height</p>
    * @param view child view to measure
    * @param width desired width
    * @param height desired height
    */
   public static void measureFixedHeight(final View view, final int width, final int height)
   {
      measure(view, width, height,
              View.MeasureSpec.AT_MOST, View.MeasureSpec.EXACTLY);
   }

   /**
    * <p>Measures child with AT_MOST height and EXACTLY width</p>
    * @param view child view to measure
    * @param width desired width
    * @param height desired height
    */
   public static void measureFixedWidth(final View view, final int width, final int height)
   {
      measure(view, width, height,
              View.MeasureSpec.EXACTLY, View.MeasureSpec.AT_MOST);
   }
}
