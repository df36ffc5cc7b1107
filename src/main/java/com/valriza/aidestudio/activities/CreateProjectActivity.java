/*
 * Collects the settings for a new Android project in a form, validates them, builds a Project
 * model that ProjectUtils.createProject turns into files, and remembers most choices in a private
 * SharedPreferences file for the next visit. onCreate binds the views, restores the saved form
 * with getPrefsProject and starts loading an interstitial ad. The create button goes through
 * createProjectAndShowInterstitialAd, which either shows the ad and defers createProject until the
 * ad closes or calls it at once, then saves the form with savePrefsProject. Checkbox clicks in
 * cbClickAction keep the enabled state of dependent controls consistent and write each choice
 * straight to the same preferences. After a project is made, the activity either finishes or hands
 * the new activity file to an external viewer.
 */
package com.valriza.aidestudio.activities;

import adrt.ADRTLogCatReader;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valriza.aidestudio.R;
import com.valriza.aidestudio.models.Project;
import com.valriza.aidestudio.utils.Constants;
import com.valriza.aidestudio.utils.FileUtils;
import com.valriza.aidestudio.utils.ProjectUtils;
import com.valriza.aidestudio.utils.Utils;

import java.io.File;

/**
 * The inner listener classes at the end call back into private methods and fields of this
 * activity, so they are declared as non-static inner classes.
 */
public class CreateProjectActivity extends AppCompatActivity
{
	private Button btCreateProject;
	private Button btCancelCreateProject;
	
	private CheckBox cbUseDefaultNames;
	private CheckBox cbSupportAppCompat;
	private CheckBox cbUseAndroidX;
	private CheckBox cbFixStartupError;
	private CheckBox cbCustomTheme;
	
	private ImageButton ibFixStartupErrorInformation;
	private ImageButton ibCustomThemeColors;
	private ImageButton ibViewProjectDemo;
	
	private EditText edAppCompatVersion;
	
	private TextInputEditText edProjectName;
	private TextInputEditText edPackageName;
	private TextInputEditText edCompileSdkVersion;
	private TextInputEditText edMinSdkVersion;
	private TextInputEditText edTargetSdkVersion;
	private TextInputEditText edActivityProjectName;
	private TextInputEditText edLayoutProjectName;
	
	private Spinner spProjectType;
	
	/**
	 * Requested in onCreate; createProjectAndShowInterstitialAd checks whether it has finished
	 * loading to decide whether creation waits for the ad to close.
	 */
	private InterstitialAd interstitialAd;
	
