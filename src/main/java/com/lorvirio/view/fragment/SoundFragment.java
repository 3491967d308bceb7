/*
 * Lets the user pick the sound for an alarm or a timer, in one of two modes set by fragment
 * arguments. Mode 1 shows four built-in sounds as radio rows, and mode 2 lists device audio files
 * in a RecyclerView. A pick is written to PrefsManager under alarm keys when the caller argument
 * is "Alarm" and under timer keys otherwise, followed by an update broadcast. Two instances, one
 * per mode, keep each other consistent by broadcast: a built-in pick sends "CHOOSE_MUSIC" to clear
 * the song selection, and a song pick sends "CHOOSE_SOUND" to clear the radios. initViews relies
 * on mode and savedSound, which onCreateView reads from the arguments.
 */
package com.lorvirio.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvirio.model.RingtoneItem;
import com.lorvirio.utils.AlarmUtils;
import com.lorvirio.utils.OnItemActionListener;
import com.lorvirio.utils.PrefsManager;
import com.lorvirio.view.adapter.SongAdapter;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import java.util.List;

public class SoundFragment extends BaseFragment implements View.OnClickListener, OnItemActionListener {
    /**
     * These are the values of the "CheckFragment" argument. Any other value, including the default
     * 0, makes initViews build neither list.
     */
    private static final int SOUND_MODE = 1;
    private static final int MUSIC_MODE = 2;

    private View alarmView, iphoneView, morningView, superAlarmView;
    private ImageView alarmRadio, superAlarmRadio, iphoneRadio, morningRadio;
    private RecyclerView songList;
    private SongAdapter songAdapter;
    private List<RingtoneItem> songs;
    private int selectedIndex;
    private Toolbar toolbar;
    private String selectedFilePath;
    /**
     * Holds the "Check" argument. "Alarm" routes saves to the alarm keys, and any other value
     * routes them to the timer keys.
     */
    private String caller = null;
    private View defaultSoundView;
    private int mode;
    /**
     * Holds the previous choice from the "CHECK_SOUND" argument, which defaults to "". A digit "1"
     * to "4" selects a radio in sound mode, and a file path selects a song in music mode.
     */
    private String savedSound;

    /**
     * Each instance registers only for its own mode's action. The broadcast it sends on a pick is
     * the other mode's action, so it never clears its own selection; the mode checks below repeat
     * that guard.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "CHOOSE_SOUND":
                    if (mode == SOUND_MODE) {
                        Log.d("SoundFragment", "clear");
                        uncheckRadios();
                    }
                    break;
                case "CHOOSE_MUSIC":
                    if (mode == MUSIC_MODE) {
                        songAdapter.clearSelection();
                    }
                    break;
            }
        }
    };

    /**
     * Shows the first radio as checked and the other three as unchecked, so the order of the last
     * three arguments does not matter. It then tells a music-mode instance to drop its highlighted
     * song.
     */
    private void selectRadio(ImageView checkRadio, ImageView uncheckedRadio1,
                             ImageView uncheckedRadio2, ImageView uncheckedRadio3) {
        checkRadio.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        uncheckedRadio1.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        uncheckedRadio2.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        uncheckedRadio3.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        getContext().sendBroadcast(new Intent("CHOOSE_MUSIC"));
    }

    /**
     * Stores the built-in sound code, such as "3" for the morning row, under "song" for the alarm
     * caller or "song_timer" otherwise, then broadcasts the matching update action. onItemClick
     * writes "name - artist" text to the same keys, so each key holds either a code or a song
     * label.
     */
    private void saveSound(String sound) {
        if (caller.equals("Alarm")) {
            PrefsManager.getInstance().put("song", sound);
            getContext().sendBroadcast(new Intent().setAction("Update_Alarm"));
        } else {
            PrefsManager.getInstance().put("song_timer", sound);
            getContext().sendBroadcast(new Intent().setAction("Update_Song"));
        }
    }

    private void uncheckRadios() {
        superAlarmRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        alarmRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        morningRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        iphoneRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
    }

