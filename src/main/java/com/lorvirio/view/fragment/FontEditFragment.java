/*
 * Shows either a colour editor or four font previews, chosen by the "CheckFragment" argument.
 * Tapping a preview stores its font path under "Font_style", broadcasts it with the "Font_style"
 * action and shows a toast. The colour editor opens a picker whose OK button stores the colour
 * under "Color", broadcasts "Color_style" and repaints the swatch. The argument is read in
 * onCreateView, which runs before onViewCreated calls initViews, so the mode is known when
 * updateModeVisibility runs.
 */
package com.lorvirio.view.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirio.utils.PrefsManager;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

public class FontEditFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Mode value that shows the colour editor; any other "CheckFragment" value shows the font
     * list.
     */
    private static final int CHECK_THIN = 1;

    private static final int CHECK_DIGITAL = 2;

    private View fontEditLayout;
    private int fragmentCheck;

    private View colorEditView;
    private ImageView colorChooser;

    private View spareView;

    private TextView defaultStylePreview;
    private TextView style1Preview;
    private TextView style2Preview;
    private TextView style3Preview;

    private Typeface digitalClockFont;
    private  Typeface cubismFont;
    private Typeface ledFont;
    private Typeface mobileriseFont;

    /**
     * Last font path chosen in onClick; null until a style is tapped.
     */
    private String selectedFontPath = null;

    /**
     * For example, a fragmentCheck of 1 shows only the colour view, while 2, or 0 from a missing
     * argument, shows only the font layout.
     */
    private void updateModeVisibility() {
        if (fragmentCheck == CHECK_THIN){
            colorEditView.setVisibility(View.VISIBLE);
            fontEditLayout.setVisibility(View.GONE);
        }else {
            fontEditLayout.setVisibility(View.VISIBLE);
            colorEditView.setVisibility(View.GONE);
        }
    }

    /**
     * A stored 0, which is also the default when "Color" is unset, paints the swatch white rather
     * than transparent.
     */
    private void refreshChooserColor() {
        int color = PrefsManager.getInstance().get("Color", Integer.class, Integer.valueOf(0)).intValue();
        if (color == 0) {
            colorChooser.setBackgroundColor(Color.WHITE);
        }else {
            colorChooser.setBackgroundColor(color);
        }
    }

    private void showColorPicker() {
        // White is the starting colour when nothing is stored. The live-selection listener is
        // empty, so only OK changes anything.
        int initialColor = PrefsManager.getInstance().get("Color", Integer.class, Color.WHITE);

        ColorPickerDialogBuilder.with(getContext())
                .setTitle(getString(R.string.choose_color))
                .initialColor(initialColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton(getString(R.string.ok), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // The swatch is repainted directly rather than through
                        // refreshChooserColor, and the stored and shown colours end up equal.
                        PrefsManager.getInstance().put("Color", selectedColor);
                        getContext().sendBroadcast(new Intent().setAction("Color_style").putExtra("Color_style", selectedColor));
                        colorChooser.setBackgroundColor(selectedColor);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build()
                .show();
    }

    @Override
    public void initViews() {
        // These four paths are the ones onClick stores, so each preview shows the font its tap
        // selects. Two of them differ from the digital set in ClockStyleFragment.
        digitalClockFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/digital_clock.ttf");
        cubismFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/cubism.ttf");
        ledFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/light_led_board-7.ttf");
        mobileriseFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/MobileriseIcon.ttf");

        fontEditLayout = findView(R.id.fragmentEditFont);
        colorEditView = findView(R.id.viewEditColor);
        colorChooser = (ImageView) findView(R.id.ivChooseColor);

        defaultStylePreview = (TextView) findView(R.id.styleDefault);
        style1Preview = (TextView) findView(R.id.style1);
        style2Preview = (TextView) findView(R.id.style2);
        style3Preview = (TextView) findView(R.id.style3);

        // The whole colour view is the click target; onClick matches it by R.id.viewEditColor.
        colorEditView.setOnClickListener(this);
        defaultStylePreview.setOnClickListener(this);
        style1Preview.setOnClickListener(this);
        style2Preview.setOnClickListener(this);
        style3Preview.setOnClickListener(this);

        defaultStylePreview.setTypeface(digitalClockFont);
        style1Preview.setTypeface(cubismFont);
        style2Preview.setTypeface(ledFont);
        style3Preview.setTypeface(mobileriseFont);

        defaultStylePreview.setText("10:00");
        style1Preview.setText("11:00");
        style2Preview.setText("12:00");
        style3Preview.setText("13:00");
        // Depends on fragmentCheck, which onCreateView has already set.
        updateModeVisibility();
        refreshChooserColor();
    }

    @Override
    public void onClick(View v) {
        // Each style branch does the same four steps with its own path and label. The broadcast
        // carries only the path, without the colour or clock extras that ClockStyleFragment adds.
        switch (v.getId()) {
            case R.id.styleDefault:
                selectedFontPath = "fonts/digital_clock.ttf";
                PrefsManager.getInstance().put("Font_style", selectedFontPath);
                getContext().sendBroadcast(new Intent().setAction("Font_style").putExtra("Font_style", selectedFontPath));
                Toast.makeText(getContext(), getString(R.string.select_style)+getString(R.string.style_default), Toast.LENGTH_SHORT).show();
                break;
            case R.id.style1:
                selectedFontPath = "fonts/cubism.ttf";
                PrefsManager.getInstance().put("Font_style", selectedFontPath);
                getContext().sendBroadcast(new Intent().setAction("Font_style").putExtra("Font_style", selectedFontPath));
                Toast.makeText(getContext(), getString(R.string.select_style)+getString(R.string.style1), Toast.LENGTH_SHORT).show();
                break;
            case R.id.style2:
                selectedFontPath = "fonts/light_led_board-7.ttf";
                PrefsManager.getInstance().put("Font_style", selectedFontPath);
                getContext().sendBroadcast(new Intent().setAction("Font_style").putExtra("Font_style", selectedFontPath));
                Toast.makeText(getContext(), getString(R.string.select_style)+getString(R.string.style2), Toast.LENGTH_SHORT).show();
                break;
            case R.id.style3:
                selectedFontPath = "fonts/MobileriseIcon.ttf";
                PrefsManager.getInstance().put("Font_style", selectedFontPath);
                getContext().sendBroadcast(new Intent().setAction("Font_style").putExtra("Font_style", selectedFontPath));
                Toast.makeText(getContext(), getString(R.string.select_style)+getString(R.string.style3), Toast.LENGTH_SHORT).show();
                break;
            case R.id.viewEditColor:
                showColorPicker();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getInt returns 0 when the key is absent, and updateModeVisibility treats 0 as the
        // font-list mode.
        fragmentCheck = getArguments().getInt("CheckFragment");
        return inflater.inflate(R.layout.fragment_edit_font, container, false);
    }
}
