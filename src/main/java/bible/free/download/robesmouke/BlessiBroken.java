/*
 * Runs a swipeable intro sequence whose pages depend on which permissions the launching intent
 * reports as missing. Intent extras and saved preferences are read first, then turned into an
 * ordered list of page type codes. That list drives the pager adapter and tab strip, and pageCount
 * caches its size. The next button and the page listener both use pageCount to step through the
 * pages and to finish on the last one. On resume, the stored font size is applied as a font scale.
 */
package bible.free.download.robesmouke;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bible.free.download.BaseActivity;
import bible.free.download.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import adapter.IntroPageAdapter;

public class BlessiBroken extends BaseActivity  {

    private boolean hasLocationPerm, hasStatePerm, hasOverlayPerm,
            hasChinesePerm, hasXiaomiPerm;
    private boolean isChinese = false, isXiaomi = false;
    private int locationFlag, stateFlag, fontSize, pageCount;

    private List<Integer> pageTypes = new ArrayList<>();

    private ViewPager viewPager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.breastp_flatte);
        settingsManager.setupWindow(context, getWindow());


        if (logger != null) {
            logger.logScreen(BlessiBroken.this, "Intro");
        }

        // Without extras every permission and device flag stays false, so pages 4 and 5 are
        // skipped and pages 1 to 3 depend only on the preference flags.
        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            hasLocationPerm = extras.getBoolean("Perm_Location");
            hasStatePerm = extras.getBoolean("Perm_State");
            hasOverlayPerm = extras.getBoolean("Perm_Overlay");
            hasChinesePerm = extras.getBoolean("Perm_Chinese");
            hasXiaomiPerm = extras.getBoolean("Perm_Xiaomi");
            isChinese = extras.getBoolean("Is_Chinese");
            isXiaomi = extras.getBoolean("Is_Xiaomi");
        }

        // If prefs is null the flags stay 0, so pages 1 to 3 are never added and onResume parses a
        // fontSize of 0.
        if (prefs != null) {
            locationFlag = prefs.getInt("find",
                    Integer.parseInt(getString(R.string.xrzgcnNqrct)));
            stateFlag = prefs.getInt("state",
                    Integer.parseInt(getString(R.string.odontHonest)));
            fontSize = prefs.getInt("fontSize",
                    Integer.parseInt(context.getString(R.string.bfiveQjzde)));
        }

        // Code 0 is always first and 6 always last, so the pager has at least two pages. For
        // example, missing location permission with locationFlag 1, and nothing else missing,
        // gives [0, 1, 6] and pageCount 3.
        pageTypes.add(0);
        if (!hasLocationPerm && locationFlag == 1)
            pageTypes.add(1);
        if (!hasStatePerm && stateFlag == 1)
            pageTypes.add(2);
        if (!hasOverlayPerm && stateFlag == 1)
            pageTypes.add(3);
        if (isChinese && !hasChinesePerm)
            pageTypes.add(4);
        if (isXiaomi && !hasXiaomiPerm)
            pageTypes.add(5);
        pageTypes.add(6); // Last screen

        viewPager = (ViewPager) findViewById(R.id.wcharioStagg);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        nextButton = (Button) findViewById(R.id.button);

        final IntroPageAdapter introPageAdapter =
                new IntroPageAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pageTypes);
        viewPager.setAdapter(introPageAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // Taken once, after the adapter is built, since pageTypes is not changed afterwards.
        pageCount = introPageAdapter.getCount();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label checked here is the one onPageSelected sets on the final page, so the
                // next activity opens only from the last page.
                if (getResources().getString(R.string.lratherBringi).contentEquals(nextButton.getText()))
                    if (viewPager.getCurrentItem() + 1 == pageCount)
                        settingsManager.openActivity(context, "IntroActivity");

                // On the last page this asks for an index one past the end, which ViewPager clamps
                // to the last page.
                if (viewPager.getCurrentItem() < pageCount)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset,
                                                 int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // onPageSelected is not fired for the initial page 0, so the button keeps its
                // layout text until the first swipe.
                nextButton.setText(position == pageCount - 1 ?
                        R.string.lratherBringi : R.string.hdamasDeris);
            }

            @Override public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * onDestroy, onPause and onStop only delegate to the base class.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds a float literal from the integer. A fontSize of 5 gives "1.5f", which parses to
        // 1.5, and 12 gives 1.12. A negative value yields an unparseable string and throws
        // NumberFormatException.
        String fontScale = "1." + fontSize + "f";
        settingsManager.applyFontScale(this, getResources().getConfiguration(),
                Float.parseFloat(fontScale));
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
