/*
 * Shows a dialog listing books from BibleDatabase, with the current book tinted and checked, and
 * opens ChaptersActivity for the book the user taps. showBookList builds the dialog, a header row,
 * a cursor adapter and a click listener. It then hands the book cursor to the adapter and ties
 * closing that cursor to the dialog's dismissal. A tap saves the book number as "lastBook" in the
 * "BiblePreferences" file before starting the next screen. Each call replaces the dialog field, so
 * release dismisses only the latest dialog.
 */
package bible.free.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import bible.free.download.activities.ChaptersActivity;

import database.AppHelper;
import database.BibleDatabase;

public class BookListDialog {

    private final AppHelper utils;
    private ListView listView;
    private TextView selectedBookView;
    private TextView selectedBookNameView;
    private SharedPreferences preferences;
    private Context context;
    private Dialog dialog;

    public BookListDialog(Context context) {
        utils = AppHelper.INSTANCE;
        this.context = context;
    }

    /**
     * selectedBook is compared with each row's "_id" value to mark that row. The posted
     * setSelection below also uses it as a list position, where the header holds position 0.
     */
    public void showBookList(final int selectedBook) {
        BibleDatabase verseStore = BibleDatabase.getInstance(context);
        verseStore.openDatabase();
        Cursor bookList = verseStore.getBooksInRange(0, 100);
        preferences = context.getSharedPreferences( "BiblePreferences", Context.MODE_PRIVATE );
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        RelativeLayout bookListLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.supposing_families, null);
        // The minimum height shrinks as font scaling grows: with scaledDensity 2.0 it is 4000 /
        // 2.0 = 2000 px, and with 3.0 it is 1333 px after truncation.
        bookListLayout.setMinimumHeight((int) (4000.0F / context.getResources().getDisplayMetrics().scaledDensity));
        dialog.setContentView(bookListLayout);
        // Column "_id" is bound to the number view and "nombre" to the name view. Both getView and
        // the click listener parse the book number back from that text.
        String[] from = {"_id", "nombre"};
        int[] to = {R.id.bliftedSamaria, R.id.libro_name};
        TextView bookListHeader = new TextView(context);
        bookListHeader.setText(context.getResources().getString(R.string.book_list));
        bookListHeader.setTextSize(32);
        bookListHeader.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        bookListHeader.setGravity(Gravity.START);
        bookListHeader.setBackgroundResource(R.drawable.border_bottom);
        bookListHeader.setPadding(utils.dpToPx(context, 15f), utils.dpToPx(context, 15f), 0, utils.dpToPx(context, 15f));
        // A freshly created view usually has no layout params, so the else branch builds the
        // full-width list params that a list header row needs.
        ListView.LayoutParams params = (ListView.LayoutParams) bookListHeader.getLayoutParams();
        if(params != null) {
            params.width = ListView.LayoutParams.MATCH_PARENT;
            params.height = ListView.LayoutParams.WRAP_CONTENT;
        } else {
            params = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
        }
        bookListHeader.setLayoutParams(params);
        listView = bookListLayout.findViewById(R.id.librosListing);
        // The header is not selectable and takes list position 0, so every book row sits one
        // position later than its adapter index.
        listView.addHeaderView(bookListHeader, null, false);
        listView.setDivider(null);
        // The adapter starts with no cursor and only gets the book cursor at swapCursor, after the
        // click listener is in place.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.according_pomegranates, null, from, to, 0) {
            @Override
            @NonNull
            public View getView(int pos, View inView, @NonNull ViewGroup parent) {
                View v = super.getView(pos, inView, parent);
                TextView bookNumberView = v.findViewById(R.id.bliftedSamaria);
                TextView bookNameView = v.findViewById(R.id.libro_name);
                ImageView checkbox = v.findViewById(R.id.book);
                // A bound value that isn't a plain integer would throw NumberFormatException here.
                int b = Integer.parseInt(bookNumberView.getText().toString());
                String bookName = utils.convertText(bookNameView.getText().toString(), utils.getTextConversion(context));
                bookNameView.setText(bookName);
                // pos is the adapter index, so pos+1 turns it into the list position that counts
                // the header. The else branch is needed because recycled row views keep the tint
                // from their last use.
                if (b == selectedBook) {
                    listView.setItemChecked(pos+1, true);
                    checkbox.setColorFilter(context.getResources().getColor(R.color.colorDarkGray));
                } else {
                    checkbox.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                }
                return v;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                selectedBookView = v.findViewById(R.id.bliftedSamaria);
                int b = Integer.parseInt(selectedBookView.getText().toString());
                selectedBookNameView = v.findViewById(R.id.libro_name);
                // The name is read from the shown text, so it has already been converted.
                String bookname = selectedBookNameView.getText().toString();
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("lastBook", b);
                editor.apply();
                v.setSelected(true);
                dialog.dismiss();
                Intent abrir = new Intent(context, ChaptersActivity.class);
                // Clean back stack
                abrir.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK lets startActivity work when context is not an Activity.
                abrir.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                abrir.putExtra("Book", b);
                abrir.putExtra("BookName", bookname);
                context.startActivity(abrir);
            }
        });
        adapter.swapCursor(bookList);
        verseStore.releaseDatabase();
        // The book cursor goes with the dialog, whether it is dismissed or a book is picked.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dismissed) {
                bookList.close();
            }
        });
        // Posting delays the scroll until the list has handled the cursor set above.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(selectedBook);
            }
        });

        dialog.show();
    }

    /**
     * Dismissing also fires the dismiss listener, which closes the book cursor.
     */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
