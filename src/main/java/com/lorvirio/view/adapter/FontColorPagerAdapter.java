package com.lorvirio.view.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorvirio.view.fragment.FontEditFragment;

/**
 * Pages two FontEditFragment instances, told apart by the "CheckFragment" argument: 1 for the font
 * page, 2 for the color page. Both are created once in the constructor and reused by getItem.
 * Positions 0 and 1 are hard-coded in getItem and getPageTitle and must match the order of titles.
 */
public class FontColorPagerAdapter extends FragmentStatePagerAdapter {

  /**
   * Its length of 2 sets the page count.
   */
  private String[] titles;

  private static final String TITLE_FONT = "Font";
  private static final String TITLE_COLOR = "Color";

  private FontEditFragment fontFragment;
  private FontEditFragment colorFragment;

  public FontColorPagerAdapter(FragmentManager fm) {
    super(fm);

    titles = new String[] { TITLE_FONT, TITLE_COLOR };

    Bundle bundle = new Bundle();
    bundle.putInt("CheckFragment", 1);

    Bundle bundle2 = new Bundle();
    bundle2.putInt("CheckFragment", 2);
    fontFragment = new FontEditFragment();
    fontFragment.setArguments(bundle);
    colorFragment = new FontEditFragment();
    colorFragment.setArguments(bundle2);
  }

  @Override
  public int getCount() {
    return titles.length;
  }

  /**
   * Any position other than 0 or 1 returns null.
   */
  @Override
  public Fragment getItem(int position) {

    Fragment fragment = null;

    switch (position) {
      case 0:
        fragment = fontFragment;
        break;

      case 1:
        fragment = colorFragment;
        break;
    }
    return fragment;
  }

  /**
   * Returns "Font" for 0 and "Color" for 1, otherwise null.
   */
  @Override
  public CharSequence getPageTitle(int position) {
    String title = null;

    switch (position) {
      case 0:
        title = TITLE_FONT;
        break;

      case 1:
        title = TITLE_COLOR;
        break;
    }

    return title;
  }
}