	/**
	 * prefs is reassigned from the same preferences file at the start of cbClickAction,
	 * savePrefsProject and getPrefsProject, and prefsEditor in the first two, so neither carries
	 * state between calls.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	@Override
	protected void onCreate(Bundle inst)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		
		// The theme has to be applied before super.onCreate and setContentView, otherwise the
		// inflated views would use the activity's default theme.
		Utils.setThemeDialog(this);
		
		super.onCreate(inst);
		setContentView(R.layout.activity_create_project);
		// When the window shows as a dialog, a tap outside it no longer finishes the activity, so
		// typed values are not lost.
		setFinishOnTouchOutside(false);
		
		btCreateProject = findViewById(R.id.btCreateProject_CreateProject);
		btCancelCreateProject = findViewById(R.id.btCreateProject_CancelCreateProject);
		cbUseDefaultNames = findViewById(R.id.cbCreateProject_UseDefaultNames);
		cbSupportAppCompat = findViewById(R.id.cbCreateProject_SupportAppCompat);
		cbUseAndroidX = findViewById(R.id.cbCreateProject_UseAndroidX);
		cbFixStartupError = findViewById(R.id.cbCreateProject_FixStartupError);
		cbCustomTheme = findViewById(R.id.cbCreateProject_CustomTheme);
		ibFixStartupErrorInformation = findViewById(R.id.ibCreateProject_FixStartupErrorInformation);
		ibCustomThemeColors = findViewById(R.id.ibCreateProject_CustomThemeColors);
		ibViewProjectDemo = findViewById(R.id.ibCreateProject_ViewProjectDemo);
		
		edProjectName = findViewById(R.id.edCreateProject_ProjectName);
		edPackageName = findViewById(R.id.edCreateProject_PackageName);
		edCompileSdkVersion = findViewById(R.id.edCreateProject_CompileSdkVersion);
		edMinSdkVersion = findViewById(R.id.edCreateProject_MinSdkVersion);
		edTargetSdkVersion = findViewById(R.id.edCreateProject_TargetSdkVersion);
		edActivityProjectName = findViewById(R.id.edCreateProject_ActivityProjectName);
		edLayoutProjectName = findViewById(R.id.edCreateProject_LayoutProjectName);
		edAppCompatVersion = findViewById(R.id.edCreateProject_AppCompatVersion);
		
		spProjectType = findViewById(R.id.spCreateProject_ProjectType);
		
		// Must run after all the findViewById calls above, because it writes text, checked and
		// enabled states into these views.
		getPrefsProject();
		
		// The order of these entries fixes the spinner positions that createProject and
		// viewDemoProject treat as ProjectUtils project types.
		String[]
		projectTypeArray =
		{
			getResources().getString(R.string.project_type_basic_activity),
			getResources().getString(R.string.project_type_simple_recyclerview),
			getResources().getString(R.string.project_type_admob)
		};
		ArrayAdapter<String> projectTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, projectTypeArray);
		spProjectType.setAdapter(projectTypeAdapter);
		
		ibFixStartupErrorInformation.setOnClickListener(new FixStartupErrorClickListener());
		
		// Loading starts now so the ad may be ready by the time the create button is pressed; if
		// it is not, creation proceeds without it.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_unit_id));
		interstitialAd.loadAd(new AdRequest.Builder().build());
		
		ibCustomThemeColors.setOnClickListener(new CustomThemeClickListener());
		
		ibViewProjectDemo.setOnClickListener(new DemoProjectClickListener());
	}

	/**
	 * Dispatches the two form buttons by view id; any other id does nothing. Being public with a
	 * single View parameter, it has the shape a layout onClick attribute requires.
	 */
	public void btProjectAction(View v)
	{
		switch(v.getId())
		{
			case R.id.btCreateProject_CreateProject:
				createProjectAndShowInterstitialAd();
				break;
			case R.id.btCreateProject_CancelCreateProject:
				finish();
				break;
		}
	}
	
