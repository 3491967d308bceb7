/*
 * Screen for choosing a sound: a two-tab pager (sound and music) built from SoundPagerAdapter,
 * under a toolbar whose back arrow pops the back stack. The caller's arguments are read in
 * onCreateView, before initViews builds the adapter from them.
 */
package com.lorvirio.view.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvirio.view.adapter.SoundPagerAdapter;
import com.google.android.gms.ads.AdView;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

public class SoundPickerFragment extends BaseFragment {

    private ViewPager viewPager;
    private Toolbar toolbar;
    private SoundPagerAdapter pagerAdapter;
    private String checkTag;
    private String checkSound;
    private AdView adView;
    /**
     * Tab positions used to label the tabs: 0 is sound and 1 is music.
     */
    private static final int SOUND_TAB = 0;
    private static final int MUSIC_TAB = 1;

    private void setupTabs() {
        pagerAdapter = new SoundPagerAdapter(getChildFragmentManager(), checkTag, checkSound);
        viewPager = (ViewPager) findView(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both neighbour pages alive, so with two tabs neither page is torn
        // down when the user switches.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = (TabLayout) findView(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(SOUND_TAB).setText(getString(R.string.sound));
        tabLayout.getTabAt(MUSIC_TAB).setText(getString(R.string.music));
    }

    @Override
    public void initViews() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.sound_music));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getFragmentManager().popBackStack();
            }
        });
        setupTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is null when no Bundle was set, so callers must always pass one. Check
        // defaults to null and CHECK_SOUND to an empty string; TimerFragment passes Timer and its
        // current sound file.
        checkTag = getArguments().getString("Check", null);
        checkSound = getArguments().getString("CHECK_SOUND", "");
        return inflater.inflate(R.layout.fragment_pick_music, container, false);
    }
}
