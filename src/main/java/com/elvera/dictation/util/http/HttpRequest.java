/*
 * Describes one backend call, built by chained setters and then started by execute(). execute()
 * rewrites the URL through resolve(), optionally adds the stored token header, posts the loading
 * dialog and enqueues the call on a shared OkHttp client. On a background thread, handle() checks
 * the JSON envelope's code and parses data in the shape the callback's type asks for. Every
 * outcome, success or failure, goes through deliver(), which on the main thread hides the dialog
 * before calling back. An instance holds its dialog and settings, so each request needs a new
 * instance.
 */
package com.elvera.dictation.util.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.elvera.dictation.models.HttpListModel;
import com.elvera.dictation.models.HttpModel;
import com.elvera.dictation.util.http.callback.ListResultCallback;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;
import com.elvera.dictation.util.http.callback.ResultCallback;
import com.elvera.dictation.util.storage.LocalDataHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request to the backend. Answers are {"code":0,"msg":"...","data":...}; data is parsed as one
 * object or as a list by the kind of callback, which is called on the main thread.
 * The system property dictation.server, when set, replaces every URL's scheme, host and port.
 */
public class HttpRequest<T>
    {
        public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
        public static final String SERVER_PROPERTY = "dictation.server";
        private static final String NETWORK_ERROR = "网络连接失败，请检查网络";
        /**
         * One client is shared by all requests; reads may take up to 60 s, connecting up to 15 s.
         */
        private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        
        private final Context context;
        private final ResultCallback<T> callback;
        private String url;
        private RequestBody body;
        private boolean withToken;
        private String loadingMessage;
        /**
         * Created and dismissed only on the main thread, by showLoading and hideLoading.
         */
        private ProgressDialog loadingDialog;
        
        public HttpRequest(Context context, ResultCallback<T> callback)
            {
                this.context = context;
                this.callback = callback;
            }
        
        public HttpRequest<T> url(String url)
            {
                this.url = url;
                return this;
            }
        
        public HttpRequest<T> post(RequestBody body)
            {
                this.body = body;
                return this;
            }
        
        /**
         * A null body makes execute() send a GET.
         */
        public HttpRequest<T> get()
            {
                this.body = null;
                return this;
            }
        
        public HttpRequest<T> withToken()
            {
                this.withToken = true;
                return this;
            }
        
        /**
         * Shows a loading dialog with this message while the request runs (only over an Activity).
         */
        public HttpRequest<T> withLoading(String message)
            {
                this.loadingMessage = message;
                return this;
            }
        
        /**
         * The URL with scheme, host and port taken from the server setting, when one is set.
         */
        public static String resolve(String url)
            {
                String server = System.getProperty(SERVER_PROPERTY);
                HttpUrl target = HttpUrl.parse(url);
                HttpUrl origin = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
                if (target == null || origin == null)
                    {
                        return url;
                    }
                return target.newBuilder().scheme(origin.scheme()).host(origin.host()).port(origin.port()).build().toString();
            }
        
        public void execute(Class<T> type)
            {
                Request.Builder builder = new Request.Builder();
                try
                    {
                        // A null or unparseable url ends up as one of these exceptions; the
                        // failure is still delivered on the main thread, and no dialog is shown
                        // yet.
                        builder.url(resolve(url));
                    }
                catch (IllegalArgumentException | NullPointerException e)
                    {
                        deliverFailure("请求地址无效");
                        return;
                    }
                if (body != null)
                    {
                        builder.post(body);
                    }
                if (withToken)
                    {
                        // getUser never returns null, so signed out this sends an empty "token"
                        // header rather than failing.
                        String token = LocalDataHelper.getUser(context).getToken();
                        builder.header("token", token == null ? "" : token);
                    }
                // showLoading is posted to the main looper before the call is enqueued, so its
                // post runs ahead of deliver's post and the hide always follows the show.
                showLoading();
                CLIENT.newCall(builder.build()).enqueue(new Callback()
                    {
                        @Override
                        public void onFailure(Call call, IOException e)
                            {
                                // This runs on OkHttp's thread; deliverFailure moves the report to
                                // the main thread.
                                deliverFailure(NETWORK_ERROR);
                            }
                        
                        @Override
                        public void onResponse(Call call, Response response)
                            {
                                try
                                    {
                                        // The body is read fully here, off the main thread; the
                                        // finally block closes the response even when reading
                                        // fails.
                                        String text = response.body() == null ? "" : response.body().string();
                                        handle(response.code(), text, type);
                                    }
                                catch (IOException e)
                                    {
                                        deliverFailure(NETWORK_ERROR);
                                    }
                                finally
                                    {
                                        response.close();
                                    }
                            }
                    });
            }
        
        /**
         * Turns the response text into one callback. Non-JSON text reports "数据解析失败" on status 200
         * and "服务器错误（500）" on status 500. {"code":3,"msg":"x"} reports "x". A missing code reads
         * as 0 and so counts as success.
         */
        private void handle(int status, String text, Class<T> type)
            {
                JSONObject json;
                try
                    {
                        json = JSON.parseObject(text);
                    }
                catch (RuntimeException e)
                    {
                        json = null;
                    }
                if (json == null)
                    {
                        deliverFailure(status == 200 ? "数据解析失败" : "服务器错误（" + status + "）");
                        return;
                    }
                // The server's text is taken from "msg", falling back to "message".
                String message = json.getString("msg") != null ? json.getString("msg") : json.getString("message");
                if (json.getIntValue("code") != 0)
                    {
                        deliverFailure(message == null ? "服务器错误（" + status + "）" : message);
                        return;
                    }
                try
                    {
                        // The callback's interface decides the shape: a list, one object, or
                        // neither, in which case only the dialog is hidden. The TypeReference
                        // built with type fills in T for fastjson.
                        if (callback instanceof ListResultCallback)
                            {
                                HttpListModel<T> model = JSON.parseObject(text, new TypeReference<HttpListModel<T>>(type) {});
                                // Parsing happens here on the background thread, and only the
                                // already-parsed data is posted.
                                deliver(() -> ((ListResultCallback<T>) callback).onSuccess(model.getData()));
                            }
                        else if (callback instanceof ObjectResultCallback)
                            {
                                HttpModel<T> model = JSON.parseObject(text, new TypeReference<HttpModel<T>>(type) {});
                                deliver(() -> ((ObjectResultCallback<T>) callback).onSuccess(model.getData()));
                            }
                        else
                            {
                                deliver(null);
                            }
                    }
                catch (RuntimeException e)
                    {
                        deliverFailure("数据解析失败");
                    }
            }
        
        private void deliverFailure(String message)
            {
                // With no callback it still posts, so the loading dialog is hidden.
                deliver(callback == null ? null : () -> callback.onFailure(message));
            }
        
        private void deliver(Runnable action)
            {
                // A new main-looper Handler makes hiding the dialog and the callback run on the UI
                // thread, in that order.
                new Handler(Looper.getMainLooper()).post(() ->
                    {
                        hideLoading();
                        if (action != null)
                            {
                                action.run();
                            }
                    });
            }
        
        private void showLoading()
            {
                // Only an Activity can host a dialog; other contexts get no loading UI.
                if (loadingMessage == null || !(context instanceof Activity))
                    {
                        return;
                    }
                new Handler(Looper.getMainLooper()).post(() ->
                    {
                        Activity activity = (Activity) context;
                        // A closing Activity cannot show a window, so the dialog is skipped and
                        // loadingDialog stays null.
                        if (activity.isFinishing() || activity.isDestroyed())
                            {
                                return;
                            }
                        loadingDialog = new ProgressDialog(activity);
                        loadingDialog.setMessage(loadingMessage);
                        // The dialog cannot be cancelled, so it stays until deliver() hides it.
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    });
            }
        
        private void hideLoading()
            {
                if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        try
                            {
                                // Dismiss can throw if the window has already been detached from
                                // its Activity; that case is ignored.
                                loadingDialog.dismiss();
                            }
                        catch (IllegalArgumentException ignored)
                            {
                            }
                    }
                loadingDialog = null;
            }
    }
