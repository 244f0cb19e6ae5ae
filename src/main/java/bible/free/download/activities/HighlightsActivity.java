/*
 * Shows the verses the user has highlighted as a list and lets them open, share, copy, annotate,
 * bookmark or unhighlight each one. onCreate builds the action bar, a loading overlay and a header
 * row, then creates a NoteCursorAdapter whose getView fills, colours and wires each row, and
 * starts loader 112 on the highlights URI. onLoadFinished hides the overlay and swaps the loaded
 * cursor into the adapter. Each row's menu button raises the context menu, which
 * onCreateContextMenu adjusts for that row and onContextItemSelected carries out. Bookmarking,
 * removing a highlight and item clicks restart loader 112 so the list reloads, and onDestroy and
 * onLoaderReset release the cursor.
 */
package bible.free.download.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.free.download.BaseActivity;
import bible.free.download.FavoritesActivity;
import bible.free.download.HomeActivity;
import bible.free.download.NoteDialog;
import bible.free.download.R;
import bible.free.download.SettingsActivity;
import bible.free.download.ViolencLevite;
import bible.free.download.robesmouke.FgtkxSpeakin;
import bible.free.download.robesmouke.JordaReveale;
import bible.free.download.tools.BibleContentProvider;

import com.facebook.share.model.ShareLinkContent;

import adapters.NoteCursorAdapter;
import com.facebook.share.widget.ShareDialog;

/**
 * Lists the highlighted verses.
 */
