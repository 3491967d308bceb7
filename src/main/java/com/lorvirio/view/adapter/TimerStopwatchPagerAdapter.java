/*
 * Pages a TimerFragment at position 0 and a StopwatchFragment at position 1, each created once
 * without arguments and reused by getItem. getPageTitle returns "Timer" or "Stopwatch" for the
 * same positions. Both lookups return null for any other position.
 */
package com.lorvirio.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorvirio.view.fragment.BaseFragment;
import com.lorvirio.view.fragment.StopwatchFragment;
import com.lorvirio.view.fragment.TimerFragment;

public class TimerStopwatchPagerAdapter extends FragmentStatePagerAdapter {

  private String[] titles;

  private static final String TITLE_TIMER = "Timer";
  private static final String TITLE_STOPWATCH = "Stopwatch";

  private static final int POS_TIMER = 0;
  private static final int POS_STOPWATCH = 1;

  private TimerFragment timerFragment;
  private StopwatchFragment stopwatchFragment;

  public TimerStopwatchPagerAdapter(FragmentManager fm) {
    super(fm);

    titles = new String[] { TITLE_TIMER, TITLE_STOPWATCH };
    timerFragment = new TimerFragment();
    stopwatchFragment = new StopwatchFragment();
  }

  @Override
  public int getCount() {
    return titles.length;
  }

  @Override
  public Fragment getItem(int position) {

    // Typed as BaseFragment, so both fragment classes must be assignable to it for this method to
    // compile.
    BaseFragment fragment = null;

    switch (position) {
      case POS_TIMER:
        fragment = timerFragment;
        break;

      case POS_STOPWATCH:
        fragment = stopwatchFragment;
        break;
    }
    return fragment;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    String title = null;

    switch (position) {
      case POS_TIMER:
        title = TITLE_TIMER;
        break;

      case POS_STOPWATCH:
        title = TITLE_STOPWATCH;
        break;
    }

    return title;
  }
}
