/*
 * A GestureDetector receives every touch event. Its inner listener measures each fling from the
 * press event to the release event and calls one of the overridable hooks below, all of which do
 * nothing unless a subclass overrides them.
 */
package bible.free.download;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports flings as swipes. A swipe to the left also counts as "next" and a
 * swipe to the right as "previous", so callers override either the four directions or the pair.
 * Touches are only watched, never consumed, so the view still scrolls and takes clicks.
 */
public class SwipeGestureListener implements View.OnTouchListener {

    // Distance in pixels and speed in pixels per second a fling needs to count as a swipe
    private static final int SWIPE_DISTANCE = 100;
    /**
     * Both limits are raw pixels, not dp, so on a denser screen the same finger movement covers
     * more pixels and passes more easily.
     */
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public SwipeGestureListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    public void onSwipeLeft() {
        // A subclass that overrides onSwipeLeft itself no longer reaches onSwipeNext, and the same
        // holds for right and previous.
        onSwipeNext();
    }

    public void onSwipeRight() {
        onSwipePrevious();
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onSwipeNext() {
    }

    public void onSwipePrevious() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * The larger of the two movements decides the direction. For example, a fling 300 px to
         * the left and 40 px down is a left swipe.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Either event can be null when the detector did not see the press that began the
            // fling, so such a fling is ignored.
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // A tie, such as equal movement along x and y, goes to the vertical branch.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // Distance and speed must both pass. For example, a 300 px fling at 50 px per
                // second is too slow and is ignored.
                if (Math.abs(diffX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    // Marks the fling as handled, though onTouch discards the detector's result
                    // either way.
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                if (diffY > 0) {
                    onSwipeDown();
                } else {
                    onSwipeUp();
                }
                return true;
            }
            return false;
        }
    }
}
