/*
 * Shows the chapters of one book as a grid of numbers and opens the reader for the chapter the
 * user taps. onCreate reads the book from the intent extras, starts a CursorLoader on the
 * provider's chapters URI, and builds the adapter with no cursor; onLoadFinished then swaps the
 * cursor in and records the chapter count. The last chapter read is highlighted and scrolled into
 * view, and a tap stores it again before launching BitternContro. The options menu opens other
 * screens, shares the app or toggles night mode, which is stored and applied by recreating the
 * activity.
 */
package bible.free.download.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.free.download.AppState;
import bible.free.download.BaseActivity;
import bible.free.download.BookListDialog;
import bible.free.download.ClothiGather;
import bible.free.download.FavoritesActivity;
import bible.free.download.R;
import bible.free.download.SettingsActivity;
import bible.free.download.robesmouke.BitternContro;
import bible.free.download.robesmouke.FgtkxSpeakin;
import bible.free.download.robesmouke.JordaReveale;
import bible.free.download.robesmouke.StreetsPrinces;
import bible.free.download.tools.BibleContentProvider;

import java.util.ArrayList;

import adapters.HolderCursorAdapter;

public class ChaptersActivity extends BaseActivity implements  LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * themeMode is 1 for day and 2 for night, read from the "modType" preference; fontSize feeds
	 * the scale computed in onResume.
	 */
	private int themeMode, fontSize;
	/**
	 * Set only when a title tap opened the book list, so onStop and onDestroy release the dialog
	 * just in that case.
	 */
	private boolean bookListShown;
	private AppCompatActivity activity;
	private TextView titleView, selectedChapterView;
	/**
	 * chapterCount stays null until the first load finishes; dailyFlag is 0 unless the launching
	 * intent set "Daily".
	 */
	private Integer bookId, chapterCount, dailyFlag;
	private GridView gridView;
	private HolderCursorAdapter chapterAdapter;
	private String bookName, launchSource, lastChapter;
	private HolderCursorAdapter.ViewHolder viewHolder;
	private Dialog rateDialog;
	private final BookListDialog bookListDialog = new BookListDialog(this);

	/**
	 * Paired by index with viewIds: the "capitulo" column is bound to the ktradersLame text view
	 * of each grid cell.
	 */
	String[] columnNames = {
			"capitulo"
	};

	int[] viewIds = new int[] {
			R.id.ktradersLame,
	};

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Projection, selection and selection args are all null; the book id, as a string, goes in
		// the last argument, the sortOrder slot.
		Uri uri = BibleContentProvider.getInstance().chaptersUri;
		String sel = String.valueOf(bookId);
		return new CursorLoader(this, uri, null, null, null, sel);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Runs after the default back handling; a screen launched with the "Remember" marker opens
		// ClothiGather and passes the same marker on.
		if (launchSource != null && launchSource.equals("Remember")) {
			Intent intent = new Intent(this, ClothiGather.class);
			intent.putExtra("kalmonZqnd", "Remember");
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.forei_carried);

		activity = this;

		settingsManager.loadPreferences(context, getWindow());

		AppState.highlightCount = 0;

		ActionBar actionBar = getSupportActionBar();

		if (logger != null) {
			logger.logScreen(this, "Chapters");
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 for a missing key, so a missing "Daily" leaves dailyFlag at
			// 0 and taps do not finish this screen.
			bookId = extras.getInt("Book");
			bookName = extras.getString("BookName");
			dailyFlag = extras.getInt("Daily");
			launchSource = extras.getString("kalmonZqnd");

			// forceLoad starts the query at once; results arrive in onLoadFinished under loader id
			// 112.
			LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

			// Read before the adapter exists, so getView and the scroll below both compare against
			// this string, e.g. "5".
			lastChapter = settingsManager.getLastChapter(context,bookName);

			themeMode = prefs.getInt("modType", 1);

			String defaultFontSize = context.getString(R.string.bfiveQjzde);
			// The default comes from a string resource and must parse as an integer.
			fontSize = prefs.getInt("fontSize", Integer.parseInt(defaultFontSize));

			int installedShortcut = prefs.getInt("ShorcutInstalled",0);
			int run = prefs.getInt("numRun",0);
			int rateMe = prefs.getInt("rateMeCall",0);

			// A launch from "Main" clears the start flag if it is set.
			if (launchSource != null && launchSource.equals("Main") &&
					settingsManager.isStartFlagSet(context)) {
				settingsManager.setStartFlag(context, false);
			}

			// Example: run 4 with rateMeCall 0 shows the rate dialog; run 3, or run 4 with
			// rateMeCall set, falls to the shortcut check, which creates one only when the stored
			// version differs and creation is possible.
			if (run >= 2) {
				if(run%2 == 0 && rateMe == 0) {
					rateDialog = settingsManager.showRateDialog(context, "dial");
				} else if (installedShortcut!= settingsManager.getShortcutVersion(context) &&
						settingsManager.canCreateShortcut(context)){
					settingsManager.createShortcut(context, logger);
				}
			}

			if (actionBar != null) {

				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);

				actionBar.setDisplayShowTitleEnabled(false);

				// The custom title layout has no parent yet; the action bar becomes its container.
				@SuppressLint("InflateParams") View layout = LayoutInflater.from(this).inflate(R.layout.drive_blesse, null);
				titleView = layout.findViewById(R.id.vpreparSamuel);

				actionBar.setCustomView(layout);

				actionBar.setDisplayShowCustomEnabled(true);

				if (titleView != null) {
					titleView.setText(bookName);
				}
			}

			gridView = findViewById(R.id.qalreadPydhz);
			gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			// Built with a null cursor; the content-observer flag lets the adapter follow later
			// changes to the cursor swapped in.
			chapterAdapter = new HolderCursorAdapter(this, R.layout.incen_jebusit, null, columnNames, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

				public View getView(int pos, View inView, ViewGroup parent) {

					View v = super.getView(pos, inView, parent);
					// Holds the tag of the cell just returned, so after scrolling it points at
					// whichever cell was built last.
					viewHolder = (HolderCursorAdapter.ViewHolder)v.getTag();
					if (viewHolder != null) {
						TextView tv = viewHolder.textView;
						String chapter = tv.getText().toString();
						// Recycled cells can arrive still highlighted, so the else branch resets
						// every non-matching cell to the normal background and colour.
						if (chapter.equals(lastChapter)) {
							gridView.setItemChecked(pos, true);
							tv.setBackground(ContextCompat.getDrawable(context, R.drawable.daugh_dsbxy));
							tv.setTextColor(getResources().getColor(android.R.color.white));
						} else {
							tv.setBackground(ContextCompat.getDrawable(context, R.drawable.priests_jehosh));
							tv.setTextColor(getResources().getColor(R.color.ahonoraPlenteo));
						}
					}
					return v;
				}
			};

			gridView.setAdapter(chapterAdapter);

			gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				public void onItemClick(android.widget.AdapterView av, View v, int pos, long id) {

					selectedChapterView = v.findViewById(R.id.ktradersLame);
					// The cell text is the chapter number, so it must parse as an integer.
					Integer selected = Integer.valueOf(selectedChapterView.getText().toString());

					v.setSelected(true);
					selectedChapterView.setBackgroundResource(R.drawable.entranc_certai);
					selectedChapterView.setTextColor(getResources().getColor(android.R.color.white));

					SharedPreferences.Editor editor = prefs.edit();
					// Stored under "last" plus the book name, e.g. "last" + bookName mapped to
					// "5".
					editor.putString("last" + bookName,String.valueOf(selected));
					editor.apply();

					Intent i=new Intent(ChaptersActivity.this,BitternContro.class);
					i.putExtra("Book", bookId);
					i.putExtra("Chap", selected);
					// chapterCount is null if the tap comes before the load has finished.
					i.putExtra("ChapQuant", chapterCount);
					i.putExtra("BookName", bookName);
					i.putExtra("kalmonZqnd","Chap");

					// A screen opened with a nonzero Daily flag closes itself, so back from the
					// reader does not return here.
					if(dailyFlag != 0) {
						finish();
					}
					startActivity(i);
				}
			});
		}

		if (titleView != null) {
			titleView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens the book picker on the current book and marks the dialog for release.
					bookListDialog.showBookList(bookId);
					bookListShown = true;
				}
			});
		}

		if (lastChapter != null) {
			// Posted so the selection applies after the grid has laid out its cells.
			gridView.post(new Runnable() {
				public void run() {
					// Chapters count from 1 and positions from 0: chapter 5 scrolls to position 4,
					// which assumes row i holds chapter i + 1.
					gridView.setSelection(Integer.parseInt(lastChapter) - 1);
				}
			});
		}
	}

	/**
	 * Home is always shown; store and video show only when their features are enabled, and in
	 * night mode the night item gets a different title.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuCompat.setGroupDividerEnabled(menu, true);

		getMenuInflater().inflate(R.menu.forsake_baskets, menu);

		MenuItem modeItem = menu.findItem(R.id.menu_night);
		MenuItem homeItem = menu.findItem(R.id.menu_home);
		MenuItem storeItem = menu.findItem(R.id.menu_store);
		MenuItem videoItem = menu.findItem(R.id.menu_video);

		homeItem.setVisible(true);

		if (!settingsManager.isFeatureEnabled(context,"str")) {
			storeItem.setVisible(false);
		}

		if (!settingsManager.isFeatureEnabled(context,"vid")) {
			videoItem.setVisible(false);
		}

		switch(themeMode) {
			case 1:
				break;
			case 2:
				modeItem.setTitle(getResources().getString(R.string.twatchedPetitio));
				break;
			default:
				break;
		}

		return true;
	}

	public void onDestroy() {
		super.onDestroy();

		if (chapterAdapter != null) {
			chapterAdapter.swapCursor(null);
		}

		if(gridView != null) {
			gridView.setAdapter(null);
		}

		if (viewHolder != null) {
			viewHolder = null;
		}

		// The book list is dismissed only if the title tap opened it.
		if (bookListShown) {
			bookListDialog.release();
		}

		if (rateDialog != null) {
			rateDialog.dismiss();
			rateDialog.cancel();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Cases that only set intent break to the shared startActivity at the end; the others
		// start or open what they need and return.
		Intent intent = null;
		Intent chooser = null;
		switch (item.getItemId()) {
			case R.id.menu_home: {
				if (logger != null) {
					logger.logEvent(context, "Chapter menu", "Click", "Home");
				}
				intent = new Intent(this, ClothiGather.class);
				break;
			}
			case R.id.menu_notes: {
				if (logger != null) {
					logger.logEvent(context, "Chapter menu", "Click", "Notes");
				}
				intent = new Intent(this, JordaReveale.class);
				break;
			}
			case R.id.menu_fav: {
				if (logger != null) {
					logger.logEvent(context, "Chapter menu", "Click", "Favorites");
				}
				intent = new Intent(this, FavoritesActivity.class);
				break;
			}
			case R.id.menu_high: {
				if (logger != null) {
					logger.logEvent(context, "Chapter menu", "Click", "Marked");
				}
				intent = new Intent(this, HighlightsActivity.class);
				break;
			}
			case R.id.menu_store: {
				if (logger != null) {
					logger.logEvent(context, "Chapter menu", "Click", "Store");
				}
				settingsManager.openFeature(context, "str");
				return true;
			}
			case R.id.menu_video: {
				if (logger != null) {
					logger.logEvent(context, "Chapter menu", "Click", "Video");
				}
				settingsManager.openFeature(context, "vid");
				return true;
			}
			case R.id.menu_daily:
				if (logger != null) {
					logger.logEvent(context, "Chapter menu", "Click", "Daily");
				}

				// Entries used: 0 chapter count, 1 text, 2 book id, 3 book name, 4 verse, 5
				// chapter, 7 background, so a non-empty list needs at least eight items.
				ArrayList<String> daily = settingsManager.getStringList(context, "dailyVerse");

				if (daily.size() > 0) {
					int chapQuant = Integer.parseInt(daily.get(0));
					String text = daily.get(1);
					int book = Integer.parseInt(daily.get(2));
					String dailyBookName = daily.get(3);
					String verse = daily.get(4);
					int chap = Integer.parseInt(daily.get(5));
					int background = Integer.parseInt(daily.get(7));
					settingsManager.openDailyVerse(context, "Chap", chapQuant, text, dailyBookName, verse, chap, book, background);
				}
				return true;

			case R.id.menu_random:
				if (logger != null) {
					logger.logEvent(context, "Chapter menu", "Click", "Random");
				}
				intent = new Intent(this, StreetsPrinces.class);
				intent.putExtra("kalmonZqnd","Random");
				break;

			case R.id.menu_share:
				if (logger != null) {
					logger.logEvent(context, "Chapter menu", "Click", "Share app");
				}
				intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wcollecOffsp));
				intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sbullsYbgks) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
				intent.setType("text/plain");
				chooser = Intent.createChooser(intent, getResources().getString(R.string.vreadiRejoici));
				startActivity(chooser);
				return true;

			case R.id.menu_rateus: {
				if (logger != null) {
					logger.logEvent(context, "Chapter menu", "Click", "Rate Us");
				}
				settingsManager.rateApp(context);
				return true;
			}
			case R.id.menu_feedback: {
				if (logger != null) {
					logger.logEvent(context, "Chapter menu", "Click", "Feedback");
				}
				Intent email = new Intent(android.content.Intent.ACTION_SEND);
				email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.gdoorZfkio)});
				email.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.xithamaThirtyf) + ": " + getPackageName());
				email.setType("message/rfc822");
				chooser = Intent.createChooser(email, getResources().getString(R.string.vredisJabesh));
				startActivity(chooser);
				return true;
			}
			case R.id.menu_more: {
				if (logger != null) {
					logger.logEvent(context, "Chapter menu", "Click", "More apps");
				}
				Intent more = new Intent(Intent.ACTION_VIEW);
				more.setData(Uri.parse(getResources().getString(R.string.bpossesDepar)));
				startActivity(more);
				return true;
			}
			case R.id.menu_settings: {
				if (logger != null) {
					logger.logEvent(context,  "Chapter menu", "Click", "Settings");
				}
				intent = new Intent(this, SettingsActivity.class);
				break;
			}
			case R.id.menu_ads: {
				if (logger != null) {
					logger.logEvent(context, "Chapter menu", "Click", "Remove ads");
				}
				// The remove-ads screen opens only when both string resources are non-empty;
				// otherwise the click is consumed with no action.
				if (context.getResources().getString(R.string.psustaiThirtys).equals("") ||
						context.getResources().getString(R.string.qpriceVessel).equals("")) {
					return true;
				} else {
					intent = new Intent(this, FgtkxSpeakin.class);
					break;
				}
			}
			case R.id.menu_night: {
				if (logger != null) {
					logger.logEvent(context, "Chapter menu", "Click", "Night");
				}
				// Mode 2 goes to 1 (night off), mode 1 goes to 2 (night on), and any other value
				// goes to 1.
				if (themeMode != 2) {
					if (themeMode == 1) {
						AppCompatDelegate
								.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
						themeMode = 2;
					} else {
						AppCompatDelegate
								.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
						themeMode = 1;
					}
				} else {
					AppCompatDelegate
							.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
					themeMode = 1;
				}

				// Saved before recreating so the new instance reads the updated mode in onCreate.
				prefs.edit().putInt("modType",themeMode).apply();

				if (activity != null && !activity.isFinishing()) {
					activity.recreate();
				}

				return true;
			}
			case android.R.id.home:
				// Up behaves like back, including the "Remember" redirect.
				onBackPressed();
				return super.onOptionsItemSelected(item);
			default:
				return super.onOptionsItemSelected(item);
		}

		startActivity(intent);
		return true;
	}

	public void onPause() {
		super.onPause();
	}

	public void onRestart() {
		super.onRestart();
		// Returning to this screen restarts it from the same intent, so lastChapter, themeMode and
		// fontSize are read again.
		finish();
		startActivity(getIntent());
	}

	public void onResume() {
		super.onResume();

		// font size setting becomes the fractional part of the scale, e.g. 1.2
		String fontScale = "1." + fontSize + "f";

		// Float.parseFloat accepts the trailing f; fontSize 2 gives 1.2, while a two-digit size
		// such as 15 gives 1.15.
		settingsManager.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();

		// This dismisses the book list opened by a title tap when the screen stops.
		if (bookListShown) {
			bookListDialog.release();
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// A closed cursor is skipped; the row count becomes chapterCount, which the tap handler
		// passes to the reader.
		if (cursor != null && !cursor.isClosed()) {
			chapterAdapter.swapCursor(cursor);
			chapterCount = cursor.getCount();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		if (chapterAdapter != null) {
			// swapCursor returns the cursor it replaces without closing it, so it is closed here.
			Cursor cursor = chapterAdapter.swapCursor(null);
			if (cursor != null) cursor.close();
		}
	}
}
