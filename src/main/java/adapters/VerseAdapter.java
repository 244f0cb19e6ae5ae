/*
 * Verse rows are inflated with their seven views cached in a ViewHolder on the tag. On each bind,
 * SimpleCursorAdapter first fills the mapped columns, and then the comment and note views are
 * emptied. Code that shows a verse's comment or note must therefore write those two views after
 * bindView has run for that row, or its text is cleared.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.free.download.R;

/**
 * Cursor adapter for the verse rows of the reading screen. Each row keeps a ViewHolder as its tag,
 * so the screen reaches the row's views without looking them up again.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView number;
        public TextView text;
        public TextView title;
        public TextView comment;
        public TextView note;
        public ImageView menu;
        public ImageView share;
    }

    /**
     * The from and to arrays decide which columns SimpleCursorAdapter writes; the holder adds
     * nothing to that binding.
     */
    public VerseAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.number = row.findViewById(R.id.xbabyloVqods);
        holder.text = row.findViewById(R.id.dcamelDisappo);
        holder.title = row.findViewById(R.id.ver_head);
        holder.comment = row.findViewById(R.id.ver_com);
        holder.note = row.findViewById(R.id.ver_nota);
        holder.menu = row.findViewById(R.id.ver_menu);
        holder.share = row.findViewById(R.id.share_fb);
        row.setTag(holder);
        return row;
    }

    /**
     * Rows are reused, so the comment and note of the previous verse are cleared before the row
     * shows another one.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The column binding runs first, so the clearing below is the last thing done to the row
        // before the caller fills it.
        super.bindView(view, context, cursor);
        // Every row bound here was made by this adapter's newView, which set the tag, so the cast
        // holds.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.comment.setText("");
        holder.note.setText("");
    }
}
