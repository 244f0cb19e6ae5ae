/*
 * Loads a verse by its id, turns its libros _id into the book number that notes are stored under,
 * and opens an AlertDialog with the current note text ready to edit. The OK handler saves or
 * deletes through BibleDatabase and then calls reload. reload either restarts the calling screen
 * with a result extra or restarts that screen's loader and shows a snackbar. The dialog last shown
 * is kept so that release can close it.
 */
package bible.free.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.google.android.material.snackbar.Snackbar;

import database.BibleDatabase;

/**
 * The note editor of a verse, shared by every screen that edits notes. It shows the verse's note
 * from the notas table in a dialog. OK writes the text, or changes it when the verse already has
 * a note. An empty text deletes the note, because the lists treat a verse without a note row as
 * having no note.
 *
 * After a change the caller's list reloads with the confirmation message. The reader (origin 0)
 * and the notes screen (origin 2) do this in onNewIntent from the int extra "kalmonZqnd": 1 after
 * a save, 2 after a delete. The other screens are reloaded here through their loader 112.
 */
public class NoteDialog {

    /** The editor of the screens that pass their own context and origin to openNote. */
    public static final NoteDialog instance = new NoteDialog(null);

    private final Context owner;
    /**
     * Only the latest dialog is held. Opening a second one before release replaces the reference,
     * and release then closes just the newer one.
     */
    private AlertDialog dialog;

    /**
     * Only stores the screen, because the screens build the editor in a field initializer,
     * before onCreate.
     */
    public NoteDialog(Context owner) {
        this.owner = owner;
    }

    /**
     * Passes origin -1, which reload handles in the loader branch. The owner must therefore be a
     * non-null FragmentActivity that implements the loader callbacks, so the shared instance,
     * built with a null owner, is used through openNote instead.
     */
    public void show(int verseId) {
        openNote(owner, verseId, -1);
    }

    /**
     * @param verseId the verse's _id in versiculos
     * @param origin  0 reader, 2 notes screen, 3 highlights screen
     */
    public void openNote(final Context context, int verseId, final int origin) {
        final BibleDatabase database = BibleDatabase.getInstance(context.getApplicationContext());

        // notas is keyed by the book's book_number, versiculos by the libros _id.
        Cursor verse = database.getVerseById(verseId);
        // The cursor is read without being moved, so getVerseById must hand it back already on its
        // row.
        final int bookId = verse.getInt(verse.getColumnIndexOrThrow("libro"));
        final int chapter = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
        final int number = verse.getInt(verse.getColumnIndexOrThrow("numero"));
        verse.close();
        final int book = database.getBookNumber(bookId);

        // getNoteText gives "text|date|_id", or null when the verse has no note.
        final String note = database.getNoteText(book, chapter, number);
        // The edit box is built on the caller's context, so the dialog is themed like the calling
        // screen.
        final EditText noteText = new EditText(context);
        if (note != null) {
            // Cuts off the last two fields and keeps everything before them. For example,
            // "walk|D|7" has its last '|' at 6 and the one before it at 4, leaving "walk". A '|'
            // inside the note text itself is kept.
            noteText.setText(note.substring(0, note.lastIndexOf('|', note.lastIndexOf('|') - 1)));
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle(database.getBookNameById(bookId) + " " + chapter + ":" + number)
                .setView(noteText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String text = noteText.getText().toString();
                        // A text of only spaces counts as empty, so it deletes an existing note
                        // instead of saving blanks. With no note and an empty text, nothing
                        // happens and no reload runs. The trim only tests for emptiness; the text
                        // is saved untrimmed.
                        if (!text.trim().equals("")) {
                            database.saveNote(book, chapter, number, text);
                            reload(context, origin, 1);
                        } else if (note != null) {
                            // The note row is looked up again by book, chapter and verse, not
                            // taken from the _id field of the string read earlier.
                            database.deleteNote(database.findNoteId(book, chapter, number));
                            reload(context, origin, 2);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Closes an editor still open when its screen is destroyed.
     */
    public void release() {
        // After the first call the field is null, so further calls do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @SuppressWarnings("unchecked")
    private void reload(Context context, int origin, int result) {
        if (origin == 0 || origin == 2) {
            // A copy of the screen's own intent, so it keeps the extras it was opened with.
            Intent intent = new Intent(((Activity) context).getIntent());
            // SINGLE_TOP delivers the intent to the running screen through onNewIntent, instead of
            // stacking a new copy, when that screen is the top of its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("kalmonZqnd", result);
            context.startActivity(intent);
        } else {
            // The context is cast both to FragmentActivity and to the loader callbacks, so a
            // screen using this branch must be both, or the cast throws.
            LoaderManager.getInstance((FragmentActivity) context).restartLoader(112, null, (LoaderManager.LoaderCallbacks<Cursor>) context);
            // A result of 1 picks the saved message; any other value picks the deleted message.
            Snackbar.make(((Activity) context).findViewById(android.R.id.content),
                    context.getText(result == 1 ? R.string.pbyjfgQmnsg : R.string.uoffspriAfford), Snackbar.LENGTH_LONG).show();
        }
    }
}
