/*
 * Shows three lesson pages in a ViewPager and keeps them in step with three radio buttons, in both
 * directions. Checking a radio moves the pager to its index, and selecting a page sets the checked
 * state of all three radios. Each page is a LessonFragment that gets a part id from the
 * OutsideClassModel passed in the intent. The header shows that model's title, slogan and image.
 */
package com.elvera.dictation.activities.teenager;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.bean.Book;
import com.elvera.dictation.models.CoursePreviewModel;
import com.elvera.dictation.models.OutsideClassModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.dictation.core.adapter.FragmentPagerAdapter;
import lib.dictation.app.ui.teenager.LessonFragment;

import java.util.ArrayList;

public class TeenagerActivity extends BaseActivity {


    private final ArrayList<CoursePreviewModel> previews = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;
    private ViewPager viewPager;
    private ArrayList<Book> books;

    private RadioButton firstRadio;
    private RadioButton secondRadio;
    private RadioButton thirdRadio;

    private int selectedIndex = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teenager);
        setTitleText("课外内容");

        viewPager = findViewById(R.id.teenager_view_pager);
        titleView = findViewById(R.id.teenager_title);
        descriptionView = findViewById(R.id.teenager_description);
        imageView = findViewById(R.id.teenager_image);
        books = new ArrayList<>();

        firstRadio = findViewById(R.id.teenager_title_first);
        firstRadio.setOnCheckedChangeListener(this::onFirstChecked);
        secondRadio = findViewById(R.id.teenager_title_second);
        secondRadio.setOnCheckedChangeListener(this::onSecondChecked);
        thirdRadio = findViewById(R.id.teenager_title_third);
        thirdRadio.setOnCheckedChangeListener(this::onThirdChecked);

        // The order in which fragments are added fixes the page index that each radio and each
        // part id maps to: first is 0, second is 1 and third is 2.
        LessonFragment firstFragment = new LessonFragment();
        LessonFragment secondFragment = new LessonFragment();
        LessonFragment thirdFragment = new LessonFragment();
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        fragments.add(thirdFragment);

        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every radio's state is set explicitly, so only the radio for the current page
                // stays checked. For example, position 1 gives false, true, false. The second
                // radio's listener then calls setCurrentItem(1), which is the page already shown.
                firstRadio.setChecked(position == 0);
                secondRadio.setChecked(position == 1);
                thirdRadio.setChecked(position == 2);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        // The intent must carry a "model" extra whose getBookPart list has at least three entries.
        // Otherwise the cast result or one of the get calls below fails.
        OutsideClassModel model = (OutsideClassModel) getIntent().getSerializableExtra("model");
        firstFragment.setPartId(model.getBookPart().get(0).getPartId());
        secondFragment.setPartId(model.getBookPart().get(1).getPartId());
        thirdFragment.setPartId(model.getBookPart().get(2).getPartId());
        titleView.setText(model.getBookTitle());
        descriptionView.setText(model.getBookSlogan());
        // Glide loads the image asynchronously, with automatic disk caching, and binds it to this
        // activity's lifecycle.
        Glide.with(this).load(model.getBookImage()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
    }

    /**
     * Reacts only when the radio becomes checked. The uncheck events fired by onPageSelected
     * therefore do not move the pager.
     */
    private void onFirstChecked(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            viewPager.setCurrentItem(0);
        }
    }

    private void onSecondChecked(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            viewPager.setCurrentItem(1);
        }
    }

    private void onThirdChecked(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * Static accessors that hand the radio buttons to code outside the activity.
     */
    static public RadioButton getFirstRadio(TeenagerActivity teenagerActivity) {
        return teenagerActivity.firstRadio;
    }

    static public RadioButton getSecondRadio(TeenagerActivity teenagerActivity) {
        return teenagerActivity.secondRadio;
    }

    static public RadioButton getThirdRadio(TeenagerActivity teenagerActivity) {
        return teenagerActivity.thirdRadio;
    }


}
