/*
 * Lists the entries that Permission reads from the manifest file named by the manifestPath extra,
 * and adds or removes permissions by editing that file as text. The floating button opens
 * AddPermissionDialogFragment, whose selection arrives in addPermissionDialogListener and is
 * inserted before each line holding <application; a long press on a row opens
 * DeletePermissionDialogFragment, whose confirmation calls deletePermissionDialogListener to drop
 * the matching tag lines. The pending delete is kept in fields saved across recreation, so a
 * confirmation after rotation still knows what to remove. After each change the list is reloaded
 * from the file, and the banner ad shows only once it has loaded.
 */
package com.valriza.aidestudio.activities;

import adrt.ADRTLogCatReader;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.valriza.aidestudio.R;
import com.valriza.aidestudio.fragments.AddPermissionDialogFragment;
import com.valriza.aidestudio.fragments.DeletePermissionDialogFragment;
import com.valriza.aidestudio.models.Permission;
import com.valriza.aidestudio.utils.AnimationUtils;
import com.valriza.aidestudio.utils.FileUtils;
import com.valriza.aidestudio.utils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity
        implements AddPermissionDialogFragment.AddPermissionDialogListener,
        DeletePermissionDialogFragment.DeletePermissionDialogListener {

    private AdView adView;
    private ListView lvPermissionsList;
    private TextView tvEmptyList;
    private FloatingActionButton fabAddPermission;
    /**
     * The three permissionDelete fields hold the pending delete: the tag spelled with /> directly
     * and with a space before />, and the bare name used in the toast.
     */
    private String manifestPath, permissionDelete1, permissionDelete2, permissionDeleteName;
    private Permission permissionObj;
    private List<String> permissionsList;
    private ArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        Utils.setThemeActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        lvPermissionsList = findViewById(R.id.lvPermission_PermissionList);
        tvEmptyList = findViewById(R.id.tvPermission_PermissionEmptyList);
        fabAddPermission = findViewById(R.id.fabPermission_AddPermission);
        adView = findViewById(R.id.adViewPermission_AdView);

        fabAddPermission();

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adViewListener();

        // Restores the pending delete, since a delete dialog shown before recreation can still
        // confirm into these fields.
        if (savedInstanceState != null) {
            permissionDelete1 = savedInstanceState.getString("permissionDelete1");
            permissionDelete2 = savedInstanceState.getString("permissionDelete2");
            permissionDeleteName = savedInstanceState.getString("permissionDeleteName");
        }

        // The intent must carry extras with a manifestPath string.
        manifestPath = this.getIntent().getExtras().getString("manifestPath");
        permissionObj = new Permission();

        loadListView();

        listViewLongClick();
    }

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
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("permissionDelete1", permissionDelete1);
        savedInstanceState.putString("permissionDelete2", permissionDelete2);
        savedInstanceState.putString("permissionDeleteName", permissionDeleteName);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The banner becomes visible when an ad loads and is removed from the layout when loading
     * fails.
     */
    class PermissionAdListener extends AdListener {

        @Override
        public void onAdLoaded() {
            adView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                // The slide transition runs after finish, the same as for Back.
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

    private void adViewListener() {
        adView.setAdListener(new PermissionAdListener());
    }

    private void loadListView() {
        permissionObj.getPermissions(manifestPath);
        permissionsList = permissionObj.getAllPermission();
        // ArrayAdapter keeps this list as its data, which is why updateListView refills the same
        // list instead of building a new adapter.
        adapter = new ArrayAdapter(this, R.layout.list_custom_permission, R.id.tvPermission_List, permissionsList);
        lvPermissionsList.setAdapter(adapter);
        lvPermissionsList.setEmptyView(tvEmptyList);
    }

    /**
     * Reads the manifest again into a fresh Permission object, then clears and refills the
     * adapter's list and notifies it.
     */
    private void updateListView() {
        Permission permissionObj = new Permission();
        permissionObj.getPermissions(manifestPath);
        permissionsList.clear();
        permissionsList.addAll(permissionObj.getAllPermission());
        adapter.notifyDataSetChanged();
    }

    private void fabAddPermission() {
        fabAddPermission.setOnClickListener(new AddPermissionClickListener());
        fabAddPermission.setOnLongClickListener(new AddPermissionLongClickListener());
    }

    class AddPermissionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AddPermissionDialogFragment fragment = new AddPermissionDialogFragment();
            fragment.show(getSupportFragmentManager(), "dialogAddPermission");
        }
    }

    class AddPermissionLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // The long press only shows the add dialog's title as a hint.
            Utils.showToast(getResources().getString(R.string.dialog_add_permission));
            return true;
        }
    }

    private void listViewLongClick() {
        lvPermissionsList.setOnItemLongClickListener(new DeletePermissionItemLongClickListener());
    }

    class DeletePermissionItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The two spellings match the forms addPermission checks for, the tag closed with />
            // directly or after a space; any other spelling is not matched by the delete.
            permissionDelete1 = Permission.permissionBegin + permissionsList.get(position) + "\"/>";
            permissionDelete2 = Permission.permissionBegin + permissionsList.get(position) + "\" />";
            permissionDeleteName = permissionsList.get(position);
            DialogFragment dialogFragment = new DeletePermissionDialogFragment().newInstance(permissionDeleteName);
            dialogFragment.show(getSupportFragmentManager(), "deletePermissionDialog");
            // Returning true consumes the long press.
            return true;
        }
    }

    @Override
    public void deletePermissionDialogListener(DialogInterface dialog, int id) {
        try {
            deletePermission();
            Utils.showToast(String.format(getResources().getString(R.string.success_toast_permission_removed), permissionDeleteName));
        } catch (IOException e) {
            Utils.showToast(getResources().getString(R.string.error_toast_remove_error));
        }
        updateListView();
    }

    @Override
    public void addPermissionDialogListener(ArrayList<String> selectedPermission) {
        // An empty selection does nothing, and a manifest without <application gets an error and
        // no edits. If the file cannot be read, readManifest shows its toast and returns null, so
        // contains throws and the catch shows the add error too. The success toast and reload come
        // only when at least one permission was inserted; if all were present already nothing is
        // shown.
        int count = 0;
        if (!selectedPermission.isEmpty()) {
            try {
                if (readManifest().contains("<application")) {
                    for (String permission : selectedPermission) {
                        count += addPermission(permission);
                    }
                    if (count > 0) {
                        Utils.showToast(getResources().getString(R.string.toast_permissions_added_successfully));
                        updateListView();
                    }
                } else {
                    Utils.showToast(getResources().getString(R.string.error_toast_error_while_adding_permission));
                }
            } catch (Exception e) {
                Utils.showToast(getResources().getString(R.string.error_toast_error_while_adding_permission));
            }
        }
    }

    /**
     * Reads the whole file on every call, so each permission in a batch sees those inserted before
     * it. Returns 0 when the tag already exists in either spelling, else the count of lines
     * holding <application, each of which gets the tag before it.
     */
    private int addPermission(String permission) throws IOException {
        String fileContent = readManifest();
        int count = 0;
        String permissionFormat1 = Permission.permissionBegin + permission + "\"/>";
        String permissionFormat2 = Permission.permissionBegin + permission + "\" />";
        if (!fileContent.contains(permissionFormat1) && !fileContent.contains(permissionFormat2)) {
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            String[] splitFileContent = fileContent.split("\n");
            for (int i = 0; i < splitFileContent.length; i++) {
                line = splitFileContent[i];
                // Each matching line is written out as the indented new tag, a blank line, and
                // then the indentation followed by the line from "<application" on.
                if (line.contains("<application")) {
                    // With the line "  <application android:label="x">" the output is four spaces,
                    // the tag closed with />, a blank line, then four spaces and "<application
                    // android:label="x">"; whatever preceded <application on that line is replaced
                    // by those spaces.
                    String applicationString = strIndentation() + permissionFormat1 + "\n\n" + strIndentation() + line.substring(line.indexOf("<application"));
                    // Lines are rejoined with the platform line separator, not the \n they were
                    // split on.
                    stringBuilder.append(applicationString + System.lineSeparator());
                    count++;
                } else {
                    stringBuilder.append(line + System.lineSeparator());
                }
            }
            FileUtils.writeFile(manifestPath, stringBuilder.toString());
            return count;
        }
        return count;
    }

    /**
     * Keeps every line except those containing either spelling of the pending tag, so the whole
     * line goes, with anything else written on it. A read failure leaves the file untouched
     * because the write comes only after the loop, and the reader is closed in every case.
     */
    private void deletePermission() throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(manifestPath));
            while ((line = reader.readLine()) != null) {
                if (!line.contains(permissionDelete1) && !line.contains(permissionDelete2)) {
                    stringBuilder.append(line + System.lineSeparator());
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        FileUtils.writeFile(manifestPath, stringBuilder.toString());
    }

    /**
     * Returns null, after a toast, when the file cannot be read.
     */
    private String readManifest() {
        String fileContent = null;
        try {
            fileContent = FileUtils.readFile(manifestPath);
        } catch (Exception e) {
            Utils.showToast(getString(R.string.error_toast_read_androidmanifest));
        }
        return fileContent;
    }

    /**
     * Four spaces, the indentation put before each inserted line.
     */
    private String strIndentation() {
        String str = "";
        for (int i = 0; i < 4; i++) {
            str += " ";
        }
        return str;
    }
}
