/*
 * Shows a full-screen clock overlay each time the screen turns on, and keeps the service in the
 * foreground while it is enabled. onStartCommand stores the "lock_on" flag, registers a receiver
 * for screen on and off broadcasts and posts a notification. On ACTION_SCREEN_ON the receiver
 * calls showLockScreen only while the static screenState is 0. showLockScreen builds the view from
 * preferences (color, font, 12 or 24 hour, digital or analog face), starts a handler loop that
 * refreshes the texts and hand rotations, and adds the overlay through WindowManager. Dragging the
 * panel right and releasing it past a third of the screen width slides it off, and hideLockScreen
 * then stops the loop, removes the view and resets screenState.
 */
package com.lorvirio.service;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.utils.AlarmRelativeLayout;
import com.lorvirio.utils.AlarmUtils;
import com.lorvirio.utils.PrefsManager;
import com.lorvirio.view.activity.MainActivity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LockScreenService extends Service implements View.OnClickListener {

    /**
     * These formats hold from construction. showLockScreen replaces timeFormat with hh:mm or HH:mm
     * depending on FORMAT_TIME, and the other four keep the patterns given here.
     */
    private DateFormat dayFormat = new SimpleDateFormat(" EEE");
    private DateFormat secondFormat = new SimpleDateFormat("ss");
    private DateFormat timeFormat = new SimpleDateFormat(" HH:mm");
    private DateFormat amPmFormat = new SimpleDateFormat(" a");
    private DateFormat dateFormat = new SimpleDateFormat(" EEE, MMM dd");
    private TextView timeText;
    private TextView secondText;
    private TextView amText, dayOfWeekText, monthText;
    /**
     * Static, so every instance of the service shares it. 0 means no overlay is up and 1 means one
     * is. The receiver sets it to 1 before showLockScreen, and hideLockScreen and onDestroy set it
     * back to 0.
     */
    private static int screenState = 0;
    private AlarmRelativeLayout lockOverlay;
    private View overlayView;
    private View digitalClock;
    private View thinLimeView;
    private int dfValue;
    private String fontStyle;
    private float offsetX;
    private float offsetY;
    private TextView monthAnalogText;
    private ImageView hoursHand, minutesHand, secondsHand;
    private ImageView clockNumbers;
    private WindowManager windowManager;
    private Handler handler;
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    // A second SCREEN_ON while an overlay is still up is ignored, so the same kind
                    // of overlay is never added twice to the window manager.
                    if (screenState == 0) {
                        screenState = 1;
                        showLockScreen();
                    }
                    break;
                // Screen off only logs. The overlay and screenState are left as they are, so an
                // overlay that was not dismissed is still there when the screen comes back on.
                case Intent.ACTION_SCREEN_OFF:
                    Log.d("tavin", "screen off");
                    break;
            }
        }
    };

    /**
     * Puts the service in the foreground with a minimum-priority notification on channel "12", the
     * same id StopwatchService uses. Tapping it opens MainActivity. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
     */
    private void showNotification() {
        Intent intentAlarm = new Intent(getApplicationContext(), MainActivity.class);
        intentAlarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_alarm);
        builder.setContentTitle(getString(R.string.alarm));
        builder.setContentText(getString(R.string.lock_screen_on));
        builder.setShowWhen(false);
        builder.setContentIntent(pIntent);
        builder.setPriority(Notification.PRIORITY_MIN);
        startForeground(NOTIFICATION_ID, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onClick(View v) {

    }

    private static final int NOTIFICATION_ID = 87;
    private static final String CHANNEL_ID = "12";

    /**
     * hideLockScreen is called only when screenState says an overlay is up, because handler and
     * lockOverlay are set only by showLockScreen. The receiver is unregistered first, so no
     * SCREEN_ON can build a new overlay during teardown.
     */
    @Override
    public void onDestroy() {
        PrefsManager.getInstance().put("lock_on", AlarmUtils.OFF_VALUE); //lockscreen is off
        unregisterReceiver(screenReceiver);
        if (screenState == 1) {
            hideLockScreen();
        }
        screenState = 0;
        super.onDestroy();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, which calls this
     * method again. The intent argument is never read here, so a null one is acceptable.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PrefsManager.getInstance().put("lock_on", AlarmUtils.ON_VALUE); //lockscreen is on
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
        showNotification();
        return START_STICKY;
    }

    @SuppressLint({"SimpleDateFormat", "ClickableViewAccessibility"})
    private void showLockScreen() {
        // A stored color of 0 counts as unset and becomes white. applyTextColor applies the same
        // rule.
        int color = PrefsManager.getInstance().get("Color", Integer.class, 0);
        if (color == 0) {
            color = Color.WHITE;
        }

        String font = PrefsManager.getInstance().get("Font_style", String.class, null);
        if (font == null) {
            font = "fonts/digital_7.ttf";
        }
        // Load font
        Typeface clockFont = Typeface.createFromAsset(getAssets(), font);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        lockOverlay = new AlarmRelativeLayout(this);
        // Inflating with lockOverlay as root attaches the layout to it and returns that root.
        // lockOverlay is the view added to the window manager and later removed by hideLockScreen.
        View lockView = LayoutInflater.from(this).inflate(R.layout.dialog_slide_to_unlock, lockOverlay);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // animateSlide compares the release position against this width to decide whether the
        // panel unlocks.
        screenWidth = metrics.widthPixels;

        timeText = lockView.findViewById(R.id.tvTime);
        amText = lockView.findViewById(R.id.tvAM);
        monthText = lockView.findViewById(R.id.tvMonth);
        monthAnalogText = lockView.findViewById(R.id.tvMonthAnalog);
        dayOfWeekText = lockView.findViewById(R.id.tvDayOfWeek);
        secondText = lockView.findViewById(R.id.tvTimeSecond);
        digitalClock = lockView.findViewById(R.id.digital);
        thinLimeView = lockView.findViewById(R.id.thin_lime);

        hoursHand = lockView.findViewById(R.id.image_hours);
        minutesHand = lockView.findViewById(R.id.image_minutes);
        secondsHand = lockView.findViewById(R.id.image_seconds);
        clockNumbers = lockView.findViewById(R.id.clock_number);
        lockScreenLayout = lockView.findViewById(R.id.lock_screen);

        monthText.setTypeface(clockFont);
        dayOfWeekText.setTypeface(clockFont);
        amText.setTypeface(clockFont);
        secondText.setTypeface(clockFont);
        timeText.setTypeface(clockFont);

        monthText.setTextColor(color);
        timeText.setTextColor(color);
        secondText.setTextColor(color);
        dayOfWeekText.setTextColor(color);
        amText.setTextColor(color);
        // FORMAT_TIME 0, the default, gives a 12-hour time with the AM/PM text shown. Any other
        // value gives 24-hour time and hides that text with INVISIBLE, which keeps its space in
        // the layout.
        int style = PrefsManager.getInstance().get("FORMAT_TIME", Integer.class, 0);
        if (style == 0) {
            amText.setVisibility(View.VISIBLE);
            timeFormat = new SimpleDateFormat("hh:mm");
        } else {
            amText.setVisibility(View.INVISIBLE);
            timeFormat = new SimpleDateFormat("HH:mm");
        }

        // Only Clock value 2 shows the analog face, and thindf then picks its drawable set. Every
        // other value, including the default 0, shows the digital clock.
        int current = PrefsManager.getInstance().get("Clock", Integer.class, 0);
        if (current == 2) {
            monthAnalogText.setVisibility(View.VISIBLE);
            thinLimeView.setVisibility(View.VISIBLE);
            digitalClock.setVisibility(View.GONE);
            // thindf values 1 to 4 pick a drawable set in setClockFace. Any other value leaves the
            // images the layout already has.
            int thin = PrefsManager.getInstance().get("thindf", Integer.class, 0);
            setClockFace(thin);
        } else {
            monthAnalogText.setVisibility(View.INVISIBLE);
            // This reads the same Font_style key as font above. When it is null, font already
            // holds the default asset path. In either case loadDfTextColor then recolors four of
            // the texts from the DF preference.
            fontStyle = PrefsManager.getInstance().get("Font_style", String.class, null);
            digitalClock.setVisibility(View.VISIBLE);
            thinLimeView.setVisibility(View.GONE);
            if (fontStyle == null) {
                loadDfTextColor(font);
            } else {
                loadDfTextColor(fontStyle);
            }
        }

        // The first update runs after 100 ms, then once a second, until hideLockScreen. The
        // handler is created on the thread that calls this method.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeText.setText(timeFormat.format(Calendar.getInstance().getTime()));
                amText.setText(amPmFormat.format(Calendar.getInstance().getTime()));
                dayOfWeekText.setText(dayFormat.format(Calendar.getInstance().getTime()));
                secondText.setText(secondFormat.format(Calendar.getInstance().getTime()));
                monthText.setText(dateFormat.format(Calendar.getInstance().getTime()));
                monthAnalogText.setText(dateFormat.format(Calendar.getInstance().getTime()));

                // Angles are in degrees. The seconds and minutes hands turn 6 per unit plus fixed
                // offsets, and the hour hand turns 30 per hour plus 0.5 per minute. Example at
                // 10:15:30: seconds 6*30+180 = 360, minutes 6*15+270 = 360, hours 0.5*15+10*30 =
                // 307.5. At 22:15 the hour angle is 667.5, which draws the same as 307.5.
                Calendar calendar = Calendar.getInstance();
                int hours = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);
                int seconds = calendar.get(Calendar.SECOND);

                secondsHand.setRotation((6 * seconds) + 180);
                minutesHand.setRotation((6 * minutes) + 270);
                hoursHand.setRotation((float) ((0.5 * minutes) + (hours * 30)));
                // The runnable re-posts itself, so the loop runs until hideLockScreen removes
                // every callback from this handler.
                handler.postDelayed(this, 1000);
            }
        }, 100);

        // A full-screen window over other apps. FLAG_NOT_FOCUSABLE keeps key input with the window
        // behind it, FLAG_NOT_TOUCH_MODAL passes touches outside the window through, and
        // orientation is fixed to portrait.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        ShimmerFrameLayout shimmerContainer = lockView.findViewById(R.id.shimmer_view_container);
        shimmerContainer.startShimmer();

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // If the window service is unavailable, the overlay is not added, but the touch listener
        // is still attached below.
        if (windowManager != null)
            windowManager.addView(lockOverlay, layoutParams);
        lockScreenLayout.setOnTouchListener(touchListener);
    }

    /**
     * For face numbers 1 to 4 this swaps the dial and all three hand drawables, and each of those
     * branches also shows the analog view and hides the digital one. Any other number changes
     * nothing.
     */
    private void setClockFace(int current) {
        if (current == 1) {
            thinLimeView.setVisibility(View.VISIBLE);
            digitalClock.setVisibility(View.GONE);
            clockNumbers.setImageResource(R.drawable.time);
            hoursHand.setImageResource(R.drawable.hours);
            minutesHand.setImageResource(R.drawable.minutes);
            secondsHand.setImageResource(R.drawable.seconds);
        } else if (current == 3) {
            thinLimeView.setVisibility(View.VISIBLE);
            digitalClock.setVisibility(View.GONE);
            clockNumbers.setImageResource(R.drawable.clock);
            hoursHand.setImageResource(R.drawable.ic_hours1);
            minutesHand.setImageResource(R.drawable.ic_minute1);
            secondsHand.setImageResource(R.drawable.ic_seconds1);
        } else if (current == 2) {
            thinLimeView.setVisibility(View.VISIBLE);
            digitalClock.setVisibility(View.GONE);
            clockNumbers.setImageResource(R.drawable.clock_1_blue);
            hoursHand.setImageResource(R.drawable.ic_hours_1_blue);
            minutesHand.setImageResource(R.drawable.ic_minute_1_blue);
            secondsHand.setImageResource(R.drawable.ic_seconds_1_blue);
        } else if (current == 4) {
            thinLimeView.setVisibility(View.VISIBLE);
            digitalClock.setVisibility(View.GONE);
            clockNumbers.setImageResource(R.drawable.clock_3);
            hoursHand.setImageResource(R.drawable.hours_3);
            minutesHand.setImageResource(R.drawable.minute_3);
            secondsHand.setImageResource(R.drawable.seconds_3);
        }
    }

    /**
     * 0 counts as unset and becomes white. monthText is not touched here and keeps the color from
     * the Color preference.
     */
    private void applyTextColor(int textColor) {
        if (textColor == 0) {
            textColor = Color.WHITE;
        }
        timeText.setTextColor(textColor);
        secondText.setTextColor(textColor);
        amText.setTextColor(textColor);
        dayOfWeekText.setTextColor(textColor);
    }

    /**
     * The flag is reset first so the next SCREEN_ON builds a new overlay. Clearing every callback
     * stops the clock loop before the window goes away. Each showLockScreen creates new views and
     * a new handler, so none of these objects are reused.
     */
    private void hideLockScreen() {
        screenState = 0;
        handler.removeCallbacksAndMessages(null);
        windowManager.removeView(lockOverlay);
    }

    static final int SLIDE_THRESHOLD = 150;
    private ConstraintLayout lockScreenLayout = null;
    private WindowManager.LayoutParams layoutParams;
    private int screenWidth = 0;
    /**
     * Drags lockScreenLayout horizontally. downX is the finger position at press, x is the panel
     * position at that moment, and curX is the panel's last position during the drag.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        float downX = 0;
        float x = 0;
        float curX = 0;
        int dx = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    x = lockScreenLayout.getX();
                    break;
                // On release the panel is placed at the last drag position, and animateSlide
                // decides whether it springs back or slides off. The fields are then zeroed for
                // the next gesture, so a tap with no move animates from 0 to 0.
                case MotionEvent.ACTION_UP:
                    lockScreenLayout.setX(curX);
                    lockScreenLayout.setY(0);
                    animateSlide(curX);

                    downX = 0;
                    x = 0;
                    dx = 0;
                    curX = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The panel follows the finger offset dx from its starting x and is clamped at
                    // 0, so it can only move right of its origin. Example: a start x of 0 with dx
                    // 120 gives 120, while dx -40 gives -40, which is clamped to 0.
                    dx = (int) (event.getRawX() - downX);
                    if (lockScreenLayout.getX() >= 0) {
                        lockScreenLayout.setX((int) (x + dx));
                        if (lockScreenLayout.getX() < 0) {
                            lockScreenLayout.setX(0);
                        }
                        curX = lockScreenLayout.getX();
                    }

                    break;
            }
            // Returning true for every event makes this view consume the whole gesture.
            return true;
        }
    };


    /**
     * A release below a third of screenWidth animates back to 0 over 300 ms. Otherwise the panel
     * slides to screenWidth and hideLockScreen runs when that animation ends. Example with
     * screenWidth 1080: the cutoff is 360, so a release at 300 springs back and one at 400
     * unlocks.
     */
    private void animateSlide(final float x) {
        if (x < screenWidth / 3) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(lockScreenLayout, "translationX", x, 0);
            objectAnimator.setDuration(300);
            objectAnimator.start();
        } else {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(lockScreenLayout, "translationX", x, screenWidth);
            objectAnimator.setDuration(300);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    hideLockScreen();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            objectAnimator.start();
        }
    }

    /**
     * Applies the DF preference as the color of time, seconds, AM/PM and weekday, replacing the
     * Color preference on those four. Its default of 0 becomes white in applyTextColor.
     */
    private void loadDfTextColor(String font) {
        dfValue = PrefsManager.getInstance().get("DF", Integer.class, 0);
        applyTextColor(dfValue);
    }
}
