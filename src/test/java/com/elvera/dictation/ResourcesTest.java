package com.elvera.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The build's resource step: R and the resource package hold the app's resources and the libraries'
 * (appcompat's theme), so an AppCompat screen on the app's theme inflates the app's layouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest
    {
        @Test
        public void appLayoutInflatesOnTheAppCompatTheme()
            {
                AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
                activity.setTheme(R.style.AppTheme);
                View bar = LayoutInflater.from(activity).inflate(R.layout.normal_top_bar, null);
                TextView title = bar.findViewById(R.id.normal_top_bar_title);
                assertNotNull(title);
                assertEquals("听写", activity.getString(R.string.app_name));
                assertNotNull(activity.getDrawable(androidx.appcompat.R.drawable.abc_ic_ab_back_material));
            }
    }
