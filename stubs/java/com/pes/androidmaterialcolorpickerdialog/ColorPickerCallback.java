package com.pes.androidmaterialcolorpickerdialog;

/**
 * Replacement for the colour picker library's callback (no registry serves the library).
 */
public interface ColorPickerCallback {

    void onColorChosen(int color);
}
