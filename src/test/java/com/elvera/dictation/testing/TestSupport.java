/*
 * Gives the Robolectric tests one stub backend per JVM, along with helpers to wait on the main
 * looper, sign in, start screens and find or click views. server() starts the backend lazily and
 * points HttpRequest's server property at its origin, and start, login and signIn all go through
 * it before any request. Each wait idles the main looper, checks the condition and sleeps briefly
 * in a loop, so that work from other threads can post back, and it fails after about 10 seconds.
 * Views are found by walking every window root's shown tree, so popups are searched as well as the
 * screen.
 */
package com.elvera.dictation.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.login.LoginActivity;
import com.elvera.dictation.bean.User;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;
import com.elvera.dictation.util.storage.LocalDataHelper;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import dictation.stubserver.StubServer;
import okhttp3.RequestBody;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Shared by the tests: the stub backend (one per JVM, the app's server setting pointed at it),
 * waiting on the main looper, signing in, and finding and clicking views in any window.
 */
public final class TestSupport
    {
        /**
         * The mobile that login posts, which must match an account the stub backend knows.
         */
        public static final String MOBILE = "13800000000";
        /**
         * Held for the life of the JVM, so every test class after the first reuses the same
         * running backend.
         */
        private static StubServer server;
        
        private TestSupport()
            {
            }
        
        /**
         * Synchronized so that two callers cannot both see null and start two servers.
         */
        public static synchronized StubServer server()
            {
                if (server == null)
                    {
                        server = StubServer.start(0);
                    }
                // The property is set again on every call, not only at start, so a test that
                // pointed it elsewhere and cleared it gets the stub origin back the next time any
                // helper runs.
                System.setProperty(HttpRequest.SERVER_PROPERTY, server.origin());
                return server;
            }
        
        /**
         * Runs the main looper until the condition holds; fails after about 10 seconds.
         */
        public static void waitFor(BooleanSupplier condition)
            {
                // The deadline is on the wall clock, not the looper clock, so it holds however far
                // a step version moves simulated time.
                long end = System.currentTimeMillis() + 10_000;
                while (true)
                    {
                        // Idling first runs any tasks already due on the main looper, such as HTTP
                        // callbacks posted from worker threads, before the condition is read.
                        shadowOf(Looper.getMainLooper()).idle();
                        if (condition.getAsBoolean())
                            {
                                return;
                            }
                        // The timeout is checked after the condition, so a condition that becomes
                        // true on the last pass still succeeds.
                        if (System.currentTimeMillis() > end)
                            {
                                throw new AssertionError("condition not met within 10 s");
                            }
                        try
                            {
                                // The real sleep gives background threads time to finish and post
                                // their results.
                                Thread.sleep(10);
                            }
                        catch (InterruptedException e)
                            {
                                // An interrupt fails the test rather than being swallowed, which
                                // would otherwise spin until the deadline.
                                throw new AssertionError(e);
                            }
                    }
            }
        
        /**
         * Waits with the clock moving by this step, for delayed posts, layout passes and players on the looper clock.
         */
        public static void waitFor(int stepMillis, BooleanSupplier condition)
            {
                waitFor(() ->
                    {
                        // Each poll moves the looper clock forward by the step before checking.
                        // For example, with a step of 100 there are at most about 1000 polls of 10
                        // ms within the 10 s, so at most about 100 s of looper time pass.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
                        return condition.getAsBoolean();
                    });
            }
        
        /**
         * Signs the seeded account in through the backend and saves the user, as the app does.
         */
        public static User login(Context context)
            {
                // Called first so the request reaches the stub's origin rather than the host
                // written in the URL.
                server();
                // Stays null until a callback runs, then holds either a User on success or the
                // failure message as a String.
                AtomicReference<Object> result = new AtomicReference<>();
                new HttpRequest<User>(context, new ObjectResultCallback<User>()
                    {
                        @Override
                        public void onSuccess(User user)
                            {
                                // The user is saved before being recorded, so that once the wait
                                // ends, later withToken requests can find the stored user.
                                LocalDataHelper.saveUser(context, user);
                                result.set(user);
                            }
                        
                        @Override
                        public void onFailure(String message)
                            {
                                // A null message would leave the reference null, and the wait
                                // below would then fail on its timeout instead.
                                result.set(message);
                            }
                    }).url("https://www.dictation-service.example/dictation/login")
                        .post(RequestBody.Companion.create(JSON.toJSONString(Collections.singletonMap("mobile", MOBILE)),
                                HttpRequest.JSON_MEDIA_TYPE))
                        .execute(User.class);
                // Waiting on the looper is needed because the callbacks are delivered through it.
                waitFor(() -> result.get() != null);
                // A String here means onFailure ran, and its message goes into the assertion.
                if (!(result.get() instanceof User))
                    {
                        throw new AssertionError("sign-in failed: " + result.get());
                    }
                return (User) result.get();
            }
        
        /**
         * Signs this mobile in through LoginActivity, as a user does.
         */
        public static void signIn(String mobile)
            {
                // The activity is already set up and resumed when this returns.
                LoginActivity login = start(LoginActivity.class);
                ((EditText) login.findViewById(R.id.login_mobile_input)).setText(mobile);
                // The click alone does not finish the screen, so the wait below lets the request
                // and its callbacks run.
                login.findViewById(R.id.login_button).performClick();
                // Returns once the screen is finishing. If it never finishes, the wait fails after
                // about 10 s.
                waitFor(login::isFinishing);
            }
        
        public static <T extends Activity> T start(Class<T> screen)
            {
                // Uses an explicit intent to the class within the application.
                return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
            }
        
        public static <T extends Activity> T start(Class<T> screen, Intent intent)
            {
                // Starting the server first means the requests that the screen makes while
                // starting already go to the stub.
                server();
                // setup() takes the activity through create, start and resume, and makes it
                // visible.
                return Robolectric.buildActivity(screen, intent).setup().get();
            }
        
        /**
         * The next activity started, which must be of this type (the system's permission requests skipped).
         */
        public static Intent started(Class<?> type)
            {
                // The application's shadow records every activity start as a queue, which this
                // method takes entries from.
                ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
                Intent intent;
                do
                    {
                        // It only waits when the queue is empty. getNextStartedActivity removes
                        // the entry, so each intent is seen once.
                        if (app.peekNextStartedActivity() == null)
                            waitFor(() -> app.peekNextStartedActivity() != null);
                        // Intents with no component, such as implicit ones, are taken off and
                        // skipped by the loop condition.
                        intent = app.getNextStartedActivity();
                    }
                while (intent.getComponent() == null);
                // The first intent that has a component must name this class, or the test fails.
                // Later intents stay queued.
                assertEquals(type.getName(), intent.getComponent().getClassName());
                return intent;
            }
        
        public static String text(Activity activity, int id)
            {
                // Throws ClassCastException if the view is not a TextView, and
                // NullPointerException if the id is absent.
                return ((TextView) activity.findViewById(id)).getText().toString();
            }
        
        public static void click(Activity activity, int id)
            {
                click(activity.findViewById(id));
            }
        
        public static void click(View view)
            {
                view.performClick();
                // Idling after the click runs whatever the click posted to the main looper before
                // the caller checks the result.
                shadowOf(Looper.getMainLooper()).idle();
            }
        
        /**
         * Content of the popup shown last (BasePopup shows through a PopupWindow).
         */
        public static View popup()
            {
                // Null when no popup has been shown. The window may already be dismissed.
                PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return window == null ? null : window.getContentView();
            }
        
        /**
         * Waits until a view with this id is shown in some window, and gives it.
         */
        public static View shown(int id)
            {
                // The view is searched again after the wait, so what is returned is the first
                // match at that moment.
                waitFor(() -> find(id) != null);
                return find(id);
            }
        
        public static View find(int id)
            {
                // Compares ids only, so it returns the first shown view with that id in window
                // order.
                return find(view -> view.getId() == id);
            }
        
        public static View find(String text)
            {
                // Needs the whole text to be equal, not a part of it.
                return find(view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
            }
        
        /**
         * A shown view in any window (the screen's or a popup's): popup windows are root namespaces, which
         * findViewById on their window's root does not enter, so the trees are walked.
         */
        private static View find(Predicate<View> match)
            {
                // Roots are tried in the order that WindowManagerGlobal lists them, so when two
                // windows have a match, the earlier root wins.
                for (View root : WindowManagerGlobal.getInstance().getWindowViews())
                    {
                        View found = find(root, match);
                        if (found != null)
                            return found;
                    }
                return null;
            }
        
        private static View find(View view, Predicate<View> match)
            {
                // isShown is false when the view or any ancestor is not visible, so hidden
                // subtrees are skipped as a whole.
                if (!view.isShown())
                    return null;
                // Each view is tested before its children, so a matching group is returned ahead
                // of matching descendants.
                if (match.test(view))
                    return view;
                if (view instanceof ViewGroup)
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                        {
                            // A depth-first search that stops at the first child subtree that
                            // contains a match.
                            View found = find(((ViewGroup) view).getChildAt(i), match);
                            if (found != null)
                                return found;
                        }
                return null;
            }
    }
