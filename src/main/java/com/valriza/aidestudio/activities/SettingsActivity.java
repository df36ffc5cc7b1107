/*
 * Hosts SettingsFragment as the whole content of a themed activity with an Up button, and plays
 * the slide-left-right transition when leaving by Up or Back.
 */
package com.valriza.aidestudio.activities;

import adrt.ADRTLogCatReader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.valriza.aidestudio.fragments.SettingsFragment;
import com.valriza.aidestudio.utils.AnimationUtils;
import com.valriza.aidestudio.utils.Utils;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        Utils.setThemeActivity(this);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only a first creation adds the fragment; after recreation the fragment manager restores
        // the existing one, which a new replace would discard.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, SettingsFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Up finishes this activity, then plays the same transition as Back.
                finish();
                AnimationUtils.loadActivityTransitionAnimationSlideLeftRight(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnimationUtils.loadActivityTransitionAnimationSlideLeftRight(this);
    }

}
