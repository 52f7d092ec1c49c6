/*
 * Shows a dialog for one Wi-Fi network and either forgets it, if it is already configured, or
 * connects to it. Whether the network is secured, and whether it uses WEP, is read from the scan
 * result's capability string for the same SSID. The positive button gets its click handler only
 * once the dialog is shown, so a click runs forget or connect instead of closing the dialog at
 * once. validatePass sets the button's enabled state on every password edit and on show. Both
 * actions save the Wi-Fi configuration, call the callback and then dismiss the dialog.
 */
package com.quadadex.tomwifi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadadex.tomwifi.R;
import com.quadadex.tomwifi.db.NetworkBean;
import com.quadadex.tomwifi.util.Callback;
import com.quadadex.tomwifi.util.WifiUtil;

public class NetworkDialog {
	private EditText password;
	private AlertDialog dialog;
	private NetworkBean item;
	private Callback callback;
	private WifiManager wifiManager;
	private Activity activity;
	private Button positiveButton;
	/**
	 * Set from the scan capabilities: isSecured when they contain "WEP" or "WPA", and isWep only
	 * for "WEP", so isWep implies isSecured.
	 */
	private boolean isSecured;
	private boolean isWep;

	public NetworkDialog(Activity activity, NetworkBean item, Callback callback) {
		this.item = item;
		this.callback = callback;
		this.activity = activity;
		this.wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		FrameLayout frameLayout = new FrameLayout(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflating into a FrameLayout created here lets findViewById work before the dialog
		// exists.
		inflater.inflate(R.layout.network, frameLayout);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(item.ssid);
		builder.setView(frameLayout);
		ImageView icon = (ImageView) frameLayout.findViewById(R.id.icon);
		TextView security = (TextView) frameLayout.findViewById(R.id.security);
		this.password = (EditText) frameLayout.findViewById(R.id.password);
		LinearLayout passwordPane = (LinearLayout) frameLayout.findViewById(R.id.passwordPane);

		this.password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				validatePass();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ScanResult scan = WifiUtil.getScan(activity, item.ssid);
		String capabilities = scan.capabilities;
		// For example "[WPA2-PSK-CCMP][ESS]" contains "WPA", giving isSecured true and isWep
		// false.
		this.isSecured = capabilities.contains("WEP") || capabilities.contains("WPA");
		this.isWep = capabilities.contains("WEP");

		icon.setImageResource(NetworksAdapter.getDrawable(activity, item));
		security.setText(capabilities);
		if (item.isConfigured) {
			// The builder gets a null listener because the handler attached in onShow replaces the
			// default click behaviour, which closes the dialog before the action runs.
			builder.setPositiveButton("Forget", null);
			passwordPane.setVisibility(View.GONE);
		} else {
			builder.setPositiveButton("Connect", null);
			if (isSecured)
				passwordPane.setVisibility(View.VISIBLE);
			else
				passwordPane.setVisibility(View.GONE);
		}
		builder.setNegativeButton("Cancel", null);
		dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface arg) {
				// getButton returns the button only after the dialog is shown, which is why this
				// wiring lives in onShow.
				positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						buttonPressed();
					}
				});
				// Sets the starting state, so a secured, unconfigured network opens with Connect
				// disabled while the password is empty.
				validatePass();
			}
		});
	}

	/**
	 * Keeps the positive button enabled for configured or open networks; for a secured,
	 * unconfigured one it needs at least 8 characters, so 7 leave it disabled and the 8th enables
	 * it.
	 */
	private void validatePass() {
		if (positiveButton == null)
			positiveButton.setEnabled(true);
		else if (item.isConfigured)
			positiveButton.setEnabled(true);
		else if (isSecured == false)
			positiveButton.setEnabled(true);
		else
			positiveButton.setEnabled(password.getText().toString().length() >= 8);
	}

	public void show() {
		dialog.show();
	}

	private void buttonPressed() {
		if (item.isConfigured) {
			forget();
		} else {
			connect();
		}
	}

	private void connect() {
		WifiConfiguration wifiConfig = new WifiConfiguration();
		// WifiConfiguration expects a plain SSID wrapped in double quotes.
		wifiConfig.SSID = "\"" + item.ssid + "\"";

		if (isWep) {
			// A WEP key goes in wepKeys: bare when typed as 10, 26 or 58 hex digits, else quoted.
			String key = password.getText().toString();
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			wifiConfig.wepKeys[0] = key.matches("\\p{XDigit}{10}|\\p{XDigit}{26}|\\p{XDigit}{58}") ? key : "\"" + key + "\"";
			wifiConfig.wepTxKeyIndex = 0;
		} else if (isSecured) {
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			// Quoting marks the value as a passphrase and not a raw hex key.
			wifiConfig.preSharedKey = "\"" + password.getText() + "\"";
		} else {
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifiConfig.preSharedKey = null;
		}

		// All four group ciphers are allowed, so the profile matches whichever one the access
		// point uses.
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

		// Adds the profile and saves it, drops the current link, then enables the new network
		// (true disables the others) and reconnects.
		int netId = wifiManager.addNetwork(wifiConfig);
		wifiManager.saveConfiguration();
		wifiManager.disconnect();
		wifiManager.enableNetwork(netId, true);
		wifiManager.reconnect();
		callback.call();
		dialog.dismiss();
	}

	private void forget() {
		// Removes the profile by the id stored in the item and saves the change before the caller
		// refreshes.
		wifiManager.removeNetwork(item.configurationNetworkId);
		wifiManager.saveConfiguration();
		callback.call();
		dialog.dismiss();
	}
}
