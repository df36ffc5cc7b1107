/*
 * Lets the user pick primary, primary-dark and accent colors in a dialog-style screen and previews
 * them on sample widgets. onCreate loads the three colors from the project preferences and paints
 * them through setCustomTheme; from then on the three color buttons' backgrounds hold the working
 * state. A color button opens the shared ColorPicker seeded with that button's color, and
 * ThemeColorCallback repaints the matching views when a color is chosen. Save reads the colors
 * back from the button backgrounds with getCurrentColor and writes them to preferences, while
 * Cancel leaves preferences untouched.
 */
package com.valriza.aidestudio.activities;

import adrt.ADRTLogCatReader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valriza.aidestudio.R;
import com.valriza.aidestudio.utils.Constants;
import com.valriza.aidestudio.utils.Utils;
import com.pes.androidmaterialcolorpickerdialog.ColorPicker;
import com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback;

public class CustomThemeDialogActivity extends AppCompatActivity {

    //Final values
    private static final int COLOR_PRIMARY = 0;
    /**
     * These indices select which button getCurrentColor reads; any other value makes it return an
     * empty string.
     */
    private static final int COLOR_PRIMARY_DARK = 1;
    private static final int COLOR_ACCENT = 2;

    //TextViews
    private TextView tvColorPrimary;

    //Buttons
    private Button btColorPrimary;
    private Button btColorPrimaryDark;
    private Button btColorAccent;

    //Views
    private View vvColorPrimaryDark;


    //CheckBox
    private CheckBox cbCheckBox;

    //RadioButton
    private RadioButton rbRadioButton;

    //Custom color picker
    private ColorPicker colorPicker;

    /**
     * Sample text field whose background is tinted with the accent color.
     */
    private EditText edEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        Utils.setThemeDialog(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog_custom_theme);

        // An outside touch can't dismiss the screen.
        setFinishOnTouchOutside(false);

        tvColorPrimary		= findViewById(R.id.tvCustomTheme_ViewColorPrimary);
        vvColorPrimaryDark	= findViewById(R.id.vvCustomTheme_ViewColorPrimaryDark);

        btColorPrimary      = findViewById(R.id.btCustomTheme_ColorPrimary);
        btColorPrimaryDark  = findViewById(R.id.btCustomTheme_ColorPrimaryDark);
        btColorAccent       = findViewById(R.id.btCustomTheme_ColorAccent);

        cbCheckBox          = findViewById(R.id.cbCustomTheme_CheckBox);

        rbRadioButton       = findViewById(R.id.rbCustomTheme_RadioButton);

        edEditText          = findViewById(R.id.edCustomTheme_EditText);

        // One picker instance serves all three colors; colorPicker reseeds its color and callback
        // before each use.
        colorPicker         = new ColorPicker(this, 0, 0, 0);

        GradientDrawable layoutStroke = new GradientDrawable();
        layoutStroke.setStroke(2, Color.BLACK);

        LinearLayout llLayout	= findViewById(R.id.llCustomTheme_Layout);
        llLayout.setBackground(layoutStroke);

        SharedPreferences newProjectPrefs;
        newProjectPrefs = getSharedPreferences(Constants.PREFS_FILE_PROJECT, Context.MODE_PRIVATE);

        // The getString defaults are evaluated eagerly, so getCurrentColor runs even when a stored
        // value exists. It reads the buttons' backgrounds as set by the layout, which must be
        // ColorDrawables at this point for the cast to succeed.
        final String colorPrimary = newProjectPrefs.getString(Constants.PREFS_PROJECT_COLOR_PRIMARY, getCurrentColor(COLOR_PRIMARY));
        final String colorPrimaryDark = newProjectPrefs.getString(Constants.PREFS_PROJECT_COLOR_PRIMARY_DARK, getCurrentColor(COLOR_PRIMARY_DARK));
        final String colorAccent = newProjectPrefs.getString(Constants.PREFS_PROJECT_COLOR_ACCENT, getCurrentColor(COLOR_ACCENT));

