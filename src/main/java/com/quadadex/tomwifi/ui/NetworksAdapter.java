/*
 * List adapter that turns NetworkBean items into rows. Each row shows the SSID, highlighted when
 * connected, and an optional problem text. Configured Wi-Fi rows also get an internet-check icon.
 * Non-mobile rows show a red line when the network should not be enabled. The row icon comes from
 * getDrawable, which NetworkDialog also calls. getView inflates a new row on every call and does
 * not reuse convertView.
 */
package com.quadadex.tomwifi.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadadex.tomwifi.R;
import com.quadadex.tomwifi.db.NetworkBean;
import com.quadadex.tomwifi.util.ConnectionCheck;
import com.quadadex.tomwifi.util.WifiUtil;

public class NetworksAdapter extends ArrayAdapter<NetworkBean> {

	public NetworksAdapter(Activity parentActivity) {
		super(parentActivity, R.layout.wifiinfo_adapter);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context c = getContext();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.wifiinfo_adapter, parent, false);
		ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
		ImageView redLine = (ImageView) rowView.findViewById(R.id.redline);
		TextView name = (TextView) rowView.findViewById(R.id.name);
		TextView problem = (TextView) rowView.findViewById(R.id.problem);
		ImageView internet = (ImageView) rowView.findViewById(R.id.internet);

		NetworkBean item = this.getItem(position);

		name.setText(item.ssid);
		name.setTextColor(item.isConnected ? c.getResources().getColor(R.color.bluelight) : c.getResources().getColor(R.color.black));

		String problemDescription = item.getProblemDescription(c);
		if (problemDescription != null) {
			problem.setVisibility(View.VISIBLE);
			problem.setText(problemDescription);
		} else {
			problem.setVisibility(View.GONE);
			// The text is set even though the view is hidden; only the GONE visibility affects
			// what is shown.
			problem.setText("Good");
		}

		// Only configured non-mobile networks show the check icon, with one image for each of the
		// four ConnectionCheck states; any other value keeps the layout's default image.
		if (!item.isMobile && item.isConfigured) {
			internet.setVisibility(View.VISIBLE);
			if (item.connectionCheck == ConnectionCheck.NEW)
				internet.setImageResource(R.drawable.question);
			else if (item.connectionCheck == ConnectionCheck.CHECKING)
				internet.setImageResource(R.drawable.sync);
			else if (item.connectionCheck == ConnectionCheck.FAIL)
				internet.setImageResource(R.drawable.warning);
			else if (item.connectionCheck == ConnectionCheck.SUCCESS)
				internet.setImageResource(R.drawable.vi);
		} else {
			internet.setVisibility(View.GONE);
		}

		if (item.isMobile) {
			redLine.setVisibility(View.INVISIBLE);
		} else {
			// The red line appears only when the network should not be enabled.
			redLine.setVisibility(item.shouldBeEnabled ? View.INVISIBLE : View.VISIBLE);
		}

		int drawable = getDrawable(c, item);
		icon.setImageDrawable(c.getResources().getDrawable(drawable));

		return rowView;
	}

	/**
	 * Picks the row icon. Mobile rows use the disabled or not-connected icon. A Wi-Fi row that is
	 * in scans and has signal history maps its level to an icon, so level 2 gives wifi2 and level
	 * 3 or more gives wifi3. A Wi-Fi row missing from scans or without history gets the
	 * transparent wifi3.
	 */
	public static int getDrawable(Context c, NetworkBean item) {
		int drawable;
		if (item.isMobile) {
			drawable = item.isDisabled ? R.drawable.mobile_not_enabled : R.drawable.mobile_not_connected;
		} else {
			int level = WifiUtil.calculateSignalLevel(item.lastSignal);
			if (item.inScans && item.hasSignalHistory()) {
				if (level >= 3)
					drawable = R.drawable.wifi3;
				else if (level >= 2)
					drawable = R.drawable.wifi2;
				else if (level >= 1)
					drawable = R.drawable.wifi1;
				else
					drawable = R.drawable.wifi0;
			} else {
				drawable = R.drawable.wifi3_transparent;
			}
		}
		return drawable;
	}
}
