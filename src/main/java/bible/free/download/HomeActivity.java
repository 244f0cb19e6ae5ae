/*
 * Shows a Bible reader's book list as a grid and routes the user to chapters and other screens.
 * onCreate reads saved preferences (last book, last tab, run count, night mode, exit interval),
 * records permission states, counts launches and schedules a daily alarm once. It then selects a
 * tab, which sets currentTabUri before the cursor loader with id 112 queries it. Tab taps and
 * horizontal swipes both end in selectTab plus restartLoader, and onLoadFinished swaps the new
 * cursor into the grid's SimpleCursorAdapter. onResume opens a screen named by the saved ExtraData
 * string, and the back key asks for confirmation before closing the task.
 */
package bible.free.download;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import bible.free.download.activities.ChaptersActivity;
import bible.free.download.activities.HighlightsActivity;
import bible.free.download.robesmouke.FgtkxSpeakin;
import bible.free.download.robesmouke.StreetsPrinces;
import bible.free.download.tools.BibleContentProvider;

import com.android.volley.RequestQueue;

import database.AnalyticsTracker;
import database.AppHelper;

import pub.devrel.easypermissions.EasyPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements the loader callbacks itself, so the activity both builds the CursorLoader for the
 * selected tab and receives its cursor for the grid adapter.
 */
