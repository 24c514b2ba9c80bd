package com.elvera.dictation.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.login.LoginActivity;
import com.elvera.dictation.testing.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

/** Small steps the account tests share: sign in through LoginActivity, find dialogs, popups, rows. */
final class Ui
    {
        static <T extends Activity> T start(Class<T> screen)
            {
                TestSupport.server();
                return Robolectric.buildActivity(screen).setup().get();
            }

        static void signIn(String mobile)
            {
                LoginActivity login = start(LoginActivity.class);
                ((EditText) login.findViewById(R.id.login_mobile_input)).setText(mobile);
                login.findViewById(R.id.login_button).performClick();
                TestSupport.waitFor(login::isFinishing);
            }

        static String text(Activity activity, int id)
            {
                return ((TextView) activity.findViewById(id)).getText().toString();
            }

        /** The dialog shown last, unless it is a request's loading dialog. */
        static AlertDialog dialog()
            {
                android.app.Dialog dialog = ShadowAlertDialog.getLatestDialog();
                return dialog instanceof ProgressDialog ? null : (AlertDialog) dialog;
            }

        static void press(int button)
            {
                dialog().getButton(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }

        /** Content of the popup shown last (BasePopup shows through a PopupWindow). */
        static View popup()
            {
                android.widget.PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return window == null ? null : window.getContentView();
            }

        static String next(Activity activity)
            {
                Intent intent = shadowOf(activity).getNextStartedActivity();
                return intent == null ? null : intent.getComponent().getClassName();
            }

        /** Row views of a list once the looper has laid it out. */
        static RecyclerView laidOut(RecyclerView list, int rows)
            {
                TestSupport.waitFor(() -> list.getAdapter().getItemCount() >= rows);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 4000);
                return list;
            }
    }
