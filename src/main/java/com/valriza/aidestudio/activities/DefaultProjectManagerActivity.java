/*
 * Browses the file system folder by folder so the user can pick the directory where projects are
 * kept, then stores it as a preference. onCreate starts in the configured projects folder, falls
 * back to the external storage root if that folder is missing, and uses the saved path on
 * recreation. fileManager rebuilds the list for a folder and records currentPath and backDir,
 * which the back button, the "..." row and the select button all rely on. The floating button
 * saves currentPath only when it is writable, then returns RESULT_OK. A banner ad is loaded and
 * kept in step with the activity lifecycle.
 */
package com.valriza.aidestudio.activities;

import adrt.ADRTLogCatReader;

import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.valriza.aidestudio.R;
import com.valriza.aidestudio.adapters.ManagerAdapter;
import com.valriza.aidestudio.models.Manager;
import com.valriza.aidestudio.utils.AnimationUtils;
import com.valriza.aidestudio.utils.Constants;
import com.valriza.aidestudio.utils.FileUtils;
import com.valriza.aidestudio.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultProjectManagerActivity extends AppCompatActivity implements ManagerAdapter.ItemClickListener{

    private static final String RESTORE_CURRENT_PATH = "restoreCurrentPath";

    //RecyclerView
    private RecyclerView rvFolderList;

    private ManagerAdapter managerAdapter;

    private List<Manager> folderList;

    /**
     * Parent of the folder shown; left unchanged when the current folder has no parent.
     */
    private File backDir;

    //Ad
    private AdView adView;

    //FloatingActionButton
    private FloatingActionButton fabSelect;

    /**
     * Folder shown now; saved in onSaveInstanceState and written as the preference on select.
     */
    private String currentPath;

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ADRTLogCatReader.onContext(this, "com.aide.ui");

        Utils.setThemeActivity(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default_project_manager);

        rvFolderList		= findViewById(R.id.rvDefaultProjectManager_FolderList);
        fabSelect			= findViewById(R.id.fabDefaultProjectManager_SelectDefaultDir);
        adView              = findViewById(R.id.adViewDefaultProjectManager_AdView);

        fabSelectDefaultDir();

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adViewListener();

        String primaryPath = Utils.getDefaultProjectsPath();

        if(!FileUtils.fileExists(primaryPath)) {
            primaryPath = Environment.getExternalStorageDirectory().toString();
        }

        // A restored path that no longer exists falls back to the start folder.
        if (savedInstanceState != null){

            currentPath = savedInstanceState.getString(RESTORE_CURRENT_PATH);

            if(!FileUtils.fileExists(currentPath)){
                currentPath = primaryPath;
            }

            fileManager(currentPath);
        }
        else{
            fileManager(primaryPath);
        }
    }

    /**
     * The ad lifecycle is forwarded here, so the banner pauses, resumes and is released together
     * with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(RESTORE_CURRENT_PATH, currentPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch(id) {

            // The up arrow closes the screen without saving or setting a result.
            case android.R.id.home:
                finish();
                AnimationUtils.loadActivityTransitionAnimationSlideUpBottom(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onRecyclerViewItemClick(View view, int position) {
        // Only directories are entered; if the path is no longer a directory, the click does
        // nothing.
        String selectedPath = folderList.get(position).getDirPath();
        File newPath = new File(selectedPath);

        if(newPath.isDirectory()){
            fileManager(folderList.get(position).getDirPath());
        }
    }

    @Override
    public void onBackPressed() {
        // Back climbs one folder while that is possible and leaves the activity only once it
        // can't.
        if(canGoBackFolder()){
            fileManager(backDir.getPath());
        } else {
            super.onBackPressed();
            AnimationUtils.loadActivityTransitionAnimationSlideUpBottom(this);
        }
    }

    private void adViewListener(){

        adView.setAdListener(new AdLoadListener());
    }

    /**
     * Rebuilds the list and adapter on every call. A folder that can't be listed shows no
     * entries.
     */
    private void fileManager(String dirPath){

        folderList = new ArrayList<>();

        currentPath = dirPath;
        actionBar.setSubtitle(currentPath);

        File location = new File(currentPath);

        if (location.getParentFile() != null) {
            backDir = location.getParentFile();
        }

        File[] files = location.listFiles();
        // listFiles returns null when the folder can't be listed
        if (files == null) files = new File[0];

        //Add folders to list

        for (int i = 0; i < files.length; i++) {
            File toAdd = files[i];

            // Only visible, readable folders are listed; plain files are skipped.
            if ((!toAdd.isHidden() && toAdd.canRead()) && toAdd.isDirectory()) {
                folderList.add(new Manager(toAdd.getName(), toAdd.getPath()));
            }
        }

        //Sort folders
        Collections.sort(folderList);

        // Sorting comes first, so the "..." parent row stays at index 0 outside Manager's order.
        if (canGoBackFolder()) {
            folderList.add(0, new Manager("...", backDir.getPath()));
        }

        //Create adapter, set layout manager, add listener to Adapter, attach Adapter to RecyclerView
        managerAdapter = new ManagerAdapter(this, folderList);
        // A fresh adapter is attached on each call, so the list always matches the folder in
        // currentPath.
        rvFolderList.setLayoutManager(new LinearLayoutManager(this));
        managerAdapter.setClickListener(this);
        rvFolderList.setAdapter(managerAdapter);
    }

    //Check if it is possible to get back to another folder

    private boolean canGoBackFolder() {

        // At the root, going back is blocked. Moving from /storage to / sets backDir to / first;
        // at / the parent is null, so backDir stays /, equals currentPath, and the result is
        // false.
        if(backDir != null){
            return backDir.canRead() && !backDir.getPath().equals(currentPath);
        }else{
            return false;
        }
    }

    public void fabSelectDefaultDir(){

        fabSelect.setOnClickListener(new FolderSelectClickListener());
        fabSelect.setOnLongClickListener(new FolderSelectLongClickListener());
    }

    /**
     * Shows the banner only after an ad loads and hides it when loading fails.
     */
    class AdLoadListener extends AdListener{

        @Override
        public void onAdLoaded() {

            adView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {

            adView.setVisibility(View.GONE);
        }
    }

    class FolderSelectClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // A folder that can't be written is rejected with a toast, and the activity stays
            // open.
            if(!new File(currentPath).canWrite()){

                Utils.showToast(getResources().getString(R.string.error_toast_folder_select_error));
            } else {

                Utils.setPreferenceValue(Constants.PREF_PROJECTS_PATH, currentPath);
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    class FolderSelectLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {

            // A long press shows the button's label as a toast; returning true consumes the press.
            Utils.showToast(getResources().getString(R.string.button_select));

            return true;
        }
    }
}
