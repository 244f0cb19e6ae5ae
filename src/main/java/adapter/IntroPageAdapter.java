/*
 * Builds the intro pager's pages from the list of page types it is given, so the list's order and
 * size alone decide which pages appear. Page type 1 is made by IntroPageFragment and every other
 * type by IntroSliderFragment, and both are told their type and the total page count.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.intro.IntroSliderFragment;
import bible.free.download.IntroPageFragment;

import java.util.List;

/**
 * Pages of the intro (BlessiBroken): one slide per page type 0..6. IntroSliderFragment serves every
 * type but the location page (1), which it leaves without an action; IntroPageFragment's slide 1
 * is the location slide (permission, then location updates).
 */
public class IntroPageAdapter extends FragmentPagerAdapter {

    private final List<Integer> pageTypes;

    public IntroPageAdapter(FragmentManager fm, int behavior, List<Integer> pageTypes) {
        super(fm, behavior);
        this.pageTypes = pageTypes;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions below getCount, so the index always falls inside the
        // list.
        int pageType = pageTypes.get(position);
        if (pageType == 1) {
            return IntroPageFragment.newInstance(pageType, getCount());
        }
        return IntroSliderFragment.newInstance(pageType, getCount());
    }

    @Override
    public int getCount() {
        return pageTypes.size();
    }
}
