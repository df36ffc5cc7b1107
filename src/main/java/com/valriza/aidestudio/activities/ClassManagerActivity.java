/*
 * Lets the user browse a project's folders, showing readable, non-hidden entries with sorted
 * folders first, then sorted files, and a "..." row for going up. Tapping a folder opens it, the
 * manifest under main opens PermissionActivity, and .java or .xml files go to an external editor
 * activity. The floating button starts CreateActivity with request code 10, and a RESULT_OK return
 * reloads the listing. currentPath is the shared state: fileManager sets it, the instance state
 * saves it, and back walks up from it until homePath.
 */
package com.valriza.aidestudio.activities;

import adrt.ADRTLogCatReader;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.valriza.aidestudio.R;
import com.valriza.aidestudio.adapters.ManagerAdapter;
import com.valriza.aidestudio.fragments.OpenFileInAideInfoDialogFragment;
import com.valriza.aidestudio.models.Manager;
import com.valriza.aidestudio.utils.AnimationUtils;
import com.valriza.aidestudio.utils.Constants;
import com.valriza.aidestudio.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassManagerActivity extends AppCompatActivity implements
		ManagerAdapter.ItemClickListener,
		OpenFileInAideInfoDialogFragment.OnPositiveButtonClickListener
{
	/**
	 * Bundle key that keeps currentPath across activity recreation.
	 */
	private static final String RESTORE_CURRENT_PATH = "restoreCurrentDir";
	/**
	 * Rows the adapter shows; click positions index into this list, so the "..." row, when
	 * present, is position 0.
	 */
	private List<Manager> folderList;
	private List<Manager> fileList;
	private RecyclerView rvFolderList;
	private TextView tvProjectName;
	private String currentPath;
	private String projectName;
	/**
	 * Top of browsing; pressing back while here leaves the activity.
	 */
	private String homePath;
	private String dirProjectPath;
	private FloatingActionButton fabCreateActivity;
	private ManagerAdapter managerAdapter;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this,"");
		// The theme is applied before super.onCreate so that the inflated views use it.
		Utils.setThemeActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_manager);
		rvFolderList = findViewById(R.id.rvClassManager_FolderList);
		tvProjectName = findViewById(R.id.tvClassManager_ProjectName);
		fabCreateActivity = findViewById(R.id.fabClassManager_CreateActivity);
		adView = findViewById(R.id.adViewClassManager_AdView);
		createActivity();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle extras = getIntent().getExtras();
		// With the navigation-mode preference on, browsing starts at the project root; otherwise,
		// for example, projectPath "/sdcard/P" gives homePath "/sdcard/P/app/src/main".
		if(Utils.getPreferenceValue(Constants.PREF_NAVIGATION_MODE, false))
		{
			homePath = extras.getString("projectPath");
		}
		else
		{
			homePath = extras.getString("projectPath") + "/app/src/main";
		}
		dirProjectPath = extras.getString("projectPath");

		File f = new File(dirProjectPath);
		// For "/sdcard/P" the name shown is "P".
		projectName = f.getName();

		MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adViewListener();
		// After recreation the saved folder is shown again instead of the home folder.
		if(savedInstanceState != null)
		{
			currentPath = savedInstanceState.getString(RESTORE_CURRENT_PATH);
			fileManager(currentPath);
		}
		else
		{
			fileManager(homePath);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The ad view is paused, resumed and destroyed along with the activity.
		if(adView != null)
		{
			adView.pause();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(adView != null)
		{
			adView.resume();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(adView != null)
		{
			adView.destroy();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString(RESTORE_CURRENT_PATH, currentPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Code 10 is the one CreateActivityClickListener uses; the list is refreshed only when a
		// class was actually created.
		if(requestCode == 10 && resultCode == RESULT_OK)
		{
			// The adapter's own list is refilled in place and then notified, so the existing
			// adapter and its scroll state are kept.
			managerAdapter.getFolderList().clear();
			managerAdapter.getFolderList().addAll(getFoldersAndFiles());
			managerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean value = true;
		switch(item.getItemId())
		{
			case android.R.id.home:
				finish();
				AnimationUtils.loadActivityTransitionAnimationSlideLeftRight(this);
				break;

			default:
				value = super.onOptionsItemSelected(item);
				break;
		}
		return value;
	}

	@Override
	public void onBackPressed()
	{
		// Away from home, back moves one level up; for example, ".../src/main/java" goes to
		// ".../src/main".
		if(currentPath.equals(homePath))
		{
			super.onBackPressed();
			AnimationUtils.loadActivityTransitionAnimationSlideLeftRight(this);
		}
		else
		{
			File f = new File(currentPath);
			fileManager(f.getParent());
		}
	}

	private void adViewListener()
	{
		adView.setAdListener(new AdVisibilityListener());
	}

	@Override
	public void onRecyclerViewItemClick(View view, int position)
	{
		// The "..." row holds the parent path, so it is handled by the directory branch like any
		// folder.
		File currentFile = new File(folderList.get(position).getDirPath());
		Intent permissionIntent;
		if(currentFile.isDirectory())
		{
			fileManager(folderList.get(position).getDirPath());
		}
		else if(currentFile.isFile() && folderList.get(position).getDirPath().contains("main/AndroidManifest.xml"))
		{
			// Only a manifest inside a main folder opens the permissions screen.
			String manifestPath = folderList.get(position).getDirPath();
			permissionIntent = new Intent(this, PermissionActivity.class);
			permissionIntent.putExtra("manifestPath", manifestPath);
			startActivity(permissionIntent);
			AnimationUtils.loadActivityTransitionAnimationSlideLeftRight(this);
		}
		else if(currentFile.getPath().endsWith(".java") || currentFile.getPath().endsWith(".xml"))
		{
			// Other .java and .xml files go to the external editor; any other file type does
			// nothing.
			openFileInAide(currentFile.getPath());
		}
	}

	/**
	 * Called from the info dialog's positive button; it checks again that the editor activity
	 * resolves before starting it.
	 */
	@Override
	public void onPositiveButtonOpenFile(String dirPath)
	{
		Intent openFile = new Intent();
		openFile.setAction(Intent.ACTION_VIEW);
		openFile.setData(Uri.parse(dirPath));
		openFile.setComponent(new ComponentName("com.aide.ui", "com.aide.ui.MainActivity"));
		if(getPackageManager().resolveActivity(openFile, 0) != null)
		{
			startActivity(openFile);
		}
		else
		{
			dialogOpenFileError();
		}
	}

	private void openFileInAide(String dirPath)
	{
		Intent openFile = new Intent();
		openFile.setAction(Intent.ACTION_VIEW);
		openFile.setData(Uri.parse(dirPath));
		// The intent targets an explicit component in another app, so resolveActivity returns null
		// when that app isn't installed.
		openFile.setComponent(new ComponentName("com.aide.ui", "com.aide.ui.MainActivity"));
		if(getPackageManager().resolveActivity(openFile, 0) != null)
		{
			SharedPreferences preferences = getSharedPreferences("Settings", MODE_PRIVATE);
			// The default of true makes the info dialog appear until the setting is stored as
			// false; its positive button then reaches onPositiveButtonOpenFile.
			if(preferences.getBoolean("showOpenFileInfoAgain", true))
			{
				OpenFileInAideInfoDialogFragment.newInstance(dirPath).show(getSupportFragmentManager(), "dialogOpenFileInfo");
			}
			else
			{
				startActivity(openFile);
			}
		}
		else
		{
			dialogOpenFileError();
		}
	}

	private void dialogOpenFileError()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, Utils.getThemeForDialog());
		builder.setTitle(getResources().getString(R.string.error_dialog_error));
		builder.setMessage(getResources().getString(R.string.error_dialog_open_file_error));
		// The only button just dismisses the dialog.
		builder.setPositiveButton("Ok", new DismissDialogClickListener());
		builder.show();
	}

	private void createActivity()
	{
		fabCreateActivity.setOnClickListener(new CreateActivityClickListener());
		fabCreateActivity.setOnLongClickListener(new CreateActivityLongClickListener());
	}
	private void fileManager(String path)
	{
		tvProjectName.setText(" " + projectName);
		// Each call builds fresh lists and, further down, a new adapter.
		folderList = new ArrayList<>();
		fileList = new ArrayList<>();
		// currentPath is set before the checks below read it; the create button shows only away
		// from home and inside a main/java/ path, such as ".../src/main/java/com".
		currentPath = path;
		// The button's parent holds its word too, so both show and hide together
		if(!currentPath.equals(homePath) && currentPath.contains("main/java/"))
		{
			((View) fabCreateActivity.getParent()).setVisibility(View.VISIBLE);
		}
		else
		{
			((View) fabCreateActivity.getParent()).setVisibility(View.GONE);
		}
		File dir = new File(path);
		File[] dirFiles = dir.listFiles();
		// listFiles() returns null for a missing or unreadable directory
		if(dirFiles == null)
		{
			dirFiles = new File[0];
		}

		for(int i = 0; i < dirFiles.length; i++)
		{
			File f = dirFiles[i];
			// Hidden and unreadable entries are left out of the listing.
			if(!f.isHidden() && f.canRead())
			{
				if(f.isDirectory())
				{
					folderList.add(new Manager(f.getName(), f.getPath()));
				}
				else
				{
					fileList.add(new Manager(f.getName(), f.getPath()));
				}
			}
		}
		// Folders and files are sorted separately by Manager's ordering, then the files are
		// appended so that folders come first.
		Collections.sort(folderList);
		Collections.sort(fileList);
		folderList.addAll(fileList);

		File currentDirectory = new File(currentPath);
		// The comparison ignores case; for ".../src/main/java" the "..." row points to
		// ".../src/main".
		if(!currentDirectory.getPath().equalsIgnoreCase(homePath))
		{
			folderList.add(0, new Manager("...", currentDirectory.getParent()));
		}
		// A new adapter and layout manager replace the old ones on every navigation.
		managerAdapter = new ManagerAdapter(this, folderList);
		rvFolderList.setLayoutManager(new LinearLayoutManager(this));
		managerAdapter.setClickListener(this);
		rvFolderList.setAdapter(managerAdapter);
	}

	/**
	 * Builds the same listing as fileManager for currentPath but only returns it, leaving the
	 * adapter, the title and the button alone.
	 */
	private List<Manager> getFoldersAndFiles()
	{
		folderList = new ArrayList<>();
		fileList = new ArrayList<>();
		File dir = new File(currentPath);
		File[] dirFiles = dir.listFiles();
		// listFiles() returns null for a missing or unreadable directory
		if(dirFiles == null)
		{
			dirFiles = new File[0];
		}

		for(int i = 0; i < dirFiles.length; i++)
		{
			File f = dirFiles[i];
			if(!f.isHidden() && f.canRead())
			{
				if(f.isDirectory())
				{
					folderList.add(new Manager(f.getName(), f.getPath()));
				}
				else
				{
					fileList.add(new Manager(f.getName(), f.getPath()));
				}
			}
		}
		Collections.sort(folderList);
		Collections.sort(fileList);
		folderList.addAll(fileList);

		File currentDirectory = new File(currentPath);
		if(!currentDirectory.getPath().equalsIgnoreCase(homePath))
		{
			folderList.add(0, new Manager("...", currentDirectory.getParent()));
		}
		return folderList;
	}

	// Inner Classes
	class AdVisibilityListener extends AdListener
	{
		@Override
		public void onAdLoaded()
		{
			// The banner is shown only once an ad has loaded.
			adView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdFailedToLoad(int errorCode)
		{
			// The banner is hidden again when loading fails.
			adView.setVisibility(View.GONE);
		}
	}
	class DismissDialogClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialogInterface, int i)
		{
			dialogInterface.dismiss();
		}
	}
	class CreateActivityClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			Intent activityIntent = new Intent(ClassManagerActivity.this, CreateActivity.class);
			activityIntent.putExtra("projectPath", dirProjectPath);
			activityIntent.putExtra("classPath", currentPath);
			// The result comes back to onActivityResult with code 10, with the current folder
			// passed as the class location.
			startActivityForResult(activityIntent, 10);
		}
	}
	class CreateActivityLongClickListener implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View v)
		{
			// The long press shows the button's label as a toast, and returning true consumes the
			// press.
			Utils.showToast(getResources().getString(R.string.button_create_activity));
			return true;
		}
	}
}
