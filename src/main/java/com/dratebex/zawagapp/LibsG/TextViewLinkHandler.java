/*
 * Hands taps on URL spans in a TextView to onLinkClick instead of the default link handling.
 * Events other than ACTION_UP go to LinkMovementMethod. Every ACTION_UP is consumed, whether or
 * not it hits a link.
 */
package com.dratebex.zawagapp.LibsG;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class TextViewLinkHandler extends LinkMovementMethod {
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Turns view coordinates into layout coordinates by subtracting padding and adding scroll.
        // A tap at x 50 with padding 10 and scroll 0 lands at 40.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        // An empty range at off returns the spans covering that character; only the first is used.
        URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
        if (link.length != 0) {
            onLinkClick(link[0].getURL());
        }
        return true;
    }
    public abstract void onLinkClick( String url);
}
