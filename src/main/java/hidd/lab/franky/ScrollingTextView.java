/*
 * A text view that always reports itself as focused, so a marquee keeps scrolling. Focus-loss
 * callbacks never reach the superclass.
 */
package hidd.lab.franky;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ScrollingTextView extends AppCompatTextView {

		public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		public ScrollingTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		public ScrollingTextView(Context context) {
			super(context);
		}
		 
		/**
		 * Only a gain of focus is passed up; a loss is dropped so the view's focused state is not
		 * cleared.
		 */
		@Override
		protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
			if (focused) {
				super.onFocusChanged(focused, direction, previouslyFocusedRect);
			}
		}
		
		/**
		 * Losing window focus is ignored in the same way, so the marquee keeps running when a
		 * dialog covers the window.
		 */
		@Override
		public void onWindowFocusChanged(boolean focused) {
			if (focused) {
				super.onWindowFocusChanged(focused);
			}
		}
		
		// Always reports focus so the marquee keeps scrolling
		@Override
		public boolean isFocused() {
			return true;
		}
		
	}
