/*
 * Lists coupons, plus a trailing share row that exists only while a click listener is set. With a
 * listener the adapter is in selection mode: rows toggle their selected flag, and those whose
 * amount is not below the chosen plan's price are dimmed, refused and deselected. The plan's price
 * comes from MembershipActivity's price items at priceIndex. setCoupons and setPriceIndex both
 * recompute selectability, and getSelectedCoupons reads the flags back.
 */
package com.elvera.dictation.adapters.membership;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.membership.MembershipActivity;
import com.elvera.dictation.models.CouponModel;
import com.elvera.dictation.models.PriceModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

// 优惠券列表：会员页可多选（不低于所选套餐价格的券不可选），末行是分享领券入口
public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * View types; a position past the last coupon is the share row.
         */
        private static final int TYPE_COUPON = 0;
        private static final int TYPE_SHARE = 1;

        private final Context context;
        private final List<CouponModel> coupons;
        /**
         * Non-null turns on selection mode and adds the share row to the item count.
         */
        private OnCouponClickListener listener;
        /**
         * Index into MembershipActivity's price items; it is checked against their size before
         * use.
         */
        private int priceIndex = 0;

        public interface OnCouponClickListener
            {
                void onCouponSelected(CouponModel model);

                void onShare();
            }

        public CouponAdapter(Context context, List<CouponModel> coupons)
            {
                this.context = context;
                // The list object is kept as passed, and setCoupons clears and refills this same
                // object.
                this.coupons = coupons;
            }

        public CouponAdapter(List<CouponModel> coupons)
            {
                // With a null context no prices are found, so refreshSelectable marks every coupon
                // unselectable.
                this(null, coupons);
            }

        public void setOnCouponClickListener(OnCouponClickListener listener)
            {
                this.listener = listener;
                // Notifying is needed because setting the listener changes the item count by the
                // share row and changes every row's alpha.
                notifyDataSetChanged();
            }

        public void setCoupons(List<CouponModel> models)
            {
                coupons.clear();
                for (CouponModel model : models)
                    {
                        coupons.add(model.copy());
                    }
                // Selectability is recomputed for the new coupons against the current priceIndex,
                // and this also notifies the list.
                refreshSelectable();
            }

        public void setPriceIndex(int priceIndex)
            {
                this.priceIndex = priceIndex;
                // Changing plan can make a coupon unselectable; refreshSelectable then also clears
                // its selection.
                refreshSelectable();
            }

        public List<CouponModel> getSelectedCoupons()
            {
                List<CouponModel> selected = new ArrayList<>();
                for (CouponModel model : coupons)
                    {
                        if (model.isSelected())
                            {
                                selected.add(model);
                            }
                    }
                return selected;
            }

        // 券额不低于当前套餐价格时不可选，已选的随之取消
        private void refreshSelectable()
            {
                // Prices are only reachable when the context is a MembershipActivity; otherwise no
                // coupon is selectable.
                List<PriceModel> prices = context instanceof MembershipActivity ? ((MembershipActivity) context).getPriceItems() : null;
                for (CouponModel model : coupons)
                    {
                        // The comparison is strict. A 30-yuan coupon on a 30-yuan plan is not
                        // selectable, but a 29.9-yuan one is. An out-of-range priceIndex makes
                        // none selectable.
                        boolean selectable = prices != null && priceIndex < prices.size()
                                && model.getCouponPrice() < prices.get(priceIndex).getPrice();
                        model.setSelectable(selectable);
                        if (!selectable)
                            {
                                model.setSelected(false);
                            }
                    }
                notifyDataSetChanged();
            }

        @Override
        public int getItemViewType(int position)
            {
                return position < coupons.size() ? TYPE_COUPON : TYPE_SHARE;
            }

        @Override
        public int getItemCount()
            {
                return coupons.size() + (listener != null ? 1 : 0);
            }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
            {
                int layout = viewType == TYPE_COUPON ? R.layout.item_coupon : R.layout.item_coupon_share;
                View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; child
                // views are looked up on every bind.
                return new RecyclerView.ViewHolder(view)
                    {
                    };
            }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
            {
                View view = holder.itemView;
                if (getItemViewType(position) == TYPE_SHARE)
                    {
                        // listener is non-null here because the share row is only counted while a
                        // listener is set.
                        view.setOnClickListener(v -> listener.onShare());
                        return;
                    }
                // The "#0.##" pattern drops trailing zeros: 10.0 shows "10", 9.5 shows "9.5", and
                // 9.456 is rounded to "9.46".
                CouponModel model = coupons.get(position);
                ((TextView) view.findViewById(R.id.item_coupon_price)).setText(new DecimalFormat("#0.##").format(model.getCouponPrice()) + "元");
                ((TextView) view.findViewById(R.id.item_coupon_info)).setText(model.getCouponInfo());
                ((TextView) view.findViewById(R.id.item_coupon_expiration)).setText(model.getExpirationTime());
                view.setSelected(model.isSelected());
                // Rows are dimmed only in selection mode; without a listener every row is drawn at
                // full opacity.
                view.setAlpha(listener == null || model.isSelectable() ? 1f : 0.4f);
                view.setOnClickListener(v -> onCouponClick(v, model));
            }

        private void onCouponClick(View view, CouponModel model)
            {
                if (listener == null)
                    {
                        return;
                    }
                if (!model.isSelectable())
                    {
                        Toast.makeText(view.getContext(), "优惠券金额不能大于支付金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                // The flag is toggled on the model and mirrored on the view directly, without a
                // rebind, before the listener is told.
                model.setSelected(!model.isSelected());
                view.setSelected(model.isSelected());
                listener.onCouponSelected(model);
            }
    }