	/**
	 * Handles clicks on the five option checkboxes: it updates dependent controls and commits that
	 * one choice immediately, so a choice survives even if no project gets created.
	 * loadAppCompatVersion is the last saved AppCompat version, or empty if none was saved.
	 */
	public void cbClickAction(View v)
	{
		boolean checked;
		
		prefs = getSharedPreferences(Constants.PREFS_FILE_PROJECT, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		String loadAppCompatVersion = prefs.getString(Constants.PREFS_PROJECT_APPCOMPAT_VERSION, "");
		
		switch(v.getId())
		{
			// Default names fill in the fixed activity and layout names and lock both fields;
			// unchecking clears them so the user must type new names.
			case R.id.cbCreateProject_UseDefaultNames:
				if(cbUseDefaultNames.isChecked())
				{
					edActivityProjectName.setText("MainActivity");
					edLayoutProjectName.setText("activity_main");
					edActivityProjectName.setEnabled(false);
					edLayoutProjectName.setEnabled(false);
					checked = true;
				}
				else
				{
					edActivityProjectName.setText("");
					edLayoutProjectName.setText("");
					edActivityProjectName.setEnabled(true);
					edLayoutProjectName.setEnabled(true);
					checked = false;
				}
				prefsEditor.putBoolean(Constants.PREFS_PROJECT_USE_DEFAULT_NAME, checked);
				prefsEditor.commit();
				break;
			// AppCompat support unlocks its dependent options; turning it off disables them and
			// resets the type to the basic activity, so the other project types can only be chosen
			// with AppCompat on. Both branches refill the version field from the saved value,
			// discarding unsaved edits.
			case R.id.cbCreateProject_SupportAppCompat:
				if(cbSupportAppCompat.isChecked())
				{
					edAppCompatVersion.setEnabled(true);
					edAppCompatVersion.setText(loadAppCompatVersion);
					cbUseAndroidX.setEnabled(true);
					cbFixStartupError.setEnabled(true);
					ibFixStartupErrorInformation.setEnabled(true);
					cbCustomTheme.setEnabled(true);
					ibCustomThemeColors.setEnabled(true);
					spProjectType.setEnabled(true);
					
					checked = true;
					
					// An AndroidX box that is already checked still wins here: the type stays
					// locked to the basic activity and the startup-error option stays disabled.
					if(cbUseAndroidX.isChecked())
					{
						spProjectType.setSelection(ProjectUtils.PROJECT_BASIC_ACTIVITY);
						spProjectType.setEnabled(false);
						cbFixStartupError.setEnabled(false);
						ibFixStartupErrorInformation.setEnabled(false);
					}
					else
					{
						spProjectType.setEnabled(true);
					}
				}
				else
				{
					edAppCompatVersion.setEnabled(false);
					edAppCompatVersion.setText(loadAppCompatVersion);
					cbUseAndroidX.setEnabled(false);
					cbFixStartupError.setEnabled(false);
					ibFixStartupErrorInformation.setEnabled(false);
					cbCustomTheme.setEnabled(false);
					ibCustomThemeColors.setEnabled(false);
					spProjectType.setSelection(ProjectUtils.PROJECT_BASIC_ACTIVITY);
					spProjectType.setEnabled(false);
					checked = false;
				}
				prefsEditor.putBoolean(Constants.PREFS_PROJECT_SUPPORT_APPCOMPAT, checked);
				prefsEditor.commit();
				break;
			// Checking AndroidX overwrites the AppCompat version field with a fixed version and
			// locks the type and the startup-error option; unchecking re-enables them but leaves
			// the version text as it is.
			case R.id.cbCreateProject_UseAndroidX:
				if(cbUseAndroidX.isChecked())
				{
					edAppCompatVersion.setText("1.0.2");
					spProjectType.setSelection(ProjectUtils.PROJECT_BASIC_ACTIVITY);
					spProjectType.setEnabled(false);
					cbFixStartupError.setEnabled(false);
					ibFixStartupErrorInformation.setEnabled(false);
				}
				else
				{
					spProjectType.setEnabled(true);
					cbFixStartupError.setEnabled(true);
					ibFixStartupErrorInformation.setEnabled(true);
				}
				prefsEditor.putBoolean(Constants.PREFS_PROJECT_USE_ANDROIDX, cbUseAndroidX.isChecked());
				prefsEditor.commit();
				break;
			case R.id.cbCreateProject_FixStartupError:
				checked = cbFixStartupError.isChecked();
				prefsEditor.putBoolean(Constants.PREFS_PROJECT_FIX_STARTUP_ERROR, checked);
				prefsEditor.commit();
				break;
			case R.id.cbCreateProject_CustomTheme:
				checked = cbCustomTheme.isChecked();
				prefsEditor.putBoolean(Constants.PREFS_PROJECT_CUSTOM_THEME, checked);
				prefsEditor.commit();
				break;
		}
	}
	
	/**
	 * If the ad has finished loading it is shown and creation waits for
	 * InterstitialAdCloseListener.onAdClosed; otherwise the same create-then-save sequence runs
	 * here. In both paths savePrefsProject runs after createProject even when it threw or
	 * validation failed, so the form values are kept for the next visit.
	 */
	private void createProjectAndShowInterstitialAd()
	{
		if(interstitialAd.isLoaded() && interstitialAd != null)
		{
			interstitialAd.show();
			interstitialAd.setAdListener(new InterstitialAdCloseListener());
		}
		else
		{
			try
			{
				createProject();
			}
			catch(Exception e)
			{
				// The activity is finished after the message, but savePrefsProject below still
				// runs because it sits outside the try.
				Utils.showLongToast(getString(R.string.error_toast_create_project_error) + " " + e.getMessage());
				finish();
			}
			savePrefsProject();
		}
	}

	/**
	 * Reads the form and, only when every required field is filled and the target folder does not
	 * exist yet, builds a Project and passes it to ProjectUtils.createProject. Empty fields or an
	 * existing folder show a toast and leave the activity open for correction.
	 */
	private void createProject() throws Exception
	{
		String
		projectName = edProjectName.getText().toString(),
		pkgName = edPackageName.getText().toString(),
		compileSdkVersion = edCompileSdkVersion.getText().toString(),
		minSdkVersion = edMinSdkVersion.getText().toString(),
		targetSdkVersion = edTargetSdkVersion.getText().toString(), 
		activityName = edActivityProjectName.getText().toString(),
		layoutName = edLayoutProjectName.getText().toString(),
		appCompatVersion = edAppCompatVersion.getText().toString();

		boolean
		isSupportAppCompat = cbSupportAppCompat.isChecked(),
		isUseAndroidX = cbUseAndroidX.isChecked(),
		isFixStartupError = cbFixStartupError.isChecked(),
		isCustomTheme = cbCustomTheme.isChecked();

		// With package com.example.app and activity MainActivity, pkgPath becomes com/example/app
		// and activityPath is projectPath + MAIN_JAVA_PATH +
		// com/example/app/activities/MainActivity.java; demo classes go to the package folder
		// itself.
		String
		emptyProjectPath = Utils.getDefaultProjectsPath(),
		projectPath = emptyProjectPath + "/" + projectName,
		pkgPath = pkgName.replace(".", "/"),
		activityPath = projectPath + Constants.MAIN_JAVA_PATH + pkgPath + "/activities/" + activityName + ".java",
		layoutPath = projectPath + Constants.LAYOUT_PATH + layoutName + ".xml",
		createDemosPath = projectPath + Constants.MAIN_JAVA_PATH + pkgPath;

		// The position is stored as the type without any mapping, so it relies on the entry order
		// built in onCreate.
		int projectType = spProjectType.getSelectedItemPosition();

		// Theme colours come from the same preferences file, with fixed hex defaults when no
		// custom colours were saved; the array keeps the order primary, primary dark, accent.
		SharedPreferences prefs = getSharedPreferences(Constants.PREFS_FILE_PROJECT, Context.MODE_PRIVATE);
		String
		colorPrimary = prefs.getString(Constants.PREFS_PROJECT_COLOR_PRIMARY, "#2E7D32"),
		colorPrimaryDark = prefs.getString(Constants.PREFS_PROJECT_COLOR_PRIMARY_DARK, "#1B5E20"),
		colorAccent = prefs.getString(Constants.PREFS_PROJECT_COLOR_ACCENT, "#43A047");

		String[] colors =
		{
			colorPrimary,
			colorPrimaryDark,
			colorAccent
		};

		// The AppCompat version (last field) is only checked when AppCompat support is on
		boolean isValidate = editTextEmpty(isSupportAppCompat, projectName, pkgName, compileSdkVersion, minSdkVersion, targetSdkVersion, activityName, layoutName, appCompatVersion);

		if(isValidate)
		{
			Utils.showToast(getString(R.string.error_toast_project_fields_empty));
		}
		else
		{
			// Checked before anything is written, so the folder of an existing project with the
			// same name is left untouched.
			if(FileUtils.fileExists(projectPath))
			{
				Utils.showToast(getString(R.string.error_toast_project_name_exists));
			}
			else
			{
				// mkdirs creates every missing parent, from the projects folder down to the
				// activities package folder, before the generator writes into it.
				String createPackagePath = createDemosPath + "/activities";
				new File(createPackagePath).mkdirs();

				Project project = new Project();

				project.setActivityName(activityName);
				project.setLayoutName(layoutName);
				project.setPackageName(pkgName);
				project.setActivityOutputPath(activityPath);
				project.setLayoutOutputPath(layoutPath);
				project.setDemoClassesOutputPath(createDemosPath);
				project.setProjectPath(projectPath);
				project.setProjectName(projectName);
				project.setCompileSdkVersion(compileSdkVersion);
				project.setMinSdkVersion(minSdkVersion);
				project.setTargetSdkVersion(targetSdkVersion);
				project.setAppCompatVersion(appCompatVersion);
				project.setColors(colors);
				project.setSupportAppCompat(isSupportAppCompat);
				project.setUseAndroidX(isUseAndroidX);
				project.setFixStartupError(isFixStartupError);
				project.setCustomTheme(isCustomTheme);
				project.setProjectType(projectType);

				// Exceptions from the generator propagate to the caller, which shows them in a
				// long toast and finishes.
				ProjectUtils.createProject(project);
				Utils.showToast(getString(R.string.success_toast_project_created));

				// RESULT_OK is set before either branch, so the caller sees success whether this
				// activity finishes here, after the external viewer starts, or from the error
				// dialog.
				setResult(RESULT_OK);
				// The project is opened only when that preference is set, and this happens before
				// this activity finishes. The error dialog, when shown instead, finishes it on Ok.
				if(Utils.getPreferenceValue(Constants.PREF_OPEN_PROJECT_WHEN_CREATING, false))
					openProjectInAide(activityPath);
				else finish();
			}
		}
	}
	
	/**
	 * Asks one fixed external activity to view the generated activity source. resolveActivity
	 * returns null when no installed activity matches that component, and the error dialog is
	 * shown instead of letting startActivity throw ActivityNotFoundException.
	 */
	private void openProjectInAide(String filePath)
	{
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// The path is parsed as it is, so the Uri carries no file scheme.
		intent.setData(Uri.parse(filePath));
		intent.setComponent(new ComponentName("com.aide.ui", "com.aide.ui.MainActivity"));
		if(getPackageManager().resolveActivity(intent, 0) != null)
		{
			startActivity(intent);
			finish();
		}
		else dialogOpenFileError();
	}

	/**
	 * Its Ok listener finishes the activity, because the project has already been created when
	 * this dialog appears.
	 */
	private void dialogOpenFileError()
	{
		AlertDialog.Builder errorDialog = new AlertDialog.Builder(this, Utils.getThemeForDialog());
		errorDialog.setTitle(getResources().getString(R.string.error_dialog_error));
		errorDialog.setMessage(getResources().getString(R.string.error_dialog_open_file_error));
		errorDialog.setPositiveButton("Ok", new ErrorDialogOkListener());
		errorDialog.show();
	}

	/**
	 * Returns true as soon as one of the first len strings is empty. The last argument is the
	 * AppCompat version, skipped when support is off: with 8 fields and support off, len is 7, so
	 * an empty version still passes. Whitespace-only text counts as filled.
	 */
	private boolean editTextEmpty(boolean isSupportAppCompat, String... s)
	{
		int len = isSupportAppCompat ? s.length : s.length-1;
		boolean isEmpty = false;

		for(int i = 0; i < len; i++)
		{
			if(s[i].isEmpty())
			{
				isEmpty = true;
				break;
			}
		}

		return isEmpty;
	}
	
	/**
	 * Saves the form for the next visit. The AppCompat-dependent values are written only while
	 * AppCompat support is on, so turning it off keeps the ones stored earlier; the AndroidX
	 * choice is not written here and is stored only by cbClickAction.
	 */
	private void savePrefsProject()
	{
		prefs = getSharedPreferences(Constants.PREFS_FILE_PROJECT, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		boolean 
		useDefaultActivityName = cbUseDefaultNames.isChecked(),
		supportAppCompat = cbSupportAppCompat.isChecked(),
		fixStartupError = cbFixStartupError.isChecked(),
		customTheme = cbCustomTheme.isChecked();

		String
		compileSdkVersion = edCompileSdkVersion.getText().toString(),
		minSdkVersion = edMinSdkVersion.getText().toString(),
		targetSdkVersion = edTargetSdkVersion.getText().toString(), 
		appCompatVersion = edAppCompatVersion.getText().toString();
		
		prefsEditor.putBoolean(Constants.PREFS_PROJECT_USE_DEFAULT_NAME, useDefaultActivityName);
		prefsEditor.putBoolean(Constants.PREFS_PROJECT_SUPPORT_APPCOMPAT, supportAppCompat);

		if(supportAppCompat)
		{
			prefsEditor.putBoolean(Constants.PREFS_PROJECT_FIX_STARTUP_ERROR, fixStartupError);
			prefsEditor.putBoolean(Constants.PREFS_PROJECT_CUSTOM_THEME, customTheme);
			prefsEditor.putString(Constants.PREFS_PROJECT_APPCOMPAT_VERSION, appCompatVersion);
		}
		
		prefsEditor.putString(Constants.PREFS_PROJECT_COMPILE_SDK_VERSION, compileSdkVersion);
		prefsEditor.putString(Constants.PREFS_PROJECT_MIN_SDK_VERSION, minSdkVersion);
		prefsEditor.putString(Constants.PREFS_PROJECT_TARGET_SDK_VERSION, targetSdkVersion);
		
		prefsEditor.commit();
	}
	
	/**
	 * Restores the form from the preferences file. When nothing was saved yet, default names start
	 * on, every other option starts off and the version fields start empty. Enabled states follow
	 * the same rules as cbClickAction, so the two must be changed together.
	 */
	private void getPrefsProject()
	{
		prefs = getSharedPreferences(Constants.PREFS_FILE_PROJECT, Context.MODE_PRIVATE);
		
		boolean
		useDefaultActivityName = prefs.getBoolean(Constants.PREFS_PROJECT_USE_DEFAULT_NAME, true),
		supportAppCompat = prefs.getBoolean(Constants.PREFS_PROJECT_SUPPORT_APPCOMPAT, false),
		useAndroidX = prefs.getBoolean(Constants.PREFS_PROJECT_USE_ANDROIDX, false),
		fixStartupError = prefs.getBoolean(Constants.PREFS_PROJECT_FIX_STARTUP_ERROR, false),
		customTheme = prefs.getBoolean(Constants.PREFS_PROJECT_CUSTOM_THEME, false);
			
		String
		compileSdkVersion = prefs.getString(Constants.PREFS_PROJECT_COMPILE_SDK_VERSION, ""),
		minSdkVersion = prefs.getString(Constants.PREFS_PROJECT_MIN_SDK_VERSION, ""),
		targetSdkVersion = prefs.getString(Constants.PREFS_PROJECT_TARGET_SDK_VERSION, ""), 
		appCompatVersion = prefs.getString(Constants.PREFS_PROJECT_APPCOMPAT_VERSION, "");
		
		if(useDefaultActivityName)
		{
			cbUseDefaultNames.setChecked(true);
			edActivityProjectName.setText("MainActivity");
			edLayoutProjectName.setText("activity_main");
			edActivityProjectName.setEnabled(false);
			edLayoutProjectName.setEnabled(false);
		}
		else
		{
			cbUseDefaultNames.setChecked(false);
			edActivityProjectName.setText("");
			edLayoutProjectName.setText("");
			edActivityProjectName.setEnabled(true);
			edLayoutProjectName.setEnabled(true);
		}
		
		if(supportAppCompat)
		{
			cbSupportAppCompat.setChecked(true);
			edAppCompatVersion.setEnabled(true);
			cbUseAndroidX.setEnabled(true);
			cbFixStartupError.setEnabled(true);
			ibFixStartupErrorInformation.setEnabled(true);
			cbCustomTheme.setEnabled(true);
			ibCustomThemeColors.setEnabled(true);
			spProjectType.setEnabled(true);

			if(useAndroidX)
			{
				spProjectType.setSelection(ProjectUtils.PROJECT_BASIC_ACTIVITY);
				spProjectType.setEnabled(false);
				cbFixStartupError.setEnabled(false);
				ibFixStartupErrorInformation.setEnabled(false);
			}
			else
			{
				spProjectType.setEnabled(true);
				cbFixStartupError.setEnabled(true);
				ibFixStartupErrorInformation.setEnabled(true);
			}
		}
		else
		{
			cbSupportAppCompat.setChecked(false);
			edAppCompatVersion.setEnabled(false);
			cbUseAndroidX.setEnabled(false);
			cbFixStartupError.setEnabled(false);
			ibFixStartupErrorInformation.setEnabled(false);
			cbCustomTheme.setEnabled(false);
			ibCustomThemeColors.setEnabled(false);
			spProjectType.setSelection(ProjectUtils.PROJECT_BASIC_ACTIVITY);
			spProjectType.setEnabled(false);
		}

		// Checked states and texts are set after the enabled states, so a disabled control still
		// shows its saved value.
		cbUseAndroidX.setChecked(useAndroidX);
		cbFixStartupError.setChecked(fixStartupError);
		cbCustomTheme.setChecked(customTheme);
		edCompileSdkVersion.setText(compileSdkVersion);
		edMinSdkVersion.setText(minSdkVersion);
		edTargetSdkVersion.setText(targetSdkVersion);
		edAppCompatVersion.setText(appCompatVersion);
	}
	
	/**
	 * Maps a spinner position to a preview drawable and shows it in a dialog; a position matching
	 * none of the three types leaves the resource id at 0.
	 */
	private void viewDemoProject(int imgDemo)
	{
		AlertDialog.Builder demoDialog = new AlertDialog.Builder(this, Utils.getThemeForDialog());
		View view = getLayoutInflater().inflate(R.layout.dialog_demo_project_viewer, null);
		ImageView ivDemoProjectViewer = view.findViewById(R.id.ivDemoProjectViewer_Image);
		
		int imgResource = 0;
		if(imgDemo == ProjectUtils.PROJECT_BASIC_ACTIVITY)
		{
			imgResource = R.drawable.img_demo_basic_activity;
		}
		else if(imgDemo == ProjectUtils.PROJECT_SIMPLE_RECYCLERVIEW)
		{
			imgResource = R.drawable.img_demo_simple_recyclerview;
		}
		else if(imgDemo == ProjectUtils.PROJECT_ADMOB)
		{
			imgResource = R.drawable.img_demo_admob_activity;
		}
		ivDemoProjectViewer.setImageResource(imgResource);
		
		demoDialog.setView(view);
		demoDialog.setPositiveButton("Ok", new DemoDialogOkListener());
		demoDialog.show();
	}
	
	private void dialogFixStartupError()
	{
		String info = getResources().getString(R.string.dialog_fix_startup_error_information);
		Spanned s;
		// The two-argument fromHtml exists only from API 24; older devices use the one-argument
		// form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
		{
			s = Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY);
		} 
		else 
		{
			s = Html.fromHtml(info);
		} 

		AlertDialog.Builder startupErrorDialog = new AlertDialog.Builder(this, Utils.getThemeForDialog());
		startupErrorDialog.setTitle(R.string.dialog_startup_error);
		startupErrorDialog.setMessage(s);
		startupErrorDialog.setPositiveButton("Ok", new StartupErrorDialogOkListener());
		startupErrorDialog.show();
	}
	
	class FixStartupErrorClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			dialogFixStartupError();
		}
	}

	class StartupErrorDialogOkListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	}

	class CustomThemeClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			startActivity(new Intent(CreateProjectActivity.this, CustomThemeDialogActivity.class));
		}
	}

	class DemoProjectClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			viewDemoProject(spProjectType.getSelectedItemPosition());
		}
	}

	/**
	 * Also finishes the activity, since the project already exists when the open error appears.
	 */
	class ErrorDialogOkListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			finish();
		}
	}

	class DemoDialogOkListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	}


	/**
	 * Runs the deferred creation once the user closes the ad, matching the non-ad branch of
	 * createProjectAndShowInterstitialAd, including saving the form even after a failure.
	 */
	class InterstitialAdCloseListener extends AdListener
	{
		@Override
		public void onAdClosed()
		{
			try
			{
				createProject();
			}
			catch(Exception e)
			{
				Utils.showLongToast(getString(R.string.error_toast_create_project_error) + " " + e.getMessage());
				finish();
			}
			savePrefsProject();
		}
	}
}
