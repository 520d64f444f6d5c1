package com.evrovan.medicalrecord.widgets;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.evrovan.medicalrecord.message.PrepareTapEvent;

import de.greenrobot.event.EventBus;

/**
 * Keeps ArrowKeyMovementMethod's text selection and also fires the ClickableSpan under a tap (the
 * note underlines). Every release is announced with a PrepareTapEvent: false when a span took the
 * tap, true otherwise, so the reader can use the tap for its page and bar zones.
 */
public class ArrowWithLinkMovementMethod extends ArrowKeyMovementMethod {

    private static ArrowWithLinkMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ArrowWithLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only a tap fires a span. The release that ends a long press (text selection) leaves
            // the spans alone.
            if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                ClickableSpan link = getLink(widget, buffer, event);
                if (link != null) {
                    link.onClick(widget);
                    EventBus.getDefault().post(new PrepareTapEvent(false));
                    return true;
                }
            }
            boolean handled = super.onTouchEvent(widget, buffer, event);
            EventBus.getDefault().post(new PrepareTapEvent(true));
            return handled;
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * The span at the touched character, or null. A touch beside the text of its line (past the
     * end of a short line, say) or below the last line finds nothing.
     */
    private ClickableSpan getLink(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

        if (y < 0 || y > layout.getHeight()) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int off = layout.getOffsetForHorizontal(line, x);

        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        if (links.length == 0) {
            return null;
        }
        return links[0];
    }
}
