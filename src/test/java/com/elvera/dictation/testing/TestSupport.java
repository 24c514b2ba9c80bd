package com.elvera.dictation.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.elvera.dictation.bean.User;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;
import com.elvera.dictation.util.storage.LocalDataHelper;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import dictation.stubserver.StubServer;
import okhttp3.RequestBody;

/**
 * Shared by the tests: the stub backend (one per JVM, the app's server setting pointed at it),
 * waiting on the main looper, and signing in.
 */
public final class TestSupport
    {
        public static final String MOBILE = "13800000000";
        private static StubServer server;
        
        private TestSupport()
            {
            }
        
        public static synchronized StubServer server()
            {
                if (server == null)
                    {
                        server = StubServer.start(0);
                    }
                System.setProperty(HttpRequest.SERVER_PROPERTY, server.origin());
                return server;
            }
        
        /**
         * Runs the main looper until the condition holds; fails after about 10 seconds.
         */
        public static void waitFor(BooleanSupplier condition)
            {
                long end = System.currentTimeMillis() + 10_000;
                while (true)
                    {
                        shadowOf(Looper.getMainLooper()).idle();
                        if (condition.getAsBoolean())
                            {
                                return;
                            }
                        if (System.currentTimeMillis() > end)
                            {
                                throw new AssertionError("condition not met within 10 s");
                            }
                        try
                            {
                                Thread.sleep(10);
                            }
                        catch (InterruptedException e)
                            {
                                throw new AssertionError(e);
                            }
                    }
            }
        
        /**
         * Signs the seeded account in through the backend and saves the user, as the app does.
         */
        public static User login(Context context)
            {
                server();
                AtomicReference<Object> result = new AtomicReference<>();
                new HttpRequest<User>(context, new ObjectResultCallback<User>()
                    {
                        @Override
                        public void onSuccess(User user)
                            {
                                LocalDataHelper.saveUser(context, user);
                                result.set(user);
                            }
                        
                        @Override
                        public void onFailure(String message)
                            {
                                result.set(message);
                            }
                    }).url("https://www.dictation-service.example/dictation/login")
                        .post(RequestBody.Companion.create(JSON.toJSONString(Collections.singletonMap("mobile", MOBILE)),
                                HttpRequest.JSON_MEDIA_TYPE))
                        .execute(User.class);
                waitFor(() -> result.get() != null);
                if (!(result.get() instanceof User))
                    {
                        throw new AssertionError("sign-in failed: " + result.get());
                    }
                return (User) result.get();
            }
    }
