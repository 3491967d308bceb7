/*
 * Binds RingtoneItem rows showing "name - artist" and a radio icon, with one selected item tracked
 * by item id rather than position. clearSelection sets the id to -1 and redraws every row.
 * setSelectedItemId only stores the id, so the caller must notify the adapter for the icons to
 * change. Row taps go to the OnItemActionListener with the holder's adapter position.
 */
package com.lorvirio.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.model.RingtoneItem;
import com.lorvirio.utils.OnItemActionListener;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import java.util.List;

public class SongAdapter extends RecyclerView.Adapter {
  private List<RingtoneItem> songs;
  private Context context;

  private boolean hasSelection = false;


  /**
   * Starts at 0, so before any selection is set, a song whose getItemId() is 0 is drawn as
   * selected.
   */
  private int selectedItemId;
  private OnItemActionListener listener;

  public SongAdapter(List<RingtoneItem> songs, Context context) {
    this.songs = songs;
    this.context = context;
  }

  public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
      .inflate(R.layout.item_song, null);
    return new SongViewHolder(view);
  }

  /**
   * -1 is used as "no selection"; it matches no song only if no item id is -1.
   */
  public void clearSelection(){
    selectedItemId = -1;
    notifyDataSetChanged();
  }

  public void setSelectedItemId(int selectedItemId) {
    hasSelection = true;
    this.selectedItemId = selectedItemId;
  }

  public void setListener(OnItemActionListener listener) {
    this.listener = listener;
  }

  /**
   * Sets the icon both ways on each bind, because recycled holders keep the image from their last
   * row.
   */
  public void bindViewHolder(final SongViewHolder holder, int position) {
    RingtoneItem song = songs.get(position);


    holder.title.setText(song.getName()+" - "+song.getArtist());

    if (selectedItemId == song.getItemId()) {

      holder.icon.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);

    }

    else
      {
        holder.icon.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);   

      }

    // Replaces the click listener on every bind. The position is read at click time, not captured,
    // so it follows moves in the list.
    holder.itemView.setOnClickListener(new View.OnClickListener() {


      @Override
      public void onClick(View v) {
        listener.onItemClick(holder.getAdapterPosition());

      }
    });

  }

  @Override
  public int getItemCount() {
    return songs.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((SongViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {

    return createSongViewHolder(parent, viewType);
  }

  public class SongViewHolder extends RecyclerView.ViewHolder {

    private TextView title;
    private ImageView icon;

    public SongViewHolder(View itemView) {
      super(itemView);

      title = itemView.findViewById(R.id.tvNameSong);
      icon = itemView.findViewById(R.id.ivSelect);
    }
  }
}
