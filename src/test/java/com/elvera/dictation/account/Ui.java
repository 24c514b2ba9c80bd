package com.elvera.dictation.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.testing.TestSupport;

import org.robolectric.shadows.ShadowAlertDialog;

/** Small steps only the account tests take: dialogs and laid-out rows. */
final class Ui
    {
        /** The dialog shown last, unless it is a request's loading dialog. */
        static AlertDialog dialog()
            {
                android.app.Dialog dialog = ShadowAlertDialog.getLatestDialog();
                return dialog instanceof ProgressDialog ? null : (AlertDialog) dialog;
            }

        static void press(int button)
            {
                TestSupport.click(dialog().getButton(button));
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
