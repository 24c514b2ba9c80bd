/*
 * Base activity that gives subclasses a login check, a membership check, a top-bar title setter,
 * toast helpers and click handlers for going back and going to login. Login state comes from the
 * token LocalDataHelper stores, and an empty token counts as logged out. checkMembership runs
 * checkLoggedIn first and only then checks membership, and both return true when the caller should
 * stop. Every resume and pause is reported to MobclickAgent, and onCreate asks for dark status-bar
 * icons on API 23 and up.
 */
package com.elvera.dictation.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.login.LoginActivity;
import com.elvera.dictation.activities.membership.MembershipActivity;
import com.umeng.analytics.MobclickAgent;

import com.elvera.dictation.util.storage.LocalDataHelper;

public class BaseActivity extends AppCompatActivity
    {
        /**
         * 检查是否登录，未登录时跳转到登录页
         *
         * @return 未登录时返回 true
         */
        public boolean checkLoggedIn()
            {
                // Opening LoginActivity does not finish this screen, so a caller that gets true
                // must stop its own flow.
                boolean isEmptyToken = LocalDataHelper.getUser(this).getToken().equals("");
                if (isEmptyToken)
                    {
                        Intent intent = new Intent(this, LoginActivity.class);
                        this.startActivity(intent);
                        return true;
                    }
                return false;
            }

        /**
         * 设置页面顶栏标题
         *
         * @param titleText 标题内容
         */
        public void setTitleText(String titleText)
            {
                // The subclass layout must contain normal_top_bar_title; otherwise findViewById
                // returns null and setText throws.
                TextView textView = findViewById(R.id.normal_top_bar_title);
                textView.setText(titleText);
            }

        /**
         * True for a null activity, one that is finishing, or one already destroyed, so callbacks
         * can test it before touching views.
         */
        public static boolean isActivityDestroyed(Activity activity)
            {
                return activity == null || activity.isFinishing() || activity.isDestroyed();
            }
        
        /**
         * Can be called from a background thread such as a network callback; runOnUiThread posts
         * the toast to the main thread, or runs it at once when already there.
         */
        public void showToastOnUiThread(String message)
            {
                runOnUiThread(() -> showToast(message));
            }
        
        private void showToast(String message)
            {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        
        /**
         * Returns true when the caller must stop: the login page was opened, or a dialog offering
         * MembershipActivity was shown. Only a logged-in member gets false.
         */
        public boolean checkMembership()
            {
                boolean loggedIn = checkLoggedIn();
                if (loggedIn)
                    {
                        return true;
                    }
                boolean isMember = LocalDataHelper.isMember(this);
                if (!isMember)
                    {
                        new AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("成为会员后使用该功能，是否前往充值？")
                                .setPositiveButton("前往充值", (dialog, which) -> openMembership(dialog, which))
                                .setNegativeButton("取消", null)
                                .show();
                        return true;
                    }
                return false;
            }

        /**
         * The signature matches DialogInterface.OnClickListener so the positive-button lambda in
         * checkMembership can forward its arguments unchanged.
         */
        private void openMembership(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(this, MembershipActivity.class);
                startActivity(intent);
            }
        
        /**
         * Takes a View so it matches the signature Android requires of onClick handlers declared
         * in layouts.
         */
        public void back(View view)
            {
                finish();
            }
        
        public void moveToLogin(View view)
            {
                // Same empty-token test as checkLoggedIn, but nothing is returned and nothing
                // happens when a token exists.
                boolean tokenEmpty = LocalDataHelper.getUser(this).getToken().equals("");
                if (tokenEmpty)
                    {
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    }
            }
        
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                //设置状态栏黑色字体图标，6.0以上版本有效
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // setSystemUiVisibility replaces the whole flag set, so the light-status-bar
                    // flag is the only one left set.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
        
            }
        
        @Override
        public void onResume()
            {
                super.onResume();
                // MobclickAgent pairs each onResume with the onPause below to time how long this
                // page is shown.
                MobclickAgent.onResume(this);
            }
        
        @Override
        public void onPause()
            {
                super.onPause();
                MobclickAgent.onPause(this);
            }
    }
