/*
 * Each time a list row is inflated, its text and image views are looked up once and stored in a
 * NoteViewHolder on the row's tag. SimpleCursorAdapter still binds the columns named in the from
 * and to arrays into the row. The holder only spares later findViewById calls when the screens
 * reach a row's views to fill them or to build their menus.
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
 * Cursor adapter of the highlights and notes lists. Each row keeps its views in a
 * {@link NoteViewHolder} set as the row's tag, which the screens read in getView and in their
 * context menus.
 */
public class NoteCursorAdapter extends SimpleCursorAdapter {

    /**
     * Filled once in newView and reused for every cursor row the same view shows later, since rows
     * are recycled.
     */
    public static class NoteViewHolder {
        public TextView verseNumberView;
        public TextView verseTextView;
        public TextView commentaryView;
        public TextView notesView;
        public TextView chapterView;
        public TextView bookNameView;
        public ImageView menuButton;
        public ImageView shareButton;
    }

    /**
     * mode is the list kind, 1 highlights and 2 notes. Both row layouts hold the same views; the
     * notes row also binds the notas and date columns.
     */
    public NoteCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int mode) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // super.newView inflates the layout given to the constructor. Any id below that the layout
        // lacks leaves its holder field null, because findViewById returns null for a view that is
        // not there.
        View view = super.newView(context, cursor, parent);
        NoteViewHolder holder = new NoteViewHolder();
        holder.verseTextView = view.findViewById(R.id.dcamelDisappo);
        holder.verseNumberView = view.findViewById(R.id.kplacesHouseh);
        holder.chapterView = view.findViewById(R.id.aphilisIniquit);
        holder.bookNameView = view.findViewById(R.id.ver_book);
        holder.commentaryView = view.findViewById(R.id.ver_com);
        holder.notesView = view.findViewById(R.id.fcornerSpeak);
        holder.menuButton = view.findViewById(R.id.ver_menu);
        holder.shareButton = view.findViewById(R.id.share_fb);
        view.setTag(holder);
        return view;
    }
}
