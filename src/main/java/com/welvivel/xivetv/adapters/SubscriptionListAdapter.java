/*
 * Shows subscription products as rows with a price, a period and a buy button, reusing row views
 * through a ViewHolder kept in each view's tag. A tap records the product's store id and
 * subscription in static fields and starts the purchase through the hosting GoogleBillingActivity.
 */
package com.welvivel.xivetv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvivel.xivetv.GoogleBillingActivity;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.VOs.SubscriptionProducts;
import com.welvivel.xivetv.customview.CustomTextView;
import com.welvivel.xivetv.utils.Utility;

import java.util.ArrayList;

public class SubscriptionListAdapter extends BaseAdapter {
	private final ArrayList<SubscriptionProducts> list;
	private final Context context;

	public SubscriptionListAdapter(Context context, ArrayList<SubscriptionProducts> subscriptionList) {
		this.context = context;
		this.list = subscriptionList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds the price and period of the product at mPosition into a new or recycled row, and gives
	 * the button a listener for that position.
	 */
	@Override
	public View getView(final int mPosition, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View row = convertView;
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// views are looked up once.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.item_subscription_list, parent, false);
			holder = new ViewHolder();
			holder.subsPriceTv = row.findViewById(R.id.subscription_price1);
			holder.subsTenureTv = row.findViewById(R.id.subscription_duration);
			holder.subsBuyBtn = row.findViewById(R.id.subscription_btn_upgrade1);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		holder.subsPriceTv.setText(list.get(mPosition).getPrice());
		holder.subsTenureTv.setText(list.get(mPosition).getPeriod());

		// A new listener is set on every bind, so a recycled row never keeps the previous
		// position's product.
		holder.subsBuyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast needs the adapter's context to be a GoogleBillingActivity, or the click
				// throws ClassCastException. subscriptionId is assigned only after
				// onBuyPackageButtonClicked returns, so anything that call reads from it at once
				// still sees the earlier value.
				Utility.SKU_SUB_MONTHLY = list.get(mPosition).getAndriodStoreId();
				((GoogleBillingActivity) context).onBuyPackageButtonClicked(Utility.SKU_SUB_MONTHLY);
				GoogleBillingActivity.subscriptionId = list.get(mPosition).getSubscription();
			}
		});

		return row;
	}

	private class ViewHolder {
		private CustomTextView subsPriceTv, subsTenureTv, subsBuyBtn;
	}
}
