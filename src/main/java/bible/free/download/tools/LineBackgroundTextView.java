/*
 * A text view that paints a translucent black box behind each laid-out line, padded 10 px at both
 * sides, and then draws the text over the boxes.
 */
package bible.free.download.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LineBackgroundTextView extends AppCompatTextView {

    public LineBackgroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Draws a translucent black box behind each line of text
    @Override
    public void draw(Canvas canvas) {
        Layout layout = this.getLayout();
        // Before the first layout pass there is no Layout, so only the text is drawn.
        if (layout != null) {
            int lineCount = layout.getLineCount();
            Rect r = new Rect();
            Paint p = new Paint();

            p.setColor(Color.BLACK);
            // An alpha of 200 out of 255 leaves the boxes mostly opaque.
            p.setAlpha(200);
            for (int i = 0; i < lineCount; ) {
                r.top = (int) this.getLayout().getLineTop(i);
                r.left = (int) (this.getLayout().getLineLeft(i) - 10f);
                r.right = (int) this.getLayout().getLineRight(i) + 10;
                // The ++i here advances the loop and also detects the last line. With 3 lines, i
                // becomes 1 and then 2, and spacingAdd is subtracted so those boxes stop above the
                // gap between lines. On the third pass i becomes 3, equal to lineCount, so the
                // last box keeps its full height.
                r.bottom = (int) (this.getLayout().getLineBottom(i) - (++i == lineCount ? 0f : this.getLayout().getSpacingAdd()));
                canvas.drawRect(r, p);
            }
        }
        // Calling super after the boxes puts the text on top of them.
        super.draw(canvas);
    }
}
