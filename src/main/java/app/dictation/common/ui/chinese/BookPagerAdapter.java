package app.dictation.common.ui.chinese;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The unit pages of a Chinese book, titled by unit name.
 */
public class BookPagerAdapter extends FragmentPagerAdapter
    {
        private final List<ChapterFragment> pages = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public BookPagerAdapter(@NonNull FragmentManager fm, int behavior)
            {
                super(fm, behavior);
            }

        public void setPages(List<ChapterFragment> pages, List<String> titles)
            {
                this.pages.clear();
                this.pages.addAll(pages);
                this.titles.clear();
                this.titles.addAll(titles);
            }

        @NonNull
        @Override
        public Fragment getItem(int position)
            {
                return pages.get(position);
            }

        @Override
        public int getCount()
            {
                return pages.size();
            }

        @Override
        public CharSequence getPageTitle(int position)
            {
                return titles.get(position);
            }
    }
