/*
 * Shows the signed-in user's name, mobile and membership state, and opens the account screens from
 * a set of entries. The text views are found once in onCreateView, but their text is set in
 * onResume from the stored user. That way, coming back from a login or membership screen refreshes
 * the header.
 */
package app.dictation.core.ui.main.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.history.HistoryActivity;
import com.elvera.dictation.activities.membership.FreeMembershipActivity;
import com.elvera.dictation.activities.membership.MembershipActivity;
import com.elvera.dictation.activities.record.RecordListActivity;
import com.elvera.dictation.activities.settings.SettingsActivity;
import com.elvera.dictation.activities.upload.MineUploadActivity;
import com.elvera.dictation.bean.User;
import com.elvera.dictation.util.storage.LocalDataHelper;

/**
 * 我的：用户信息（未登录时点击登录，见布局的 moveToLogin）和各个入口
 */
public class MineFragment extends Fragment
    {
        private HomeFragment.OnHomeActionListener listener;
        private TextView userNameView;
        private TextView vipStateView;

        public void setListener(HomeFragment.OnHomeActionListener listener)
            {
                this.listener = listener;
            }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
            {
                View view = inflater.inflate(R.layout.fragment_mine, container, false);
                userNameView = view.findViewById(R.id.mine_user_name);
                vipStateView = view.findViewById(R.id.mine_vip_state);
                // Each entry is wired the same way through openOnClick, which starts the given
                // activity with no extras.
                openOnClick(view, R.id.mine_membership, MembershipActivity.class);
                openOnClick(view, R.id.mine_free_membership, FreeMembershipActivity.class);
                openOnClick(view, R.id.mine_upload, MineUploadActivity.class);
                openOnClick(view, R.id.mine_record, RecordListActivity.class);
                openOnClick(view, R.id.mine_history, HistoryActivity.class);
                openOnClick(view, R.id.mine_settings, SettingsActivity.class);
                return view;
            }

        private void openOnClick(View view, int id, Class<?> activity)
            {
                view.findViewById(id).setOnClickListener(v -> startActivity(new Intent(getActivity(), activity)));
            }

        @Override
        public void onResume()
            {
                super.onResume();
                // The user is reloaded on every resume, so a login or membership change made on
                // another screen shows when the user returns here.
                User user = LocalDataHelper.getUser(requireContext());
                // With an empty token, the header shows the sign-in prompt and clears the
                // membership line. The early return keeps the name line on that prompt.
                if (user.getToken().equals(""))
                    {
                        userNameView.setText("登录/注册");
                        vipStateView.setText("");
                        return;
                    }
                userNameView.setText(user.getName() + " " + user.getMobile());
                // Members see the stored expiration time after the label; everyone else sees the
                // non-member text.
                vipStateView.setText(user.isVip() ? "会员至 " + user.getExpirationTime() : "非会员");
            }
    }
