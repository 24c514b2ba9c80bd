/*
 * Pages over an internal list of ChapterFragment pages, with a parallel list of titles returned by
 * getPageTitle. The public constructor gives an empty list to the base adapter and keeps the same
 * list object. setPages therefore fills it in place, and the base adapter's getItem and getCount
 * see the new pages.
 */
package app.dictation.common.ui.chinese;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.dictation.core.adapter.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The unit pages of a Chinese book, titled by unit name.
 */
public class BookPagerAdapter extends FragmentPagerAdapter
    {
        private final List<ChapterFragment> pages;
        private final List<String> titles = new ArrayList<>();

        public BookPagerAdapter(@NonNull FragmentManager fm, int behavior)
            {
                this(fm, new ArrayList<>());
            }

        private BookPagerAdapter(FragmentManager fm, List<ChapterFragment> pages)
            {
                super(fm, pages);
                this.pages = pages;
            }

        /**
         * Both lists are refilled by index, so titles.get(i) must name pages.get(i). This method
         * does not call notifyDataSetChanged.
         */
        public void setPages(List<ChapterFragment> pages, List<String> titles)
            {
                this.pages.clear();
                this.pages.addAll(pages);
                this.titles.clear();
                this.titles.addAll(titles);
            }

        @Override
        public CharSequence getPageTitle(int position)
            {
                return titles.get(position);
            }
    }
