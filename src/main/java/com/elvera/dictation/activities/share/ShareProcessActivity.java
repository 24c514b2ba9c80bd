/*
 * Shows the helpers who have contributed to the user's share in four fixed slots, each with a
 * name, an amount and a circular avatar. onCreate gathers the slot views into three parallel lists
 * in slot order, so index i of each list belongs to the same slot. loadHelpers then fetches the
 * helpers with the login token and, on the UI thread, fills the slots in the order the server
 * returned them. The buttons open a share popup, the history screen or the membership screen.
 */
package com.elvera.dictation.activities.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.main.share.SecondSharePopupView;
import com.elvera.dictation.activities.membership.MembershipActivity;
import com.elvera.dictation.models.CouponHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ListResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareProcessActivity extends BaseActivity {
    /**
     * Parallel lists: index i in each of the three refers to slot i+1 in the layout.
     */
    private List<TextView> nameViews;
    private List<TextView> helpViews;
    private List<ImageView> avatarViews;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_process);
        setTitleText("助力进度");
        this.nameViews = new ArrayList<>();
        this.helpViews = new ArrayList<>();
        this.avatarViews = new ArrayList<>();
        TextView name1 = this.findViewById(R.id.share_process_name_1);
        TextView name2 = this.findViewById(R.id.share_process_name_2);
        TextView name3 = this.findViewById(R.id.share_process_name_3);
        TextView name4 = this.findViewById(R.id.share_process_name_4);
        TextView help1 = this.findViewById(R.id.share_process_help_1);
        TextView help2 = this.findViewById(R.id.share_process_help_2);
        TextView help3 = this.findViewById(R.id.share_process_help_3);
        TextView help4 = this.findViewById(R.id.share_process_help_4);
        ImageView avatar1 = this.findViewById(R.id.share_process_avatar_1);
        ImageView avatar2 = this.findViewById(R.id.share_process_avatar_2);
        ImageView avatar3 = this.findViewById(R.id.share_process_avatar_3);
        ImageView avatar4 = this.findViewById(R.id.share_process_avatar_4);
        // The order of these adds fixes the slot order, so the first helper in the response lands
        // in the views numbered 1.
        nameViews.add(name1);
        nameViews.add(name2);
        nameViews.add(name3);
        nameViews.add(name4);
        helpViews.add(help1);
        helpViews.add(help2);
        helpViews.add(help3);
        helpViews.add(help4);
        avatarViews.add(avatar1);
        avatarViews.add(avatar2);
        avatarViews.add(avatar3);
        avatarViews.add(avatar4);
        // The views are collected before the request is sent so that the callback can index them.
        loadHelpers();
    }

    private void loadHelpers() {
        new HttpRequest<CouponHelper>(this, new ListResultCallback<CouponHelper>() {
            @Override
            public void onSuccess(List<CouponHelper> result) {
                // setText and Glide touch views, so the result is handed to the UI thread.
                runOnUiThread(() -> showHelpers(result));
            }
            @Override
            public void onFailure(String message) {
            }
        }).withToken().url("https://www.app-service.example/dictation/get_sharehelp_helpers").get().execute(CouponHelper.class);
    }

    private void showHelpers(List<CouponHelper> result) {
        ShareProcessActivity.showHelpersOnUi(this, result);
    }

    private static void showHelpersOnUi(ShareProcessActivity activity, List<CouponHelper> result) {
        activity.populateHelpers(result);
    }

    private void populateHelpers(List<CouponHelper> helpers) {
        // With no helpers, every slot keeps its layout defaults.
        if (helpers.size() == 0) {
            return;
        }
        for (int i = 0; i < helpers.size(); ++i) {
            nameViews.get(i).setText(helpers.get(i).getNetName());
            // %d needs an integer price, and Locale.CHINA fixes how it is formatted; a price of 5
            // gives "助力5元".
            helpViews.get(i).setText(String.format(Locale.CHINA, "助力%d元", helpers.get(i).getCouponPrice()));
            // Glide.with(this) ties the image load to this activity's lifecycle, and CircleCrop
            // crops the photo into a circle before it is placed in the slot.
            Glide.with(this).load(helpers.get(i).getProfilePhoto()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarViews.get(i));
        }
    }

    public void share(View view) {
        // Click handler: the popup is created fresh on every tap.
        new SecondSharePopupView(this).showPopupWindow();
    }

    public void openShareHistory(View view) {
        startActivity(new Intent(this, ShareHistoryActivity.class));
    }

    public void checkCoupons(View view) {
        // Click handler that opens MembershipActivity.
        startActivity(new Intent(this, MembershipActivity.class));
    }
}
