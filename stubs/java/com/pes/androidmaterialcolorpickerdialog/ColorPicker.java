package com.pes.androidmaterialcolorpickerdialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Small working replacement for the colour picker library, which no registry serves: a dialog with
 * red, green and blue sliders and a preview, built in code. Its Select button reports the colour to
 * the callback and closes the dialog when auto close is on.
 */
public class ColorPicker extends Dialog {

    private final SeekBar[] sliders = new SeekBar[3];
    private final View preview;
    private final LinearLayout layout;
    private int color;
    private boolean autoClose;
    private ColorPickerCallback callback;

    public ColorPicker(Activity activity, int red, int green, int blue) {
        super(activity);
        color = Color.rgb(red, green, blue);
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(activity);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 160));
        int[] sliderColors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            sliders[i] = new SeekBar(activity);
            sliders[i].setMax(255);
            sliders[i].setBackgroundColor(sliderColors[i]);
            sliders[i].setOnSeekBarChangeListener(new SliderListener());
            layout.addView(sliders[i]);
        }
        Button select = new Button(activity);
        select.setText("Select");
        select.setOnClickListener(new SelectClickListener());
        layout.addView(select);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
    }

    public void setColor(int color) {
        this.color = color;
        sliders[0].setProgress(Color.red(color));
        sliders[1].setProgress(Color.green(color));
        sliders[2].setProgress(Color.blue(color));
        preview.setBackgroundColor(color);
    }

    public void enableAutoClose() {
        autoClose = true;
    }

    public void setCallback(ColorPickerCallback callback) {
        this.callback = callback;
    }

    class SliderListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            color = Color.rgb(sliders[0].getProgress(), sliders[1].getProgress(), sliders[2].getProgress());
            preview.setBackgroundColor(color);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    class SelectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (callback != null) callback.onColorChosen(color);
            if (autoClose) dismiss();
        }
    }
}
