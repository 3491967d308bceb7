/*
 * Binds a list of Alarm objects to RecyclerView rows showing time, repeat days, note and an on/off
 * switch. The adapter keeps the caller's list reference, so changes to that list show up after the
 * caller notifies the adapter. Each view holder wires its switch, tap and long press to the shared
 * OnItemActionListener, passing the row's adapter position. The listener must be set before the
 * user interacts with any row, because the callbacks call it without a null check.
 */
package com.lorvirio.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorvirio.model.Alarm;
import com.lorvirio.utils.AlarmUtils;
import com.lorvirio.utils.OnItemActionListener;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import java.util.List;

public class AlarmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<Alarm> alarms;
  private Context context;


  private OnItemActionListener listener;

  /**
   * The same listener is read by every holder when an event fires, so replacing it affects rows
   * that already exist.
   */
  public void setListener(OnItemActionListener listener) {
    this.listener = listener;
  }

  public AlarmAdapter(Context context, List<Alarm> alarms) {
    this.context = context;
    this.alarms = alarms;
  }

  @Override
  public int getItemCount() {
    return alarms.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                               final int i) {
    AlarmViewHolder holder = (AlarmViewHolder) viewHolder;
    final Alarm alarm = alarms.get(i);

    holder.timeView.setText(alarm.getTimeText());

    // The string "0" is the repeat value shown as no repeat. Any other value goes through
    // AlarmUtils.formatRepeatDays.
    if (alarm.getRepeatDays().equals("0")){

      holder.repeatView.setText(context.getString(R.string.no_repeat));

    }
    else {

    holder.repeatView.setText(AlarmUtils.formatRepeatDays(alarm.getRepeatDays()));


    }

    holder.noteView.setText(alarm.getContentText());

    // Only an enabled value of exactly 1 checks the switch. Every other value leaves it unchecked.
    if (alarm.getEnabled() == 1) {
      holder.switchView.setChecked(true);
    }
    else {

    holder.switchView.setChecked(false);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                    int i) {
    View view = LayoutInflater.from(viewGroup.getContext()).inflate(
      R.layout.item_alarm_a, null);
    return new AlarmViewHolder(view);
  }

  private class AlarmViewHolder extends RecyclerView.ViewHolder {

    private TextView timeView;
    private TextView repeatView;
    private TextView noteView;

    private SwitchCompat switchView;


    public AlarmViewHolder(View itemView) {
      super(itemView);

      timeView = itemView.findViewById(R.id.tvTime);


      repeatView = itemView.findViewById(R.id.tvRepeat);
      noteView = itemView.findViewById(R.id.tvNote);

      switchView = itemView.findViewById(R.id.switch_on);
      // Registered once per holder, not per bind, so the callback always reports the holder's
      // current position.
      switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
          // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) if the row was removed and
          // the layout has not yet caught up.
          listener.onItemCheckChanged(getAdapterPosition(), isChecked);

        }
      });




      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onItemClick(getAdapterPosition());
        }
      });

      itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          listener.onItemLongClick(getAdapterPosition());
          // Returning true consumes the long press, so no ordinary click follows it.
          return true;
        }
      });
    }
  }
}
