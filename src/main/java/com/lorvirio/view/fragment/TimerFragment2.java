/*
 * Hosts the timer and stopwatch pages in a two-tab pager with a back toolbar, and loads an
 * interstitial ad. Broadcasts control the tabs: "cant" locks paging and tab clicks, "swipe"
 * unlocks them, and "STOP" asks whether to end the stopwatch. Leaving while the stopwatch service
 * reports running and "stw" is 2 (paused) goes through the same confirm dialog. Confirming stops
 * the service, sets "stw" to 0 and pops the back stack.
 */
package com.lorvirio.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvirio.ads.InterstitialAdHelper;
import com.lorvirio.service.StopwatchService;
import com.lorvirio.service.TimerService;
import com.lorvirio.utils.AlarmUtils;
import com.lorvirio.utils.CustomViewPager;
import com.lorvirio.utils.PrefsManager;
import com.lorvirio.view.adapter.TimerStopwatchPagerAdapter;
import com.google.android.gms.ads.AdView;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

public class TimerFragment2 extends BaseFragment {
    private static final int TIMER_TAB = 0;
    private static final int STOPWATCH_TAB = 1;
    private static final int PAGE_LIMIT = 2;

    private CustomViewPager viewPager;
    private TimerStopwatchPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private AdView adView;

    private boolean swipeAllowed = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "cant":
                    // Locks both swipe paging and tab taps. The cast relies on the TabLayout's
                    // first child being the LinearLayout that holds one view per tab.
                    viewPager.setPagingEnabled(false);
                    LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    tabStrip.setEnabled(false);
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        tabStrip.getChildAt(i).setClickable(false);
                    }
                    swipeAllowed = false;
                    break;
                case "swipe":
                    // Reverses the lock, making every tab view clickable again.
                    viewPager.setPagingEnabled(true);
                    swipeAllowed = true;
                    LinearLayout tabStrip2 = (LinearLayout) tabLayout.getChildAt(0);
                    tabStrip2.setEnabled(true);
                    for (int i = 0; i < tabStrip2.getChildCount(); i++) {
                        tabStrip2.getChildAt(i).setClickable(true);
                    }
                    break;

                case "STOP":
                    showResetDialog();
                    break;
            }
        }
    };

    private void setupTabs() {
        pagerAdapter = new TimerStopwatchPagerAdapter(getChildFragmentManager());
        viewPager = (CustomViewPager) findView(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // With two pages, this keeps both page fragments alive while either is shown.
        viewPager.setOffscreenPageLimit(PAGE_LIMIT);
        // If both services run, the timer tab wins, because its check comes second and overrides
        // the stopwatch tab.
        if (StopwatchService.isRunning == 1)
            viewPager.setCurrentItem(STOPWATCH_TAB);
        if (AlarmUtils.isServiceRunning(TimerService.class, getContext()))
            viewPager.setCurrentItem(TIMER_TAB);
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        // Tab labels are set after setupWithViewPager, because that call builds the tabs from the
        // adapter.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(TIMER_TAB).setText(getString(R.string.timer));
        tabLayout.getTabAt(STOPWATCH_TAB).setText(getString(R.string.stop_watch));
    }

    private void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.destroy_stop_watch));
        // The positive slot carries the cancel label and only closes the dialog. The negative slot
        // carries the ok label and does the stopping.
        builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stops the service and marks the stopwatch stopped, so StopwatchFragment will not
                // restore laps or time, then leaves this screen.
                getContext().stopService(new Intent(getContext(), StopwatchService.class));
                PrefsManager.getInstance().put("stw", 0);
                getFragmentManager().popBackStack();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.timer));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the service is running and "stw" is 1 (counting), the screen is popped and
                // the service keeps running. Only "stw" 2 (paused) prompts.
                if (StopwatchService.isRunning == 1) {
                    int stopwatchState = PrefsManager.getInstance().get("stw", Integer.class, 0);
                    if (stopwatchState == 2)
                        showResetDialog();
                    else
                        getFragmentManager().popBackStack();

                } else
                    getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void initViews() {
        new InterstitialAdHelper(getContext()).withAdUnitId(getString(R.string.admob_full_id)).setPendingShow(true).load();
        setupTabs();
        setupToolbar();
        // The same receiver is registered with three filters. The single unregisterReceiver call
        // in onDestroy removes all of them.
        getContext().registerReceiver(receiver, new IntentFilter("cant"));
        getContext().registerReceiver(receiver, new IntentFilter("swipe"));
        getContext().registerReceiver(receiver, new IntentFilter("STOP"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timer, container, false);
    }

    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(receiver);
        super.onDestroy();
    }
}
