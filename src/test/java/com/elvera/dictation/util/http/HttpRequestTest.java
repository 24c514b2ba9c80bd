/*
 * Tests HttpRequest against the stub backend under Robolectric by issuing a token-bearing
 * vip-state request through an ObjectBox callback. Box records what a callback delivers, asserting
 * that it arrives on the main looper, and await polls the looper until something is recorded. One
 * test expects the server's refusal message before sign-in and a VipModel after it. The other
 * points the server property at a local port, expects the connection-failure message, and then
 * restores the property.
 */
package com.elvera.dictation.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.elvera.dictation.bean.User;
import com.elvera.dictation.models.VipModel;
import com.elvera.dictation.testing.TestSupport;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest
    {
        /**
         * The Robolectric application, used as the request context and for the stored user.
         */
        private final Context context = RuntimeEnvironment.getApplication();
        
        /** Collects what a callback got, checking it came on the main thread. */
        private static class Box
            {
                /**
                 * Null until a callback runs, which is why await can use null as its not-yet
                 * signal.
                 */
                final AtomicReference<Object> value = new AtomicReference<>();
                
                /**
                 * The prefix keeps failure messages apart from data, including a String result.
                 */
                public void onFailure(String message)
                    {
                        set("failure:" + message);
                    }
                
                void set(Object v)
                    {
                        // Callbacks must be delivered on the main looper's thread.
                        assertSame(Looper.getMainLooper(), Looper.myLooper());
                        value.set(v);
                    }
                
                Object await()
                    {
                        TestSupport.waitFor(() -> value.get() != null);
                        return value.get();
                    }
            }
        
        private static class ObjectBox<T> extends Box implements ObjectResultCallback<T>
            {
                /**
                 * Null data is stored as the text null, so that await does not wait out its
                 * timeout on a reply that did arrive.
                 */
                public void onSuccess(T data)
                    {
                        set(data == null ? "null" : data);
                    }
            }
        
        private Object vipState()
            {
                ObjectBox<VipModel> result = new ObjectBox<>();
                new HttpRequest<>(context, result)
                        .url("https://www.dictation-service.example/dictation/get_vipstate").withToken().execute(VipModel.class);
                // Returns a VipModel, a prefixed failure message, or the text null.
                return result.await();
            }
        
        @Test
        public void tokenHeaderSignsInAndRefusalGivesServerMessage()
            {
                // Points the server property at the stub before the first request.
                TestSupport.server();
                // no user: the server refuses with code 1, its msg reaches onFailure
                assertEquals("failure:请先登录", vipState());
                User user = TestSupport.login(context);
                // A non-empty token shows that the login reply carried one, and login has stored
                // that user for withToken.
                assertFalse(user.getToken().isEmpty());
                // the written host is fictitious: only the server setting's origin can answer
                Object state = vipState();
                // The value is put in the assertion message, so a failure string shows up in the
                // report.
                assertTrue(String.valueOf(state), state instanceof VipModel);
            }
        
        @Test
        public void noConnectionReportsFailure()
            {
                // The previous value is kept so that other tests are not left with the unreachable
                // address.
                String saved = System.getProperty(HttpRequest.SERVER_PROPERTY);
                System.setProperty(HttpRequest.SERVER_PROPERTY, "http://127.0.0.1:1");
                try
                    {
                        assertEquals("failure:网络连接失败，请检查网络", vipState());
                    }
                finally
                    {
                        // clearProperty restores the unset state, because setProperty does not
                        // accept null.
                        if (saved == null) System.clearProperty(HttpRequest.SERVER_PROPERTY);
                        else System.setProperty(HttpRequest.SERVER_PROPERTY, saved);
                    }
            }
    }