public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * lastBook is the book number last opened, read from "lastBook" and updated on each grid
     * click; selectTab uses it to pick the row to scroll to. displayMode holds the value passed to
     * setDefaultNightMode (1 or 2 after a toggle). exitInterval comes from "exits", falling back
     * to the exit_inter resource.
     */
    int lastBook,runCount,alarmSet,exitInterval,displayMode;
    /**
     * Parsed from the last_nt_book string resource in onCreate and used as the split point between
     * the old and new lists: book numbers up to it are scrolled to directly, higher ones are
     * shifted down by it.
     */
    public static int lastNtBook;
    private Context context;
    /**
     * Holds one of the three provider URIs set in selectTab; onCreateLoader queries it, and
     * navigateTab compares it by reference to find the neighbouring tab.
     */
    private Uri currentTabUri;
    /**
     * Launch source from the "Ref" extra; it is reset to "nulo" when the extra is absent or empty,
     * so the equals checks in onCreate never run on null.
     */
    private String referrer="nulo";
    private final AnalyticsTracker tracker= AnalyticsTracker.INSTANCE;
    private final AppHelper appController=AppHelper.INSTANCE;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Carries only the delayed ad task, posted in onCreate and removed in onPause and onDestroy.
     */
    private final ActivityHandler handler=new ActivityHandler(this);
    /**
     * Kept in a field so onPause and onDestroy can remove the pending task before its 7 second
     * delay ends.
     */
    private Runnable adLoadTask;
    /**
     * Set only when the ad task runs; onDestroy cancels requests tagged with this activity when it
     * is non-null.
     */
    private RequestQueue adLoader;
    private TextView selectedBookNameView,selectedBookNumberView;
    /**
     * Copy of the "ExtraData" preference read in onCreate; onResume opens the matching screen once
     * and then clears both this field and the stored value.
     */
    private String extraData;
    /**
     * Same object as this; serves as the LoaderManager owner and as the CursorLoader's context.
     */
    private AppCompatActivity loaderHost;
    private SimpleCursorAdapter bookAdapter;
    private boolean purchased;
    private TextView toolbarTitleView;
    private GridView bookGrid;
    private TextView allBooksTab,oldBooksTab,newBooksTab;
    /**
     * The columns map by index onto toViewIds: "_id" fills the bliftedSamaria view, whose text
     * onItemClick parses back into the book number, and "nombre" fills libro_name. Both arrays
     * must keep the same length and order.
     */
    private final String[] fromColumns={"_id","nombre"};
    private final int[] toViewIds={R.id.bliftedSamaria,R.id.libro_name};
    /**
     * Treats position as a 1-based book position: after 200 ms it checks row position-1 and
     * smooth-scrolls so row position-3 sits at the top over 120 ms. For position 10, row 9 is
     * checked and row 7 becomes the top row; for 0 nothing is selected.
     */
    public void scrollGridTo(final GridView grid,final int position){
        grid.postDelayed(new Runnable() {
            @Override
            public void run(){
                if(position>0){
                    grid.setSelection(position-1);
                    grid.setItemChecked(position-1,true);
                }
                grid.smoothScrollToPositionFromTop(position-3,0,120);
            }
        },200);
    }
    /**
     * Restyles the three tabs, points currentTabUri at the matching book list and scrolls to the
     * last book. It does not reload the grid itself; the tab listeners call restartLoader after
     * it, and onCreate calls initLoader after it.
     */
    public void selectTab(String type){
        switch(type){
            case "allBooks":
            // Sharing the label with "allBooks", default makes any unknown stored tab value show
            // all books.
            default:
                allBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                newBooksTab.setBackgroundResource(0);
                oldBooksTab.setBackgroundResource(0);
                allBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                newBooksTab.setTextColor(Color.WHITE);
                oldBooksTab.setTextColor(Color.WHITE);
                currentTabUri=BibleContentProvider.getInstance().booksUri;
                scrollGridTo(bookGrid,lastBook);
                break;
            case "oldBooks":
                oldBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                newBooksTab.setBackgroundResource(0);
                allBooksTab.setBackgroundResource(0);
                allBooksTab.setTextColor(Color.WHITE);
                newBooksTab.setTextColor(Color.WHITE);
                oldBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                currentTabUri=BibleContentProvider.getInstance().booksOldUri;
                // Example with lastNtBook at 39: lastBook 12 scrolls to 12 in the old list, while
                // lastBook 45 is not in that list, so the grid scrolls to 0 with nothing selected.
                if(lastBook<=lastNtBook)
                    scrollGridTo(bookGrid,lastBook);
                else
                    scrollGridTo(bookGrid,0);
                break;
            case "newBooks":
                newBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                allBooksTab.setBackgroundResource(0);
                oldBooksTab.setBackgroundResource(0);
                allBooksTab.setTextColor(Color.WHITE);
                newBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                oldBooksTab.setTextColor(Color.WHITE);
                currentTabUri=BibleContentProvider.getInstance().booksNewUri;
                // Positions in the new list are offset by lastNtBook. With lastNtBook 39 and
                // lastBook 45, the grid scrolls to 6, which checks row 5, the sixth book of that
                // list. A lastBook equal to lastNtBook passes both this test and the old-list
                // test, giving 0 here.
                if(lastBook>=lastNtBook)
                    scrollGridTo(bookGrid,lastBook-lastNtBook);
                else
                    scrollGridTo(bookGrid,0);
                break;
        }
    }
    /**
     * "next" cycles all, old, new, then back to all; "prev" runs the other way. performClick sends
     * the move through the tab's own listener, so the tab is saved and the loader restarted
     * exactly as on a tap. An unknown direction or unmatched URI leaves targetTab null and does
     * nothing.
     */
    public void navigateTab(String direction){
        TextView targetTab=null;
        switch(direction){
            case "next":
                if(currentTabUri==BibleContentProvider.getInstance().booksUri)
                    targetTab=oldBooksTab;
                else if(currentTabUri==BibleContentProvider.getInstance().booksOldUri)
                    targetTab=newBooksTab;
                else if(currentTabUri==BibleContentProvider.getInstance().booksNewUri)
                    targetTab=allBooksTab;
                break;
            case "prev":
                if(currentTabUri==BibleContentProvider.getInstance().booksUri)
                    targetTab=newBooksTab;
                else if(currentTabUri==BibleContentProvider.getInstance().booksOldUri)
                    targetTab=allBooksTab;
                else if(currentTabUri==BibleContentProvider.getInstance().booksNewUri)
                    targetTab=oldBooksTab;
                break;
        }
        if(targetTab!=null)targetTab.performClick();
    }
    /**
     * Replaces the default back behaviour with a three-button dialog. super.onBackPressed is never
     * called, so the activity closes only through the dialog's yes or more buttons.
     */
    @Override
    public void onBackPressed(){
        final Dialog dialog=new Dialog(this,R.style.popupRationaleStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LinearLayout linearLayout=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.rather_offerings,null);
        Button yesButton=linearLayout.findViewById(R.id.yes);
        Button moreButton=linearLayout.findViewById(R.id.more);
        Button noButton=linearLayout.findViewById(R.id.no);
        dialog.setContentView(linearLayout);
        dialog.show();
        yesButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                dialog.dismiss();
                // handleExit runs only when exitInterval is positive, the network is up, the user
                // has not purchased, and the application counts more than one activity. Every
                // other case marks the app inactive and closes all activities in the task.
                if(exitInterval>0&&appController.isNetworkAvailable(context)&&!purchased){
                    ViolencLevite application=(ViolencLevite)getApplication();
                    if(application.getActivityCount()>1)
                        appController.handleExit(exitInterval,context);
                    else{
                        appController.setAppActive(getApplicationContext(),false);
                        finishAffinity();
                    }
                }else{
                    appController.setAppActive(getApplicationContext(),false);
                    finishAffinity();
                }
            }
        });
        // Logs the click, opens the exit_url address in a viewer, then marks the app inactive and
        // closes the task like yes does.
        moreButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                dialog.dismiss();
                if(tracker!=null)
                    tracker.logEvent(context,"Exit menu","Button","More");
                Intent browserIntent=new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(getString(R.string.exit_url)));
                startActivity(browserIntent);
                appController.setAppActive(getApplicationContext(),false);
                finishAffinity();
            }
        });
        // Only dismisses the dialog, leaving the activity as it was.
        noButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                dialog.dismiss();
            }
        });
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swallowed_shearing);
        context=this;
        loaderHost=this;
        appController.applyWindowStyle(this,getWindow());
        allBooksTab=findViewById(R.id.allBooks);
        oldBooksTab=findViewById(R.id.oldBooks);
        newBooksTab=findViewById(R.id.newBooks);
        // parseInt throws if the resource is not a plain integer. A value below 30 hides the whole
        // tab row.
        lastNtBook=Integer.parseInt(context.getString(R.string.last_nt_book));
        LinearLayout topMenu=findViewById(R.id.topMenu);
        if(lastNtBook<30)topMenu.setVisibility(View.GONE);
        SharedPreferences sharedPrefs=PreferenceManager.getDefaultSharedPreferences(this);
        prefs=appController.getPreferences(context);
        prefs.getInt("fontSize",0);
        lastBook=prefs.getInt("lastBook",0);
        String activeTab=prefs.getString("lastTab","allBooks");
        runCount=prefs.getInt("numRun",0);
        alarmSet=prefs.getInt("isAlarm",0);
        displayMode=prefs.getInt("modType",1);
        // Read from the default shared preferences, not from prefs, and falls back to the app
        // helper's default verse time.
        String alarmTime=sharedPrefs.getString("verTime",appController.getDefaultVerseTime());
        // The resource value is parsed only as the default, but it is parsed on every create, so
        // it must stay numeric.
        exitInterval=prefs.getInt("exits",Integer.parseInt(getString(R.string.exit_inter)));
        purchased=prefs.getBoolean("isPurchased",false);
        extraData=prefs.getString("ExtraData","");
        // The three permission states are rewritten on every create, so the stored flags follow
        // the current grant state. The overlay flag is false below API 23, where canDrawOverlays
        // does not exist.
        boolean coarseLocation=EasyPermissions.hasPermissions(loaderHost.getApplicationContext(),Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean phoneState=EasyPermissions.hasPermissions(loaderHost.getApplicationContext(),Manifest.permission.READ_PHONE_STATE);
        boolean overlayPermission=Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&Settings.canDrawOverlays(context);
        sharedPrefs.edit().putBoolean("pref_perm_location",coarseLocation).apply();
        sharedPrefs.edit().putBoolean("pref_perm_state",phoneState).apply();
        sharedPrefs.edit().putBoolean("pref_perm_overlay",overlayPermission).apply();
        // With readAgain false, defaults from R.xml.pref are written only on the first call and
        // never overwrite user values.
        PreferenceManager.setDefaultValues(this,R.xml.pref,false);
        prefsEditor=prefs.edit();
        // Applies the stored mode (default 1) before the views are used, so the grid opens in the
        // saved day or night setting.
        AppCompatDelegate.setDefaultNightMode(displayMode);
        Bundle extras=getIntent().getExtras();
        if(extras!=null&&!extras.isEmpty())
            referrer=extras.getString("Ref");
        if(referrer==null||referrer.isEmpty())
            referrer="nulo";
        if(tracker!=null)
            tracker.logScreenView(this,"Home");
        // Only launches coming from "Splash" or "IntroActivity" count as runs, so returning from
        // inner screens does not raise numRun.
        if(referrer.equals("Splash")||referrer.equals("IntroActivity")){
            appController.registerLaunch(context,tracker,"tool");
            runCount++;
            prefs.edit().putInt("numRun",runCount).apply();
            if(alarmSet==0&&getResources().getString(R.string.notification).equals("1")){
                // alarmTime must look like "H:M"; a value without a colon throws when reading
                // timeParts[1]. "7:05" gives hours 7 and minutes 5, and the alarm receives "7:5".
                final String[] timeParts=alarmTime.split(":");
                final int minutes=Integer.parseInt(timeParts[1]);
                final int hours=Integer.parseInt(timeParts[0]);
                appController.setAlarm(1,hours+":"+minutes,context,"day","AgainstDeserting",1,"verTime");
                // Setting isAlarm to 1 means the alarm is scheduled only on the first counted
                // launch with notifications enabled.
                prefs.edit().putInt("isAlarm",1).apply();
            }
            // The promotion shows only on the listed run counts, from 3 up to 38, and only while
            // the network is up; from run 39 on it no longer appears.
            if((runCount==3||runCount==5||runCount==7||runCount==9||runCount==12||runCount==15||runCount==18||runCount==22||runCount==27||runCount==33||runCount==38)&&appController.isNetworkAvailable(context))
                if(referrer!=null&&tracker!=null)
                    appController.showPromotion(tracker,context,this);
        }
        final ActionBar supportActionBar=getSupportActionBar();
        if(supportActionBar!=null){
            // Swaps the default title for a custom view so the title can take clicks;
            // toolbarTitleView is assigned only inside this block.
            final View customTitleView=LayoutInflater.from(this).inflate(R.layout.fathers_darkness,null);
            toolbarTitleView=customTitleView.findViewById(R.id.toolbar_title);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setCustomView(customTitleView);
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setElevation(0);
            toolbarTitleView.setText(getResources().getString(R.string.title));
        }
        bookGrid=findViewById(R.id.librosList);
        bookGrid.setTextFilterEnabled(true);
        // Must run before initLoader: selectTab sets currentTabUri, which onCreateLoader queries.
        // A "lastTab" value matching no case shows all books.
        selectTab(activeTab);
        // Id 112 is shared with the restartLoader calls below. initLoader reuses an existing
        // loader after a configuration change instead of querying again.
        LoaderManager.getInstance(loaderHost).initLoader(112,null,this);
        // Starts with no cursor; onLoadFinished supplies it.
        bookAdapter=new SimpleCursorAdapter(this,R.layout.according_pomegranates,null,fromColumns,toViewIds,0){
            @Override
            public View getView(int position,View convertView,ViewGroup parent){
                View view=super.getView(position,convertView,parent);
                TextView bookNumberView=view.findViewById(R.id.bliftedSamaria);
                TextView bookNameView=view.findViewById(R.id.libro_name);
                // The bound name is reformatted for the current language every time a cell is
                // bound, because super.getView has just written the raw "nombre" text.
                bookNameView.setText(appController.formatText(bookNameView.getText().toString(),appController.getLanguage(context)));
                return view;
            }
        };
        bookGrid.setAdapter(bookAdapter);
        // Each tab listener follows the same order: animate the grid, save the tab as "lastTab"
        // for the next launch, restyle and set the URI, then restart loader 112 so it queries the
        // new URI.
        allBooksTab.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                appController.animateView(bookGrid,1000);
                prefsEditor.putString("lastTab","allBooks").apply();
                selectTab("allBooks");
                LoaderManager.getInstance(loaderHost).restartLoader(112,null,HomeActivity.this);
            }
        });
        oldBooksTab.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                appController.animateView(bookGrid,1000);
                prefsEditor.putString("lastTab","oldBooks").apply();
                selectTab("oldBooks");
                LoaderManager.getInstance(loaderHost).restartLoader(112,null,HomeActivity.this);
            }
        });
        newBooksTab.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                appController.animateView(bookGrid,1000);
                prefsEditor.putString("lastTab","newBooks").apply();
                selectTab("newBooks");
                LoaderManager.getInstance(loaderHost).restartLoader(112,null,HomeActivity.this);
            }
        });
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position,long id){
                selectedBookNumberView=view.findViewById(R.id.bliftedSamaria);
                // The book number is read back from the cell's "_id" text rather than from the id
                // argument, so that view must keep showing a plain integer.
                int selectedBookNumber=Integer.parseInt(selectedBookNumberView.getText().toString());
                selectedBookNameView=view.findViewById(R.id.libro_name);
                String selectedBookName=selectedBookNameView.getText().toString();
                // Saved at once so the next launch or tab switch scrolls back to this book.
                prefsEditor.putInt("lastBook",selectedBookNumber);
                prefsEditor.apply();
                lastBook=selectedBookNumber;
                view.setSelected(true);
                Intent startChaptersActivity=new Intent(HomeActivity.this,ChaptersActivity.class);
                // ChaptersActivity receives the book number under "Book" and the name as shown on
                // screen under "BookName".
                startChaptersActivity.putExtra("Book",selectedBookNumber);
                startChaptersActivity.putExtra("BookName",selectedBookName);
                startActivity(startChaptersActivity);
            }
        });
        // Clicks log an event and show the promotion only when the tracker exists.
        toolbarTitleView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                if(tracker!=null){
                    tracker.logEvent(context,"Home title","Click","Play");
                    appController.showPromotion(tracker,context,HomeActivity.this);
                }
            }
        });
        // Horizontal swipes on the grid move between tabs through navigateTab.
        bookGrid.setOnTouchListener(new SwipeGestureListener(this){
            @Override
            public void onSwipeNext(){
                navigateTab("next");
            }
            @Override
            public void onSwipePrevious(){
                navigateTab("prev");
            }
        });
        // Ads load 7 seconds after creation. Since onPause removes the task and nothing reposts
        // it, ads load only if the activity stays in front that long after onCreate.
        handler.postDelayed(adLoadTask=new Runnable(){
            @Override
            public void run(){
                adLoader=appController.loadAds(context);
            }
        },7000);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuCompat.setGroupDividerEnabled(menu,true);
        getMenuInflater().inflate(R.menu.shouting_reversed,menu);
        MenuItem sleepMode=menu.findItem(R.id.menu_night);
        menu.findItem(R.id.notes);
        MenuItem storeMenu=menu.findItem(R.id.menu_store);
        MenuItem videoMenu=menu.findItem(R.id.menu_video);
        if(!appController.isFeatureEnabled(context,"str"))storeMenu.setVisible(false);
        if(!appController.isFeatureEnabled(context,"vid"))videoMenu.setVisible(false);
        if(displayMode==2)sleepMode.setTitle(getResources().getString(R.string.menu_day));
        return true;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        appController.setForeground(this,false);
        extraData=null;
        if(adLoader!=null)
            adLoader.cancelAll(this);
        handler.removeCallbacks(adLoadTask);
        getApplicationContext().getSharedPreferences("BiblePreferences",Context.MODE_MULTI_PROCESS).edit().putString("ExtraData","").apply();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Intent intent=null;
        switch(item.getItemId()){
            case R.id.menu_share:
                if(tracker!=null)
                    tracker.logEvent(context,"Home menu","Click","Share app");
                intent=new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.share_app_title));
                intent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.share_app_body)+"\n https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName());
                intent.setType("text/plain");
                intent=Intent.createChooser(intent,getResources().getString(R.string.menu_share));
                break;
            case R.id.menu_ads:
                if(tracker!=null)
                    tracker.logEvent(context,"Home menu","Click","Remove ads");
                // Remove-ads opens FgtkxSpeakin only when both product_id and merchant_id
                // resources are non-empty; otherwise the click does nothing beyond logging.
                if(!getResources().getString(R.string.product_id).equals("")&&!getResources().getString(R.string.merchant_id).equals(""))
                    intent=new Intent(this,FgtkxSpeakin.class);
                else return true;
                break;
            case R.id.menu_night:
                if(tracker!=null)
                    tracker.logEvent(context,"Home menu","Click","Night");
                // Any mode other than 1 switches to day: 2 becomes 1 with MODE_NIGHT_NO, and 1
                // becomes 2 with MODE_NIGHT_YES. The result is saved as "modType", and recreate
                // applies it.
                if(displayMode==2||displayMode!=1){
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    displayMode=1;
                }else{
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    displayMode=2;
                }
                prefs.edit().putInt("modType",displayMode).apply();
                recreate();
                return true;
            case R.id.menu_more:
                if(tracker!=null)
                    tracker.logEvent(context,"Home menu","Click","More apps");
                intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.exit_url)));
                break;
            case R.id.menu_settings:
                if(tracker!=null)
                    tracker.logEvent(context,"Home menu","Click","Settings");
                intent=new Intent(this,SettingsActivity.class);
                break;
            case R.id.menu_notes:
                if(tracker!=null)
                    tracker.logEvent(context,"Home menu","Click","Notes");
                intent=new Intent(this,NotesActivity.class);
                break;
            case R.id.menu_high:
                if(tracker!=null)
                    tracker.logEvent(context,"Home menu","Click","Marked");
                intent=new Intent(this,HighlightsActivity.class);
                break;
            case R.id.menu_fav:
                if(tracker!=null)
                    tracker.logEvent(context,"Home menu","Click","Favorites");
                intent=new Intent(this,FavoritesActivity.class);
                break;
            case R.id.menu_feedback:
                if(tracker!=null)
                    tracker.logEvent(context,"Home menu","Click","Feedback");
                intent=new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL,new String[] {getResources().getString(R.string.email)});
                intent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.feedback_title)+": "+getPackageName());
                intent.setType("message/rfc822");
                intent=Intent.createChooser(intent,getResources().getString(R.string.feedback_client));
                break;
            case R.id.menu_video:
                if(tracker!=null)
                    tracker.logEvent(context,"Home menu","Click","Video");
                appController.openFeature(context,"vid");
                return true;
            case R.id.menu_rateus:
                if(tracker!=null)
                    tracker.logEvent(context,"Home menu","Click","Rate Us");
                appController.rateApp(context);
                return true;
            case R.id.menu_store:
                if(tracker!=null)
                    tracker.logEvent(context,"Home menu","Click","Store");
                appController.openFeature(context,"str");
                return true;
            default:
                return true;
        }
        startActivity(intent);
        return true;
    }
    @Override
    public void onPause(){
        super.onPause();
        handler.removeCallbacks(adLoadTask);
    }
    @Override
    public void onResume(){
        super.onResume();
        if(appController.shouldFinish(this))finish();
        // Routes to the screen named by extraData: "Favorites", "Notes", "Daily", "Random" or
        // "Settings". Any other value leaves intent null, so extraData stays set and is checked
        // again on the next resume.
        if(extraData!=null&&!extraData.equals("")){
            Intent intent=null;
            switch(extraData){
                case "Favorites":
                    intent=new Intent(context,FavoritesActivity.class);
                    break;
                case "Notes":
                    intent=new Intent(context,NotesActivity.class);
                    break;
                case "Daily":
                    intent=new Intent(context,StreetsPrinces.class);
                    // The stored list is read by position: 0 chapter count, 1 verse text, 2 book
                    // number, 3 book name, 4 verse number, 5 chapter number, 7 background image
                    // index. A non-empty list with fewer than eight entries throws here.
                    final ArrayList<String> dailyVerse=appController.getStringList(context,"dailyVerse");
                    if(dailyVerse.size()>0){
                        final int chapterCount=Integer.parseInt(dailyVerse.get(0));
                        final String verseContent=dailyVerse.get(1);
                        final int bookNumber=Integer.parseInt(dailyVerse.get(2));
                        final String bookName=dailyVerse.get(3);
                        final int verseNumber=Integer.parseInt(dailyVerse.get(4));
                        final int chapterNumber=Integer.parseInt(dailyVerse.get(5));
                        Integer.parseInt(dailyVerse.get(6));
                        final int bgImageIndex=Integer.parseInt(dailyVerse.get(7));
                        intent.putExtra("ChapQuant",chapterCount);
                        intent.putExtra("v_text",verseContent);
                        intent.putExtra("b_name",bookName);
                        intent.putExtra("v_number",verseNumber);
                        intent.putExtra("c_number",chapterNumber);
                        intent.putExtra("b_id",bookNumber);
                        intent.putExtra("imgBg",bgImageIndex);
                        intent.putExtra("from","daily");
                    }
                    break;
                case "Random":
                    intent=new Intent(context,StreetsPrinces.class);
                    break;
                case "Settings":
                    intent=new Intent(context,SettingsActivity.class);
                    break;
            }
            // The target is cleared in memory and in prefs before starting the screen, so
            // returning to this activity does not open it again.
            if(intent!=null){
                extraData=null;
                prefs.edit().putString("ExtraData","").apply();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }
    @Override
    public void onStart(){
        // Runs the same finish check as onResume, so the activity can close as soon as it becomes
        // visible.
        super.onStart();
        if(appController.shouldFinish(this))finish();
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id,Bundle args){
        return new CursorLoader(loaderHost,currentTabUri,null,null,null,null);
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader,Cursor cursor){
        if(!cursor.isClosed())
            bookAdapter.swapCursor(cursor);
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader){
        bookAdapter.swapCursor(null);
    }
    /**
     * Built by a field initializer, so it takes the looper of the thread that constructs the
     * activity; it only runs and removes the delayed ad task.
     */
    private static class ActivityHandler extends Handler{
        public ActivityHandler(HomeActivity a){
            new WeakReference<>(a);
        }
    }
}
