/*
 * Pages two SoundFragment instances that get the same "Check" and "CHECK_SOUND" strings from the
 * constructor. They differ only in "CheckFragment": 1 for the sound page at position 0 and 2 for
 * the music page at position 1. Both fragments are built once and reused by getItem.
 */
package com.lorvirio.view.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorvirio.view.fragment.SoundFragment;

public class SoundPagerAdapter extends FragmentStatePagerAdapter {

  /**
   * Its length sets the page count. This adapter does not override getPageTitle, so the titles are
   * not returned as page titles.
   */
  private String[] titles;

  private static final String TITLE_SOUND = "Sound";
  private static final String TITLE_MUSIC = "Music";

  private static final int POS_SOUND = 0;
  private static final int POS_MUSIC = 1;

  private SoundFragment soundFragment;
  private SoundFragment musicFragment;

  /**
   * check and checkTone are put into both bundles unchanged, so both pages see the same values.
   */
  public SoundPagerAdapter(FragmentManager fm, String check, String checkTone) {
    super(fm);

    titles = new String[] { TITLE_SOUND, TITLE_MUSIC };
    Bundle bundle = new Bundle();
    bundle.putInt("CheckFragment", 1);
    bundle.putString("Check", check);
    bundle.putString("CHECK_SOUND", checkTone);
    soundFragment = new SoundFragment();
    soundFragment.setArguments(bundle);

    Bundle bundle1 = new Bundle();
    bundle1.putString("Check", check);
    bundle1.putInt("CheckFragment", 2);
    bundle1.putString("CHECK_SOUND", checkTone);
    musicFragment = new SoundFragment();
    musicFragment.setArguments(bundle1);

  }

  @Override
  public int getCount() {
    return titles.length;
  }

  /**
   * Positions other than POS_SOUND and POS_MUSIC return null.
   */
  @Override
  public Fragment getItem(int position) {

    Fragment fragment = null;

    switch (position) {
      case POS_SOUND:
        fragment = soundFragment;
        break;

      case POS_MUSIC:
        fragment = musicFragment;
        break;
    }

    return fragment;
  }
}
