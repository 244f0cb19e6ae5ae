/*
 * Shows one Bible verse over a background image and lets the user draw another verse, open its
 * chapter, or share it as an image. onCreate takes the verse from intent extras, saved state or a
 * random database row, then posts a runnable that sets the text size and picks the ad layouts from
 * the measured height of the ad container. Ads are loaded by loadFacebookNative, loadAdmobNative
 * and loadAdmobBanner, which call one another when a load fails or cannot start. Failures raise
 * attemptCount through advanceAttempt, and once it passes maxAttempts the next loader calls
 * loadWebBanner instead. Sharing goes from zshittDays or the permission callbacks to shareVerse,
 * which captures the root layout through buildShareUri.
 */
package bible.free.download.robesmouke;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import bible.free.download.BaseActivity;
import bible.free.download.ClothiGather;
import bible.free.download.R;
import bible.free.download.ViolencLevite;
import bible.free.download.tools.LineBackgroundTextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;

public class StreetsPrinces extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private int verseNumber;
    /**
     * source holds the "kalmonZqnd" extra; the code compares it with "Daily" and "Random".
     */
    private String bookName, source;
    private int bookId;
    private int chapterNumber;
    private int chapterQuantity;
    /**
     * Index passed to settingsManager.getBackgroundDrawable; it comes from extras, saved state or
     * getRandomBackgroundIndex.
     */
    private int imageBackground;
    private String verseText, verseReference;
    /**
     * Built once in onCreate from the package name and the three verse numbers, then passed to
     * saveShareImage.
     */
    private String shareFileKey;
    private LineBackgroundTextView verseTextView;
    private TextView refTextView;
    private RelativeLayout rootLayout;
    private MediaView adMediaView;
    private MediaView adMediaIcon;
    private NativeAdListener fbAdListener;
    /**
     * Set by onReceivedError and cleared by onPageStarted; onPageFinished reads it to hide the web
     * banner.
     */
    private boolean pageLoadFailed;
    private NativeAd fbNativeAd;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private LinearLayout adContainer;
    private AdView bannerView;
    /**
     * Row from database.getRandomVerse, read by position: 0 verse number, 1 book id, 2 chapter
     * number, 3 book name, 4 verse text. Positions 0 to 2 go through Integer.parseInt, so a
     * non-numeric entry throws NumberFormatException.
     */
    private ArrayList<String> randomVerses;
    private WebView webView;
    /**
     * Holds the most recent popup window created by onCreateWindow, so that it can be destroyed
     * when the next popup opens or in onDestroy.
     */
    private WebView popupWebView;
    /**
     * When true, the refresh control draws a new random verse as well as a new background; when
     * false it only changes the background.
     */
    private boolean randomMode;
    private NativeAdLayout fbAdLayout;
    private LinearLayout adContentView;
    private NativeAdView admobNativeView;
    /**
     * Set only below Lollipop; it selects the alternate content layout and the low-API refresh
     * icon.
     */
    private boolean lowApiLevel;
    /**
     * The loaders run only while attemptCount <= maxAttempts. Starting from 1, six calls to
     * advanceAttempt bring it to 7, and the next loader then calls loadWebBanner.
     */
    private int attemptCount = 1;
    private final int maxAttempts = 6;
    private AppCompatActivity activity;
    /**
     * Holds the runnable most recently posted to adContainer, either the text-size pass from
     * onCreate or the banner sizing from loadAdmobBanner, so onPause and onDestroy can remove it.
     */
    private Runnable layoutRunnable;
    /**
     * Layout inflated for a Facebook native ad. Its default is set in onCreate and the height pass
     * can replace it.
     */
    private int adContentLayoutRes;
    /**
     * Layout inflated for an AdMob native ad. It is chosen in the same way as adContentLayoutRes.
     */
    private int nativeAdLayoutRes;
    /**
     * Base size in sp given to fitTextSize; it is 15 until the height pass sets a band value, and
     * a later refresh reuses that value.
     */
    private int textSizeSp;
    /**
     * Preference value that onResume turns into a font scale of the form "1.<fontSize>".
     */
    private int fontSize;

    @Override
    public boolean onSupportNavigateUp() {
        // Sends Up through onBackPressed, so a "Daily" launch gets the same return handling as
        // Back.
        onBackPressed();
        return true;
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // Request codes 12 to 15 map to the share keys "all", "fb", "wp" and "ig". The share runs
        // with toGallery false, whatever the permission result; only the logged label differs from
        // onPermissionsDenied. Other codes are ignored.
        logger.logEvent(context, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareVerse(rootLayout, false, "all");
                break;
            case 13:
                shareVerse(rootLayout, false, "fb");
                break;
            case 14:
                shareVerse(rootLayout, false, "wp");
                break;
            case 15:
                shareVerse(rootLayout, false, "ig");
                break;
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // Same mapping as onPermissionsGranted, so a denied write permission still leads to a
        // share.
        logger.logEvent(context, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareVerse(rootLayout, false, "all");
                break;
            case 13:
                shareVerse(rootLayout, false, "fb");
                break;
            case 14:
                shareVerse(rootLayout, false, "wp");
                break;
            case 15:
                shareVerse(rootLayout, false, "ig");
                break;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the extras onCreate reads. onCreate reads them from the bundle only
        // when the intent has no extras; a recreated activity keeps its intent, so when extras are
        // present the values come from the intent.
        outState.putInt("ChapQuant", chapterQuantity);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", imageBackground);
        outState.putString("kalmonZqnd", source);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, which is why this call comes
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);


        activity = this;

        int conLayout;

        // Lollipop and newer get one content layout; older versions get the other and set
        // lowApiLevel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            conLayout = R.layout.bitterl_returne;
        } else {
            lowApiLevel = true;
            conLayout = R.layout.togeth_greater;
        }

        setContentView(conLayout);

        ActionBar ab = getSupportActionBar();


        settingsManager.setupWindow(context, getWindow());

        rootLayout = findViewById(R.id.zundersBabylon);

        adContainer = findViewById(R.id.vhittiFoxes);

        verseTextView = findViewById(R.id.jlawfulComma);
        refTextView = findViewById(R.id.rdistrNorth);
        TextView packageNameView = findViewById(R.id.lreapedFull);

        // The verse and reference start empty and are filled in by the posted height pass, once
        // the container has been measured.
        verseTextView.setText("");
        refTextView.setText("");
        packageNameView.setText("");
        packageNameView.setText(context.getPackageName());

        // Defaults used if an ad loads before the height pass replaces them.
        nativeAdLayoutRes = R.layout.engrave_livesto;
        adContentLayoutRes = R.layout.mighty_offerin;

        if (ab != null) ab.hide();

        if (logger != null)
            logger.logScreen(this, "After");


        // Ads start only when settings enable them and neither the "noBanner" nor the
        // "isPurchased" preference is set.
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        boolean noBanner = prefs.getBoolean("noBanner", false);

        // The default comes from a string resource parsed as an int; a non-numeric value would
        // throw NumberFormatException.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.bfiveQjzde)));

        // Resets a static counter on ViolencLevite that is shared across the app.
        ViolencLevite.highlightCount = 0;


        if (settingsManager.isAdsEnabled(context) && !noBanner && !isPurchased) {

            // Case 0 has no break, so it clears the container and then continues into the Facebook
            // load of case 1. Any other type starts no ad.
            switch (settingsManager.getAdType(context)) {
                case 0:
                    if (adContainer != null) adContainer.removeAllViews();
                case 1:
                    loadFacebookNative();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 4:
                    loadAdmobBanner();
                    break;
            }

        }

        // Read on every create; the "Random" extras path and the no-extras path both use it.
        randomVerses = database.getRandomVerse();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            source = extras.getString("kalmonZqnd");

            // A "Daily" launch sets the static adShown flag; onBackPressed reopens "After" for
            // this source.
            if (source != null) if (source.equals("Daily")) ViolencLevite.adShown = true;

            if (source != null) if (source.equals("Random")) {


                randomMode = true;

                // If the row is empty, the verse fields keep their defaults (0 and null), and
                // imageBackground and chapterQuantity are not set either.
                if (randomVerses.size() > 0) {
                    verseText = randomVerses.get(4);
                    bookName = randomVerses.get(3);
                    verseNumber = Integer.parseInt(randomVerses.get(0));
                    chapterNumber = Integer.parseInt(randomVerses.get(2));
                    bookId = Integer.parseInt(randomVerses.get(1));
                    chapterQuantity = database.getChapterCount(bookId);
                    imageBackground = settingsManager.getRandomBackgroundIndex(context);
                }

            } else {
                // A verse passed in by the caller stays fixed, so the refresh control gets a
                // different icon and label and only changes the background.
                ImageView refreshImage = findViewById(R.id.jshekeRealm);
                TextView refreshText = findViewById(R.id.purzmsBecam);
                refreshImage.setImageResource(lowApiLevel ? R.drawable.ic_low_image : R.drawable.wilde_between);
                refreshText.setText(R.string.bpraisesArrang);

                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                chapterQuantity = extras.getInt("ChapQuant");
                imageBackground = extras.getInt("imgBg");
            }

        } else if (savedInstanceState != null) {

            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterQuantity = savedInstanceState.getInt("ChapQuant");
            imageBackground = savedInstanceState.getInt("imgBg");
            source = savedInstanceState.getString("kalmonZqnd");
            // Only a launch without extras reaches this branch, and that launch is the random one.
            randomMode = true;

        } else {

            // With neither extras nor saved state, a random verse is shown.
            randomMode = true;


            // Reads the list once more when the first read was empty. If the retry is empty too,
            // the verse fields keep their defaults, as in the "Random" extras path.
            if (randomVerses.size() == 0) {
                randomVerses = database.getRandomVerse();
            }

            if (randomVerses.size() > 0) {
                verseText = randomVerses.get(4);
                bookName = randomVerses.get(3);
                verseNumber = Integer.parseInt(randomVerses.get(0));
                chapterNumber = Integer.parseInt(randomVerses.get(2));
                bookId = Integer.parseInt(randomVerses.get(1));
            }

            // Runs even when both reads were empty, in which case getChapterCount gets book id 0.
            imageBackground = settingsManager.getRandomBackgroundIndex(context);
            chapterQuantity = database.getChapterCount(bookId);


        }

        // The numbers are joined with no separator: package "p", book 1, chapter 12, verse 3 gives
        // "p_1123".
        shareFileKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

        rootLayout.setBackground(settingsManager.getBackgroundDrawable(context, imageBackground));

        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.hungr_correct);

        rootLayout.startAnimation(fadeIn);

        // Final so that the posted runnable can use it; the verse is shown inside quotation marks.
        final String dispValue = "\"" + verseText + "\"";

        verseReference = bookName + " " + chapterNumber + ":" + verseNumber;

        textSizeSp = 15;

        // Pick the text size and ad layouts from the height available
        adContainer.post(layoutRunnable = new Runnable() {
            @Override
            public void run() {

                // The runnable runs after layout, so getHeight returns the measured size, which is
                // then converted to dp.
                int heightDp = settingsManager.pxToDp(context, adContainer.getHeight());

                // Bands are 50 dp wide. For example, 320 dp falls past the 300 check into the 350
                // band, which gives 13 sp and the armies_elevent and earth_atoneme layouts. Any
                // height above 800 dp gives 70 sp.
                if (heightDp <= 100) {
                    textSizeSp = 7;
                    nativeAdLayoutRes = R.layout.before_goodne;
                    adContentLayoutRes = R.layout.multitu_attacke;
                } else if (heightDp <= 150) {
                    textSizeSp = 8;
                    nativeAdLayoutRes = R.layout.engrave_livesto;
                    adContentLayoutRes = R.layout.mighty_offerin;
                } else if (heightDp <= 200) {
                    textSizeSp = 9;
                    nativeAdLayoutRes = R.layout.engrave_livesto;
                    adContentLayoutRes = R.layout.mighty_offerin;
                } else if (heightDp <= 250) {
                    textSizeSp = 10;
                    nativeAdLayoutRes = R.layout.neithe_themse;
                    adContentLayoutRes = R.layout.starti_unfait;
                } else if (heightDp <= 300) {
                    textSizeSp = 11;
                    nativeAdLayoutRes = R.layout.among_south;
                    adContentLayoutRes = R.layout.plucke_remembe;
                } else if (heightDp <= 350) {
                    textSizeSp = 13;
                    nativeAdLayoutRes = R.layout.armies_elevent;
                    adContentLayoutRes = R.layout.earth_atoneme;
                } else if (heightDp <= 400) {
                    textSizeSp = 16;
                    nativeAdLayoutRes = R.layout.armies_elevent;
                    adContentLayoutRes = R.layout.earth_atoneme;
                } else if (heightDp <= 450) {
                    textSizeSp = 19;
                    nativeAdLayoutRes = R.layout.armies_elevent;
                    adContentLayoutRes = R.layout.earth_atoneme;
                } else if (heightDp <= 500) {
                    textSizeSp = 23;
                    nativeAdLayoutRes = R.layout.armies_elevent;
                    adContentLayoutRes = R.layout.earth_atoneme;
                } else if (heightDp <= 550) {
                    textSizeSp = 27;
                    nativeAdLayoutRes = R.layout.armies_elevent;
                    adContentLayoutRes = R.layout.earth_atoneme;
                } else if (heightDp <= 600) {
                    textSizeSp = 32;
                    nativeAdLayoutRes = R.layout.armies_elevent;
                    adContentLayoutRes = R.layout.earth_atoneme;
                } else if (heightDp <= 650) {
                    textSizeSp = 38;
                    nativeAdLayoutRes = R.layout.armies_elevent;
                    adContentLayoutRes = R.layout.earth_atoneme;
                } else if (heightDp <= 700) {
                    textSizeSp = 42;
                    nativeAdLayoutRes = R.layout.sickne_borders;
                    adContentLayoutRes = R.layout.ptocs_astra;
                } else if (heightDp <= 750) {
                    textSizeSp = 50;
                    nativeAdLayoutRes = R.layout.sickne_borders;
                    adContentLayoutRes = R.layout.ptocs_astra;
                } else if (heightDp <= 800) {
                    textSizeSp = 62;
                    nativeAdLayoutRes = R.layout.sickne_borders;
                    adContentLayoutRes = R.layout.ptocs_astra;
                } else {
                    textSizeSp = 70;
                    nativeAdLayoutRes = R.layout.sickne_borders;
                    adContentLayoutRes = R.layout.ptocs_astra;
                }

                // fitTextSize takes the band size and the quoted text and returns the size
                // actually applied. The verse fades in here rather than with the background.
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settingsManager.fitTextSize(textSizeSp, dispValue));
                Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.hungr_correct);
                verseTextView.startAnimation(fadeIn);
                verseTextView.setText(dispValue);
                refTextView.setText(verseReference);

            }
        });


        verseTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both text views open the verse's chapter with the same arguments, passing source
                // on so the chapter screen receives it.
                settingsManager.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterQuantity, 1, source);
            }
        });

        refTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settingsManager.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterQuantity, 1, source);
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity first; a "Daily" launch then also opens the
        // "After" screen.
        if (source != null) if (source.equals("Daily")) settingsManager.openActivity(context, "After");
    }

    /**
     * Takes the clicked view; each action has two ids. The refresh ids change the background, and
     * in random mode also draw a new verse. The share ids call shareVerse with toGallery true. Two
     * ids open ClothiGather, and any other id does nothing. imageBackground and shareFileKey keep
     * the values set in onCreate.
     */
    public void zshittDays(final View startView) {

        boolean shareAll, shareFacebook, shareWhatsapp, shareInstagram;

        shareAll = false;
        shareFacebook = false;
        shareWhatsapp = false;
        shareInstagram = false;

        int i = startView.getId();
        if (i == R.id.purzmsBecam || i == R.id.jshekeRealm) {


            // The new random background is applied even when randomMode is false.
            rootLayout.setBackground(settingsManager.getBackgroundDrawable(context, settingsManager.getRandomBackgroundIndex(context)));
            Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.hungr_correct);
            rootLayout.startAnimation(fadeIn);

            if (randomMode) {

                randomVerses = database.getRandomVerse();

                // An empty row leaves the current verse on screen; only the background has
                // changed.
                if (randomVerses.size() > 0) {
                    verseText = randomVerses.get(4);
                    bookName = randomVerses.get(3);
                    verseNumber = Integer.parseInt(randomVerses.get(0));
                    chapterNumber = Integer.parseInt(randomVerses.get(2));
                    bookId = Integer.parseInt(randomVerses.get(1));
                    chapterQuantity = database.getChapterCount(bookId);
                    verseReference = bookName + " " + chapterNumber + ":" + verseNumber;
                    refTextView.setText(verseReference);
                    // Reuses textSizeSp from the last height pass, so the new verse is fitted to
                    // the same band.
                    verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settingsManager.fitTextSize(textSizeSp, "\"" + verseText + "\""));
                    verseTextView.setText("\"" + verseText + "\"");
                }


            }
            return;

        } else if (i == R.id.yuprighNaphta || i == R.id.fdisobThrus) {
            shareAll = true;

        } else if (i == R.id.zwilderTrapped || i == R.id.tgoverGold) {
            shareFacebook = true;

        } else if (i == R.id.bcoveredQuietne || i == R.id.ngovernoVsepo) {
            shareWhatsapp = true;

        } else if (i == R.id.butterlyAmmiel || i == R.id.imurdereJonadab) {
            shareInstagram = true;

        } else if (i == R.id.autterlQmntb || i == R.id.deunucSashes) {
            startActivity(new Intent(this, ClothiGather.class));
            return;

        } else {
            return;
        }


        // Only one flag can be set here, because every other branch has returned. The key reaches
        // shareVerse, which treats anything unknown as "all".
        shareVerse(rootLayout, true, shareAll ? "all" : shareFacebook ? "fb" : shareWhatsapp ? "wp" : shareInstagram ? "ig" : "");


    }


    /**
     * shareApp selects the target: "fb", "ig" and "wp" narrow the intent to one app, and any other
     * value, including "all", leaves it open to every handler. toGallery and the captured view
     * pass through to buildShareUri.
     */
    private void shareVerse(View view, boolean toGallery, String shareApp) {


        boolean shareAll = false;
        boolean shareFacebook = false;
        boolean shareWhatsapp = false;
        boolean shareInstagram = false;

        switch (shareApp) {
            case "fb":
                shareFacebook = true;
                break;
            case "ig":
                shareInstagram = true;
                break;
            case "wp":
                shareWhatsapp = true;
                break;
            default:
                shareAll = true;
                break;
        }

        // Built first so the verse text goes with the share as EXTRA_TEXT; the variable is later
        // reused for the chooser title.
        String subject = settingsManager.buildShareText(context,
                "Other",
                bookName,
                String.valueOf(chapterNumber),
                String.valueOf(verseNumber),
                verseText);


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
        // The type is set before the package query below, so resolution looks for handlers of JPEG
        // images.
        shareIntent.setType("image/jpeg");

        // Package name field.
        if (shareAll) {

        } else if (shareFacebook) {

            try {

                if (settingsManager.isFacebookAvailable(context)) {

                    if (logger != null)
                        logger.logEvent(context, "After", "Share image", "Facebook");

                    // Takes the first installed package in this order. If none is installed, or
                    // Facebook is unavailable, the intent stays untargeted and the chooser lists
                    // every handler.
                    if (settingsManager.isAppInstalled(context, "com.facebook.katana"))
                        shareIntent.setPackage("com.facebook.katana");
                    else if (settingsManager.isAppInstalled(context, "com.facebook.orca"))
                        shareIntent.setPackage("com.facebook.orca");
                    else if (settingsManager.isAppInstalled(context, "com.facebook.android"))
                        shareIntent.setPackage("com.facebook.android");
                    else if (settingsManager.isAppInstalled(context, "com.facebook.lite"))
                        shareIntent.setPackage("com.facebook.lite");
                }

            } catch (ActivityNotFoundException e) {

            }

        } else if (shareWhatsapp) {

            try {

                if (settingsManager.isWhatsAppInstalled(context)) {

                    if (logger != null)
                        logger.logEvent(context, "After", "Share image", "Whatsapp");

                    // Only set when the check above succeeds; otherwise the share falls back to
                    // any handler.
                    shareIntent.setPackage("com.whatsapp");
                }


            } catch (ActivityNotFoundException e) {

            }
        } else if (shareInstagram) {

            try {

                if (settingsManager.isInstagramInstalled(context)) {

                    if (logger != null)
                        logger.logEvent(context, "After", "Share image", "Instagram");

                    shareIntent.setPackage("com.instagram.android");
                }


            } catch (ActivityNotFoundException e) {

            }
        }

        // From here on the variable holds the chooser title, not the share text.
        subject = context.getResources().getString(R.string.gedomiteSurfac);

        PackageManager packageManager = getPackageManager();
        // Resolves against the package set above, if any. An empty result, such as a targeted app
        // with no JPEG send handler, switches the share to plain text with no image.
        List<ResolveInfo> list = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (list.size() > 0) {
            // The capture runs only when a handler exists. A null Uri leaves the image type set
            // but attaches no stream.
            Uri screenshotUri = buildShareUri(view, toGallery);
            shareIntent.setType("image/jpeg");
            if (screenshotUri != null) shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        } else {
            shareIntent.setType("text/plain");
        }


        try {
            // Wrapping in a chooser shows the title; if no activity is found, the share is
            // silently skipped.
            startActivity(Intent.createChooser(shareIntent, subject));
        } catch (ActivityNotFoundException e) {

        }
    }

    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        // Past maxAttempts this goes straight to the web banner. When data is not ready, it counts
        // an attempt and moves on to Facebook.
        if (attemptCount <= maxAttempts) {
            if (ViolencLevite.dataReady && adContainer != null) {

                // Only native ad type 1 uses the native loader; any other type goes to the AdMob
                // banner without counting an attempt.
                if (settingsManager.getNativeAdType(context) == 1) {

                    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.qbreachPatien));
                    // OnLoadedListener implementation.
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(@NonNull com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                            // If this callback occurs after the activity is destroyed, you must call
                            // destroy and return or you may get a memory leak.
                            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                                nativeAd.destroy();
                                return;
                            }
                            // You must call destroy on old ads when you are done with them,
                            // otherwise you will have a memory leak.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }
                            admobNativeAd = nativeAd;

                            // Inflates whichever layout the height pass picked at the time the ad
                            // arrived, with no parent, because it is added to adContainer below.
                            admobNativeView = (NativeAdView) getLayoutInflater().inflate(nativeAdLayoutRes, null);

                            settingsManager.populateNativeAdView(nativeAd, admobNativeView, true);


                            // Clears the container so that only this native ad view remains.
                            adContainer.removeAllViews();
                            adContainer.addView(admobNativeView);
                        }
                    });

                    // Video in native ads starts muted.
                    VideoOptions videoOptions
                            = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    builder.withNativeAdOptions(new NativeAdOptions
                            .Builder()
                            .setVideoOptions(videoOptions)
                            .build());

                    AdRequest adRequest = new AdRequest.Builder().build();

                    AdListener adListener = new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            adContainer.removeView(admobNativeView);
                            logger.logEvent(context, "Admob", "Native", "Error: " + adError);

                            // A failed native load counts an attempt and moves on to the banner,
                            // which continues the chain.
                            advanceAttempt();
                            loadAdmobBanner();

                        }

                        @Override
                        public void onAdClicked() {
                            logger.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            logger.logEvent(context, "Admob", "Native", "Closed");
                        }
                    };


                    // The listener is attached before build, so load failures reach
                    // onAdFailedToLoad above.
                    builder.withAdListener(adListener).build().loadAd(adRequest);


                } else loadAdmobBanner();
            } else {
                advanceAttempt();
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }

    }


    private void loadAdmobBanner() {

        // Sizing is posted so the container has been measured; the post replaces layoutRunnable.
        // When data is not ready, it goes to Facebook without counting an attempt.
        if (attemptCount <= maxAttempts) {

            if (ViolencLevite.dataReady && adContainer != null) {


                adContainer.post(layoutRunnable = new Runnable() {
                    @Override
                    public void run() {

                        AdSize adSize;

                        int orientation = getResources().getConfiguration().orientation;

                        int height_dp = settingsManager.pxToDp(context, adContainer.getHeight());
                        int width_dp = settingsManager.pxToDp(context, adContainer.getWidth());

                        // Example in portrait: a 360 x 250 dp container with a 48 dp navigation
                        // bar gives height 250 - 48 - 10 = 192 and width 360 - 70 = 290, so
                        // AdSize(290, 192). In landscape, 70 dp comes off the height and the bar
                        // plus 30 dp come off the width.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            height_dp = height_dp - 70;
                            width_dp = width_dp - settingsManager.pxToDp(context, settingsManager.getNavigationBarHeight(context)) - 30;

                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            height_dp = height_dp - settingsManager.pxToDp(context, settingsManager.getNavigationBarHeight(context)) - 10;
                            width_dp = width_dp - 70;

                        } else {
                            height_dp = height_dp - settingsManager.pxToDp(context, settingsManager.getNavigationBarHeight(context));
                        }

                        // If either side drops to zero or below, a full-width, auto-height size is
                        // used instead.
                        if (width_dp > 0 && height_dp > 0) {
                            adSize = new AdSize(width_dp, height_dp);
                        } else adSize = new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT);


                        // A new AdView is made on each call, and the field now points to it; the
                        // pause, resume and destroy calls act on this latest one.
                        bannerView = new AdView(context);
                        bannerView.setAdSize(adSize);
                        bannerView.setAdUnitId(context.getString(R.string.rprovideMua));


                        adContainer.setGravity(Gravity.CENTER);

                        AdRequest adRequest = new AdRequest.Builder().build();

                        adContainer.addView(bannerView);

                        bannerView.loadAd(adRequest);


                        bannerView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                // A failed banner is removed, an attempt is counted, and the chain
                                // returns to Facebook.
                                adContainer.removeView(bannerView);

                                logger.logEvent(context, "Admob", "Banner", "Error: " + adError);

                                advanceAttempt();
                                loadFacebookNative();
                            }

                            @Override
                            public void onAdLoaded() {

                            }

                            @Override
                            public void onAdClosed() {
                                logger.logEvent(context, "Admob", "Banner", "Closed");
                            }

                            @Override
                            public void onAdClicked() {
                                logger.logEvent(context, "Admob", "Banner", "Click");
                            }

                            @Override
                            public void onAdOpened() {

                            }


                        });

                    }
                });
            } else {
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }

    }

    private void loadFacebookNative() {

        if (attemptCount <= maxAttempts) {

            // This needs Facebook to be available, the static network flag and a container. If any
            // of these is missing, an attempt is counted and AdMob native is tried.
            if (settingsManager.isFacebookAvailable(context) && ViolencLevite.networkAvailable && adContainer != null) {

                fbNativeAd = new NativeAd(context, getString(R.string.zbelieFearing));

                fbAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                        logger.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());

                        // Removes the previously inflated Facebook view, if any.
                        adContainer.removeView(adContentView);

                        advanceAttempt();
                        loadAdmobNative();

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        // The field is set to null in onDestroy, so a callback arriving after
                        // destroy takes the else branch.
                        if (fbNativeAd != null) {

                            // Unregister last ad
                            fbNativeAd.unregisterView();

                            // The Facebook ad goes into its own NativeAdLayout found in the
                            // activity, not into adContainer.
                            fbAdLayout = findViewById(R.id.vcontraFamily);

                            if (fbAdLayout != null) {
                                fbAdLayout.setVisibility(View.VISIBLE);
                                // Inflated with attachToRoot false, so the layout's parameters
                                // apply; it is added explicitly below.
                                adContentView = (LinearLayout) LayoutInflater.from(StreetsPrinces.this).inflate(adContentLayoutRes, fbAdLayout, false);
                            }

                            if (adContentView != null && fbAdLayout != null) {

                                fbAdLayout.addView(adContentView);

                                adMediaIcon = adContentView.findViewById(R.id.cstrikDanger);
                                TextView nativeAdTitle = adContentView.findViewById(R.id.jarmiePracti);
                                TextView nativeAdBody = adContentView.findViewById(R.id.dreheaKbymq);

                                adMediaView = adContentView.findViewById(R.id.native_ad_media);

                                Button nativeAdCallToAction = adContentView.findViewById(R.id.nfearedPartake);

                                nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
                                nativeAdBody.setText(fbNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());


                                // The AdChoices icon goes into a separate container that is
                                // cleared first, so repeated loads do not stack icons; it is 15 dp
                                // with a single icon.
                                LinearLayout adChoicesContainer = findViewById(R.id.zproseGalilea);
                                AdOptionsView adOptionsView = new AdOptionsView(StreetsPrinces.this, fbNativeAd, fbAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.mhamanPerishe));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Register the icon, title, body and CTA button to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(adMediaIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                // Links the ad to the inflated root, the media view, the icon, and
                                // the four views listed as clickable.
                                fbNativeAd.registerViewForInteraction(adContentView, adMediaView, adMediaIcon, clickableViews);

                            }

                        } else {
                            logger.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");

                            adContainer.removeView(adContentView);

                            // A null ad falls back to AdMob native without counting an attempt.
                            loadAdmobNative();
                        }

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        logger.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };

                // The listener goes in through the load config built from this ad.
                fbNativeAd.loadAd(fbNativeAd.buildLoadAdConfig().withAdListener(fbAdListener).build());

            } else {
                advanceAttempt();
                loadAdmobNative();
            }
        } else {
            loadWebBanner();
        }
    }

    private Uri buildShareUri(View shareView, boolean toGallery) {

        // Captures the given view as a bitmap. saveShareImage receives the reference, the text and
        // shareFileKey, and returns the Uri that shareVerse attaches, or null.
        Bitmap bitmap = settingsManager.getBitmapFromView(shareView);

        return settingsManager.saveShareImage(context, bitmap, toGallery, verseReference, verseText, shareFileKey, "", true);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        // The WebView is only set up when ads are enabled, so webView stays null otherwise;
        // onPause and onResume check both.
        if (settingsManager.isAdsEnabled(context)) {
            webView = findViewById(R.id.eelijaAdvanc);

            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                WebSettings webSettings = webView.getSettings();
                webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

                // setAcceptThirdPartyCookies exists from Lollipop on, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                // Multiple-window support together with JavaScript window opening lets pages
                // request popups. They only reach onCreateWindow when the chrome client below is
                // installed.
                webSettings.setSupportMultipleWindows(true);
                if (settingsManager.isPopupAllowed(context))
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                            // A popup gets its own WebView, handed back through the transport
                            // message. sendToTarget completes the window creation. The previous
                            // popup has done its work and is released; the last one goes at destroy.
                            if (popupWebView != null) popupWebView.destroy();
                            WebView newWebView = popupWebView = new WebView(view.getContext());

                            WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;

                            webViewTransport.setWebView(newWebView);

                            resultMsg.sendToTarget();

                            newWebView.setWebViewClient(new WebViewClient() {

                                @Override
                                @SuppressLint("NewApi")
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                                    // On API 24 and later the request form is called; it passes
                                    // the URL string to the string overload so both paths behave
                                    // alike.
                                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                                    if (url != null && !url.isEmpty()) {
                                        settingsManager.openUrl(context, url);
                                    }
                                    // Returning true keeps the hidden popup WebView from also
                                    // loading the URL that openUrl has taken.
                                    return true;
                                }

                            });
                            return true;
                        }

                    });

                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {

                        // An error during this load hides the banner when the page finishes.
                        if (pageLoadFailed) {
                            webView.setVisibility(View.INVISIBLE);
                        }

                    }


                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {

                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        // Cleared at each start, so a later successful load leaves the banner
                        // visible.
                        pageLoadFailed = false;

                    }


                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {


                        // http, https and market links go to openUrl instead of the banner. Any
                        // URL ending in ".banner.html" stays in the WebView, and other schemes
                        // load in place because the method returns false.
                        if ((url != null) && ((url.startsWith("http://")) || (url.startsWith("https://")) || (url.startsWith("market://"))) && !url.endsWith(".banner.html")) {
                            settingsManager.openUrl(context, url);
                            return true;
                        }

                        return false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        pageLoadFailed = true;
                    }


                });


                // With package "p", the address is the base resource followed by
                // "a/p.banner.html", matching the suffix kept in place above.
                String baseUrl = getResources().getString(R.string.idrawsThirty) + "a/" + getPackageName() + ".banner.html";

                webView.loadUrl(baseUrl);
            }
        }
    }

    private void advanceAttempt() {
        // Only increments; the loaders compare the result with maxAttempts.
        attemptCount = attemptCount + 1;
    }

    @Override
    public void onPause() {

        // Pauses the web banner and the AdMob banner, and drops any pending layout runnable so it
        // does not run while paused.
        if (settingsManager.isAdsEnabled(context)) {
            if (webView != null) webView.onPause();
        }
        if (bannerView != null) bannerView.pause();


        if (adContainer != null && layoutRunnable != null)
            adContainer.removeCallbacks(layoutRunnable);

        super.onPause();
    }


    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onResume() {

        // With fontSize 2, "1.2f" parses to 1.2 (Float.parseFloat accepts the trailing f), and 15
        // gives 1.15. A negative value gives a string such as "1.-1f", which throws
        // NumberFormatException.
        String fontScale = "1." + fontSize + "f";
        settingsManager.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));

        // Resumes the banner and the web view paused in onPause.
        if (bannerView != null) bannerView.resume();

        if (settingsManager.isAdsEnabled(context)) {
            if (webView != null) webView.onResume();
        }
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();


    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Releases every ad object and both WebViews, then removes the pending runnable and the
        // container's children.
        if (admobNativeAd != null) admobNativeAd.destroy();
        if (bannerView != null) bannerView.destroy();
        if (webView != null) webView.destroy();
        if (popupWebView != null) popupWebView.destroy();

        if (adContainer != null && layoutRunnable != null)
            adContainer.removeCallbacks(layoutRunnable);
        if (adContainer != null) adContainer.removeAllViews();
        if (fbNativeAd != null) {
            // The Facebook ad is destroyed, unregistered, and the field is set to null, so late
            // callbacks see it as missing.
            fbNativeAd.destroy();
            fbNativeAd.unregisterView();
            fbNativeAd = null;
        }
        if (fbAdLayout != null) {
            fbAdLayout.removeAllViews();
            fbAdLayout = null;
        }

        if (fbAdListener != null) {
            fbAdListener = null;
        }

        // The media views are destroyed after their layout has been cleared.
        if (adMediaIcon != null) {
            adMediaIcon.destroy();
        }
        if (adMediaView != null) {
            adMediaView.destroy();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions maps the result to onPermissionsGranted or onPermissionsDenied with the
        // same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }
}
