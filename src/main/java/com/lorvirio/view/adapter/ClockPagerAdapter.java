/*
 * Pages two ClockStyleFragment instances in a FragmentStatePagerAdapter. The instances are built
 * once in the constructor, and getItem returns them instead of creating new ones. Positions 0 and
 * 1 map to the digital and analog page through POS_DIGITAL and POS_ANALOG. Those constants must
 * stay in step with the order of the titles array, because getCount uses its length.
 */
package com.lorvirio.view.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorvirio.view.fragment.ClockStyleFragment;

/**
 * Two pages, both ClockStyleFragment, told apart by the "Check" int argument: 2 for digital, 3 for
 * analog.
 */
public class ClockPagerAdapter extends FragmentStatePagerAdapter {

  /**
   * Used only for its length in getCount. getPageTitle returns the constants directly.
   */
  private String[] titles;

  private static final String TITLE_DIGITAL = "Đồng hồ số";
  private static final String TITLE_ANALOG = "Đồng hồ kim";

  private static final int POS_DIGITAL = 0;
  private static final int POS_ANALOG = 1;

  private ClockStyleFragment digitalFragment;
  private ClockStyleFragment analogFragment;

  public ClockPagerAdapter(FragmentManager fm) {
    super(fm);

    titles = new String[] { TITLE_DIGITAL, TITLE_ANALOG };
    digitalFragment = new ClockStyleFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("Check",2);
    digitalFragment.setArguments(bundle);

    analogFragment = new ClockStyleFragment();
    Bundle bundle2 = new Bundle();
    bundle2.putInt("Check",3);
    analogFragment.setArguments(bundle2);
  }

  @Override
  public int getCount() {
    return titles.length;
  }

  /**
   * Positions outside 0 and 1 match no case and return null.
   */
  @Override
  public Fragment getItem(int position) {

    Fragment fragment = null;

    switch (position) {
      case POS_ANALOG:
        fragment = analogFragment;
        break;

      case POS_DIGITAL:
        fragment = digitalFragment;
        break;
    }
    return fragment;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    String title = null;

    switch (position) {
      case POS_DIGITAL:
        title = TITLE_DIGITAL;
        break;

      case POS_ANALOG:
        title = TITLE_ANALOG;
        break;
    }

    return title;
  }
}
