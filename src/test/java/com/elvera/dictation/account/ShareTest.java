/*
 * Signs in a test user and checks both share screens against seeded stub data: the process screen
 * fills helper slots for the current round and leaves the other slots on the empty-helper text,
 * and the history screen shows one row per round with that round's helpers. Each test waits
 * through TestSupport.waitFor for the loading to finish before it asserts.
 */
package com.elvera.dictation.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.share.ShareHistoryActivity;
import com.elvera.dictation.activities.share.ShareProcessActivity;
import com.elvera.dictation.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest
    {
        @Test
        public void processShowsTheHelpersOfTheRound()
            {
                TestSupport.signIn("13800000000");
                ShareProcessActivity screen = TestSupport.start(ShareProcessActivity.class);
                String waiting = screen.getString(R.string.account_helper_empty);
                // Slot 1 leaving the placeholder text is the sign that the round has loaded;
                // asserting before that would only see placeholders.
                TestSupport.waitFor(() -> !waiting.equals(TestSupport.text(screen, R.id.share_process_name_1)));
                // the seeded current round has two helpers; the other slots keep waiting
                assertEquals(waiting, TestSupport.text(screen, R.id.share_process_name_3));
                // The help text must be 助力, then digits, then 元, so any whole amount passes.
                assertEquals(true, TestSupport.text(screen, R.id.share_process_help_2).matches("助力\\d+元"));
                ImageView avatar = screen.findViewById(R.id.share_process_avatar_1);
                // The avatar loads apart from the names, so it gets its own wait until a bitmap is
                // set.
                TestSupport.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
                screen.findViewById(R.id.share_process_share).performClick();
                assertNotNull(TestSupport.popup().findViewById(R.id.popup_share_we_chat_moment_button));
                screen.findViewById(R.id.share_process_open_share_history).performClick();
                TestSupport.started(ShareHistoryActivity.class);
            }

        @Test
        public void historyIsGroupedByRound()
            {
                TestSupport.signIn("13800000000");
                ShareHistoryActivity screen = TestSupport.start(ShareHistoryActivity.class);
                // four helpers in round 1, two in the unfinished round 2
                RecyclerView list = Ui.laidOut(screen.findViewById(R.id.share_history_list_view), 2);
                // Ui.laidOut has waited for two items and has measured and laid out the list, so
                // getChildAt returns real rows here; row 0 is round 1 and row 1 is round 2.
                assertEquals(2, list.getAdapter().getItemCount());
                assertEquals(4, ((ViewGroup) list.getChildAt(0).findViewById(R.id.item_share_history_helpers)).getChildCount());
                assertEquals(2, ((ViewGroup) list.getChildAt(1).findViewById(R.id.item_share_history_helpers)).getChildCount());
            }
    }
