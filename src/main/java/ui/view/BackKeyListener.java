package ui.view;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * Turns a released back key into a click on the stored listener, with the container passed as the
 * clicked view.
 */
public final class BackKeyListener
{
   public View.OnClickListener listener;
   public ViewGroup container;

   public BackKeyListener(final ViewGroup container,
                        final View.OnClickListener listener)
   {
      this.container = container;
      this.listener = listener;
   }

   /**
    * Passes a released back key to the click listener.
    * @return null for any other event, otherwise whether a listener received the click
    */
   @Nullable
   public final Boolean handleKeyEvent(final KeyEvent event)
   {
      // Only the release is acted on, so one back press gives one click, not two.
      if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
      {
         if (listener != null)
         {
            listener.onClick(container);
            return true;
         }
         return false;
      }
      return null;
   }
}
