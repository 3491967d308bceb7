/*
 * Shows the stopwatch screen while StopwatchService does the timing. The buttons send "STOPWATCH",
 * "PAUSE", "lap" and "reset" actions to the service, and messages to the static handler carrying
 * "TIME" and "mini" strings refresh the display. Lap lists arrive as a "lap" broadcast and replace
 * the shown rows. The status in preference "stw" (1 running, 2 paused, 0 stopped), the laps JSON
 * in "stp" and the last shown time let a recreated fragment restore its view. It also broadcasts
 * "cant" and "swipe", which TimerFragment2 uses to lock and unlock its tabs.
 */
package com.lorvirio.view.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.model.Stopwatch;
import com.lorvirio.service.StopwatchService;
import com.lorvirio.utils.PrefsManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import java.util.ArrayList;
import java.util.List;

public class StopwatchFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private TextView timeText, rankText, lapTimeText, millisecondsText;
    private ImageView startButton, lapButton, resetButton;
    /**
     * Being static, the handler is reachable without a fragment reference. setupHandler replaces
     * it, so the newest instance that called setupHandler receives the time messages.
     */
    public static Handler handler = new Handler();
    /**
     * Decides whether a tap on the start button pauses (true) or starts (false). setupViews sets
     * it from "stw".
     */
    private boolean isRunning = false;
    long startTime = 0, pauseTime = 0;
    long elapsed = 0;
    long lapTime = 0;
    int lapCount = 0;
    int hours, minutes, seconds;
    private List<Stopwatch> laps = new ArrayList<>();
    Typeface digitalFont;
    private LinearLayout lapContainer;
    /**
     * Holds the last values the handler showed. onDestroy saves them so a paused stopwatch can
     * show them again.
     */
    private String lastTime, lastMiniseconds;

    @SuppressLint("SetTextI18n")
    private void addLapView(String text, int track) {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childLayout = mInflater.inflate(R.layout.item_ranked, null);
        rankText = childLayout.findViewById(R.id.tvRanked);
        lapTimeText = childLayout.findViewById(R.id.tvTime);
        lapTimeText.setTypeface(digitalFont);
        rankText.setText(getString(R.string.lap) + " " + track);
        lapTimeText.setText(text);
        lapContainer.addView(childLayout, 0);
    }

    private void setupViews() {
        lapContainer = rootView.findViewById(R.id.lnTime);
        timeText = rootView.findViewById(R.id.tvTime);
        millisecondsText = rootView.findViewById(R.id.tvMiniseconds);
        digitalFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/digital_7.ttf");
        timeText.setTypeface(digitalFont);
        millisecondsText.setTypeface(digitalFont);
        startButton = rootView.findViewById(R.id.ivStart);
        lapButton = rootView.findViewById(R.id.ivLap);
        resetButton = rootView.findViewById(R.id.ivReset);
        startButton.setOnClickListener(this);
        lapButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        // The handler is created before state is restored, so messages from a running service land
        // on this instance's views.
        setupHandler();
        // 1 = running, 2 = paused, 0 = stopped
        int status = PrefsManager.getInstance().get("stw", Integer.class, 0);
        // For a running stopwatch, restores the laps from JSON and sets the start icon to ic_play,
        // the image this class uses for the running state. The time text waits for the next
        // message.
        if (status == 1) {
            isRunning = true;
            String json = PrefsManager.getInstance().get("stp", String.class, null);
            if (json != null) {
                Gson gson = new Gson();
                laps = gson.fromJson(json, new TypeToken<List<Stopwatch>>() {
                }.getType());
                for (Stopwatch stopwatch : laps) {
                    addLapView(stopwatch.getLabel(), stopwatch.getStopwatchId());
                }
                startButton.setImageResource(R.drawable.ic_play);
            }
        } else if (status == 2) {
            String json = PrefsManager.getInstance().get("stp", String.class, null);
            if (json != null) {
                Gson gson = new Gson();
                laps = gson.fromJson(json, new TypeToken<List<Stopwatch>>() {
                }.getType());
                for (Stopwatch stopwatch : laps) {
                    addLapView(stopwatch.getLabel(), stopwatch.getStopwatchId());
                }
            }
            isRunning = false;
            timeText.setText(PrefsManager.getInstance().get("TIME", String.class));
            millisecondsText.setText(PrefsManager.getInstance().get("mini", String.class));
        }
    }

    @SuppressLint("HandlerLeak")
    private void setupHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Kept so onDestroy can persist the last values seen.
                lastTime = msg.getData().getString("TIME");
                lastMiniseconds = msg.getData().getString("mini");
                timeText.setText(msg.getData().getString("TIME"));
                millisecondsText.setText(msg.getData().getString("mini"));
                // Ticks keep coming after this fragment has left its activity, until a new
                // instance replaces the handler.
                if (getContext() != null) {
                    getContext().sendBroadcast(new Intent("cant"));
                }
            }
        };
    }

    private BroadcastReceiver lapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "lap":
                    // The incoming extra is the full lap set, so the rows are rebuilt rather than
                    // appended.
                    laps.clear();
                    lapContainer.removeAllViews();
                    laps = intent.getParcelableArrayListExtra("lap");
                    for (Stopwatch stopwatch : laps) {
                        addLapView(stopwatch.getLabel(), stopwatch.getStopwatchId());
                    }
                    break;
            }
        }
    };

    @SuppressLint("SetTextI18n")
    private void reset() {
        lapCount = 0;
        startTime = 0;
        elapsed = 0;
        pauseTime = 0;
        lapTime = 0;
        // Drops pending messages on the current handler so a queued one cannot overwrite the
        // zeroed display.
        handler.removeCallbacksAndMessages(null);
        laps.clear();
        lapContainer.removeAllViews();
        timeText.setText("00:00:00");
        millisecondsText.setText("00");
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivStart:
                // Starting creates a fresh handler, starts the service, sets status 1 and
                // broadcasts "cant", which locks tab switching even before the first time message.
                if (!isRunning) {
                    isRunning = true;
                    startButton.setImageResource(R.drawable.ic_play);
                    setupHandler();
                    getContext().startService(new Intent(getContext(), StopwatchService.class).setAction("STOPWATCH"));
                    PrefsManager.getInstance().put("stw", 1);
                    getContext().sendBroadcast(new Intent("cant"));
                } else {
                    // Pausing sets status 2 and sends no "swipe", so the tabs stay locked while
                    // paused.
                    isRunning = false;
                    startButton.setImageResource(R.drawable.ic_pause);
                    getContext().startService(new Intent(getContext(), StopwatchService.class).setAction("PAUSE"));
                    PrefsManager.getInstance().put("stw", 2);
                }
                break;
            case R.id.ivLap:
                // Laps are requested only while running; new laps come back through the "lap"
                // broadcast.
                if (isRunning)
                    getContext().startService(new Intent(getContext(), StopwatchService.class).setAction("lap"));
                break;
            case R.id.ivReset:
                // Resetting tells the service to reset, unlocks the tabs with "swipe", clears the
                // display and sets status 0. Status 0 makes onDestroy skip saving.
                isRunning = false;
                startButton.setImageResource(R.drawable.ic_pause);
                getContext().startService(new Intent(getContext(), StopwatchService.class).setAction("reset"));
                getContext().sendBroadcast(new Intent("swipe"));
                reset();
                PrefsManager.getInstance().put("stw", 0);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated before setupViews, which looks up views on rootView. The lap
        // receiver is registered after any restored laps are drawn.
        rootView = inflater.inflate(R.layout.fragment_stopwatch, container, false);
        setupViews();
        getContext().registerReceiver(lapReceiver, new IntentFilter("lap"));
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Persist laps and the last shown time while the stopwatch is not stopped
        if (PrefsManager.getInstance().get("stw", Integer.class, 0) != 0) {
            Gson gson = new Gson();
            // Serialized with Gson so setupViews can read it back as a List<Stopwatch>.
            String json = gson.toJson(laps);
            PrefsManager.getInstance().put("stp", json);
            // The time is saved only once the handler has shown a value; otherwise the previously
            // saved values are left in place.
            if (lastTime != null && lastMiniseconds != null) {
                PrefsManager.getInstance().put("TIME", lastTime);
                PrefsManager.getInstance().put("mini", lastMiniseconds);
            }
        }
        getContext().unregisterReceiver(lapReceiver);
        super.onDestroy();
    }
}
