/*
 * Checks the membership screen under Robolectric. The tests cover the prices and coupons shown to
 * a signed-in user, the rule that coupons must stay below the price, and a payment that fails and
 * leaves the user unpaid. They also cover the purchase notice a guest sees and the share flow
 * behind a coupon. The helpers pay and card keep the tests short.
 */
package com.elvera.dictation.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.login.LoginActivity;
import com.elvera.dictation.activities.membership.MembershipActivity;
import com.elvera.dictation.activities.share.ShareProcessActivity;
import com.elvera.dictation.testing.TestSupport;
import com.elvera.dictation.util.storage.LocalDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MembershipTest
    {
        /**
         * Reads the text of a field inside one price card, since the cards reuse the same field
         * ids.
         */
        private static String card(MembershipActivity screen, int card, int field)
            {
                return ((android.widget.TextView) screen.findViewById(card).findViewById(field)).getText().toString();
            }

        private static void pay(MembershipActivity screen)
            {
                // The payment popup is looked up only after the start click, so pay fails when no
                // popup opened.
                screen.findViewById(R.id.membership_start_payment).performClick();
                TestSupport.popup().findViewById(R.id.popup_payment_confirm_button).performClick();
            }

        @Test
        public void showsUserPricesAndCoupons()
            {
                TestSupport.signIn("13800000000");
                MembershipActivity screen = TestSupport.start(MembershipActivity.class);
                RecyclerView coupons = Ui.laidOut(screen.findViewById(R.id.membership_coupon_list_view), 3);
                assertEquals("测试用户", TestSupport.text(screen, R.id.membership_user_name));
                assertEquals("开通会员解锁全部内容及功能", TestSupport.text(screen, R.id.membership_status_text_view));
                assertEquals("30元", card(screen, R.id.membership_payment_month_card, R.id.payment_card_price));
                assertEquals("折合每月15.00元", card(screen, R.id.membership_payment_six_month_card, R.id.payment_card_price_before));
                assertEquals("168元", card(screen, R.id.membership_payment_year_card, R.id.payment_card_price));
                assertEquals(3, coupons.getAdapter().getItemCount());
            }

        @Test
        public void couponsMustStayBelowThePriceAndAlipayLeavesItUnpaid()
            {
                TestSupport.signIn("13800000000");
                MembershipActivity screen = TestSupport.start(MembershipActivity.class);
                RecyclerView coupons = Ui.laidOut(screen.findViewById(R.id.membership_coupon_list_view), 3);
                coupons.getChildAt(0).performClick();
                // Ticks the first two coupons before paying on the card the screen starts with.
                coupons.getChildAt(1).performClick();
                // 10 + 20 reaches the month card's 30
                pay(screen);
                // A total equal to the price is refused too, so the sum must be strictly less than
                // the price.
                assertEquals("优惠券总金额不能大于支付金额", ShadowToast.getTextOfLatestToast());
                // The six-month card, shown at 15.00 a month, comes to 90 over six months, more
                // than the 30 of ticked coupons, so this payment passes the coupon check.
                screen.findViewById(R.id.membership_payment_six_month_card).performClick();
                pay(screen);
                // The payment reports failure; the user stays a non-member and the screen stays
                // open.
                TestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(LocalDataHelper.isMember(screen));
                assertFalse(screen.isFinishing());
            }

        @Test
        public void guestGetsThePurchaseNotice()
            {
                MembershipActivity screen = TestSupport.start(MembershipActivity.class);
                screen.findViewById(R.id.membership_start_payment).performClick();
                // A guest first gets a notice: its positive button leads to login, while its
                // negative button goes on to the payment popup.
                Ui.press(AlertDialog.BUTTON_POSITIVE);
                TestSupport.started(LoginActivity.class);
                screen.findViewById(R.id.membership_start_payment).performClick();
                Ui.press(AlertDialog.BUTTON_NEGATIVE);
                assertTrue(TestSupport.popup().findViewById(R.id.popup_payment_confirm_button).isShown());
            }

        @Test
        public void firstShareForCouponsLeadsToTheProgress()
            {
                TestSupport.signIn("13900000010");
                // Built through a controller rather than TestSupport.start, so the test can pause
                // and resume the screen later.
                ActivityController<MembershipActivity> controller = Robolectric.buildActivity(MembershipActivity.class).setup();
                MembershipActivity screen = controller.get();
                RecyclerView coupons = Ui.laidOut(screen.findViewById(R.id.membership_coupon_list_view), 1);
                coupons.getChildAt(0).performClick();
                // Tapping the only coupon of this new user opens a share popup, which the test
                // waits for before pressing its share button.
                TestSupport.waitFor(() -> TestSupport.popup() != null && TestSupport.popup().findViewById(R.id.popup_share_we_chat_button) != null);
                TestSupport.popup().findViewById(R.id.popup_share_we_chat_button).performClick();
                // Pausing and resuming stands for leaving to share and coming back, after which
                // the progress popup is shown.
                controller.pause().resume();
                View confirm = TestSupport.popup().findViewById(R.id.popup_process_confirm);
                confirm.performClick();
                TestSupport.started(ShareProcessActivity.class);
            }
    }
