/*
 * Countdown timer screen. Three number pickers set hours, minutes and seconds, a seek bar sets the
 * alarm volume, and a row opens SoundPickerFragment to choose the sound. Starting sends the
 * duration, volume and any chosen sound file to TimerService; stopping sends a stop action, and a
 * cant or swipe broadcast goes out on each change. While a timer runs, updates arrive through the
 * static handler, which rewrites the pickers and locks the inputs, and the running flag blocks
 * opening the sound picker. The chosen sound is read from PrefsManager and reloaded whenever an
 * Update_Song broadcast arrives.
 */
package com.lorvirio.view.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirio.service.TimerService;
import com.lorvirio.utils.PrefsManager;
import com.lorvirio.utils.TimeUtils;
import com.lorvirio.view.activity.MainActivity;
import com.shawnlin.numberpicker.NumberPicker;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

public class TimerFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, NumberPicker.OnValueChangeListener {

    private View stopLayout;
    private SeekBar volumeBar;
    private TextView soundName;
    private MediaPlayer player;
    /**
     * Picker values as last reported by onValueChange; the start check reads these fields, not the
     * pickers.
     */
    private int hour, minute, second;
    /**
     * maxVolume is the seek bar's maximum; volume is the value sent to TimerService.
     */
    private int volume, maxVolume = 15;
    private int count;
    private boolean running = false;
    private TextView hintView;
    private View pickSoundLayout;
    private String songName = null;
    /**
     * Empty means no sound has been chosen yet, and the start intent then carries no FileSong
     * extra.
     */
    private String songFile = "";
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private ImageView startButton, pickButton;
    private Toolbar toolbar;
    private NumberPicker hourPicker, minutePicker, secondPicker;
    private TextView label;
    /**
     * Registered in initViews and unregistered in onDetach; each Update_Song broadcast reloads the
     * sound label.
     */
    private BroadcastReceiver songReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "Update_Song":
                    refreshSongLabel();
                    break;
            }
        }
    };
    long timeMillis;
    /**
     * Public and static, so it can be reached without a fragment instance; it is replaced each
     * time initViews runs initTimeHandler.
     */
    public static Handler handler;
    /**
     * Starts at 1 and is set to 0 when the fragment detaches.
     */
    public static int activeCount = 1;
    private int lastMinute = 0;
    private boolean pending;

    public TimerFragment() {

    }

    /**
     * Stored values 1 to 4 pick a built-in sound: its label comes from resources and its file key
     * is the same digit. Any other value is taken as a song name, with its file read from
     * file_timer. When nothing is stored under song_timer, the label and fields stay as they were.
     */
    private void refreshSongLabel() {
        String savedSong = PrefsManager.getInstance().get("song_timer", String.class, null);
        if (savedSong != null) {
            if (savedSong.equals("1")) {
                songName = getString(R.string.alarm);
                songFile = "1";
                soundName.setText(getString(R.string.alarm));
            } else if (savedSong.equals("2")) {
                songName = getString(R.string.iphone_ring);
                songFile = "2";
                soundName.setText(getString(R.string.iphone_ring));
            } else if (savedSong.equals("3")) {
                songName = getString(R.string.morning_mp3);
                songFile = "3";
                soundName.setText(getString(R.string.morning_mp3));
            } else if (savedSong.equals("4")) {
                songName = getString(R.string.super_alarm);
                songFile = "4";
                soundName.setText(getString(R.string.super_alarm));
            } else {
                songName = PrefsManager.getInstance().get("song_timer", String.class);
                songFile = PrefsManager.getInstance().get("file_timer", String.class);
                soundName.setText(songName);
            }
        }
    }

    /**
     * The picker is told it serves the timer and which file is current. add, not replace, keeps
     * this fragment and its state under the picker, and the back stack entry lets back return
     * here.
     */
    private void openSoundPicker() {
        final SoundPickerFragment soundPickerFragment = new SoundPickerFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("Check", "Timer");
        bundle.putString("CHECK_SOUND", songFile);
        soundPickerFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left, R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                .add(R.id.lnMainTain, soundPickerFragment, MainActivity.class.getName())
                .addToBackStack(null)
                .commit();
    }

    // Shows the remaining time and volume of a running timer and locks the inputs
    @SuppressLint("HandlerLeak")
    private void initTimeHandler() {
        // Each message carries TIME in milliseconds and Volume in its data. Hour and minute values
        // at or below zero become 0; seconds are used as given. A touch listener that consumes
        // every event locks the volume bar. The getActivity check keeps the broadcast and icon
        // change from running after detach.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final long timeInMillis = msg.getData().getLong("TIME");
                if (TimeUtils.getHours(timeInMillis) > 0) {
                    hourPicker.setValue((int) TimeUtils.getHours(timeInMillis));
                } else {
                    hourPicker.setValue(0);
                }

                if (TimeUtils.getMinutes(timeInMillis) > 0) {
                    minutePicker.setValue((int) TimeUtils.getMinutes(timeInMillis));
                } else {
                    minutePicker.setValue(0);
                }
                secondPicker.setValue((int) TimeUtils.getSeconds(timeInMillis));
                running = true;

                volumeBar.setProgress(msg.getData().getInt("Volume"));
                volume = msg.getData().getInt("Volume");

                volumeBar.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                hourPicker.setEnabled(false);
                minutePicker.setEnabled(false);
                secondPicker.setEnabled(false);
                if (getActivity() != null) {
                    getContext().sendBroadcast(new Intent().setAction("cant"));
                    startButton.setImageResource(R.drawable.ic_play);
                }
            }
        };

    }

    @Override
    public void initViews() {
        // Paired with unregisterReceiver in onDetach.
        IntentFilter filter = new IntentFilter();
        filter.addAction("Update_Song");
        getContext().registerReceiver(songReceiver, filter);
        player = new MediaPlayer();
        stopLayout = findView(R.id.lnStop);
        volumeBar = (SeekBar) findView(R.id.seekbar);
        startButton = (ImageView) findView(R.id.ivStartTimer);
        pickButton = (ImageView) findView(R.id.ivPickMe);
        soundName = (TextView) findView(R.id.defaultSound);
        refreshSongLabel();
        pickSoundLayout = findView(R.id.lnPickSound);
        pickSoundLayout.setOnClickListener(this);

        pickButton.setOnClickListener(this);
        startButton.setOnClickListener(this);

        // With maxVolume at 15, the bar starts at 15 / 2 = 7 by integer division, and volume
        // matches it until the user releases the bar.
        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(maxVolume / 2);
        volume = maxVolume / 2;
        volumeBar.setOnSeekBarChangeListener(this);

        stopLayout.setOnClickListener(this);
        initTimeHandler();

        // minute starts at 1 to match the minute picker's initial value, so pressing start without
        // touching the pickers passes the all-zero check and runs a 60,000 ms timer.
        minute = 1;
        hourPicker = (NumberPicker) findView(R.id.numberHour);
        minutePicker = (NumberPicker) findView(R.id.numberMin);
        secondPicker = (NumberPicker) findView(R.id.numberSecond);
        // These ranges cap a timer at 23:59:59.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);
        minutePicker.setValue(1);
        hourPicker.setValue(0);
        secondPicker.setValue(0);

        hourPicker.setOnValueChangedListener(this);
        minutePicker.setOnValueChangedListener(this);
        secondPicker.setOnValueChangedListener(this);

    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        switch (picker.getId()) {
            case R.id.numberHour:
                hour = newVal;
                break;
            case R.id.numberMin:

                Log.d("timer", "" + newVal);
                lastMinute = newVal;
                minute = newVal;
                break;
            case R.id.numberSecond:
                second = newVal;
                break;

        }
    }

    @Override
    public void onClick(View v) {

        // Any click first stops the player if it is playing.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        switch (v.getId()) {
            case R.id.tvOk:
                dialog.dismiss();
                break;
            case R.id.lnStop:
                if (player != null && player.isPlaying()) {
                    player.stop();
                }
                break;
            case R.id.lnPickSound:
                if (player != null && player.isPlaying()) {
                    player.stop();
                }
                // The sound cannot be changed while a timer runs, so the click is ignored.
                if (running) {
                    return;
                }
                openSoundPicker();
                break;
            case R.id.ivPickMe:
                if (player != null && player.isPlaying()) {
                    player.stop();
                }
                if (running) {
                    return;
                }
                openSoundPicker();
                break;

            case R.id.ivStartTimer:
                // Worked example: 1 h 2 min 3 s gives 3,600,000 + 120,000 + 3,000 = 3,723,000 ms.
                // The products are int; the largest picker total, 86,399,000, still fits before it
                // is widened to long.
                timeMillis = hourPicker.getValue() * 1000 * 60 * 60 + minutePicker.getValue() * 1000 * 60 + secondPicker.getValue() * 1000;
                // The zero check uses the hour, minute and second fields, not the picker values
                // read above.
                if (hour == 0 && minute == 0 && second == 0) {
                    Toast.makeText(getContext(), getString(R.string.choose_time_timer), Toast.LENGTH_SHORT).show();
                } else if (!running) {
                    startButton.setImageResource(R.drawable.ic_play);
                    // A touch listener that returns true swallows every touch, freezing the volume
                    // bar while the timer runs.
                    volumeBar.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    running = true;
                    // With no chosen sound, TimerService gets only TIME and Volume.
                    if (!songFile.equals("")) {
                        getContext().startService(new Intent(getContext(), TimerService.class).setAction("StartService").putExtra("TIME", timeMillis).putExtra("Volume", volume).putExtra("FileSong", songFile));
                    } else {
                        getContext().startService(new Intent(getContext(), TimerService.class).setAction("StartService").putExtra("TIME", timeMillis).putExtra("Volume", volume));
                    }
                    getContext().sendBroadcast(new Intent().setAction("cant"));

                } else {
                    // Stopping reverses the start: touches reach the volume bar again, the pickers
                    // are re-enabled and TimerService gets the StopService action.
                    startButton.setImageResource(R.drawable.ic_pause);
                    volumeBar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    hourPicker.setEnabled(true);
                    minutePicker.setEnabled(true);
                    secondPicker.setEnabled(true);
                    volumeBar.setClickable(true);
                    running = false;
                    getContext().startService(new Intent(getContext(), TimerService.class).setAction("StopService"));
                    getContext().sendBroadcast(new Intent().setAction("swipe"));
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timer_up, container, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Volume is taken only when the finger lifts, since onProgressChanged does nothing. It is
        // applied at once to the system alarm stream and also kept for the next start.
        volume = seekBar.getProgress();
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
    }

    @Override
    public void onDetach() {
        // Undoes initViews: it unregisters songReceiver and releases the player, and activeCount
        // drops to 0.
        super.onDetach();
        activeCount = 0;
        getContext().unregisterReceiver(songReceiver);
        player.release();
    }
}
