/*
 * Callbacks that AlarmAdapter and SongAdapter fire from row views, each identified by its adapter
 * position.
 */
package com.lorvirio.utils;

public interface OnItemActionListener {

  void onItemClick(int adapterPosition);

  void onItemLongClick(int adapterPosition);

  void onItemCheckChanged(int adapterPosition, boolean isChecked);
}
