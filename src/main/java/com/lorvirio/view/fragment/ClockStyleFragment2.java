/*
 * Settings screen for picking a clock style. The layout is inflated in onCreateView, then
 * initViews sets up a toolbar whose back arrow pops the back stack, and a two-tab pager fed by
 * ClockPagerAdapter. The tab titles come from string resources, digital first and analog second.
 */
package com.lorvirio.view.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvirio.view.adapter.ClockPagerAdapter;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

public class ClockStyleFragment2 extends BaseFragment {

    private ViewPager viewPager;
    private Toolbar toolbar;
    private ClockPagerAdapter pagerAdapter;

    private void setupTabs() {
        // The child fragment manager is used because the pager's pages are nested inside this
        // fragment, so their lifecycle follows it.
        pagerAdapter = new ClockPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) findView(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findView(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Titles are set after setupWithViewPager, which rebuilds the tabs from the adapter;
        // getTabAt(1) needs the adapter to supply at least two pages.
        tabLayout.getTabAt(0).setText(getString(R.string.text_digital_clock));
        tabLayout.getTabAt(1).setText(getString(R.string.text_analog_clock));

    }

    @Override
    public void initViews() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.clock_style));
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
        return inflater.inflate(R.layout.fragment_pick_clock, container, false);
    }
}
