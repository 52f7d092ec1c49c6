/*
 * Main screen: shows the stored recommendation as a title and explanation, lists networks from the
 * database, reports scan progress, and hosts the menu and an ad banner. While the activity is
 * resumed, refreshUi repaints everything from preferences and the database, then schedules itself
 * again one second later through refreshUiLater, so the screen polls for changes instead of being
 * notified. onPause clears isResumed, which makes the next scheduled refreshUi do nothing and ends
 * the loop; onResume starts it again. Tapping a non-mobile network opens a NetworkDialog whose
 * callback runs NetworksManager.tick.
 */
package com.quadadex.tomwifi.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadadex.tomwifi.FirstTime;
import com.quadadex.tomwifi.R;
import com.quadadex.tomwifi.db.DbUtil;
import com.quadadex.tomwifi.db.NetworkBean;
import com.quadadex.tomwifi.logic.NetworksManager;
import com.quadadex.tomwifi.networks.LastRecommendation;
import com.quadadex.tomwifi.networks.Operation;
import com.quadadex.tomwifi.networks.Recommendation;
import com.quadadex.tomwifi.receiver.ScanReceiver;
import com.quadadex.tomwifi.util.Callback;
import com.quadadex.tomwifi.util.ConnectionCheck;
import com.quadadex.tomwifi.util.Print;
import com.quadadex.tomwifi.util.SendReportUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity {

    private NetworksAdapter adapter;
    private ProgressBar progressBar;
    private TextView operationTitle;
    private TextView explain;
    private TextView lastScan;
    /**
     * Gates the one-second refresh loop and is true only between onResume and onPause.
     */
    private boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Starts SettingsActivity while SettingsActivity.wasOpened is false; this activity still
        // goes on with its own setup, so settings appears above it.
        if (!SettingsActivity.wasOpened(this)) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
        }


        super.onCreate(savedInstanceState);
        // Any exception during setup is logged through Print.e rather than crashing the activity.
        try {
            NetworksManager.tick(this);
            FirstTime.onCreate(this);
            setContentView(R.layout.activity_main);
            final ListView listView = (ListView) findViewById(R.id.listview);
            progressBar = (ProgressBar) findViewById(R.id.progressbar);
            operationTitle = (TextView) findViewById(R.id.operaion_title);
            explain = (TextView) findViewById(R.id.explain);
            lastScan = (TextView) findViewById(R.id.last_scan);


            TextView scanButton = (TextView) findViewById(R.id.scan);
            scanButton.setOnTouchListener(new ImageTouchListener());


            adapter = new NetworksAdapter(this);

            fillAdapter();

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    itemSelected(adapter.getItem(position));
                }
            });
            // The devices listed from string resources are registered as test devices and receive
            // test ads.
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.my_lg))
                    .addTestDevice(getResources().getString(R.string.my_shiomi)).build();
            mAdView.loadAd(adRequest);

        } catch (Exception e) {
            Print.e(e, this);
        }
    }

    /**
     * Has the public (View) signature the framework requires for a handler named in a layout's
     * onClick attribute; it only logs and asks NetworksManager for a scan.
     */
    public void scan(View view) {
        Print.out("Scan", this);
        NetworksManager.requestScan(this);
    }

    private void itemSelected(final NetworkBean selectedItem) {

        try {
            // Mobile-data entries get no dialog, so tapping them does nothing.
            if (!selectedItem.isMobile) {
                // Gives the dialog a way to rerun NetworksManager.tick with this activity as
                // context.
                Callback callback = new Callback() {
                    @Override
                    public void call() {
                        NetworksManager.tick(MainActivity.this);
                    }
                };

                NetworkDialog dialog = new NetworkDialog(MainActivity.this, selectedItem,
                        callback);

                dialog.show();
            }
        } catch (Exception e) {
            Print.e(e, this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        // Share, rate and report return true directly; scan, about, internet check and settings
        // fall through to the superclass call at the end, whose result is returned.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out 'Weak WIFI Killer'");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.weakwifi");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
            Print.out("action_share", this);
            return true;
        } else if (id == R.id.action_rate) {
            Print.out("action_rate", this);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=com.example.weakwifi"));
            startActivity(i);
            return true;

        } else if (id == R.id.action_scan) {
            Print.out("action_scan", this);
            NetworksManager.requestScan(this);

        } else if (id == R.id.action_about) {

            Print.out("action_about", this);
            AboutDialog.show(this);
        } else if (id == R.id.action_report) {
            SendReportUtil.send(this);
            return true;
        } else if (id == R.id.action_check_internet) {
            ConnectionCheck.startCheck(this);
        } else if (id == R.id.action_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the last-scan label and shows the spinner only within 3000 ms of the last scan request.
     * Example: for a request at 20,000 ms, a check at 22,500 gives a delta of 2,500 and shows it,
     * while a check at 23,200 hides it. Because refreshUi runs about once a second, the bar can
     * stay up to a second past that window. A stored 0 means no request was made and keeps the bar
     * hidden.
     */
    private void setScanProgressVisibility() {

        String lastScanFormat = ScanReceiver.lastScan(this);

        lastScan.setText(lastScanFormat);
        long lastScanRequest = ScanReceiver.getLastScanRequest(this);

        // abs puts a request timestamp that lies ahead of the clock through the same 3 s test.
        long delta = Math.abs(System.currentTimeMillis() - lastScanRequest);
        if (lastScanRequest == 0) {
            progressBar.setVisibility(View.INVISIBLE);
        } else if (delta < 3000) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the list from the whole database on every call.
     */
    private void fillAdapter() {
        adapter.clear();
        List<NetworkBean> networkBeans = new ArrayList<>();
        for (NetworkBean iter : DbUtil.getAll(this)) {
            // && binds tighter than ||, so this keeps every mobile entry plus networks that are
            // both configured and seen in scans.
            if (iter.isMobile || iter.isConfigured && iter.inScans) {
                networkBeans.add(iter);
            }
        }

        // Sorting uses NetworkBean's natural ordering; if a comparison throws, the error is logged
        // and the list is still shown in whatever order it then has.
        try {
            Collections.sort(networkBeans);
        } catch (Exception e) {
            Print.e(e, this);
        }
        for (NetworkBean iter : networkBeans) {
            adapter.add(iter);
        }
    }

    /**
     * Sleeps one second on a background thread, then calls refreshUi in onPostExecute, which runs
     * on the UI thread where views may be touched.
     */
    private void refreshUiLater() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    Print.e(e, MainActivity.this);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    refreshUi();
                } catch (Exception e) {
                    Print.e(e, MainActivity.this);
                }
            }
        }.execute();
    }

    private void refreshUi() {
        if (this.isResumed) {

            // Reads the operation last stored through LastRecommendation; when none was stored it
            // reads 0, so the calculating text is shown.
            Recommendation lastRecommendation = LastRecommendation.get(this);
            if (lastRecommendation.operation == Operation.CALCULATING) {
                operationTitle.setText(getString(R.string.calculating_title));
                explain.setText(getString(R.string.calculating));
            } else if (lastRecommendation.operation == Operation.PLEASE_TURN_ON) {
                operationTitle.setText(getString(R.string.please_turn_on_title));
                explain.setText(getString(R.string.please_turn_on));
            } else if (lastRecommendation.operation == Operation.NO_NETWORKS) {
                operationTitle.setText(getString(R.string.no_networks_title));
                explain.setText(getString(R.string.no_networks));
            } else if (lastRecommendation.operation == Operation.NO_NEED) {
                operationTitle.setText(getString(R.string.no_need_to_kill_title));
                explain.setText(getString(R.string.no_need_to_kill));
            } else if (lastRecommendation.operation == Operation.GOODWIFINO_MOBILENO) {
                operationTitle.setText("Not disabling");
                explain.setText("No Mobile data plan. No Good Wifi");
            } else if (lastRecommendation.operation == Operation.GOODWIFI_MOBILENO) {
                operationTitle.setText("Disabling weak WIFIs");
                explain.setText("No Mobile data plan. Found good Wifi");
            } else if (lastRecommendation.operation == Operation.GOODWIFINO_MOBILE) {
                operationTitle.setText("Disabling weak WIFIs");
                explain.setText("Has Mobile data plan. No Good Wifi");
            } else if (lastRecommendation.operation == Operation.GOODWIFI_MOBILE) {
                operationTitle.setText("Disabling weak WIFIs and Mobile");
                explain.setText("Has Mobile data plan. Found Good Wifi");
            } else if (lastRecommendation.operation == Operation.GOODWIFI_MOBILE_DONT_KILL) {
                operationTitle.setText("Disabling weak WIFIs");
                explain.setText("Has Mobile data plan. Found Good Wifi. But you asked not to kill Mobile");
            } else if (lastRecommendation.operation == Operation.DISABLING) {
                operationTitle.setText(getString(R.string.disabling_title));
                explain.setText(getString(R.string.disabling));
            }


            // An operation outside 0 to 9 matches no branch and leaves the previous title and
            // explanation showing; the list and progress bar are refreshed regardless.
            fillAdapter();
            setScanProgressVisibility();
            // Schedules the next pass; only the isResumed check above stops this chain.
            refreshUiLater();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isResumed = true;
        // Starts the refresh chain; the first repaint happens after the one-second delay, not
        // immediately.
        refreshUiLater();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pending refreshUiLater still runs, but its refreshUi call then sees false and ends
        // the chain.
        this.isResumed = false;
    }


}
