/*
 * Stores app state in one private SharedPreferences file. The user is stored as ten separate keys
 * that getUser and saveUser read and write one by one. The last courses and books are stored as
 * fastjson strings through read and write. The coupon popup is tracked by a date string compared
 * with today. clearLoginState removes only the token, while clearUserInfo removes every user key;
 * other entries survive both.
 */
package com.elvera.dictation.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import app.dictation.core.util.TimeHelper;
import com.elvera.dictation.bean.Book;
import com.elvera.dictation.bean.LastReadCourse;
import com.elvera.dictation.bean.User;

/**
 * Values kept on the device (SharedPreferences): the signed-in user, consent, the day the expiring
 * coupons were shown, the last course read per language and the last book chosen per language.
 */
public class LocalDataHelper
    {
        private static final String FILE = "dictation_local_data";
        /**
         * The keys clearUserInfo removes; they must stay in step with the keys used in getUser and
         * saveUser.
         */
        private static final String[] USER_KEYS = {"name", "token", "mobile", "is_vip", "student_id", "left_days",
                "expiration_time", "display_vip_button", "is_buy", "is_experience"};
        
        private static SharedPreferences prefs(Context context)
            {
                // The application context makes any Context, Activity or not, reach the same file.
                return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
            }
        
        /**
         * Never null. With nobody signed in, token, mobile and expiration time are "".
         */
        public static User getUser(Context context)
            {
                // Each missing key falls back to a default ("" , false or 0), so a User is
                // returned even when nobody has signed in.
                SharedPreferences p = prefs(context);
                User user = new User();
                user.setName(p.getString("name", ""));
                user.setToken(p.getString("token", ""));
                user.setMobile(p.getString("mobile", ""));
                user.setVip(p.getBoolean("is_vip", false));
                user.setStudentId(p.getString("student_id", ""));
                user.setLeftDays(p.getInt("left_days", 0));
                user.setExpirationTime(p.getString("expiration_time", ""));
                user.setDisplayVipButton(p.getBoolean("display_vip_button", false));
                user.setBuy(p.getBoolean("is_buy", false));
                user.setExperience(p.getBoolean("is_experience", false));
                return user;
            }
        
        public static void saveUser(Context context, User user)
            {
                // Null strings are written as "", and apply() saves the values in the background
                // without waiting for the write.
                prefs(context).edit()
                        .putString("name", orEmpty(user.getName()))
                        .putString("token", orEmpty(user.getToken()))
                        .putString("mobile", orEmpty(user.getMobile()))
                        .putBoolean("is_vip", user.isVip())
                        .putString("student_id", orEmpty(user.getStudentId()))
                        .putInt("left_days", user.getLeftDays())
                        .putString("expiration_time", orEmpty(user.getExpirationTime()))
                        .putBoolean("display_vip_button", user.isDisplayVipButton())
                        .putBoolean("is_buy", user.isBuy())
                        .putBoolean("is_experience", user.isExperience())
                        .apply();
            }
        
        public static boolean isMember(Context context)
            {
                // This reads only the stored flag; it is as fresh as the last saveUser.
                return getUser(context).isVip();
            }
        
        /**
         * Drops the token only: the user counts as signed out.
         */
        public static void clearLoginState(Context context)
            {
                // Name, VIP state and the other user keys stay, so getUser still returns them, but
                // with an empty token.
                prefs(context).edit().remove("token").apply();
            }
        
        /**
         * Drops everything stored about the user, token included.
         */
        public static void clearUserInfo(Context context)
            {
                SharedPreferences.Editor editor = prefs(context).edit();
                for (String key : USER_KEYS)
                    {
                        editor.remove(key);
                    }
                editor.apply();
            }
        
        public static void setAuthorized(Context context, boolean authorized)
            {
                prefs(context).edit().putBoolean("authorized", authorized).apply();
            }
        
        public static boolean isAuthorized(Context context)
            {
                return prefs(context).getBoolean("authorized", false);
            }
        
        public static boolean isPrivacyPolicyUpdated(Context context)
            {
                return prefs(context).getBoolean("privacy_policy_updated", false);
            }
        
        /**
         * True on the day the expiring-coupons popup was marked shown, and on no other.
         */
        public static boolean isCouponShown(Context context)
            {
                // The stored day must equal today's "yyyy-MM-dd" string. A mark left yesterday
                // compares unequal, and the "" default never matches.
                return today().equals(prefs(context).getString("coupon_shown_day", ""));
            }
        
        public static void markCouponShown(Context context)
            {
                prefs(context).edit().putString("coupon_shown_day", today()).apply();
            }
        
        private static String today()
            {
                return TimeHelper.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            }
        
        public static LastReadCourse getLastChineseCourse(Context context)
            {
                // read() returns null if no course was ever saved.
                return read(context, "last_chinese_course", LastReadCourse.class);
            }
        
        public static void saveLastChineseCourse(Context context, int courseId, String title, int type, long millisecond)
            {
                write(context, "last_chinese_course", course(courseId, title, type, millisecond));
            }
        
        public static LastReadCourse getLastEnglishCourse(Context context)
            {
                return read(context, "last_english_course", LastReadCourse.class);
            }
        
        public static void saveLastEnglishCourse(Context context, int courseId, String title, long millisecond)
            {
                // English courses have no type, so 0 is stored.
                write(context, "last_english_course", course(courseId, title, 0, millisecond));
            }
        
        /**
         * The Chinese book last read.
         */
        public static Book getLastBook(Context context)
            {
                return read(context, "last_book", Book.class);
            }
        
        public static void saveLastBook(Context context, int bookId, String name, String publisher)
            {
                write(context, "last_book", book(bookId, name, publisher));
            }
        
        /**
         * The English book chosen.
         */
        public static Book getSelectedBook(Context context)
            {
                return read(context, "selected_book", Book.class);
            }
        
        public static void saveSelectedBook(Context context, int bookId, String name, String publisher)
            {
                write(context, "selected_book", book(bookId, name, publisher));
            }
        
        private static LastReadCourse course(int id, String title, int type, long millisecond)
            {
                LastReadCourse course = new LastReadCourse();
                course.setId(id);
                course.setTitle(title);
                course.setType(type);
                course.setMillisecond(millisecond);
                return course;
            }
        
        private static Book book(int id, String name, String publisher)
            {
                Book book = new Book();
                book.setId(id);
                book.setName(name);
                book.setPublisher(publisher);
                return book;
            }
        
        /**
         * Returns null when the key is absent; otherwise fastjson parses the stored JSON into
         * type.
         */
        private static <V> V read(Context context, String key, Class<V> type)
            {
                String json = prefs(context).getString(key, null);
                return json == null ? null : JSON.parseObject(json, type);
            }
        
        private static void write(Context context, String key, Object value)
            {
                // Each write replaces the whole value stored under key.
                prefs(context).edit().putString(key, JSON.toJSONString(value)).apply();
            }
        
        private static String orEmpty(String value)
            {
                return value == null ? "" : value;
            }
    }
