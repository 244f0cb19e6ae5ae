/*
 * Builds a modal dialog that lists chapter numbers 1 to chapQuant in a five-column grid under the
 * book title. A tap saves that number as the last chapter read for the book and restarts the
 * calling screen's own class at that chapter. One shared instance holds at most one open dialog,
 * because open always dismisses any earlier one first. The intent passes back the same book, count
 * and name, so the reopened screen can rebuild itself from its extras.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Chapter picker shared by the reading screens. It shows the chapters of one book as a grid of
 * numbers, and a tap reopens the calling screen at the chosen chapter.
 */
public class ChapterPicker {

    /**
     * Single shared instance, so every screen that opens the picker uses the same dialog slot, and
     * a later open replaces an earlier one.
     */
    public static final ChapterPicker instance = new ChapterPicker();

    private Dialog dialog;

    /**
     * The chosen chapter is saved under "last" plus the book name, as the chapter list does, and
     * the screen that opened the picker is started again in its place with the same extras it
     * reads: Book, Chap, ChapQuant and BookName.
     */
    public void open(final Context context, final int book, final int chapQuant, final String name) {
        // Dismisses a dialog still showing from an earlier call before the field is overwritten,
        // so no window is left without a reference.
        close();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // 15 dp of padding around the title
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(name);
        title.setTextSize(24);
        title.setPadding(padding, padding, padding, padding);
        layout.addView(title);

        ArrayList<String> chapters = new ArrayList<>();
        // With chapQuant 0 or less the list stays empty and only the title shows; with 50 it holds
        // "1" to "50".
        for (int i = 1; i <= chapQuant; i++) {
            chapters.add(String.valueOf(i));
        }
        GridView grid = new GridView(context);
        grid.setNumColumns(5);
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position 0 is chapter 1
                int chapter = position + 1;
                SharedPreferences.Editor editor = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit();
                editor.putString("last" + name, String.valueOf(chapter));
                editor.apply();
                // The dialog is dismissed before the new screen starts, while the field still
                // refers to it.
                close();
                // Uses the runtime class of the context, so the picker reopens whichever screen
                // opened it; the context therefore has to be able to start that screen.
                Intent intent = new Intent(context, context.getClass());
                // Clears the calling screen, so the new chapter takes its place instead of
                // stacking on top of it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Book", book);
                intent.putExtra("Chap", chapter);
                intent.putExtra("ChapQuant", chapQuant);
                intent.putExtra("BookName", name);
                intent.putExtra("kalmonZqnd", "Chap");
                context.startActivity(intent);
            }
        });
        layout.addView(grid);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Does nothing when no dialog is held, and clearing the field makes a second call a no-op.
     */
    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
