/*
 * Supplies a fixed set of DayFragment pages and their titles to a ViewPager through
 * FragmentStatePagerAdapter. Pages are added in order with addFragment, and that order sets both
 * page index and title. setAllArguments changes the show-all flag on every page, and
 * notifySlotChanged forwards slot changes to a single page by index.
 */
package app.timetable;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.settings.DayFragment;

import java.util.ArrayList;
import java.util.List;

public class TimetablePagerAdapter extends  FragmentStatePagerAdapter {

    /**
     * fragments and titles are parallel lists: the entries at the same index belong to the same
     * page.
     */
    private final List<DayFragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();


    public TimetablePagerAdapter(FragmentManager fm) {
        // With this behaviour only the current page reaches the resumed state, and the other pages
        // are held at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(DayFragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void setAllArguments(boolean showAll){
        for(DayFragment dayFragment: fragments){
            Bundle args = dayFragment.getArguments();
            // A page without an arguments bundle gets no bundle entry but is still updated through
            // setShowAll.
            if(args!=null){
                args.putBoolean(DayFragment.ARGUMENT_SHOW_ALL,showAll);
            }

            dayFragment.setArguments(args);
            dayFragment.setShowAll(showAll);
        }
    }

    /**
     * Tells page fragmentIndex that its slot at position changed. fragmentIndex must be below
     * getCount().
     */
    public void notifySlotChanged(int fragmentIndex,int position,DayFragment.ClassChangeType type){
        fragments.get(fragmentIndex).onSlotChanged(position,type);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The instance added earlier is returned, not a new fragment.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