    @Override
    public void initViews() {
        // In music mode, loads the device audio, wires the adapter with this fragment as its click
        // listener, and highlights the saved song by matching its path.
        if (mode == MUSIC_MODE) {
            getContext().registerReceiver(receiver, new IntentFilter("CHOOSE_MUSIC"));
            songs = AlarmUtils.getAudioSongs(getContext());
            songList = (RecyclerView) findView(R.id.rvSong);
            songList.setHasFixedSize(true);
            songList.setLayoutManager(new LinearLayoutManager(getContext()));
            songAdapter = new SongAdapter(songs, getContext());
            songList.setAdapter(songAdapter);
            songAdapter.setListener(this);
            songList.setVisibility(View.VISIBLE);
            // An empty saved value skips matching. The loop does not stop at a match, so if
            // several items share the path, the last one stays selected.
            if (!savedSound.equals("")) {
                for (RingtoneItem item : songs)
                    if (item.getPath().equals(savedSound)) {
                        songAdapter.setSelectedItemId(item.getItemId());
                        songAdapter.notifyDataSetChanged();
                    }
            }
        }
        // In sound mode, shows the built-in rows and makes this fragment their click handler.
        if (mode == SOUND_MODE) {
            getContext().registerReceiver(receiver, new IntentFilter("CHOOSE_SOUND"));
            defaultSoundView = findView(R.id.default_sound);
            defaultSoundView.setVisibility(View.VISIBLE);
            alarmView = findView(R.id.viewAlarm);
            iphoneView = findView(R.id.viewIphone);
            morningView = findView(R.id.viewMorning);
            superAlarmView = findView(R.id.viewSuperAlarm);
            alarmRadio = (ImageView) findView(R.id.radioAlarm);
            iphoneRadio = (ImageView) findView(R.id.radioIphone);
            morningRadio = (ImageView) findView(R.id.radioMorning);
            superAlarmRadio = (ImageView) findView(R.id.radioSuperAlarm);
            alarmView.setOnClickListener(this);
            iphoneView.setOnClickListener(this);
            morningView.setOnClickListener(this);
            superAlarmView.setOnClickListener(this);
            // With no saved choice, the first row ("1") is checked. A value outside "1" to "4",
            // such as a song path, leaves every radio unchecked.
            if (savedSound.equals(""))
                alarmRadio.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
            else {
                if (savedSound.equals("1"))
                    alarmRadio.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
                else if (savedSound.equals("2"))
                    iphoneRadio.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
                else if (savedSound.equals("3"))
                    morningRadio.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
                else if (savedSound.equals("4"))
                    superAlarmRadio.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
            }
        }
    }

    @Override
    public void onItemCheckChanged(int position, boolean isCheck) {

    }

    /**
     * Saves name + " - " + artist as the display value and the path separately, under alarm or timer
     * keys chosen by caller.
     */
    @Override
    public void onItemClick(int position) {
        // The highlight is keyed by item id rather than by position, and the adapter is refreshed
        // so the old highlight disappears.
        songAdapter.setSelectedItemId(songs.get(position).getItemId());
        songAdapter.notifyDataSetChanged();
        selectedFilePath = songs.get(position).getPath();
        if (caller.equals("Alarm")) {
            PrefsManager.getInstance().put("song", songs.get(position).getName() + " - " + songs.get(position).getArtist());
            PrefsManager.getInstance().put("FileSong", songs.get(position).getPath());
            getContext().sendBroadcast(new Intent().setAction("Update_Alarm"));
        } else {
            PrefsManager.getInstance().put("song_timer", songs.get(position).getName() + " - " + songs.get(position).getArtist());
            PrefsManager.getInstance().put("file_timer", songs.get(position).getPath());
            getContext().sendBroadcast(new Intent().setAction("Update_Song"));
        }
        // Sent after the prefs are written. This instance is registered only for "CHOOSE_MUSIC",
        // so only a sound-mode instance reacts, by unchecking its radios.
        getContext().sendBroadcast(new Intent("CHOOSE_SOUND"));
    }

    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    public void onClick(View v) {
        // Each row saves its code before updating the radios. Codes map 1 to the alarm row, 2 to
        // iphone, 3 to morning and 4 to super-alarm, matching the checks in initViews.
        switch (v.getId()) {
            case R.id.viewAlarm:
                saveSound("1");
                selectRadio(alarmRadio, iphoneRadio, morningRadio, superAlarmRadio);
                break;
            case R.id.viewIphone:
                saveSound("2");
                selectRadio(iphoneRadio, alarmRadio, morningRadio, superAlarmRadio);
                break;
            case R.id.viewMorning:
                saveSound("3");
                selectRadio(morningRadio, iphoneRadio, alarmRadio, superAlarmRadio);
                break;
            case R.id.viewSuperAlarm:
                saveSound("4");
                selectRadio(superAlarmRadio, iphoneRadio, morningRadio, alarmRadio);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments before returning the layout, so later setup sees caller, mode and
        // the saved choice. A missing "CheckFragment" gives mode 0.
        caller = getArguments().getString("Check");
        mode = getArguments().getInt("CheckFragment", 0);
        savedSound = getArguments().getString("CHECK_SOUND", "");
        return inflater.inflate(R.layout.fragment_sound, container, false);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in initViews.
        getContext().unregisterReceiver(receiver);
        super.onDestroy();
    }
}
