package com.elvera.dictation.util.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.elvera.dictation.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDataHelperTest
    {
        private static void assertLoggedOut(Context context)
            {
                User user = LocalDataHelper.getUser(context);
                assertEquals("", user.getToken());
                assertEquals("", user.getMobile());
                assertEquals("", user.getExpirationTime());
                assertFalse(LocalDataHelper.isMember(context));
            }
        
        @Test
        public void loggedOutUserHasEmptyFields()
            {
                Context context = RuntimeEnvironment.getApplication();
                assertLoggedOut(context);
                User user = new User();
                user.setToken("t1");
                user.setMobile("13800000000");
                user.setExpirationTime("2027-01-01");
                user.setVip(true);
                LocalDataHelper.saveUser(context, user);
                LocalDataHelper.clearUserInfo(context);
                assertLoggedOut(context);
            }
    }
