/*
 * Hosts the app's main screen, a two-page pager switched by radio buttons: page 0 shows
 * HomeFragment and page 1 shows MineFragment. onCreate wires up the pages, the popups and two
 * course-list tabs. It also shows the consent popup when no authorization is stored, and asks the
 * server at most once a day for expired coupons. Each onResume refreshes the stored VIP state,
 * redraws the last-read-course banner unless page 1 is showing, and opens the share-progress popup
 * if couponPending was set. The course tabs, their lists and their adapters are built here and
 * handed out through getters.
 */
package com.elvera.dictation.activities.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.elvera.dictation.DictationApplication;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.dictation.DictationActivity;
import com.elvera.dictation.activities.main.popup.PopupAuthorization;
import com.elvera.dictation.activities.main.popup.PopupBottomAddDialog;
import com.elvera.dictation.activities.main.share.PopupProcessView;
import com.elvera.dictation.activities.main.share.PopupTodayCoupon;
import com.elvera.dictation.activities.share.ShareProcessActivity;
import com.elvera.dictation.bean.LastReadCourse;
import com.elvera.dictation.bean.User;
import com.elvera.dictation.models.CouponModel;
import com.elvera.dictation.models.OutsideClassModel;
import com.elvera.dictation.models.VipModel;
import com.elvera.dictation.activities.chinese.NoScrollViewPager;

import app.dictation.core.ui.main.course.CourseListFragment;
import app.dictation.core.ui.main.course.OutsideClassAdapter;
import app.dictation.core.ui.main.page.HomeFragment;
import app.dictation.core.ui.main.page.MineFragment;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ListResultCallback;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;
import com.elvera.dictation.util.storage.LocalDataHelper;
import app.dictation.core.adapter.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import razerdp.basepopup.BasePopupWindow;

/**
 * Receives callbacks from HomeFragment and MineFragment, which both register it through
 * setListener, and the confirm action of the share-progress popup.
 */