        setCustomTheme(colorPrimary, colorPrimaryDark, colorAccent);
    }

    /**
     * Shared click handler that dispatches on the view id. Cancel finishes without setting a
     * result, Save persists the colors and returns RESULT_OK, and each color button opens the
     * picker seeded with its current color.
     */
    public void btSelectColor(View view){
        switch(view.getId()){
            case R.id.btCustomTheme_Cancel:
                finish();
                break;

            case R.id.btCustomTheme_SaveColors:
                savePrefs();
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.btCustomTheme_ColorPrimary:
                String colorPrimary = getCurrentColor(COLOR_PRIMARY);
                // Primary passes the preview view and then its button, and the callback paints
                // views[0] and views[1], so both get the chosen color.
                colorPicker(false, colorPrimary, tvColorPrimary, btColorPrimary);
                break;

            case R.id.btCustomTheme_ColorPrimaryDark:
                String colorPrimaryDark = getCurrentColor(COLOR_PRIMARY_DARK);
                colorPicker(false, colorPrimaryDark, vvColorPrimaryDark, btColorPrimaryDark);
                break;

            case R.id.btCustomTheme_ColorAccent:
                String colorAccent = getCurrentColor(COLOR_ACCENT);
                // Accent passes only its button; the accent branch of the callback also retints
                // the checkbox, radio button and text field.
                colorPicker(true, colorAccent, btColorAccent);
                break;
        }
    }

    //get current button color
    private String getCurrentColor(int colorIndex){

        // Reads a button's background color as "#RRGGBB". The mask drops the alpha byte, so
        // 0xFF3F51B5 becomes "#3F51B5".
        String color = "";

        if(colorIndex == COLOR_PRIMARY){
            int colorPrimary = ((ColorDrawable) btColorPrimary.getBackground()).getColor();
            color = String.format("#%06X", (0xFFFFFF & colorPrimary));
        }else if(colorIndex == COLOR_PRIMARY_DARK){
            int colorPrimaryDark = ((ColorDrawable) btColorPrimaryDark.getBackground()).getColor();
            color = String.format("#%06X", (0xFFFFFF & colorPrimaryDark));
        }else if(colorIndex == COLOR_ACCENT){
            int colorAccent = ((ColorDrawable) btColorAccent.getBackground()).getColor();
            color = String.format("#%06X", (0xFFFFFF & colorAccent));
        }

        return color;
    }

    /**
     * The saved values come from the button backgrounds, so whatever the picker last applied is
     * what gets stored.
     */
    private void savePrefs(){

        SharedPreferences.Editor newProjectPrefs = getSharedPreferences(Constants.PREFS_FILE_PROJECT, Context.MODE_PRIVATE).edit();

        newProjectPrefs.putString(Constants.PREFS_PROJECT_COLOR_PRIMARY, getCurrentColor(COLOR_PRIMARY));
        newProjectPrefs.putString(Constants.PREFS_PROJECT_COLOR_PRIMARY_DARK, getCurrentColor(COLOR_PRIMARY_DARK));
        newProjectPrefs.putString(Constants.PREFS_PROJECT_COLOR_ACCENT, getCurrentColor(COLOR_ACCENT));

        // commit writes synchronously, so the values are on disk before the caller finishes and
        // reports RESULT_OK.
        newProjectPrefs.commit();
    }

    //Set custom theme
    private void setCustomTheme(String colorPrimary, String colorPrimaryDark, String colorAccent) {

        // Each primary color is painted on both its preview view and its button, because
        // getCurrentColor later reads it back from the button.
        tvColorPrimary.setBackgroundColor(Color.parseColor(colorPrimary));
        btColorPrimary.setBackgroundColor(Color.parseColor(colorPrimary));

        vvColorPrimaryDark.setBackgroundColor(Color.parseColor(colorPrimaryDark));
        btColorPrimaryDark.setBackgroundColor(Color.parseColor(colorPrimaryDark));

        btColorAccent.setBackgroundColor(Color.parseColor(colorAccent));

        // The empty state set matches every state, so it must come after the checked entry. Both
        // entries use the accent, so the tint is the same whether checked or not.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked }, // checked
                new int[] {}                   // unchecked
        };

        int[] tintColors = new int[] {
                Color.parseColor(colorAccent),
                Color.parseColor(colorAccent)
        };

        CompoundButtonCompat.setButtonTintList(cbCheckBox, new ColorStateList(states, tintColors));
        CompoundButtonCompat.setButtonTintList(rbRadioButton, new ColorStateList(states, tintColors));

        // A new drawable instance is built from the background's constant state, filtered with
        // SRC_IN so the accent replaces the drawable's own color, and set back as the background.
        Drawable d = edEditText.getBackground().getConstantState().newDrawable();

        d.setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(Color.parseColor(colorAccent), PorterDuff.Mode.SRC_IN));

        edEditText.setBackground(d);
    }

    //Open MaterialColorPicker dialog
    private void colorPicker(boolean isColorAccent, String color, View... views){

        // Seeds the picker with the button's current color. The callback set below replaces any
        // earlier one, so only the latest button's views are repainted.
        colorPicker.setColor(Color.parseColor(color));
        colorPicker.show();
        colorPicker.enableAutoClose();

        colorPicker.setCallback(new ThemeColorCallback(isColorAccent, views));
    }

    /**
     * Repaints the views handed to colorPicker when a color is chosen; nothing is saved until Save
     * is pressed.
     */
    class ThemeColorCallback implements ColorPickerCallback{

        private final boolean isColorAccent;
        private final View[] views;

        ThemeColorCallback(boolean isColorAccent, View[] views) {
            this.isColorAccent = isColorAccent;
            this.views = views;
        }

        @Override
        public void onColorChosen(int color) {
            // The round trip through hex drops alpha, so the result is opaque: 0x80FF0000 becomes
            // "#FF0000" and parses back as 0xFFFF0000.
            String hexColor = String.format("#%06X", (0xFFFFFF & color));

            if (isColorAccent) {

                // views[0] is the accent button; the rest repeats setCustomTheme's accent tinting
                // with the new color.
                views[0].setBackgroundColor(Color.parseColor(hexColor));

                int[][] states = new int[][] {
                        new int[] { android.R.attr.state_checked }, // checked
                        new int[] {}                   // unchecked
                };

                int[] tintColors = new int[] {
                        Color.parseColor(hexColor),
                        Color.parseColor(hexColor)
                };

                CompoundButtonCompat.setButtonTintList(cbCheckBox, new ColorStateList(states, tintColors));
                CompoundButtonCompat.setButtonTintList(rbRadioButton, new ColorStateList(states, tintColors));

                Drawable d = edEditText.getBackground().getConstantState().newDrawable();
                d.setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.SRC_IN));
                edEditText.setBackground(d);
            } else {
                // Primary and primary-dark always pass two views: the preview view and its button.
                views[0].setBackgroundColor(Color.parseColor(hexColor));
                views[1].setBackgroundColor(Color.parseColor(hexColor));
            }
        }
    }
}
