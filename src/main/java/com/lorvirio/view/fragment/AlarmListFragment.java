/*
 * Shows the stored alarms in a list that is kept in step with AlarmDatabase. Each reload copies
 * the database rows into one shared list, sorts it and tells the adapter to redraw. Tapping the
 * add button or a row opens EditAlarmFragment in place of this screen. A row's switch writes its
 * enabled flag, and a long press asks for confirmation before cancelling the alarm's scheduled
 * broadcast and deleting its row. A receiver registered in onCreateView for the "UpdateList"
 * action reloads the list whenever that broadcast arrives, until onDestroy unregisters it.
 */
package com.lorvirio.view.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvirio.model.Alarm;
import com.lorvirio.utils.AlarmDatabase;
import com.lorvirio.utils.AlarmReceiver;
import com.lorvirio.utils.OnItemActionListener;
import com.lorvirio.view.adapter.AlarmAdapter;
import com.google.android.gms.ads.AdView;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlarmListFragment extends BaseFragment implements View.OnClickListener, OnItemActionListener {

    private Toolbar toolbar;
    private AdView adView;

    private RecyclerView alarmList;
    private FloatingActionButton addButton;

    /**
     * Status values written to the database by onItemCheckChanged, 1 when the row's switch is on
     * and 0 when it is off.
     */
    private static final int ENABLED_STATE = 1;
    private static final int DISABLED_STATE = 0;

    /**
     * The same list object is handed to the adapter in initViews, so reloadAlarms refills it in
     * place instead of assigning a new list.
     */
    private List<Alarm> alarms;
    private AlarmAdapter adapter;
    private AlarmDatabase database;

    private AlarmManager alarmManager;

    /**
     * Any broadcast with the "UpdateList" action triggers a full reload from the database; the
     * intent's extras are ignored.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "UpdateList":
                    reloadAlarms();
                    break;
            }
        }
    };

    /**
     * Rebuilds the list from the database by clearing, refilling and sorting it by Alarm's natural
     * ordering. The whole-list notify is needed because sorting can move any row, not just new or
     * deleted ones.
     */
    private void reloadAlarms() {
        List<Alarm> tempAlarms = database.getAllAlarms();
        alarms.clear();
        alarms.addAll(tempAlarms);
        Collections.sort(alarms);
        adapter.notifyDataSetChanged();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.alarm));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    private void openNewAlarm() {
        EditAlarmFragment fragment = new EditAlarmFragment();
        // No arguments are set, so the editor gets no "alarm_item" and opens empty. addToBackStack
        // lets the back key or the toolbar's popBackStack return to this list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                        R.anim.animation_left_to_right, R.anim.animation_right_to_left).
                replace(R.id.lnMainTain, fragment, AlarmListFragment.class.getName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * The button built with setNegativeButton carries the ok label and performs the delete; the
     * one labelled cancel only dismisses the dialog.
     */
    private void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.delete_alarm));
        builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlarmManager.cancel removes only alarms whose PendingIntent matches this one.
                // The request code (the alarm id), the AlarmReceiver target and the "abc" action
                // must therefore equal those used when the alarm was set.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), alarms.get(position).getAlarmId(), new Intent(getContext(), AlarmReceiver.class).setAction("abc"), PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pendingIntent);
                // Both lookups by position run before reloadAlarms, which refills and re-sorts the
                // list; after that the same position could name another alarm.
                database.deleteAlarm(alarms.get(position).getAlarmId());
                reloadAlarms();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void initViews() {
        setupToolbar();
        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        database = new AlarmDatabase(getContext());
        alarmList      = (RecyclerView) findView(R.id.lvAlarm);
        // Created before the adapter so the adapter receives this list, and before reloadAlarms
        // fills it.
        alarms         = new ArrayList<>();
        addButton      = (FloatingActionButton) findView(R.id.btnAddAlarm);
        addButton.setOnClickListener(this);
        adapter = new AlarmAdapter(getContext(), alarms);
        adapter.setListener(this);
        alarmList.setHasFixedSize(true);
        alarmList.setLayoutManager(new LinearLayoutManager(getContext()));
        alarmList.setAdapter(adapter);
        reloadAlarms();
    }


    @Override
    public void onItemClick(int position) {
        EditAlarmFragment editAlarmFragment = new EditAlarmFragment();
        Bundle bundle = new Bundle();
        // The alarm is passed as a Parcelable under "alarm_item", which sets this apart from the
        // empty editor opened by openNewAlarm.
        bundle.putParcelable("alarm_item", alarms.get(position));
        editAlarmFragment.setArguments(bundle);

        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                        R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                .replace(R.id.lnMainTain, editAlarmFragment, AlarmListFragment.class.getName())
                .addToBackStack(null)
                .commit();


    }

    @Override
    public void onItemCheckChanged(int position, boolean isChecked) {
        // Only the stored status changes here; this method makes no AlarmManager call.
        if (isChecked) {
            database.updateStatus(alarms.get(position).getAlarmId(), ENABLED_STATE);
        } else {
            database.updateStatus(alarms.get(position).getAlarmId(), DISABLED_STATE);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        // show() returns without waiting for an answer, so the reload below runs while the dialog
        // is still open. A deletion appears through the reload inside the dialog's ok handler.
        confirmDelete(position);
        reloadAlarms();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddAlarm:
                openNewAlarm();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with unregisterReceiver in onDestroy, so the receiver outlives the view as long
        // as the fragment object exists.
        getContext().registerReceiver(updateReceiver, new IntentFilter("UpdateList"));
        return inflater.inflate(R.layout.fragment_alarm, container, false);
    }

    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

}