public class MainActivity extends BaseActivity
        implements HomeFragment.OnHomeActionListener, PopupProcessView.ConfirmListener
{
    /**
     * Holds the home and mine pages; index 0 is home and index 1 is mine, and both onResume and
     * the radio handlers rely on those indexes.
     */
    private NoScrollViewPager mainViewPager = null;

    private RadioButton mineButton;
    /**
     * Banner for the last-read course; showLastCourse fills and shows it, and it is hidden
     * whenever page 1 is selected.
     */
    private ConstraintLayout lastCourseContainer;
    private TextView lastCourseTitle;
    private TextView lastCourseButton;

    /**
     * Stays null until loadExpiredCoupons passes its once-a-day check, so getTodayCouponPopup can
     * return null.
     */
    private PopupTodayCoupon todayCouponPopup;
    private PopupBottomAddDialog bottomAddDialog;
    private PopupProcessView processPopup;

    private HomeFragment homeFragment;
    private MineFragment mineFragment;
    /**
     * Index 0 lists outside-class courses and index 1 lists upgrade courses, matching the order of
     * courseAdapters and the newInstance arguments.
     */
    private ArrayList<CourseListFragment> tabFragments;

    /**
     * Each adapter is bound to one of the two lists below, so filling a list and notifying its
     * adapter updates the matching tab.
     */
    private ArrayList<OutsideClassAdapter> courseAdapters;
    private ArrayList<OutsideClassModel> outclassCourses;
    private ArrayList<OutsideClassModel> upgradeCourses;

    private FragmentPagerAdapter pagerAdapter;

    /**
     * Set through setCouponPending; the next onResume clears it and shows the share-progress popup
     * once.
     */
    private boolean couponPending = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mainViewPager = findViewById(R.id.main_view_pager);
        RadioButton homeButton = findViewById(R.id.main_home_button);

        tabFragments = new ArrayList<>();
        // The int picks which list the fragment shows: 0 for outside-class courses, 1 for upgrade
        // courses.
        CourseListFragment outclassListFragment = CourseListFragment.newInstance(0);
        CourseListFragment upgradeListFragment = CourseListFragment.newInstance(1);

        processPopup = new PopupProcessView(this);
        processPopup.setConfirmListener(this);

        tabFragments.add(outclassListFragment);
        tabFragments.add(upgradeListFragment);

        courseAdapters = new ArrayList<>();
        outclassCourses = new ArrayList<>();
        upgradeCourses = new ArrayList<>();
        courseAdapters.add(new OutsideClassAdapter(this, outclassCourses));
        courseAdapters.add(new OutsideClassAdapter(this, upgradeCourses));
        // This adapter pages the two course tabs; it is not attached to mainViewPager but is
        // handed out by getPagerAdapter.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), tabFragments);

        lastCourseContainer = findViewById(R.id.fragment_last_click_course_container);
        lastCourseTitle = findViewById(R.id.last_click_course_title);
        lastCourseButton = findViewById(R.id.last_click_course_button);

        // The buttons are checked before their listeners are attached, so this initial state does
        // not trigger onHomeChecked.
        homeButton.setChecked(true);
        mineButton = findViewById(R.id.main_mine_button);
        mineButton.setChecked(false);

        // A RadioButton fires both when it is checked and when it is unchecked; the handlers
        // ignore the false event so each switch acts only once.
        homeButton.setOnCheckedChangeListener((buttonView, isChecked) -> onHomeChecked(buttonView, isChecked));
        mineButton.setOnCheckedChangeListener((buttonView, isChecked) -> onMineChecked(buttonView, isChecked));

        bottomAddDialog = new PopupBottomAddDialog(this);
        homeFragment = new HomeFragment();
        homeFragment.setListener(this);

        mineFragment = new MineFragment();
        mineFragment.setListener(this);

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(homeFragment);
        fragmentList.add(mineFragment);
        // A separate adapter for the main pager; the order of fragmentList fixes home at index 0
        // and mine at index 1.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        mainViewPager.setAdapter(adapter);

        // Umeng is initialized on both paths; the only difference is whether the consent popup
        // appears, and that popup stays until the user accepts or leaves.
        if(!LocalDataHelper.isAuthorized(this))
        {
            BasePopupWindow popupAuthorization = new PopupAuthorization(this);
            DictationApplication.initUmeng();
            popupAuthorization.showPopupWindow();
        }
        else
        {
            DictationApplication.initUmeng();
        }

        loadExpiredCoupons();
    }

    /**
     * Shows expired coupons at most once a day: the flag is set before the request, so a failed or empty
     * response still counts as shown.
     */
    private void loadExpiredCoupons()
    {
        if(LocalDataHelper.isCouponShown(this))
        {
            return;
        }
        LocalDataHelper.markCouponShown(this);
        todayCouponPopup = new PopupTodayCoupon(this);

        // onSuccess passes the popup work to runOnUiThread, so the coupons are shown on the UI
        // thread whatever thread delivers the result; an empty list or a failure shows nothing.
        HttpRequest request = new HttpRequest<>(this, new ListResultCallback<CouponModel>()
        {
            @Override
            public void onSuccess(List<CouponModel> coupons)
            {
                if(coupons.size() > 0)
                {
                    runOnUiThread(() -> {
                        todayCouponPopup.showCoupons(coupons);
                        todayCouponPopup.showPopupWindow();
                    });
                }
            }

            @Override
            public void onFailure(String message)
            {
            }
        });

        // The empty map serializes to an empty JSON object, and withToken attaches the stored
        // login token.
        Map<String, Object> body = new HashMap<>();
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(body), HttpRequest.JSON_MEDIA_TYPE);
        request.url("https://www.dictation-service.example/dictation/get_sharehelp_expire_coupons").post(requestBody).withToken().execute(CouponModel.class);
    }

    /**
     * Called on every resume; copies six VIP fields from the server onto the stored User and saves
     * it, leaving the other user fields untouched. On failure the stored values are kept.
     */
    private void loadVipState()
    {
        HttpRequest request = new HttpRequest<>(this, new ObjectResultCallback<VipModel>()
        {
            @Override
            public void onSuccess(VipModel vipState)
            {
                // The response can arrive after the activity has started closing; in that case the
                // stored user is not rewritten.
                if(isFinishing() || BaseActivity.isActivityDestroyed(MainActivity.this))
                {
                    return;
                }
                User user = LocalDataHelper.getUser(MainActivity.this);
                user.setVip(vipState.isVip());
                user.setExpirationTime(vipState.getExpirationTime());
                user.setExperience(vipState.isExperience());
                user.setDisplayVipButton(vipState.isDisplayVipButton());
                user.setBuy(vipState.isBuy());
                user.setLeftDays(vipState.getLeftDays());
                LocalDataHelper.saveUser(MainActivity.this, user);
            }

            @Override
            public void onFailure(String message)
            {
            }
        });

        request.url("https://www.dictation-service.example/dictation/get_vipstate").post(RequestBody.create("{}", HttpRequest.JSON_MEDIA_TYPE)).withToken().execute(VipModel.class);
    }

    /**
     * Shows page 0 and asks HomeFragment to refresh; the last-course banner is redrawn only when
     * the stored token is non-empty.
     */
    private void onHomeChecked(CompoundButton buttonView, boolean isChecked)
    {
        if(!isChecked)
        {
            return;
        }

        mainViewPager.setCurrentItem(0);
        homeFragment.refreshHome();

        if(!LocalDataHelper.getUser(this).getToken().equals(""))
        {
            showLastCourse();
        }
    }

    /**
     * Page 1 has no banner, so the container is hidden here; onResume also skips redrawing it
     * while page 1 is current.
     */
    private void onMineChecked(CompoundButton buttonView, boolean isChecked)
    {
        if(!isChecked)
        {
            return;
        }
        mainViewPager.setCurrentItem(1);
        lastCourseContainer.setVisibility(View.GONE);
    }

    /**
     * Starts DictationActivity with the course id, its type and the language string chosen by
     * showLastCourse; when checkMembership() returns true, no activity is started.
     */
    private void openLastCourse(LastReadCourse lastCourse, String language, View view)
    {
        if(checkMembership())
        {
            return;
        }
        Intent intent = new Intent(this, DictationActivity.class);
        intent.putExtra("course_id", lastCourse.getId());
        intent.putExtra("type", lastCourse.getType());
        intent.putExtra("language", language);
        startActivity(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        loadVipState();
        // The banner is left alone while the mine page (index 1) is current, so it stays hidden as
        // onMineChecked set it.
        if(!LocalDataHelper.getUser(this).getToken().equals("") && mainViewPager.getCurrentItem() != 1)
        {
            showLastCourse();
        }

        // The flag is cleared before the popup is shown, which keeps the popup from reopening on
        // later resumes.
        if(isCouponPending())
        {
            setCouponPending(false);
            processPopup.showPopupWindow();
        }
    }

    /**
     * Checking the mine button fires onMineChecked, which moves the pager to page 1 and hides the
     * banner.
     */
    private void onVipDialogConfirm(DialogInterface dialog, int which)
    {
        mineButton.setChecked(true);
    }

    /**
     * Picks the more recently read of the stored Chinese and English courses by their millisecond
     * stamps and binds the banner to it; when neither is stored, the banner is hidden. For
     * example, Chinese at 5000 and English at 7000 shows the English course, which then opens with
     * language "english".
     */
    private void showLastCourse()
    {
        LastReadCourse chineseCourse = LocalDataHelper.getLastChineseCourse(this);
        LastReadCourse englishCourse = LocalDataHelper.getLastEnglishCourse(this);

        LastReadCourse lastCourse;
        String language;

        if(chineseCourse == null && englishCourse == null)
        {
            lastCourseContainer.setVisibility(View.GONE);
            return;
        }

        // the most recently read course wins; on a tie the Chinese one is shown
        if(chineseCourse != null && englishCourse != null)
        {
            if(chineseCourse.getMillisecond() >= englishCourse.getMillisecond())
            {
                lastCourse = chineseCourse;
                language = "chinese";
            }
            else
            {
                lastCourse = englishCourse;
                language = "english";
            }
        }
        else if(chineseCourse != null)
        {
            lastCourse = chineseCourse;
            language = "chinese";
        }
        else
        {
            lastCourse = englishCourse;
            language = "english";
        }

        lastCourseContainer.setVisibility(View.VISIBLE);
        lastCourseTitle.setText(lastCourse.getTitle());

        LastReadCourse finalLastCourse = lastCourse;
        String finalLanguage = language;
        // The click handler captures this choice, so the banner opens the course picked at the
        // last redraw, not one read since then.
        lastCourseButton.setOnClickListener(v -> {
            openLastCourse(finalLastCourse, finalLanguage, v);
        });
    }

    /**
     * Called after the free VIP is granted; the confirm button of the resulting dialog leads to
     * the mine page.
     */
    @Override
    public void onVipGranted()
    {
        showVipGiftDialog();
    }

    @Override
    public void onShareProcessRequested()
    {
        Intent intent = new Intent(this, ShareProcessActivity.class);
        startActivity(intent);
    }

    /**
     * Confirm in the share-progress popup opens the same screen as a direct share-progress
     * request.
     */
    @Override
    public void onConfirm()
    {
        onShareProcessRequested();
    }

    private void showVipGiftDialog()
    {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您的7天VIP已领取，可在“我的” - “会员中心”进行查看")
                .setPositiveButton("去查看", (dialog, which) -> onVipDialogConfirm(dialog, which))
                .setNegativeButton("取消", null).show();
    }

    /**
     * Opens the add menu that onCreate built.
     */
    public void showBottomPopup(View v)
    {
        bottomAddDialog.showPopupWindow();
    }

    /**
     * Returns the coupon popup, which is null when loadExpiredCoupons returned early during this
     * activity's lifetime.
     */
    public static PopupTodayCoupon getTodayCouponPopup(MainActivity activity)
    {
        return activity.todayCouponPopup;
    }

    /**
     * These getters return the fields themselves, so changes made through them reach the tabs and
     * adapters held here.
     */
    public ArrayList<OutsideClassModel> getUpgradeCourses()
    {
        return upgradeCourses;
    }

    public FragmentPagerAdapter getPagerAdapter()
    {
        return pagerAdapter;
    }

    public ArrayList<OutsideClassModel> getOutclassCourses()
    {
        return outclassCourses;
    }

    public ArrayList<OutsideClassAdapter> getCourseAdapters()
    {
        return courseAdapters;
    }

    public ArrayList<CourseListFragment> getTabFragments()
    {
        return tabFragments;
    }

    public boolean isCouponPending()
    {
        return couponPending;
    }

    public void setCouponPending(boolean couponPending)
    {
        this.couponPending = couponPending;
    }

}
