/*
 * Settings screen whose rows each open a feature or flip a stored preference. initViews binds the
 * rows and two switches to this fragment, which is both the click listener and the checked-change
 * listener, then reads the stored preferences into the switches. Clicks on the time-format and
 * lock-screen rows only flip the matching switch. onCheckedChanged then does the work: it writes
 * to PrefsManager and either broadcasts the new time format or starts or stops LockScreenService.
 * The other rows push the clock-style screen, open the store listing, start a feedback email, show
 * the more-apps dialog or show the app version.
 */
package com.lorvirio.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.lorvirio.service.LockScreenService;
import com.lorvirio.utils.AlarmUtils;
import com.lorvirio.utils.PrefsManager;
import com.lorvirio.ads.CrsDialogFragment;
import com.google.android.gms.ads.AdView;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

public class SettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private AlertDialog.Builder versionDialogBuilder;
    private AlertDialog versionDialog;
    private Toolbar toolbar;
    private SwitchCompat formatSwitch;
    private AdView adView;
    private SwitchCompat lockSwitch;


    /**
     * A stored FORMAT_TIME of any non-zero value checks the switch; 0 or a missing key leaves it
     * off. The listener is already attached when this runs, so turning the switch on here goes
     * through onCheckedChanged, which sends the FORMAT_TIME broadcast again and stores 1 again.
     */
    private void refreshFormatSwitch() {
        int formatTime = PrefsManager.getInstance().get("FORMAT_TIME", Integer.class, 0);
        if (formatTime != 0) {
            formatSwitch.setChecked(true);
        } else {
            formatSwitch.setChecked(false);
        }
    }

    /**
     * Any stored LockScreen value other than AlarmUtils.OFF_VALUE checks the switch. As with the
     * format switch, checking it here triggers onCheckedChanged, which starts LockScreenService
     * again if lock_on is still OFF_VALUE.
     */
    private void refreshLockSwitch(){
        int active = PrefsManager.getInstance().get("LockScreen", Integer.class, AlarmUtils.OFF_VALUE);
        if (active != AlarmUtils.OFF_VALUE) {
            lockSwitch.setChecked(true);
        } else {
            lockSwitch.setChecked(false);
        }
    }

    /**
     * Reads versionName from the package manager and shows it in a dialog with an OK button. Any
     * exception, including a failed package lookup, is printed and no dialog appears.
     */
    private void showVersionDialog() {
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String message = getString(R.string.version) + ": " + packageInfo.versionName;
            versionDialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
            versionDialogBuilder.setTitle(getResources().getString(R.string.alarm));
            versionDialogBuilder.setMessage(message);
            versionDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            versionDialog = versionDialogBuilder.create();
            versionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags keep the store activity out of this app's history and open it in a separate
        // new task.
        goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            getContext().startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
        }
    }

    /**
     * Flipping the switch is enough, because the checked-change listener attached in initViews
     * does the service and preference work.
     */
    private void toggleLockScreen(){
        if (lockSwitch.isChecked()) {
            lockSwitch.setChecked(false);
        } else {
            lockSwitch.setChecked(true);
        }
    }
    private void showMoreAppsDialog() {
        final CrsDialogFragment dialogFragment = new CrsDialogFragment();
        // The dialog is shown through the activity's fragment manager, not the child one, so it is
        // attached at activity level.
        final FragmentManager manager = getActivity().getSupportFragmentManager();
        dialogFragment.show(manager, "CrsDialogFragment");
    }

    /**
     * Like toggleLockScreen, this relies on onCheckedChanged to store and broadcast the new
     * format.
     */
    private void toggleTimeFormat() {
        if (formatSwitch.isChecked()) {
            formatSwitch.setChecked(false);
        } else {
            formatSwitch.setChecked(true);
        }
    }

    private void sendFeedback() {
        // ACTION_SENDTO with a mailto Uri limits the chooser to email apps. The subject is the app
        // name followed by the feedback label.
        Intent feedbackEmail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "feedback@support.example", null));
        feedbackEmail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ": " + getString(R.string.feedback));
        startActivity(Intent.createChooser(feedbackEmail, getString(R.string.feedback)));
    }

    private void openClockStyle() {
        final ClockStyleFragment2 clockStyleFragment = new ClockStyleFragment2();
        // replace swaps this settings screen out of the lnMainTain container, and addToBackStack
        // lets the clock-style screen's back arrow pop back to it.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left, R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                .replace(R.id.lnMainTain, clockStyleFragment, SettingFragment.class.getName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void initViews() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.setting));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        final ConstraintLayout lnTimeFormat = (ConstraintLayout) findView(R.id.lnTimeFormat);
        final LinearLayout lnClockStyle = (LinearLayout) findView(R.id.lnClockStyle);
        final LinearLayout lnFeedback = (LinearLayout) findView(R.id.lnFeedback);
        final LinearLayout lnMoreApp = (LinearLayout) findView(R.id.lnMoreApp);
        final ConstraintLayout lnLockScreen = (ConstraintLayout) findView(R.id.lnLockScreen);
        final LinearLayout lnAppReview = (LinearLayout) findView(R.id.lnAppReview);
        final LinearLayout lnVersion = (LinearLayout) findView(R.id.lnVersion);
        formatSwitch = (SwitchCompat) findView(R.id.checkboxFormatTime);
        lockSwitch = (SwitchCompat) findView(R.id.checkboxLockScreen);
        // Listeners are attached before the refresh calls below, so restoring a stored on state
        // also goes through onCheckedChanged.
        lockSwitch.setOnCheckedChangeListener(this);
        formatSwitch.setOnCheckedChangeListener(this);
        lnClockStyle.setOnClickListener(this);
        lnFeedback.setOnClickListener(this);
        lnTimeFormat.setOnClickListener(this);
        lnMoreApp.setOnClickListener(this);
        lnLockScreen.setOnClickListener(this);
        lnAppReview.setOnClickListener(this);
        lnVersion.setOnClickListener(this);
        refreshFormatSwitch();
        refreshLockSwitch();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkboxFormatTime:
                // Format 1 is sent when the switch is on and 0 when it is off, and receivers read
                // it from the Format extra. The same value is kept under FORMAT_TIME for
                // refreshFormatSwitch. Both branches write and broadcast, in opposite orders.
                if (isChecked) {
                    getContext().sendBroadcast(new Intent("FORMAT_TIME").putExtra("Format", 1));
                    PrefsManager.getInstance().put("FORMAT_TIME", 1);
                } else {
                    PrefsManager.getInstance().put("FORMAT_TIME", 0);
                    getContext().sendBroadcast(new Intent("FORMAT_TIME").putExtra("Format", 0));
                }
                break;

            case R.id.checkboxLockScreen:
                if (isChecked) {
                    // The service is started and LockScreen set to ON_VALUE only while lock_on is
                    // OFF_VALUE or unset; otherwise checking the switch stores nothing. Unchecking
                    // always stops the service and stores OFF_VALUE.
                    if (PrefsManager.getInstance().get("lock_on", Integer.class, AlarmUtils.OFF_VALUE) == AlarmUtils.OFF_VALUE) {
                        getContext().startService(new Intent(getContext(), LockScreenService.class));
                        PrefsManager.getInstance().put("LockScreen", AlarmUtils.ON_VALUE);
                    }
                } else {
                    getContext().stopService(new Intent(getContext(), LockScreenService.class));
                    PrefsManager.getInstance().put("LockScreen", AlarmUtils.OFF_VALUE);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; for an id not listed here, nothing happens.
        switch (v.getId()) {
            case R.id.lnClockStyle:
                openClockStyle();
                break;

            case R.id.lnTimeFormat:
                toggleTimeFormat();
                break;

            case R.id.lnLockScreen:
                toggleLockScreen();
                break;

            case R.id.lnMoreApp:
                showMoreAppsDialog();

                break;
            case R.id.lnAppReview:
                openMarket();
                break;

            case R.id.lnFeedback:
                sendFeedback();
                break;

            case R.id.lnVersion:
                showVersionDialog();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }
}
