/*
 * Lets the user pick either a digital clock font and colour or a thin clock style, depending on
 * the "Check" argument, and marks the current choice with a check. Each pick is written to
 * PrefsManager under the keys "Font_style", "DF", "Color", "Clock" and "thindf", and announced by
 * a broadcast so other screens can restyle the clock. The two groups are linked through
 * broadcasts: a digital pick sends "update", a thin pick sends "hide_digital", and this fragment's
 * own receiver then hides the other group's checks. The receiver is registered at the end of
 * initViews and removed in onDetach.
 */
package com.lorvirio.view.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.utils.PrefsManager;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

public class ClockStyleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values stored under the "Clock" key and sent as the "Clock" extra.
     */
    private static final int CLOCK_DIGITAL = 1;//Digital clock
    private static final int CLOCK_THIN = 2;  //Thin lime clock
    private View digitalGroup;//Select view digital clock
    private View thinGroup;   //Select view thin lime clock.

    /**
     * Read from the "Check" argument in initViews. CLOCK_THIN shows the digital options and the
     * colour button; any other value shows the thin options.
     */
    private int checkMode=0;
    private String fontPath;

    private View digitalDefaultOption;
    private View digitalStyle1Option;
    private View digitalStyle2Option;
    private View digitalStyle3Option;

    private View thinDefaultOption;
    private View thinStyle1Option;
    private View thinStyle2Option;
    private View thinStyle3Option;

    private ImageView style1Check;
    private ImageView style2Check;
    private ImageView style3Check;
   private ImageView defaultCheck;

    private ImageView thinDefaultCheck;
    private ImageView thinStyle1Check;
    private ImageView thinStyle2Check;
    private ImageView thinStyle3Check;

    private ImageView changeColorButton;

    private TextView defaultPreview;
    private TextView style1Preview;
    private TextView style2Preview;
    private TextView style3Preview;

    private int selectedStyle = 0;//0:Default;1:Style1;2:Style2;3:Style3;

    /**
     * Shows the check for one digital style index from 0 to 3 and hides the other three; any other
     * index changes nothing.
     */
    private void showDigitalCheck(int style) {
        if (style == 0) {
            defaultCheck.setVisibility(View.VISIBLE);
            highlightCheck(defaultCheck, style1Check, style2Check, style3Check);
        } else if (style == 1) {
            style1Check.setVisibility(View.VISIBLE);
            highlightCheck(style1Check, defaultCheck, style2Check, style3Check);
        } else if (style == 2) {
            style2Check.setVisibility(View.VISIBLE);
            highlightCheck(style2Check, style1Check, defaultCheck, style3Check);
        } else if (style == 3) {
            style3Check.setVisibility(View.VISIBLE);
            highlightCheck(style3Check, style1Check, style2Check, defaultCheck);
        }
    }

    /**
     * A colour of 0 is what the prefs default returns when nothing is saved, and it equals
     * Color.TRANSPARENT, so it is shown as white.
     */
    private void setPreviewColor(int style, int color) {
        if (color == 0)
            color = android.graphics.Color.WHITE;
        defaultPreview.setTextColor(color);
        style1Preview.setTextColor(color);
        style2Preview.setTextColor(color);
        style3Preview.setTextColor(color);
    }

    /**
     * Handles a tap on a digital style. It saves the font with the stored "DF" colour (0 becomes
     * white) and moves the check mark. It then sets "Clock" to CLOCK_DIGITAL only around the
     * "update" broadcast and removes it again. Receivers of "update", including updateReceiver
     * below, hide the thin checks when checkMode is not CLOCK_THIN.
     */
    private void selectFont(int style, String fontPath) {
        selectedStyle = style;
        this.fontPath = fontPath;
        saveFontStyle(fontPath, resolveColor(PrefsManager.getInstance().get("DF", Integer.class, Integer.valueOf(0)).intValue()));
        showDigitalCheck(selectedStyle);
        PrefsManager.getInstance().put("Clock", CLOCK_DIGITAL);
        getContext().sendBroadcast(new Intent().setAction("update"));
        PrefsManager.getInstance().remove("Clock");
    }

    /**
     * The selected check becomes visible and every other view passed in becomes invisible, so the
     * caller must list the three other checks of the same group.
     */
    private void highlightCheck(ImageView selectedCheck, ImageView... others) {
        selectedCheck.setVisibility(View.VISIBLE);
        for (ImageView other : others) {
            other.setVisibility(View.INVISIBLE);
        }
    }

    private void broadcastClockUpdate(int check) {
        PrefsManager.getInstance().put("Clock", CLOCK_DIGITAL);
        getContext().sendBroadcast(new Intent().setAction("Update_clock").putExtra("Clock", CLOCK_DIGITAL).putExtra("THIN", check));
    }

    /**
     * Maps a saved font path back to the index that onClick uses; for example,
     * "fonts/light_led_board-7.ttf" gives 2. Unknown paths fall back to 0. A null path would throw
     * in the string switch, so initViews checks for null before calling.
     */
    private void setStyleFromFont(String fontPath) {
        switch (fontPath) {
            case "fonts/digital_7.ttf":
                selectedStyle = 0;
                break;
            case "fonts/digital_counter_7.ttf":
                selectedStyle = 1;
                break;
            case "fonts/light_led_board-7.ttf":
                selectedStyle = 2;
                break;
            case "fonts/MobileriseIcon.ttf":
                selectedStyle = 3;
                break;
            default:
                selectedStyle = 0;
                break;
        }
    }

    /**
     * Thin styles use indices 1 to 4, unlike the digital 0 to 3, and initViews treats a stored 0
     * as no thin check. Saving "Clock" as CLOCK_THIN makes initViews hide the digital checks on
     * the next visit. "hide_digital" does the same at once on this screen when checkMode is
     * CLOCK_THIN.
     */
    private void selectThinStyle(int style) {
        PrefsManager.getInstance().put("Clock", CLOCK_THIN);
        PrefsManager.getInstance().put("thindf", style);
        getContext().sendBroadcast(new Intent("Font_style").putExtra("Clock", CLOCK_THIN).putExtra("THIN", style));
        getContext().sendBroadcast(new Intent("hide_digital"));
    }

    private void highlightThinCheck(ImageView selectedCheck, ImageView... others) {
        selectedCheck.setVisibility(View.VISIBLE);
        for (ImageView other : others) {
            other.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the digital colour under "DF", which selectFont and restorePreviewColor read back.
     */
    private void saveDigitalColor(int color) {
        PrefsManager.getInstance().put("DF", color);
        getContext().sendBroadcast(new Intent().setAction("Color_style").putExtra("Color_style", color));
    }

    /**
     * The broadcast carries the colour and the digital clock type along with the path, so a
     * receiver can restyle from this one intent.
     */
    private void saveFontStyle(String fontPath, int color) {
        PrefsManager.getInstance().put("Font_style", fontPath);
        getContext().sendBroadcast(new Intent().setAction("Font_style").putExtra("Font_style", fontPath).putExtra("Color_style", color).putExtra("Clock", CLOCK_DIGITAL));
    }

    /**
     * Applies the same 0-to-white rule as setPreviewColor; for example, an unset "DF" yields
     * Color.WHITE.
     */
    private int resolveColor(int color) {
        if (color == 0)
            color = android.graphics.Color.WHITE;
        return color;
    }

    private void restorePreviewColor() {
        int color = PrefsManager.getInstance().get("DF", Integer.class, Integer.valueOf(0)).intValue();
        setPreviewColor(0, color);
    }

    /**
     * The dialog opens on the colour stored under "Color", or white if none is stored. The
     * live-selection listener does nothing, so the previews change only on OK, and cancel leaves
     * everything unchanged.
     */
    private void showColorPicker() {
        int initialColor = PrefsManager.getInstance().get("Color", Integer.class, Color.WHITE);

        ColorPickerDialogBuilder.with(getContext()).setTitle(getString(R.string.choose_color)).initialColor(initialColor).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
            }
        }).setPositiveButton(getString(R.string.ok), new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int color, Integer[] allColors) {
                // The chosen colour ends up under both "Color" and "DF", and "Color_style" is sent
                // twice with it: once here and once from saveDigitalColor.
                PrefsManager.getInstance().put("Color", color);
                getContext().sendBroadcast(new Intent().setAction("Color_style").putExtra("Color_style", color));
                defaultPreview.setTextColor(color);
                saveDigitalColor(color);
                style1Preview.setTextColor(color);
                style2Preview.setTextColor(color);
                style3Preview.setTextColor(color);
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).build().show();
    }

    /**
     * "update", sent by selectFont, clears the thin checks unless checkMode is CLOCK_THIN.
     * "hide_digital", sent by selectThinStyle, clears the digital checks only when checkMode is
     * CLOCK_THIN.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "update":
                    if (checkMode != CLOCK_THIN) {
                        thinDefaultCheck.setVisibility(View.INVISIBLE);
                        thinStyle1Check.setVisibility(View.INVISIBLE);
                        thinStyle2Check.setVisibility(View.INVISIBLE);
                        thinStyle3Check.setVisibility(View.INVISIBLE);
                    }
                    break;
                case "hide_digital":
                    if (checkMode == CLOCK_THIN) {
                        defaultCheck.setVisibility(View.INVISIBLE);
                        style1Check.setVisibility(View.INVISIBLE);
                        style2Check.setVisibility(View.INVISIBLE);
                        style3Check.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    public void initViews() {
        // Bundle.getInt returns 0 for a missing key; 0 is not CLOCK_THIN, so the thin options are
        // shown.
        checkMode = getArguments().getInt("Check");
        // Replaced below when a saved font path exists; in the CLOCK_THIN branch it is reset to 0
        // when none exists.
        selectedStyle = PrefsManager.getInstance().get("Choose", Integer.class, 0).intValue();

        // Each preview is drawn in the font its option selects, matching the paths used in onClick
        // and setStyleFromFont.
        Typeface defaultFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/digital_7.ttf");
        Typeface counterFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/digital_counter_7.ttf");
        Typeface ledFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/light_led_board-7.ttf");
        Typeface mobileriseFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/MobileriseIcon.ttf");

        //clock
        digitalGroup = findView(R.id.viewDigital);
        thinGroup = findView(R.id.viewThinLime);

        //digital
        digitalDefaultOption = findView(R.id.digitalDefault);
        digitalStyle1Option = findView(R.id.digitalStyle1);
        digitalStyle2Option = findView(R.id.digitalStyle2);
        digitalStyle3Option = findView(R.id.digitalStyle3);

        //thin lime
        thinDefaultOption = findView(R.id.thinDefault);
        thinStyle1Option = findView(R.id.thinStyle1);
        thinStyle2Option = findView(R.id.thinStyle2);
        thinStyle3Option = findView(R.id.thinStyle3);

        //check after choose font
        thinDefaultCheck = (ImageView) findView(R.id.ivThinDefault);
        thinStyle1Check = (ImageView) findView(R.id.ivThinStyle1);
        thinStyle2Check = (ImageView) findView(R.id.ivThinStyle2);
        thinStyle3Check = (ImageView) findView(R.id.ivThinStyle3);

        //change color
        changeColorButton = (ImageView) findView(R.id.tvChangeColor);
        defaultCheck = (ImageView) findView(R.id.ivSelectDefault);
        style1Check = (ImageView) findView(R.id.ivSelectStyle1);
        style2Check = (ImageView) findView(R.id.ivSelectStyle2);
        style3Check = (ImageView) findView(R.id.ivSelectStyle3);
        changeColorButton.setOnClickListener(this);

        //choose digital clock
        digitalDefaultOption.setOnClickListener(this);
        digitalStyle1Option.setOnClickListener(this);
        digitalStyle2Option.setOnClickListener(this);
        digitalStyle3Option.setOnClickListener(this);

        //choose thin lime clock
        thinDefaultOption.setOnClickListener(this);
        thinStyle1Option.setOnClickListener(this);
        thinStyle2Option.setOnClickListener(this);
        thinStyle3Option.setOnClickListener(this);

        //preview font style
        defaultPreview = (TextView) findView(R.id.tvDefault);
        style1Preview = (TextView) findView(R.id.tvStyle1);
        style2Preview = (TextView) findView(R.id.tvStyle2);
        style3Preview = (TextView) findView(R.id.tvStyle3);
        defaultPreview.setTypeface(defaultFont);
        style1Preview.setTypeface(counterFont);
        style2Preview.setTypeface(ledFont);
        style3Preview.setTypeface(mobileriseFont);
        if (checkMode == CLOCK_THIN) {
            digitalGroup.setVisibility(View.VISIBLE);
            thinGroup.setVisibility(View.GONE);
            changeColorButton.setVisibility(View.VISIBLE);
            // The saved path restores which digital check is shown, and "DF" restores the preview
            // colour.
            String savedFontPath = PrefsManager.getInstance().get("Font_style", String.class, null);
            if (savedFontPath != null) {
                setStyleFromFont(savedFontPath);
                restorePreviewColor();
            } else {
                selectedStyle = 0;
            }
            // Applied after restorePreviewColor, so a saved "Color" overrides "DF": with "DF" red
            // and "Color" blue, the previews end up blue. Color.TRANSPARENT (0) is the default and
            // means nothing is saved.
            int savedColor = PrefsManager.getInstance().get("Color", Integer.class, Color.TRANSPARENT);
            if (savedColor != Color.TRANSPARENT) {
                defaultPreview.setTextColor(savedColor);
                style1Preview.setTextColor(savedColor);
                style2Preview.setTextColor(savedColor);
                style3Preview.setTextColor(savedColor);
            }
            // When the last pick was a thin style, no digital check is shown.
            if (PrefsManager.getInstance().get("Clock", Integer.class) == CLOCK_THIN) {
                defaultCheck.setVisibility(View.INVISIBLE);
                style1Check.setVisibility(View.INVISIBLE);
                style2Check.setVisibility(View.INVISIBLE);
                style3Check.setVisibility(View.INVISIBLE);
            } else {
                showDigitalCheck(selectedStyle);
            }
        } else {
            thinGroup.setVisibility(View.VISIBLE);
            digitalGroup.setVisibility(View.GONE);
            changeColorButton.setVisibility(View.GONE);
            if (PrefsManager.getInstance().get("Clock", Integer.class) == CLOCK_THIN) {
                // Values 1 to 4 are the indices selectThinStyle stores; for example, 3 shows
                // thinStyle2Check. A 0 (compared as Color.TRANSPARENT) or any other value shows no
                // check.
                int savedThinCheckStyle = PrefsManager.getInstance().get("thindf", Integer.class);
                if (savedThinCheckStyle != Color.TRANSPARENT) {
                    if (savedThinCheckStyle == 1) {
                        thinDefaultCheck.setVisibility(View.VISIBLE);
                    } else if (savedThinCheckStyle == 2) {
                        thinStyle1Check.setVisibility(View.VISIBLE);
                    } else if (savedThinCheckStyle == 3) {
                        thinStyle2Check.setVisibility(View.VISIBLE);
                    } else if (savedThinCheckStyle == 4) {
                        thinStyle3Check.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        defaultPreview.setText("10:00");
        style1Preview.setText("10:00");
        style2Preview.setText("10:00");
        style3Preview.setText("10:00");
        // One receiver with two registrations; the single unregisterReceiver in onDetach removes
        // both.
        getContext().registerReceiver(updateReceiver, new IntentFilter("update"));
        getContext().registerReceiver(updateReceiver, new IntentFilter("hide_digital"));
    }

    @Override
    public void onClick(View v) {
        // Thin options pass 1 to 4, and digital options pass 0 to 3 together with the font their
        // preview uses.
        switch (v.getId()) {
            case R.id.thinDefault:
                selectThinStyle(1);
                highlightThinCheck(thinDefaultCheck, thinStyle1Check, thinStyle2Check, thinStyle3Check);
                break;
            case R.id.thinStyle1:
                selectThinStyle(2);
                highlightThinCheck(thinStyle1Check, thinDefaultCheck, thinStyle2Check, thinStyle3Check);
                break;
            case R.id.thinStyle2:
                selectThinStyle(3);
                highlightThinCheck(thinStyle2Check, thinStyle1Check, thinDefaultCheck, thinStyle3Check);
                break;
            case R.id.thinStyle3:
                selectThinStyle(4);
                highlightThinCheck(thinStyle3Check, thinStyle1Check, thinDefaultCheck, thinStyle2Check);
                break;
            case R.id.digitalDefault:
                selectFont(0, "fonts/digital_7.ttf");
                break;
            case R.id.digitalStyle1:
                selectFont(1, "fonts/digital_counter_7.ttf");
                break;
            case R.id.digitalStyle2:
                selectFont(2, "fonts/light_led_board-7.ttf");
                break;
            case R.id.digitalStyle3:
                selectFont(3, "fonts/MobileriseIcon.ttf");
                break;
            case R.id.tvChangeColor:
                showColorPicker();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clock_style, container, false);
    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach, while BaseFragment still holds the context cached in
        // onAttach; its onDetach clears that context.
        getContext().unregisterReceiver(updateReceiver);
        super.onDetach();
    }
}
