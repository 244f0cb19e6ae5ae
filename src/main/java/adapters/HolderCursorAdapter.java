/*
 * When a new grid cell is inflated, its text view is looked up once and stored in a ViewHolder on
 * the cell's tag. Binding the cursor columns into the cell is left entirely to
 * SimpleCursorAdapter.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Cursor adapter of the chapter grid. Each cell keeps its text view (the first "to" view) in a
 * {@link ViewHolder} set as the cell's tag, which the screen reads in getView.
 */
public class HolderCursorAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView textView;
    }

    private final int textViewId;

    public HolderCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        // Only the first target id is kept, so the holder reaches just the view bound to the first
        // from column. An empty to array throws here.
        textViewId = to[0];
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.textView = view.findViewById(textViewId);
        view.setTag(holder);
        return view;
    }
}