public class HighlightsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * The same URI feeds the loader and the notifyChange call made after a highlight is removed.
	 */
	private final Uri verseUri = BibleContentProvider.getInstance().highlightsUri;
	/**
	 * Paired by index with toViewIds, so texto goes to dcamelDisappo, numero to kplacesHouseh and
	 * capitulo to aphilisIniquit; both arrays must keep the same order and length.
	 */
	String[] fromColumns = {"texto", "numero", "capitulo"};
	int[] toViewIds = {R.id.dcamelDisappo, R.id.kplacesHouseh,
			R.id.aphilisIniquit};
	/**
	 * Taken from the "Ver" extra; 0, which is also what a missing extra leaves, means the list is
	 * not scrolled.
	 */
	private int verseIndex;
	/**
	 * Shared by getView and onContextItemSelected, each of which reloads it from
	 * adapter.getCursor() before use; onDestroy closes it.
	 */
	private Cursor cursor;
	private TextView titleView;
	private ListView listView;
	private NoteCursorAdapter adapter;
	/**
	 * Besides colouring unmarked rows, onCreateContextMenu compares a row's background against it
	 * to decide the mark item's title.
	 */
	private int unmarkedColor;
	/**
	 * Set once the note editor is opened from the context menu; onDestroy reads it.
	 */
	private boolean notesChanged;
	/**
	 * Read once in onCreate and turned into a font scale in onResume.
	 */
	private int fontSize;
	private ViewGroup rootView;
	/**
	 * View holder of the most recently bound row; onDestroy drops the reference.
	 */
	private NoteCursorAdapter.NoteViewHolder lastHolder;
	/**
	 * Overlay holding the spinner, added over the content in onCreate and hidden by
	 * onLoadFinished.
	 */
	private RelativeLayout loadingLayout;
	/**
	 * Always this activity, kept in a field so the anonymous listeners can pass it to
	 * LoaderManager.getInstance.
	 */
	private AppCompatActivity loaderOwner;

	@NonNull
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		// No projection, selection or sort order is passed, so the provider alone decides which
		// rows and columns arrive and in what order.
		return new CursorLoader(context, verseUri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
		// The overlay is hidden before the null and closed checks, so it comes down even when no
		// usable cursor arrives.
		loadingLayout.setVisibility(View.INVISIBLE);
		if (data != null) {
			if (!data.isClosed()) {
				// The loader owns the cursors it delivers, so the old cursor returned by
				// swapCursor is not closed here.
				adapter.swapCursor(data);
				// An empty result still swaps in the empty cursor, then shows the gloavesExhort
				// text as a long message.
				if (data.getCount() == 0) {
					settingsManager.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gloavesExhort)), "LONG", 0);
				}
			}
		}
	}

	/**
	 * Only delegates; the action bar's home button also routes through here.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public boolean onContextItemSelected(@NonNull MenuItem item) {

		// Row values are read from the row's view holder as getView left them, not from the
		// cursor; only the book id for image sharing comes from the cursor row. Handled items
		// return true; anything else, or an empty cursor, falls through to super.
		int itemId = item.getItemId(); // to handle item clicks, here
		TextView textNumero;
		TextView texto;
		TextView verseCommentary;
		TextView notesView;
		TextView textCapitulo;
		TextView textlibro;
		int libro;
		int chapterCount;
		AdapterView.AdapterContextMenuInfo acMenuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		int position = acMenuinfo.position;
		// Refreshed from the adapter because a reload may have swapped in a new cursor since the
		// last bind.
		cursor = adapter.getCursor();
		// the list has a header view, so adapter positions are shifted by one
		cursor.moveToPosition(position - 1);
		if (cursor.getCount() != 0 && cursor != null) {

			// The row's tag is the NoteViewHolder set by the adapter; its views hold the texts
			// getView wrote.
			LinearLayout verseLayout = (LinearLayout) acMenuinfo.targetView;
			NoteCursorAdapter.NoteViewHolder holder = (NoteCursorAdapter.NoteViewHolder) verseLayout.getTag();
			textNumero = holder.verseNumberView;
			texto = holder.verseTextView;
			verseCommentary = holder.commentaryView;
			notesView = holder.notesView;
			textCapitulo = holder.chapterView;
			textlibro = holder.bookNameView;

			// The list's row id for this item, used as the verse id in every database and note
			// call below.
			String verseId = String.valueOf(acMenuinfo.id); // id of verse
			String verseNumber = String.valueOf(textNumero.getText());
			// getView shows the chapter as, for example, "3:", so stripping the colon gives "3",
			// which share_as_img parses as an int.
			String chapterNumber = String.valueOf(textCapitulo.getText())
					.replace(":", "");
			String verseText = String.valueOf(texto.getText());
			String bookName = String.valueOf(textlibro.getText());
			String commentaryText = String.valueOf(verseCommentary.getText());
			String notesText = String.valueOf(notesView.getText());

			// All three share texts ("FB", "Other", "WA") are built before the switch, whichever
			// item was chosen.
			String fbshareText = settingsManager.buildShareText(context, "FB",
					bookName, chapterNumber, verseNumber, verseText);
			String sharetext = settingsManager.buildShareText(context, "Other",
					bookName, chapterNumber, verseNumber, verseText);
			String whatsappShareText = settingsManager.buildShareText(context, "WA",
					bookName, chapterNumber, verseNumber, verseText);

			switch (itemId) {
				case R.id.fav: {
					// toggleBookmark's boolean result picks the message: true shows bmindAbound,
					// false shows yhardeneThirtyn.
					if (database.toggleBookmark(verseId)) {
						settingsManager.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.bmindAbound)), "SHORT", 1);
					} else {
						settingsManager.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yhardeneThirtyn)), "SHORT", 1);
					}

					// Restarting loader 112 reruns the query, and onLoadFinished swaps the fresh
					// cursor in.
					LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);

					return true;
				}
				case R.id.share: {
					// Plain-text share through a system chooser, using the "Other" text and the
					// kprofitHim subject.
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT,
							getResources().getString(R.string.kprofitHim));

					sendIntent.putExtra(Intent.EXTRA_TEXT, sharetext);
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.gedomiteSurfac)));
					return true;
				}
				case R.id.whats: {
					// When WhatsApp is missing nothing happens, though the item still returns
					// true; onCreateContextMenu hides it in that case anyway.
					if (settingsManager.isWhatsAppInstalled(context)) {

						try {
							if (logger != null) {
								logger.logEvent(context, "Chapter", "Menu", "Whatsapp");
							}
							Intent sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							// setPackage limits the intent to WhatsApp; if no activity takes it,
							// the exception is swallowed and the action silently does nothing.
							sendIntent
									.setPackage("com.whatsapp");
							sendIntent.putExtra(Intent.EXTRA_TEXT,
									whatsappShareText);

							sendIntent.setType("text/plain");
							startActivity(sendIntent);
						} catch (ActivityNotFoundException ex) {

						}
					}
					return true;
				}
				case R.id.face: {
					if (logger != null) {
						logger.logEvent(context, "Chapter", "Menu", "Facebook");
					}
					// The quote is the "FB" share text, and the content URL is this app's Play
					// Store listing, with the package name also put into the referrer parameters.
					ShareLinkContent content = new ShareLinkContent.Builder()
							.setQuote(fbshareText)
							.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
									+ getPackageName()
									+ "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
									+ getPackageName())).build();
					new ShareDialog(HighlightsActivity.this).show(content);
					return true;
				}
				case R.id.note: {
					// verseId must parse as an int here, or parseInt throws.
					NoteDialog.instance.openNote(context,
							Integer.parseInt(verseId), 3);
					// Makes onDestroy call NoteDialog.release, which closes an editor still
					// open.
					notesChanged = true;
					return true;
				}
				case R.id.copy: {
					// If no clipboard service is returned, nothing is copied and no message
					// appears; the two copy cases below follow the same rule.
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard != null) {
						android.content.ClipData clip = android.content.ClipData
								.newPlainText(getResources().getText(
										R.string.app_name), sharetext);
						clipboard.setPrimaryClip(clip);
						settingsManager.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.nguiltlWhomev)), "SHORT", 0);

					}

					return true;
				}
				case R.id.copycom: {
					// An empty commentary copies nothing, although the item still counts as
					// handled.
					if (!commentaryText.equals("")) {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						if (clipboard != null) {
							android.content.ClipData clip = android.content.ClipData
									.newPlainText(getResources().getText(
											R.string.app_name), commentaryText);
							clipboard.setPrimaryClip(clip);
							settingsManager.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.nguiltlWhomev)), "SHORT", 0);
						}
					}
					return true;
				}
				case 7777: { // copy notes, item added in onCreateContextMenu
					// Copies the notes text as displayed, which getView cuts to the part before
					// the first "|".
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard != null) {
						android.content.ClipData clip = android.content.ClipData
								.newPlainText(getResources().getText(
										R.string.app_name), notesText);
						clipboard.setPrimaryClip(clip);
						settingsManager.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.nguiltlWhomev)), "SHORT", 0);
					}
					return true;
				}

				case R.id.mark: {
					// removing the highlight from the verse
					database.setMark(verseId, 0);
					settingsManager.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.rfootstYoung)), "SHORT", 0);
					// Observers of the highlights URI are told of the change; the adapter was
					// created with FLAG_REGISTER_CONTENT_OBSERVER.
					context.getContentResolver().notifyChange(verseUri, null);
					LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this); // reload
					// highlights
					return true;
				}
				case R.id.share_as_img: {
					if (logger != null) {
						logger.logEvent(context, "Chapter", "Menu", "Share with img");
					}
					// The book id comes from the cursor row positioned above, since the view
					// holder only shows the book name.
					libro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

					// The book's chapter count goes to shareVerseCard with the verse and a random
					// background index.
					chapterCount = database.getChapterCount(libro);

					settingsManager.shareVerseCard(context, "Verse", chapterCount,
							verseText, bookName, verseNumber, Integer.parseInt(chapterNumber), libro,
							settingsManager.getRandomBackgroundIndex(context));
					return true;
				}
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.deliver_dinha);
		loaderOwner = this;

		// Window styling is applied through settingsManager before the action bar is set up.
		settingsManager.applyWindowStyle(context, getWindow());

		// The default title is turned off and replaced by a custom view whose text view,
		// titleView, is set below.
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			LayoutInflater inflator = LayoutInflater.from(this);
			View customNav = inflator.inflate(R.layout.drive_blesse, null);

			titleView = customNav.findViewById(R.id.vpreparSamuel);

			actionBar.setCustomView(customNav);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		// ViolencLevite.highlightCount is reset to 0 each time this screen is created.
		ViolencLevite.highlightCount = 0;
		if (logger != null) {
			logger.logScreen(this, "Highlighted");
		}

		titleView.setText(getResources().getString(R.string.cwrcjvRemai));

		// The default font size is parsed from the bfiveQjzde string resource and used only if the
		// preference is absent.
		fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.bfiveQjzde)));

		// Stored statically so getView can pass it to formatText for every row.
		ViolencLevite.versionName = prefs.getString("fgarrisoFoolis", "DEFAULT");

		// load highlights
		LoaderManager.getInstance(this)
				.initLoader(112, null, this)
				.forceLoad();

		// background colour of verses without a highlight
		unmarkedColor = (getResources().getColor(R.color.xpbrdeAbolish));

		// The content frame hosts the loading overlay and anchors every message shown by
		// settingsManager.showMessage.
		rootView = findViewById(android.R.id.content);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			verseIndex = bundle.getInt("Ver");
		}

		// Single-choice mode lets the item click handler mark the clicked row selected.
		listView = findViewById(R.id.qfaithMornin);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// listview loading animation
		loadingLayout = new RelativeLayout(this);

		// The overlay takes the unmarked-row colour, so it blends with the list while loading.
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.xpbrdeAbolish));
		ProgressBar progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLarge);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar.setIndeterminate(true);
		// The spinner is registered as the list's empty view and then placed inside the overlay,
		// so it stays visible while the adapter is empty.
		listView.setEmptyView(progressBar);

		// The spinner is fixed at 100 by 100 pixels and centred in the overlay.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				100, 100);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(progressBar, layoutParams);
		// Added on top of the content; only onLoadFinished hides it.
		rootView.addView(loadingLayout);

		// Header row repeating the screen title in large text with 15 dp padding on three sides.
		TextView header = new TextView(this);
		header.setText(getResources().getString(R.string.cwrcjvRemai));
		header.setTextSize(34);
		header.setTextColor(getResources().getColor(R.color.mhamanPerishe));
		header.setPadding(settingsManager.dpToPx(context, 15), settingsManager.dpToPx(context, 15), 0, settingsManager.dpToPx(context, 15));
		header.setGravity(Gravity.START);

		// A new TextView has no layout params yet, so the else branch normally runs; list headers
		// need AbsListView.LayoutParams.
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) header
				.getLayoutParams();

		if (params != null) {
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		header.setLayoutParams(params);

		// Added as non-selectable, which shifts each adapter position by one compared with the
		// cursor rows.
		listView.addHeaderView(header, null, false);

		/*
		 * Setting up the custom cursor adapter
		 */
		adapter = new NoteCursorAdapter(this,
				R.layout.retur_conce,
				null, fromColumns, toViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {

			@Override
			public View getView(int position, View convertView,
								@NonNull ViewGroup parent) {

				// The base getView binds the mapped columns and leaves the cursor on this row,
				// which the getString calls below rely on.
				final View v = super.getView(position, convertView, parent);

				lastHolder = (NoteViewHolder) v.getTag();
				cursor = getCursor();

				TextView texto = lastHolder.verseTextView;
				final TextView numero = lastHolder.verseNumberView;
				final TextView capitulo = lastHolder.chapterView;
				final TextView libro = lastHolder.bookNameView;
				TextView commentaryView = lastHolder.commentaryView;
				TextView notesView = lastHolder.notesView;
				ImageView menuButton = lastHolder.menuButton;
				ImageView shareButton = lastHolder.shareButton;

				final String capituloT = capitulo.getText().toString();
				final String numberT = numero.getText().toString();
				// Verse text is reformatted for the stored version name and then rendered as HTML.
				final String verseText = settingsManager.formatText(texto.getText().toString(), ViolencLevite.versionName);
				// A mark of "0" means no highlight colour. Any other value is passed to
				// getMarkColor as an int.
				final String markColor = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				final String isBis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));

				// The libro column holds the book id; getBookNumber and getBookNameById turn it
				// into the values used for lookups and display.
				final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

				// Chapter and verse come from the text the base binding put into the views, so
				// both must be numeric.
				final int intCap = Integer.parseInt(capituloT);
				final int intNum = Integer.parseInt(numberT);
				final int bookNumber = database.getBookNumber(bookId);
				final String bookName = database.getBookNameById(bookId);

				texto.setText(Html.fromHtml(verseText));
				libro.setText(bookName);
				// For example, "3" becomes "3:"; onContextItemSelected strips the colon again.
				capitulo.setText(String.format("%s:", capituloT));

				if (!markColor.equals("0")) {

					// When modType is 2, the buttons and labels of highlighted rows are also
					// recoloured; with any other value they keep whatever colours the recycled
					// view already had.
					v.setBackgroundColor(settingsManager.getMarkColor(context, Integer.parseInt(markColor)));
					if (prefs.getInt("modType", 1) == 2) {

						shareButton.setColorFilter(context.getResources().getColor(R.color.ahonoraPlenteo));
						menuButton.setColorFilter(context.getResources().getColor(R.color.ngottenXozr));

						capitulo.setTextColor(context.getResources().getColor(R.color.ngottenXozr));
						numero.setTextColor(context.getResources().getColor(R.color.ngottenXozr));
						libro.setTextColor(context.getResources().getColor(R.color.ngottenXozr));
					}
				} else {
					v.setBackgroundColor(unmarkedColor);
					shareButton.setColorFilter(context.getResources().getColor(R.color.tpractMonumen));
					menuButton.setColorFilter(context.getResources().getColor(R.color.mhamanPerishe));
					capitulo.setTextColor(context.getResources().getColor(R.color.ahonoraPlenteo));
					numero.setTextColor(context.getResources().getColor(R.color.ahonoraPlenteo));
					libro.setTextColor(context.getResources().getColor(R.color.ahonoraPlenteo));
				}
				// A bis value of "1" sets the verse in italics; any other value resets it to
				// normal, so recycled views don't keep italics.
				if (isBis.equals("1")) {
					texto.setTypeface(null, Typeface.ITALIC);
				} else {
					texto.setTypeface(null, Typeface.NORMAL);
				}

				final String commentaryText;

				// show notes if commentaries are present
				if (getResources().getString(R.string.tglorifEmbold).equals("1")) {
					// Commentary appears only when the tglorifEmbold resource is "1" and the
					// database returns one; otherwise the view is hidden and cleared, which the
					// context menu reads as no commentary.
					commentaryText = database.getCommentary(bookNumber, intCap, intNum);
					if (commentaryText != null) {
						commentaryView.setVisibility(View.VISIBLE);
						commentaryView.setText(Html.fromHtml(commentaryText));
					} else {
						commentaryView.setVisibility(View.GONE);
						commentaryView.setText("");
					}
				} else {
					commentaryView.setVisibility(View.GONE);
					commentaryView.setText("");
				}


				// show the note if one is present
				if (getResources().getString(R.string.mnumberOxtqk).equals("1")) {
					// Only the text before the first "|" is shown, so "abc|def" displays "abc".
					String message = database.getNoteText(bookNumber, intCap, intNum);
					if (message != null) {
						notesView.setVisibility(View.VISIBLE);
						notesView.setText(message.split("\\|")[0]);
					} else {
						notesView.setVisibility(View.GONE);
						notesView.setText("");
					}
				} else {
					notesView.setVisibility(View.GONE);
				}

				// A row click opens the chapter at this verse, passing the book's chapter count
				// and the source label "Mark".
				v.setOnClickListener(new View.OnClickListener() { // item clicked
					@Override
					public void onClick(View v) {
						settingsManager.openChapter(context, bookName, intCap,
								bookId, intNum, database.getChapterCount(bookId), 0, "Mark");
					}
				});

				menuButton.setOnClickListener(new View.OnClickListener() { // click
					@Override
					public void onClick(View v) {
						// Raises the same context menu as a long press on the row.
						openContextMenu(v);
					}
				});

				shareButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Shares through Facebook with the values captured when the row was bound.
						String fbshareText = settingsManager.buildShareText(context, "FB", bookName, capituloT, numberT, verseText);
						if (logger != null) {
							logger.logEvent(context, "Verse", "Menu", "Facebook");
						}
						ShareLinkContent content = new ShareLinkContent.Builder()
								.setQuote(fbshareText)
								.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
										+ HighlightsActivity.this.getPackageName()
										+ "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
										+ HighlightsActivity.this.getPackageName())).build();
						new ShareDialog(HighlightsActivity.this).show(content);
					}
				});

				return v;
			}
		};

		// Lets long presses and the row menu buttons build the context menu through
		// onCreateContextMenu.
		registerForContextMenu(listView);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				// The clicked row is marked selected before loader 112 reloads the list.
				view.setSelected(true);
				LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightsActivity.this);
			}
		});

		// setSelection runs after layout via post; the position counts the header, so 1 is the
		// first verse.
		if (verseIndex != 0) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(verseIndex);
				}
			});
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu,
									@NonNull View view,
									@NonNull ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is inflated fresh for each row; listen is always hidden, and the other items
		// are shown or retitled from resource flags and this row's commentary, notes, bookmark and
		// background.
		super.onCreateContextMenu(menu, view, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.beersh_appropr,
				menu);

		MenuItem favMenuItem = menu.findItem(R.id.fav);
		MenuItem markMenuItem = menu.findItem(R.id.mark);
		MenuItem waMenuItem = menu.findItem(R.id.whats);
		MenuItem noteMenuItem = menu.findItem(R.id.note);
		MenuItem copyComMenuItem = menu.findItem(R.id.copycom);
		MenuItem listenMenuItem = menu.findItem(R.id.listen);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout verseLayout = (LinearLayout) info.targetView;

		TextView verseCommentary;
		TextView notesView;
		String commentaryText;
		String notesText;
		String verseId = String.valueOf(info.id);

		NoteCursorAdapter.NoteViewHolder holder = (NoteCursorAdapter.NoteViewHolder) verseLayout.getTag();
		verseCommentary = holder.commentaryView;
		notesView = holder.notesView;
		commentaryText = String.valueOf(verseCommentary.getText());

		notesText = String.valueOf(notesView.getText());

		listenMenuItem.setVisible(false);

		if (getResources().getString(R.string.tglorifEmbold).equals("0")) {
			copyComMenuItem.setVisible(false);
		}
		// The copy-commentary item is also hidden when the commentary text equals the
		// nguiltlWhomev string.
		if (commentaryText.equals("") || commentaryText.contentEquals(context.getResources().getText(R.string.nguiltlWhomev))) {
			copyComMenuItem.setVisible(false);
		}

		if (getResources().getString(R.string.mnumberOxtqk).equals("0")) {
			noteMenuItem.setVisible(false);
		} else {
			// A real note, meaning non-empty and not equal to noughtStrong, retitles the note item
			// and adds the 7777 copy-notes item in menu order 9.
			if (!notesText.equals("") && !notesText.contentEquals(context.getResources().getText(R.string.noughtStrong))) {
				noteMenuItem.setTitle(getResources().getText(R.string.iinclineAeud));
				menu.add(0, 7777, 9, context.getResources().getText(R.string.uruleBear));
			}
		}

		// The WhatsApp item appears only when isWhatsAppInstalled reports true.
		waMenuItem.setVisible(settingsManager.isWhatsAppInstalled(context));

		// A bookmarked verse shows the ngonpcSwjv title on the fav item instead of its default.
		if (database.isBookmarked(verseId)) {
			favMenuItem.setTitle(getResources().getText(R.string.ngonpcSwjv));
		}

		// A row counts as unmarked when its background equals unmarkedColor, which getView sets
		// only for mark "0". If a mark colour ever resolves to the same value, the wrong title is
		// shown. The cast relies on getView always setting a plain colour background.
		ColorDrawable drawable = (ColorDrawable) verseLayout.getBackground();
		// Only the colour value is compared, so this test depends on getView setting a
		// ColorDrawable background.
		int backgroundColor = drawable.getColor();

		if (backgroundColor == unmarkedColor) {
			markMenuItem.setTitle(getResources().getText(
					R.string.mforesiShzq));
		} else {
			markMenuItem.setTitle(getResources().getText(
					R.string.chittitSynagog));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Store and video items appear only when their features ("str", "vid") are enabled;
		// menu_high is always hidden.
		MenuCompat.setGroupDividerEnabled(menu, true);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.place_dungeon, menu);

		MenuItem mItem = menu.findItem(R.id.menu_high);
		MenuItem storeMenuItem = menu.findItem(R.id.menu_store);
		MenuItem videoMenuItem = menu.findItem(R.id.menu_video);

		if (!settingsManager.isFeatureEnabled(context, "str"))
			storeMenuItem.setVisible(false);

		if (!settingsManager.isFeatureEnabled(context, "vid"))
			videoMenuItem.setVisible(false);

		mItem.setVisible(false);

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// The adapter is detached from its cursor first, then the shared cursor field is
			// closed.
			adapter.swapCursor(null);
		}

		if (cursor != null) {
			cursor.close();
		}

		if (listView != null) {
			listView.setAdapter(null);
		}
		if (lastHolder != null) {
			lastHolder = null;
		}
		// The note editor is released only when it was opened from this screen.
		if (notesChanged) {
			// Only runs if the note editor was opened from this screen.
			NoteDialog.instance.release();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Cases that break return true at the end; home and unknown items return super's result.
		switch (item.getItemId()) {

			case R.id.menu_fav: {
				if (logger != null) {
					logger.logEvent(context, "High menu", "Click", "Favorites");
				}
				intent = new Intent(this, FavoritesActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.menu_notes: {
				if (logger != null) {
					logger.logEvent(context, "High menu", "Click", "Notes");
				}
				intent = new Intent(this, JordaReveale.class);
				startActivity(intent);
				break;
			}

			case R.id.menu_ads: {
				if (logger != null) {
					logger.logEvent(context, "High menu", "Click", "Remove ads");
				}
				// Remove-ads opens FgtkxSpeakin only when the psustaiThirtys and qpriceVessel
				// resources are both non-empty; otherwise nothing opens, though the click is still
				// logged.
				if (!context.getResources().getString(R.string.psustaiThirtys).equals("")) {
					if (context.getResources().getString(R.string.qpriceVessel).equals("")) {
						break;
					} else {
						intent = new Intent(this, FgtkxSpeakin.class);
						startActivity(intent);
					}
				}
				break;
			}
			case R.id.menu_store: {
				if (logger != null) {
					logger.logEvent(context, "High menu", "Click", "Store");
				}
				settingsManager.openFeature(context, "str");
				break;
			}
			case R.id.menu_video: {
				if (logger != null) {
					logger.logEvent(context, "High menu", "Click", "Video");
				}
				settingsManager.openFeature(context, "vid");
				break;
			}
			case R.id.menu_feedback: {
				if (logger != null) {
					logger.logEvent(context, "High menu", "Click", "Feedback");
				}
				// Feedback email addressed to the gdoorZfkio resource, with the xithamaThirtyf
				// subject followed by ": " and the package name, sent through a chooser.
				Intent email = new Intent(Intent.ACTION_SEND);
				email.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[]{getResources().getString(
								R.string.gdoorZfkio)});
				email.putExtra(android.content.Intent.EXTRA_SUBJECT, (getResources().getString(
						R.string.xithamaThirtyf) + ": " + getPackageName()));
				email.setType("message/rfc822");

				Intent choserIntent = Intent.createChooser(email, getResources().getString(R.string.vredisJabesh));
				startActivity(choserIntent);
				break;
			}

			case R.id.menu_settings: {
				if (logger != null) {
					logger.logEvent(context, "High menu", "Click", "Settings");
				}
				Intent maint = new Intent(this, SettingsActivity.class);
				startActivity(maint);
				break;
			}

			case R.id.menu_home: {
				if (logger != null) {
					logger.logEvent(context, "High menu", "Click", "Home");
				}
				Intent maint = new Intent(this, HomeActivity.class);
				startActivity(maint);
				break;
			}

			case android.R.id.home: {
				// onBackPressed finishes the screen; the result from super is then returned.
				onBackPressed();
				return super.onOptionsItemSelected(item);
			}
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The scale is built as text, for example fontSize 2 gives "1.2f"; Float.parseFloat
		// accepts the trailing f and yields 1.2.
		final String preferredTextZoom = "1." + fontSize + "f";
		settingsManager.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(preferredTextZoom));
		// The "ExtraData" preference is cleared on every resume.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onLoaderReset(@NonNull Loader<Cursor> loader) {
		if (adapter != null) {
			// The adapter is emptied and the cursor it held is closed, so the list stops using
			// data the loader has reset.
			final Cursor oldCursor = adapter.swapCursor(null);
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}

}
