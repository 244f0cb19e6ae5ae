/*
 * Previews a font size on a sample verse and, on OK, saves it as "fontSize" and relaunches the
 * hosting activity at the given reading position. The seek bar only stages sizes in one
 * preferences editor. OK applies the last staged value, while cancel dismisses without applying,
 * so the stored size stays as it was.
 */
package bible.free.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import database.AppHelper;
import database.BibleDatabase;

public class FontSettingsDialog {

    private Context context;
    private final AppHelper utils;
    private TextView verseNumberView;
    private TextView verseTextView;
    SeekBar fontSeekBar;
    private Dialog dialog;

    public FontSettingsDialog(Context context) {
        utils = AppHelper.INSTANCE;
        this.context = context;
    }

    /**
     * The six arguments are passed back unchanged as the extras "Ver", "Book", "Chap",
     * "ChapQuant", "BookName" and "Daily", so the relaunched screen reopens the same place.
     */
    public void show(final int ver, final int book, final int chap, final int chapQuant, final String name, final int daily) {
        BibleDatabase verseStore = BibleDatabase.getInstance(context);
        verseStore.openDatabase();
        Cursor verseCursor = verseStore.getSampleVerse();
        // The sample cursor must hold a row; reading from an empty one throws.
        verseCursor.moveToFirst();
        final SharedPreferences.Editor editor = utils.getPreferences(context).edit();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.himself_observe, null);
        dialogLayout.setMinimumHeight((int) (4000.0F / context.getResources().getDisplayMetrics().scaledDensity));
        verseNumberView = dialogLayout.findViewById(R.id.ver_numero_font);
        verseTextView = dialogLayout.findViewById(R.id.ver_texto_font);
        TextView okBt = dialogLayout.findViewById(R.id.ok);
        TextView cancelBt = dialogLayout.findViewById(R.id.cancel);
        String text = verseCursor.getString(verseCursor.getColumnIndex("texto"));
        text = utils.convertText(text, utils.getTextConversion(context));
        verseTextView.setText(text);
        verseNumberView.setText(verseCursor.getString(verseCursor.getColumnIndex("numero")));
        dialog.setContentView(dialogLayout);
        dialog.show();
        fontSeekBar = dialogLayout.findViewById(R.id.fontSeekBar);
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step adds 4: progress 0 gives 16 and progress 5 gives 36, with the verse
                // number 2 larger at 18 and 38.
                int newSize = (progress * 4) + 16;
                editor.putInt("fontSize", newSize);
                verseTextView.setTextSize(newSize);
                verseNumberView.setTextSize(newSize + 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.apply();
                dialog.dismiss();
                // Targeting context.getClass() restarts whatever activity hosts the dialog. The
                // cast below fails unless context is an Activity.
                Intent abrir = new Intent(context, context.getClass());
                abrir.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                abrir.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                abrir.putExtra("Ver", ver);
                abrir.putExtra("Book", book);
                abrir.putExtra("Chap", chap);
                abrir.putExtra("ChapQuant", chapQuant);
                abrir.putExtra("BookName", name);
                abrir.putExtra("Daily", daily);
                ((Activity) context).overridePendingTransition(0, 0);
                context.startActivity(abrir);
            }
        });
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The verse strings were already copied into the views, so closing the cursor here does
        // not change the shown dialog.
        verseCursor.close();
        verseStore.releaseDatabase();
    }

    /**
     * Does nothing if show was never called.
     */
    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
