/*
 * Builds the home page. It has buttons for the Chinese, English and word-table screens, a share
 * popup, a free membership claim, and a two-page course pager whose adapter and lists belong to
 * MainActivity. Two radio buttons switch the pager's page. refreshHome fetches the outside-content
 * lists, refills MainActivity's two lists in place and notifies both adapters. The membership
 * claim posts an empty JSON body with the user's token. On success it copies the returned
 * membership fields into the stored user, then calls the listener set through setListener.
 */
package app.dictation.core.ui.main.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.chinese.ChineseActivity;
import com.elvera.dictation.activities.english.EnglishActivity;
import com.elvera.dictation.activities.main.MainActivity;
import com.elvera.dictation.activities.main.share.SharePopupView;
import com.elvera.dictation.activities.words.WordsActivity;
import com.elvera.dictation.bean.Book;
import com.elvera.dictation.bean.User;
import com.elvera.dictation.models.OutsideContentModel;
import com.elvera.dictation.models.VipModel;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;
import com.elvera.dictation.util.storage.LocalDataHelper;

import okhttp3.RequestBody;

/**
 * 首页：语文、英语、最近语文书的三张字词表、课外书列表、分享领券和7天会员领取
 */
public class HomeFragment extends Fragment
    {
        /**
         * Implemented by the host so the home page can report events such as a granted membership.
         */
        public interface OnHomeActionListener
            {
                void onVipGranted();

                void onShareProcessRequested();
            }

        private OnHomeActionListener listener;

        public void setListener(OnHomeActionListener listener)
            {
                this.listener = listener;
            }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
            {
                View view = inflater.inflate(R.layout.fragment_home, container, false);
                view.findViewById(R.id.home_chinese).setOnClickListener(v -> startActivity(new Intent(getActivity(), ChineseActivity.class)));
                view.findViewById(R.id.home_english).setOnClickListener(v -> startActivity(new Intent(getActivity(), EnglishActivity.class)));
                // The three table buttons differ only in the type number passed on to
                // WordsActivity.
                view.findViewById(R.id.home_know_table).setOnClickListener(v -> openTable(0));
                view.findViewById(R.id.home_write_table).setOnClickListener(v -> openTable(1));
                view.findViewById(R.id.home_words_table).setOnClickListener(v -> openTable(2));
                // Each click builds a new share popup on the current activity.
                view.findViewById(R.id.home_share_coupon).setOnClickListener(v -> new SharePopupView(getActivity()).showPopupWindow());
                view.findViewById(R.id.home_free_vip).setOnClickListener(v -> claimFreeVip());

                ViewPager coursePager = view.findViewById(R.id.home_course_pager);
                // The pager adapter is kept by MainActivity, so the pages and their lists outlive
                // this view and a recreated view reattaches to them.
                coursePager.setAdapter(((MainActivity) requireActivity()).getPagerAdapter());
                RadioButton outclassButton = view.findViewById(R.id.home_outclass_button);
                RadioButton upgradeButton = view.findViewById(R.id.home_upgrade_button);
                // Only the checked event moves the pager; the unchecked event of the other button
                // is ignored, so each switch causes a single page change.
                outclassButton.setOnCheckedChangeListener((b, checked) -> { if (checked) coursePager.setCurrentItem(0); });
                upgradeButton.setOnCheckedChangeListener((b, checked) -> { if (checked) coursePager.setCurrentItem(1); });
                // The lists are fetched every time the view is created, so coming back to the home
                // page reloads them.
                refreshHome();
                return view;
            }

        /**
         * 识字表 0、写字表 1、词语表 2，取最近选择的语文书；尚未选书时先去选书
         */
        private void openTable(int type)
            {
                Book book = LocalDataHelper.getLastBook(requireContext());
                if (book == null)
                    {
                        startActivity(new Intent(getActivity(), ChineseActivity.class));
                        return;
                    }
                Intent intent = new Intent(getActivity(), WordsActivity.class);
                intent.putExtra("book_id", book.getId());
                intent.putExtra("type", type);
                startActivity(intent);
            }

        /**
         * 重新加载课外书两个列表（outclass、upgrade）
         */
        public void refreshHome()
            {
                // refreshHome is public and can run while the fragment is detached; getActivity()
                // is then null and no request is made.
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null)
                    {
                        return;
                    }
                new HttpRequest<>(activity, new ObjectResultCallback<OutsideContentModel>()
                    {
                        @Override
                        public void onSuccess(OutsideContentModel data)
                            {
                                // Both lists are cleared first, so a section missing from the
                                // response leaves that list empty rather than holding old entries.
                                activity.getOutclassCourses().clear();
                                activity.getUpgradeCourses().clear();
                                if (data.getOutclass() != null)
                                    {
                                        activity.getOutclassCourses().addAll(data.getOutclass());
                                    }
                                if (data.getUpgrade() != null)
                                    {
                                        activity.getUpgradeCourses().addAll(data.getUpgrade());
                                    }
                                // Both adapters are notified, because both lists were cleared even
                                // when a section was missing.
                                activity.getCourseAdapters().get(0).notifyDataSetChanged();
                                activity.getCourseAdapters().get(1).notifyDataSetChanged();
                            }

                        // On failure the lists keep their previous contents and nothing is shown.
                        @Override
                        public void onFailure(String message)
                            {
                            }
                    }).url("https://www.dictation-service.example/dictation/get_outside_content").execute(OutsideContentModel.class);
            }

        /**
         * 领取7天会员：需登录，成功后保存会员状态并通知 MainActivity
         */
        private void claimFreeVip()
            {
                BaseActivity activity = (BaseActivity) requireActivity();
                // When checkLoggedIn() returns true, the claim stops before any request is sent.
                if (activity.checkLoggedIn())
                    {
                        return;
                    }
                new HttpRequest<>(activity, new ObjectResultCallback<VipModel>()
                    {
                        @Override
                        public void onSuccess(VipModel data)
                            {
                                // The stored user is read again at success time, updated with the
                                // four membership fields from the response, and saved back, so its
                                // other stored fields are kept.
                                User user = LocalDataHelper.getUser(activity);
                                user.setVip(data.isVip());
                                user.setExpirationTime(data.getExpirationTime());
                                user.setExperience(data.isExperience());
                                user.setLeftDays(data.getLeftDays());
                                LocalDataHelper.saveUser(activity, user);
                                // The host is told only after the user is saved, so a host that
                                // reloads the user sees the new membership.
                                listener.onVipGranted();
                            }

                        @Override
                        public void onFailure(String message)
                            {
                                // The failure message is shown as a toast through the activity.
                                activity.showToastOnUiThread(message);
                            }
                    }).url("https://www.dictation-service.example/dictation/get_free_vip")
                        .post(RequestBody.create("{}", HttpRequest.JSON_MEDIA_TYPE)).withToken().withLoading("领取中...")
                        .execute(VipModel.class);
            }
    }
