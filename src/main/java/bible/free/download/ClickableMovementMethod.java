/*
 * A touch is turned into a character offset in the text's layout, and the ClickableSpan found at
 * that offset is handled. On press the span is highlighted, and on release it is run. Off a link
 * the method returns false so the touch goes on to the parent. initialize undoes the focus and
 * click flags a text view takes on when given a movement method. One shared instance serves every
 * text view.
 */
package bible.free.download;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Makes the links of a text clickable without making the text itself scroll or keep a selection.
 * A touch outside any link is left to the view, so a list row holding the text still sees it.
 */
public class ClickableMovementMethod extends BaseMovementMethod {

    private static ClickableMovementMethod instance;

    /**
     * Created on first use and never replaced, so every caller gets the same object. The method
     * keeps no per-view state, which is what lets one instance serve them all.
     */
    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickableMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean canSelectArbitrarily() {
        return false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // The touch point is turned into a text offset, then into the link spans found there.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            // Both coordinates drop the padding and add the scroll, so they are in layout space.
            // For example, with 10 px top padding and 40 px scrolled, a touch at y 30 lands at
            // layout y 60.
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            // The nearest offset on that line is returned, so a touch just past a line's end still
            // maps to its last character.
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // When several spans cover the offset, only the first one returned is clicked.
                    links[0].onClick(widget);
                } else {
                    // On press, only the link's range is selected, which draws it highlighted. The
                    // click itself waits for the release.
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                return true;
            }
            // A press or release away from every link also clears a highlight left by an earlier
            // press.
            Selection.removeSelection(buffer);
        }
        return false;
    }

    /**
     * Setting a movement method makes the text focusable and clickable, which would take every
     * touch from the list row; the text gives that back here, keeping only the touches on links.
     */
    @Override
    public void initialize(TextView widget, Spannable text) {
        Selection.removeSelection(text);
        widget.setFocusable(false);
        widget.setClickable(false);
        widget.setLongClickable(false);
    }
}
