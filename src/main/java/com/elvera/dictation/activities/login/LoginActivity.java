/*
 * Signs in with a mobile number only. The trimmed input is checked for emptiness, then sent as a
 * JSON body {"mobile": ...} through HttpRequest, with a non-cancelable loading dialog while it
 * runs. On success the returned User, token included, is written to local storage through
 * LocalDataHelper and the screen finishes. On failure the server's or the network's message is
 * shown as a toast.
 */
package com.elvera.dictation.activities.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.bean.User;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;
import com.elvera.dictation.util.storage.LocalDataHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

// 手机号登录：保存带 token 的用户后回到打开它的页面
public class LoginActivity extends BaseActivity
    {
        private EditText mobileInput;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_login);
                setTitleText("手机号登录");
                mobileInput = findViewById(R.id.login_mobile_input);
            }

        public void login(View view)
            {
                // Trimming makes input of only spaces count as empty, so no request is sent for
                // it.
                String mobile = mobileInput.getText().toString().trim();
                if (mobile.equals(""))
                    {
                        Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                Map<String, Object> params = new HashMap<>();
                params.put("mobile", mobile);
                // The map is serialised with fastjson, so the body is exactly
                // {"mobile":"<number>"}.
                RequestBody body = RequestBody.Companion.create(JSON.toJSONString(params), HttpRequest.JSON_MEDIA_TYPE);
                // An ObjectResultCallback makes HttpRequest parse the response's data as one User,
                // and both callbacks run on the main thread.
                new HttpRequest<User>(this, new ObjectResultCallback<User>()
                    {
                        @Override
                        public void onSuccess(User user)
                            {
                                // The stored token is what later requests built with withToken()
                                // send in their header.
                                LocalDataHelper.saveUser(LoginActivity.this, user);
                                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        @Override
                        public void onFailure(String message)
                            {
                                showToastOnUiThread(message);
                            }
                    }).url("https://www.service.example/dictation/login").withLoading("正在登录").post(body).execute(User.class);
            }
    }
