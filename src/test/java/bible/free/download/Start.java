/*
 * Drives the app under Robolectric from a launcher start to a chapter's verses and prints every
 * screen it reaches. `main` runs the nested `Run` test through `JUnitCore` and turns the outcome
 * into the process exit status. `Run.start` moves from screen to screen with `Phone.next` and
 * `Phone.open`: first through start screens that finish themselves, then through the intro's
 * pages, then through taps on the home grid and the chapter grid. `show` prints a screen's class
 * and title and hands its decor view to `print`, which walks the view tree recursively.
 */
package bible.free.download;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import bible.free.download.robesmouke.DivideServic;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start on this machine: Robolectric plays the phone. It starts the launcher as Android does,
 * through the Application class, follows the screens it opens and prints what each shows.
 * Run with {@code mvn -q -B test-compile exec:exec@start}.
 */
public class Start {

    public static void main(String[] args) {
        // Exits with 0 only when the test passed and with 1 on any failure, so a shell or build
        // step can check the result.
        System.exit(new JUnitCore().run(Run.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity screen = Robolectric.buildActivity(DivideServic.class, launch).setup().get();
            Intent next;
            // Keeps following while the current screen has started another one and is finishing
            // itself. The loop stops at the first screen that stays open, or when nothing was
            // started, which leaves `next` null for the intro loop below.
            while ((next = Phone.next(screen)) != null && screen.isFinishing()) {
                screen = Phone.open(next);
                show(screen);
            }
            // The intro: its button goes through the pages, and on the last one opens the home screen.
            for (int i = 0; i < 10 && next == null && !(screen instanceof ClothiGather); i++) {
                screen.findViewById(R.id.button).performClick();
                Phone.settle();
                next = Phone.next(screen);
            }
            if (next != null) {
                screen = Phone.open(next);
                show(screen);
            }
            // From the home screen, a tap on the first book and then on its first chapter.
            for (int grid : new int[] {R.id.mreubenLearned, R.id.qalreadPydhz}) {
                AdapterView<?> list = screen.findViewById(grid);
                // Passes a freshly built row for position 0, not a laid-out child, so the tap
                // works before any layout pass.
                list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
                // This assumes each tap started a screen: a null from `Phone.next` here would fail
                // inside `Phone.open`.
                screen = Phone.open(Phone.next(screen));
            }
            show(screen);
        }
    }

    /** Prints the screen's title and the texts it shows. */
    static void show(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
        print(screen.getWindow().getDecorView(), "  ");
    }

    static void print(View view, String indent) {
        // Skips invisible and gone views together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Prints every adapter item, not just the rows on screen, by building each one with a null
        // convert view, and indents the items two spaces deeper. Children of a plain `ViewGroup`
        // keep the parent's indent.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println(indent + "list of " + list.getAdapter().getCount() + ":");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
