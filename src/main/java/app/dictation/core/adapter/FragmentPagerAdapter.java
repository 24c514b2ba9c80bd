/*
 * Wraps the androidx FragmentPagerAdapter so that each position returns the fragment at that index
 * of the given list, and the page count is the list's size. The list is kept by reference, so a
 * caller that changes it changes the pages.
 */
package app.dictation.core.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Pages over a fixed list of fragments, one page each, in list order.
 */
public class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
    {
        private final List<? extends Fragment> fragments;
        
        public FragmentPagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragments)
            {
                // Only the page on screen is moved to the resumed state; the other pages stay
                // started.
                super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
                this.fragments = fragments;
            }
        
        @NonNull
        @Override
        public Fragment getItem(int position)
            {
                return fragments.get(position);
            }
        
        @Override
        public int getCount()
            {
                return fragments.size();
            }
    }
