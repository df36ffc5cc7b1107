/*
 * Lists the project folders found in the default projects path as a sorted, searchable
 * RecyclerView. Clicks and long-clicks on a row open, inspect, rename or delete that project.
 * fileManager scans the folder and builds the adapter, while updateListProjects rescans into the
 * existing adapter after a create, download or delete and reapplies any search text. A long-click
 * stores the chosen project and its parent in fields that the operations, rename and delete
 * callbacks read later; those paths and the search text survive recreation through the
 * saved-instance bundle. On API 23 and up the first scan waits for write-storage permission, which
 * is requested here and answered in onRequestPermissionsResult.
 */
package com.valriza.aidestudio.activities;

import adrt.ADRTLogCatReader;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.valriza.aidestudio.R;
import com.valriza.aidestudio.adapters.ProjectManagerAdapter;
import com.valriza.aidestudio.fragments.DeleteProjectDialogFragment;
import com.valriza.aidestudio.fragments.ProjectInformationDialogFragment;
import com.valriza.aidestudio.fragments.ProjectOperationsDialogFragment;
import com.valriza.aidestudio.fragments.RenameProjectDialogFragment;
import com.valriza.aidestudio.fragments.RequestPermissionDialogFragment;
import com.valriza.aidestudio.models.ProjectManager;
import com.valriza.aidestudio.utils.AnimationUtils;
import com.valriza.aidestudio.utils.Constants;
import com.valriza.aidestudio.utils.FileUtils;
import com.valriza.aidestudio.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity itself is the listener for the adapter's click and empty-search callbacks and for
 * the operations, delete-confirmation and permission-rationale dialogs, so each of those
 * components calls back into methods below.
 */
public class ProjectManagerActivity
        extends AppCompatActivity
        implements
        ProjectManagerAdapter.ItemClickListener, ProjectManagerAdapter.CheckSearchListener, 
        ProjectOperationsDialogFragment.ProjectOperationListener, DeleteProjectDialogFragment.DeleteProjectDialogListener,
        RequestPermissionDialogFragment.RequestPermissionListener {
    /**
     * Request code for SettingsActivity. A RESULT_OK from it recreates the activity, so onCreate
     * runs again with the new theme and filter preferences.
     */
    private static final int CONFIGURATIONS_CHANGED = 50;
    /**
     * Used by both permission requests; onRequestPermissionsResult acts only on this code and
     * ignores any other.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Bundle keys under which onSaveInstanceState stores the long-clicked project path, its parent
     * path and the search text; onCreate reads them back under the same keys.
     */
    private static final String RESTORE_PROJECT_PATH = "restoreProjPath";
    private static final String RESTORE_PARENT_PROJECT_PATH = "restoreParentProjPath";
    private static final String RESTORE_SEARCH_QUERY = "restoreSearchQuery";
    
    /**
     * Unfiltered, sorted result of the latest scan, replaced by a new list on each scan. Its size
     * is the count shown in the action bar subtitle. It stays null until the first scan has run.
     */
    private List<ProjectManager> folders;
    private RecyclerView rvListProjects;
    private ProjectManagerAdapter projectManagerAdapter;
    private ActionBar actionBar;
    private MenuItem menuSearch;
    private TextView tvEmptyList;
    private FloatingActionButton fabCreateProject;
    private AdView adView;
    /**
     * Project chosen by the last long-click and its parent folder. The operations, rename and
     * delete callbacks act on these, so they must be set before those dialogs appear.
     */
    private File projectPathToModification;
    private File parentProjectPathToModification;
    /**
     * String copies of the two paths kept for the saved-instance bundle. restoreSearchQuery also
     * tracks the live search text, so rescans and recreation can filter again with it.
     */
    private String restoreProjectPath;
    private String restoreParentProjectPath;
    private String restoreSearchQuery;

    /* INICIO DOS MÉTODOS DO ACTIVITY ------------------------------------------------------------------------------------------------ */
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	ADRTLogCatReader.onContext(this, "com.aide.ui");
	
        // The theme has to be applied before super.onCreate and setContentView so that the
        // inflated views pick it up.
        Utils.setThemeActivity(this);
	super.onCreate(savedInstanceState);

	setContentView(R.layout.activity_project_manager);

	rvListProjects = findViewById(R.id.rvProjectManager_ListProjects);
	tvEmptyList = findViewById(R.id.tvProjectManager_EmptyRecyclerView);
	fabCreateProject = findViewById(R.id.fabProjectManager_CreateProject);
	adView = findViewById(R.id.adViewProjectManager_AdView);
	
	// On recreation the long-clicked paths are rebuilt only when both were saved. This gives a
	// dialog restored by the fragment manager a target again.
	if (savedInstanceState != null) {
	    restoreProjectPath = savedInstanceState.getString(RESTORE_PROJECT_PATH);
	    restoreParentProjectPath = savedInstanceState.getString(RESTORE_PARENT_PROJECT_PATH);
	    restoreSearchQuery = savedInstanceState.getString(RESTORE_SEARCH_QUERY);
	    if ((restoreProjectPath != null) && (restoreParentProjectPath != null)) {
		projectPathToModification = new File(savedInstanceState.getString(RESTORE_PROJECT_PATH));
		parentProjectPathToModification = new File(savedInstanceState.getString(RESTORE_PARENT_PROJECT_PATH));
	    }
	}
	
	//------------- Anuncios
	MobileAds.initialize(ProjectManagerActivity.this, getResources().getString(R.string.admob_app_id));
	// The listener attached next shows the banner once an ad loads and sets it to GONE when
	// loading fails, so a failed load takes up no space.
	AdRequest adRequest = new AdRequest.Builder().build();
	adView.loadAd(adRequest);
	adViewListener();
	//-------------

	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    // Below API 23 storage permission is granted at install, so the scan runs at once. On 23
	    // and up it runs here only if permission is already held; otherwise it runs after the user
	    // answers the request.
	    if (permissionGranted()) {
		fileManager(Utils.getDefaultProjectsPath());
		actionBar = getSupportActionBar();
		// The count is folders.size(), i.e. every scanned project, not only those a search leaves
		// visible.
		actionBar.setSubtitle(getString(R.string.actionbar_projects_quantity) + " " + folders.size());
	    } else {
		requestPermissionInfo();
	    }
	} else {
	    fileManager(Utils.getDefaultProjectsPath());
	    actionBar = getSupportActionBar();
	    actionBar.setSubtitle(getString(R.string.actionbar_projects_quantity) + " " + folders.size());
	}

	fabCreateProject();
	
	// The notice appears on each launch until its Ok button turns this preference off; the menu
	// entry shows it again whatever the preference holds.
	if (Utils.getPreferenceValue("prefShowAppDescontinuedMessage", true)) {
	    dialogDescontinuedApp();
	}
    }
    
    @Override
    protected void onPause() {
	super.onPause();
	// The banner is paused, resumed and destroyed together with the activity; the null checks
	// cover a view that was never found.
	if (adView != null) adView.pause();
    }
    
    @Override
    protected void onResume() {
	super.onResume();
	if (adView != null) adView.resume();
    }
    
    @Override
    protected void onDestroy() {
	super.onDestroy();
	if (adView != null) adView.destroy();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
	// Null values are stored as they are; onCreate rebuilds the paths only when both are present.
	outState.putString(RESTORE_PROJECT_PATH, restoreProjectPath); 
	outState.putString(RESTORE_PARENT_PROJECT_PATH, restoreParentProjectPath); 
	outState.putString(RESTORE_SEARCH_QUERY, restoreSearchQuery); 
	super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.menu_options, menu);
	SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	menuSearch = menu.findItem(R.id.menu_search_project);
	SearchView searchView = (SearchView) menuSearch.getActionView();
	searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	
	// A restored non-empty query reopens the search box and filters the list again. The adapter is
	// still null here when permission has not been granted yet; in that case
	// onRequestPermissionsResult applies the query after the first scan.
	if ((restoreSearchQuery != null) && (!restoreSearchQuery.isEmpty())) {
	    menuSearch.expandActionView();
	    searchView.setQuery(restoreSearchQuery, true);
	    if (projectManagerAdapter != null) projectManagerAdapter.getFilter().filter(restoreSearchQuery);
	}
	
	// The query listener is attached only after the text is restored, so setQuery above does not
	// reach it; the explicit filter call covers that case instead.
	searchView.setOnQueryTextListener(new SearchQueryListener());
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	    case R.id.menu_user_projects :
		// Opened for a result so that a project obtained there can show up in the list on return.
		// The search box is collapsed before leaving.
		startActivityForResult(new Intent(this, UserProjectsActivity.class), 10);
		AnimationUtils.loadActivityTransitionAnimationSlideUpBottom(this);
		closeSearchView();
		return true;
		
	    case R.id.menu_settings :
		startActivityForResult(new Intent(this, SettingsActivity.class), CONFIGURATIONS_CHANGED);
		AnimationUtils.loadActivityTransitionAnimationSlideLeftRight(this);
		closeSearchView();
		return true;
		
	    case R.id.menu_descontinued_app :
		dialogDescontinuedApp();
		return true;
		
	    case R.id.menu_changelog :
		// dialogFormattedHtml shows the changelog for 0 and the help text for any other value,
		// here 1.
		dialogFormattedHtml(0);
		return true;
		
	    case R.id.menu_more_apps :
		dialogMoreApps();
		return true;
		
	    case R.id.menu_help :
		dialogFormattedHtml(1);
		return true;
		
	    case R.id.menu_feedback :
		composeEmail();
		return true;
		
	    default : return super.onOptionsItemSelected(item);
	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Request code 10 must match the one used in CreateProjectClickListener and for
	// UserProjectsActivity. Changing one without the other stops the list refreshing after a
	// project is created or downloaded.
	if ((requestCode == 10) && (resultCode == RESULT_OK)) {
	    closeSearchView();
	    updateRecyclerView();
	} else if ((requestCode == CONFIGURATIONS_CHANGED) && (resultCode == RESULT_OK)) {
	    // Recreating runs onSaveInstanceState and then onCreate, so the search text and
	    // long-clicked paths carry over into the rebuilt screen.
	    recreate();
	}
    }

    /* FIM DOS MÉTODOS DO ACTIVITY --------------------------------------------------------------------------------------------------- */

    // Colapsar (ocultar a barra) da searchView
    private void closeSearchView() {
	// menuSearch stays null until the options menu has been created, which is why it is checked.
	if (menuSearch != null) menuSearch.collapseActionView();
    }

    private void dialogDescontinuedApp() {
	AlertDialog.Builder builder = new AlertDialog.Builder(ProjectManagerActivity.this, Utils.getThemeForDialog());
	builder.setTitle(getResources().getString(R.string.dialog_descontinued_app));
	builder.setMessage(getResources().getString(R.string.dialog_descontinued_app_message));
	// Not cancelable, so only the Ok button closes it, and that button also turns the launch-time
	// notice off.
	builder.setCancelable(false);
	builder.setPositiveButton("Ok", new DiscontinuedAppDialogListener());
	builder.show();
    }
    
    class DiscontinuedAppDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
	    Utils.setPreferenceValue("prefShowAppDescontinuedMessage", false);
        }
    }
    
    /**
     * The list is filtered on every keystroke, not on submit. Returning false from both methods
     * leaves the SearchView's default handling in place.
     */
    class SearchQueryListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String text) {
	    // The text is saved first so that state saving and later rescans reuse the latest query,
	    // including an empty one.
	    restoreSearchQuery = text;
            if (projectManagerAdapter != null) projectManagerAdapter.getFilter().filter(text);
            return false;
        }
    }

    // Anúncios
    private void adViewListener() {
	adView.setAdListener(new AdVisibilityListener());
    }
    
    class AdVisibilityListener extends AdListener {
	@Override
	public void onAdLoaded() {
	    adView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdFailedToLoad(int i) {
	    adView.setVisibility(View.GONE);
	}
    }
    //------------------------------

    /** O path do projeto é obtido na posição que foi clicada na RecyclerView.
     Se o aplicativo estiver no modo de navegação entre arquivos (Ver as configs), 
     o path do projeto será enviado para a ClassManagerActivity sem fazer nenhuma verificação. 
     Caso contrário, a ClassManagerActivity só é aberta se o projeto contiver "/app", "build.gradle" e "settings.gradle".
	 
     @param view View - A view que foi clicada
     @param position int - A posição selecionada*/
    @Override
    public void onRecyclerViewItemClick(View view, int position) {
	// The position indexes the list the adapter currently shows, which may be a filtered subset,
	// so the path is read from the adapter and not from folders.
	String dirPath = projectManagerAdapter.getListProjects().get(position).getDirPath();
	File file = new File(dirPath);
	
	// Se o usuário estiver no modo DE NAVEGAÇÃO ENTRE ARQUIVOS (Ver as configs):
	if (Utils.getPreferenceValue(Constants.PREF_NAVIGATION_MODE, false)) {
	    Intent intent = new Intent(this, ClassManagerActivity.class);
	    intent.putExtra("projectPath", file.getPath());

	    startActivity(intent);

	// Estiver usando um MODO QUALQUER (DE PROJETOS)
	} else {
	    // Paths are joined with "/": for a folder Demo under a path P, the test looks for
	    // P/Demo/app, P/Demo/build.gradle and P/Demo/settings.gradle, and all three must exist.
	    String filesPath = file.toString() + "/app";
	    File filesChild = new File(filesPath);

	    String searchFilePathBuildGradle = file.toString() + "/build.gradle";
	    File fileBuildGradle = new File(searchFilePathBuildGradle);

	    String searchFilePathSettingsGradle = file.toString() + "/settings.gradle";
	    File fileSettingsGradle = new File(searchFilePathSettingsGradle);

	    // O projeto será aberto se existirem a pasta "/app" e os arquivos "build.gradle" e "settings.gradle".
	    if (filesChild.exists() && fileBuildGradle.exists() && fileSettingsGradle.exists()) {
		Intent intent = new Intent(this, ClassManagerActivity.class);
		intent.putExtra("projectPath", file.getPath());

		startActivity(intent);
		AnimationUtils.loadActivityTransitionAnimationSlideLeftRight(this);
	    } else {
		Utils.showToast(getResources().getString(R.string.error_toast_no_is_project_aide));
	    }
	}
    }
    
    /** Método obrigatório para implementar o Listener
	@param view View - A view que foi clicada
	@param position int - A posição selecionada */
    @Override
    public void onRecyclerViewItemLongClick(View view, int position) {
	// The chosen project and its parent are kept as Files for the later operation callbacks and
	// copied as strings into the restore fields for the saved-instance bundle.
	projectPathToModification = new File(projectManagerAdapter.getListProjects().get(position).getDirPath());
	parentProjectPathToModification = new File(projectPathToModification.getParent());
	
	restoreProjectPath = projectPathToModification.toString();
	restoreParentProjectPath = parentProjectPathToModification.toString();
	
	ProjectOperationsDialogFragment dialogFragment = ProjectOperationsDialogFragment.newInstance(parentProjectPathToModification.toString(), projectPathToModification.toString(), projectPathToModification.getName());
	dialogFragment.show(getSupportFragmentManager(), "dialogProjectOperations");
    }

    /** Verifica se o list da adapter está vazio ou não.
	@param isEmpty boolean - true se o list estiver vazio
     */
    @Override
    public void onSearchEmptyList(boolean isEmpty) {
	// Called by the adapter after filtering. It switches between the list and the empty message in
	// the same way the scans do after loading.
	if (isEmpty) {
	    rvListProjects.setVisibility(View.GONE);
	    tvEmptyList.setVisibility(View.VISIBLE);
	} else {
	    rvListProjects.setVisibility(View.VISIBLE);
	    tvEmptyList.setVisibility(View.GONE);
	}
    }
    
    /** Atualiza a RecyclerView */
    public void updateRecyclerView() {
	// Nothing happens when the default folder is missing, so the current list and subtitle stay as
	// they were.
	String defaultPath = Utils.getDefaultProjectsPath();
	if (new File(defaultPath).exists()) {
	    // When no adapter exists yet, for example after permission was denied at start,
	    // fileManager builds it first and updateListProjects then scans into it, so the folder is
	    // read twice on that path.
	    if (projectManagerAdapter == null) fileManager(defaultPath);
	    updateListProjects();
	    actionBar = getSupportActionBar();
	    actionBar.setSubtitle(getString(R.string.actionbar_projects_quantity) + " " + folders.size());
	}
    }
    
    /** Cria um evento de clique para o FAB */
    private void fabCreateProject() {
        fabCreateProject.setOnClickListener(new CreateProjectClickListener());
	fabCreateProject.setOnLongClickListener(new CreateProjectLongClickListener());	
    }
    
    class CreateProjectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startActivityForResult(new Intent(ProjectManagerActivity.this, CreateProjectActivity.class), 10);
        }
    }

    class CreateProjectLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
	    // Long-pressing the button shows its label as a toast. Returning true consumes the event,
	    // so no click follows the long-press.
	    Utils.showToast(getString(R.string.button_create_new_project));
            return true;
        }
    }
    
    /** <p>Lista todos os projetos da pasta informada de acordo com a preferência "prefFilterProjects":<br></p>
	 
	 - TRUE (Só considera projetos as pastas que contêm "/app", "build.gradle" e "settings.gradle").<br>
	 - FALSE (Importa qualquer pasta, mesmo as que não são projetos do AIDE).
	 
	 <p>Usa adaptador e listener personalizados</p><br>
	 
	 @param caminho String - O caminho completo da pasta que será listada.*/
    private void fileManager(String caminho) {
	// The filter preference defaults to false, so unless it is switched on every visible, readable
	// subfolder is listed, project or not.
	boolean isFiltrarProjetos = Utils.getPreferenceValue(Constants.PREF_FILTER_PROJECTS, false);

	folders = new ArrayList<>();
	File files = new File(caminho);
	File[] filesArray = files.listFiles();
	// listFiles() retorna null se a pasta não existir ou não puder ser lida
	if (filesArray == null) filesArray = new File[0];

	// Plain files and hidden or unreadable folders are skipped whatever the filter says. The three
	// project-entry paths are built before that test, even for entries that fail it.
	for (int contador = 0; contador < filesArray.length; contador ++) {
	    File path = filesArray[contador];
	    String pathApp = path.getPath() + "/app";
	    File filesChild = new File(pathApp);

	    String pathBuildGradle = path.getPath() + "/build.gradle";
	    File fileBuildGradle = new File(pathBuildGradle);

	    String pathSettingsGradle = path.getPath() + "/settings.gradle";
	    File fileSettingsGradle = new File(pathSettingsGradle);
	    
            if ((path.isDirectory()) && (!path.isHidden()) && (path.canRead())) {
		String pathAndroidManifest = path.getPath() + Constants.MANIFEST_PATH;
		String packageName;
		// Any failure reading the manifest, such as a missing file or one with no package
		// attribute, shows "???" as the package name instead of dropping the folder.
		try {
		    packageName = getPackageName(pathAndroidManifest);
		} catch (Exception e) {
		    packageName = "???";
		}

		if (isFiltrarProjetos) {
		    if (filesChild.exists() && fileBuildGradle.exists() && fileSettingsGradle.exists()) {
			folders.add(new ProjectManager(path.getName(), packageName, path.getPath()));
		    }
		} else {
		    folders.add(new ProjectManager(path.getName(), packageName, path.getPath()));
		}
	    }
	}
        
	// Ordena o array, antes da exibição em ordem alfabética.
	Collections.sort(folders);
        
	// Criando e configurando a adapter e o RecyclerView-------------
	projectManagerAdapter = new ProjectManagerAdapter(this, folders);

	rvListProjects.setLayoutManager(new LinearLayoutManager(this));
        // Registers this activity for both the row-click callbacks and the empty-search callback.
        projectManagerAdapter.setInterfaceListener(this, this);
        rvListProjects.setAdapter(projectManagerAdapter);
	//------------------------------
        
	// Caso uma pasta vazia seja aberta, exibe a mensagem de lista vazia.
	if (projectManagerAdapter.getListProjects().isEmpty()) {
	    rvListProjects.setVisibility(View.GONE);
	    tvEmptyList.setVisibility(View.VISIBLE);
	} else {
	    rvListProjects.setVisibility(View.VISIBLE);
	    tvEmptyList.setVisibility(View.GONE);
	}
    }
    
    // Atualiza o list e suas propriedades
    private void updateListProjects() {
	// Runs the same scan as fileManager, always on the default projects path, but copies the
	// result into the existing adapter instead of building a new one. The adapter must therefore
	// already exist when this is called.
	String path = Utils.getDefaultProjectsPath();
	boolean isFiltrarProjetos = Utils.getPreferenceValue(Constants.PREF_FILTER_PROJECTS, false);

	folders = new ArrayList<>();
	File files = new File(path);
	File[] filesArray = files.listFiles();
	// listFiles() retorna null se a pasta não existir ou não puder ser lida
	if (filesArray == null) filesArray = new File[0];

	for (int contador = 0; contador < filesArray.length; contador ++) {
	    File currentPath = filesArray[contador];
	    String pathApp = currentPath.getPath() + "/app";
	    File filesChild = new File(pathApp);

	    String pathBuildGradle = currentPath.getPath() + "/build.gradle";
	    File fileBuildGradle = new File(pathBuildGradle);

	    String pathSettingsGradle = currentPath.getPath() + "/settings.gradle";
	    File fileSettingsGradle = new File(pathSettingsGradle);
	    
            // Same acceptance rules as in fileManager: only visible, readable folders, and with
            // the filter on only those holding app, build.gradle and settings.gradle.
            if ((currentPath.isDirectory()) && (!currentPath.isHidden()) && (currentPath.canRead())) {
		String pathAndroidManifest = currentPath.getPath() + Constants.MANIFEST_PATH;
		String packageName;
		try {
		    packageName = getPackageName(pathAndroidManifest);
		} catch (Exception e) {
		    packageName = "???";
		}
		
		if (isFiltrarProjetos) {
		    if (filesChild.exists() && fileBuildGradle.exists() && fileSettingsGradle.exists()) {
			folders.add(new ProjectManager(currentPath.getName(), packageName, currentPath.getPath()));
		    }
		} else {
		    folders.add(new ProjectManager(currentPath.getName(), packageName, currentPath.getPath()));
		}
	    }
	}

	// Ordena o array, antes de exibição em ordem alfabética.
	Collections.sort(folders);

	// Substitui os elementos da adapter pelos novos. The unfiltered list is replaced and a typed
	// search is applied to it again, so a search never shows or restores stale entries.
	projectManagerAdapter.getUnfilteredListProjects().clear();
	projectManagerAdapter.getUnfilteredListProjects().addAll(folders);
	projectManagerAdapter.notifyDataSetChanged();
	if (restoreSearchQuery != null) projectManagerAdapter.getFilter().filter(restoreSearchQuery);

	// Caso uma pasta vazia seja aberta, exibe a mensagem de lista vazia.
	if (projectManagerAdapter.getListProjects().isEmpty()) {
	    rvListProjects.setVisibility(View.GONE);
	    tvEmptyList.setVisibility(View.VISIBLE);
	} else {
	    rvListProjects.setVisibility(View.VISIBLE);
	    tvEmptyList.setVisibility(View.GONE);
	}
    }

    /** Procura o package name dentro do arquivo Androidmanifest.
     @param path String - O path do Androidmanifest.xml
     @return String - O package name */
    private String getPackageName(String path) throws Exception {
	// Reads line by line, appending lines without separators, and stops at the first line that
	// contains package=" so the rest of the file is never loaded.
	FileReader fR = new FileReader(path);
	BufferedReader read = new BufferedReader(fR);
	StringBuilder fileContent = new StringBuilder();
	String packageName;

	try {
	    String line;

	    // Carrega as linhas do arquivo para fileContent.
	    while ((line = read.readLine()) != null) {
		fileContent.append(line);

		// Ao encontrar o atributo "package" o laço é parado antes do arquivo ser carregado totalmente.
		if (line.contains("package=\"")) {
		    break;
		}
	    }
	} finally {
	    // Closing the BufferedReader also closes the FileReader beneath it, and the finally block
	    // does so even when reading throws.
	    read.close();
	}

	String textToCompare = fileContent.toString();
	// The value is the text between the first package=" and the next quote: for a line <manifest
	// package="com.example.app"> the result is com.example.app. Without the marker, split gives
	// one element and [1] throws, which both callers turn into "???".
	packageName = textToCompare.split("package=\"")[1].split("\"")[0];
	return packageName;
    }
    
    /* INICIO DOS MÉTODOS REFERENTES ÁS PERMISSÕES (PARTE NECESSÁRIA NOS SISTEMAS API 23+) ---------------------------------- */
    
    private void requestPermissionInfo() {
	// This is true only after an earlier denial without "don't ask again", so a first request goes
	// straight to the system dialog and a repeat one first shows the explanation.
	boolean shouldShowDialogExplainRationalePermission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

	// Exibir uma explicação do porque a permissão de escrita foi solicitada
	if (shouldShowDialogExplainRationalePermission) {
	    // The dialog's button leads to onClickRequestPermissionDialog, which makes the actual
	    // system request.
	    RequestPermissionDialogFragment.newInstance().show(getSupportFragmentManager(), "dialogRequestPermission");

	} else {
	    // Solicita a permissão no momento, sem exibir nenhuma explicação
	    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
	}
    }
    
    // Recebe a resposta do usuário do "requestPermissions" dentro de requestPermissionInfo()
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	switch (requestCode) {
	    case PERMISSION_REQUEST_CODE:
		// An empty grantResults happens when the request is interrupted. It is treated as a
		// denial. After "don't ask again" no rationale is due, and asking again would be denied
		// at once, so nothing more is asked.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		    // On a grant, the first scan happens here, because onCreate skipped it while
		    // permission was missing.
		    fileManager(Utils.getDefaultProjectsPath());
		    // A search restored before the grant had no list to filter yet.
		    if (restoreSearchQuery != null) projectManagerAdapter.getFilter().filter(restoreSearchQuery);
		    actionBar = getSupportActionBar();
		    actionBar.setSubtitle(getString(R.string.actionbar_projects_quantity) + " " + folders.size());
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) requestPermissionInfo();
		break;
	    default:
		break;
	}
    }

    private boolean permissionGranted() {
	return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onClickRequestPermissionDialog(DialogInterface dialog) {
	// Solicita a permissão de escrita
	ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
	dialog.dismiss();
    }
    
    /* FIM DOS MÉTODOS REFERENTES ÁS PERMISSÕES ----------------------------------------------------------------------------------- */
	    
    private void dialogMoreApps() {
	AlertDialog.Builder builder = new AlertDialog.Builder(ProjectManagerActivity.this, Utils.getThemeForDialog());
	builder.setTitle(R.string.menu_more_apps);

	View view = getLayoutInflater().inflate(R.layout.dialog_more_apps, null);

	// Each button opens one app's store page. The four listeners follow one pattern and differ
	// only in the package id they hold.
	Button btViewSnakeGame = view.findViewById(R.id.btMoreApps_ViewSnakeGame);
	Button btViewNewsMemeCreator = view.findViewById(R.id.btMoreApps_ViewNewsMemeCreator);
	Button btViewStringsXMLTranslator = view.findViewById(R.id.btMoreApps_ViewStringsXMLTranslator);
	Button btViewImageLoader = view.findViewById(R.id.btMoreApps_ViewImageLoader);

	btViewSnakeGame.setOnClickListener(new SnakeGameClickListener("com.valriza.snakegame"));
	btViewNewsMemeCreator.setOnClickListener(new NewsMemeCreatorClickListener("com.valriza.newscreator"));
	btViewStringsXMLTranslator.setOnClickListener(new StringsXmlTranslatorClickListener("com.valriza.stringsxmltranslator"));
	btViewImageLoader.setOnClickListener(new ImageLoaderClickListener("com.valriza.imageloader"));

	builder.setView(view);
	builder.setPositiveButton(getResources().getString(R.string.button_cancel), new MoreAppsCancelClickListener());
	builder.show();
    }
    
    class SnakeGameClickListener implements View.OnClickListener {
	private final String snakeGamePackage;
	
	SnakeGameClickListener(String snakeGamePack) {
	    snakeGamePackage = snakeGamePack;
	}
	
        @Override
        public void onClick(View view) {
	    // The market: scheme opens an installed store app. When no activity handles it,
	    // ActivityNotFoundException is caught and the same page is opened as a web URL instead.
	    try {startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + snakeGamePackage)));}
	    catch (android.content.ActivityNotFoundException e) {startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + snakeGamePackage)));}
        }
    }
    
    class NewsMemeCreatorClickListener implements View.OnClickListener {
	private final String newsMemeCreatorPackage;
	
	NewsMemeCreatorClickListener(String newsMemeCreatorPack) {
	    newsMemeCreatorPackage = newsMemeCreatorPack;
	}
	
        @Override
        public void onClick(View view) {
	    try {startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + newsMemeCreatorPackage)));}
	    catch (android.content.ActivityNotFoundException e) {startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + newsMemeCreatorPackage)));}
        }
    }
    
    class StringsXmlTranslatorClickListener implements View.OnClickListener {
	private final String stringsXmlTranslatorPackage;
	
	StringsXmlTranslatorClickListener(String stringsXmlTranslatorPack) {
	    stringsXmlTranslatorPackage = stringsXmlTranslatorPack;
	}
	
        @Override
        public void onClick(View view) {
	    try {startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + stringsXmlTranslatorPackage)));}
	    catch (android.content.ActivityNotFoundException e) {startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + stringsXmlTranslatorPackage)));}
        }
    }
    
    class ImageLoaderClickListener implements View.OnClickListener {
	private final String imageLoaderPackage;
	
	ImageLoaderClickListener(String imageLoaderPack) {
	    imageLoaderPackage = imageLoaderPack;
	}
	
        @Override
        public void onClick(View view) {
	    try {startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + imageLoaderPackage)));}
	    catch (android.content.ActivityNotFoundException e) {startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + imageLoaderPackage)));}
        }
    }
    
    class MoreAppsCancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
    
    // Dialogs criados a partir de um arquivo HTML salvo na pasta "/res/raw/" ----------------------------------------------------
    private void dialogFormattedHtml(int dialogType) {
	String fileText;
	// 0 selects the changelog and any other value the help text, both read from raw resources as
	// HTML.
	if (dialogType == 0) {
	    fileText = FileUtils.readFileFromRaw(R.raw.changelog);
        } else {
	    fileText = FileUtils.readFileFromRaw(R.raw.help);
	}

	// From API 24 on, fromHtml takes a mode flag. FROM_HTML_MODE_LEGACY matches what the
	// single-argument form used below that level does.
	Spanned styledText = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(fileText, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(fileText);

	AlertDialog.Builder builder = new AlertDialog.Builder(ProjectManagerActivity.this, Utils.getThemeForDialog());
	// The title follows the same 0-or-other test as the text, so it always matches the content
	// shown.
	builder.setTitle((dialogType == 0) ? R.string.menu_changelog : R.string.menu_help);
	builder.setMessage(styledText);
	builder.setPositiveButton("Ok", new FormattedHtmlDialogOkListener());
	builder.show();
    }
    
    class FormattedHtmlDialogOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss(); 
        }
    }
    // Feedback por e-mail
    private void composeEmail() { 
        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps; the recipient and
        // subject travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); 
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"}); 
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback - AIDE Studio"); 
        // resolveActivity returns null when no app can send email, and starting the intent then
        // would throw ActivityNotFoundException, so a toast is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent); 
        } else {
            Utils.showToast(getResources().getString(R.string.toast_feedback_error));
        }
    }
    
    /**
     * Deletes one project folder off the main thread. onPreExecute locks the orientation and shows
     * a progress dialog, doInBackground deletes the folder recursively, and onPostExecute reports
     * the outcome and rescans the list.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        private File projectPathToDelete;
        private AlertDialog dialogProgress;
        /**
         * Set on the background thread and read in onPostExecute; AsyncTask makes the value
         * written in doInBackground visible to onPostExecute.
         */
        private boolean isDeleted;

        public DeleteTask(File projectPathToDelete) {
            this.projectPathToDelete = projectPathToDelete;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Locking the orientation keeps a rotation from recreating the activity while the task
            // still holds this instance's dialog and views.
            lockScreenOrientation();

            LayoutInflater inflater = getLayoutInflater();
            View positiveView = inflater.inflate(R.layout.dialog_pjm_delete_project_progress, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(ProjectManagerActivity.this, Utils.getThemeForDialog());
            builder.setView(positiveView);

            dialogProgress = builder.create();
            // Touches outside the dialog do not close it, but since it is not marked
            // non-cancelable the back key still can.
            dialogProgress.setCanceledOnTouchOutside(false);
            dialogProgress.show();
        }

        @Override
        protected Void doInBackground(Void[] params) {
            isDeleted = deleteProject(projectPathToDelete);
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
	    if ((dialogProgress != null) && (dialogProgress.isShowing())) dialogProgress.dismiss();
	    Utils.showToast(getString(isDeleted ? R.string.success_toast_project_delected : R.string.error_toast_project_delete_error));
	    unlockScreenOrientation();
	    // The rescan removes the deleted folder from the list and updates the subtitle count.
	    updateRecyclerView();
        }
	
	private void lockScreenOrientation() {
	    // The current orientation is pinned with the USER_ variants: a device held in landscape
	    // stays in landscape, on either side, until unlockScreenOrientation.
	    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
	    } else {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
	    }
	}
	
	private void unlockScreenOrientation() {
	    // SCREEN_ORIENTATION_USER gives rotation back to the user's own setting.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}
	
        /**
         * Depth-first: children go before their folder, because a directory that is not empty
         * cannot be removed. A null or missing path returns false. Results for the children are
         * ignored; success depends only on whether the top path is gone at the end, so a partly
         * deleted tree reports failure.
         */
        private boolean deleteProject(File fileToDelete) {
	    if (fileToDelete == null || !fileToDelete.exists()) {
		return false;
	    }

	    if (fileToDelete.isDirectory()) {
		// listFiles returns null when the folder cannot be listed; the loop is then skipped and
		// the delete below fails if the folder still has content.
		File[] children = fileToDelete.listFiles();
		if (children != null) {
		    for (int i = 0; i < children.length; i++) {
			deleteProject(children[i]);
		    }
		}
	    }

	    if (fileToDelete.exists()) fileToDelete.delete();
	    return !fileToDelete.exists();
        }
    }

    @Override
    public void projectOperationsDialogListener(DialogFragment dialogFragment, int item) {

	// Abrir o Dialog de informações - - - - - - - - - - - - - - - - - - - - -
	if (item == 0) {
	    ProjectInformationDialogFragment newDialog = ProjectInformationDialogFragment.newInstance(projectPathToModification.getPath());
	    newDialog.show(getSupportFragmentManager(), "dialogProjectInformation");

	    // Abrir o Dialog de renomeação - - - - - - - - - - - - - - - - - - - - -
	} else if (item == 1) {
	    // Rename receives the parent folder and the current name, so the new path can be formed
	    // beside the old one.
	    RenameProjectDialogFragment newDialog = RenameProjectDialogFragment.newInstance(parentProjectPathToModification.toString(), projectPathToModification.getName());
	    newDialog.show(getSupportFragmentManager(), "dialogRenameProject");

	    // Abrir o Dialog de exclusão - - - - - - - - - - - - - - - - - - - - -
	} else if (item == 2) {
	    DeleteProjectDialogFragment newDialog = DeleteProjectDialogFragment.newInstance(projectPathToModification.toString(), projectPathToModification.getName());
	    newDialog.show(getSupportFragmentManager(), "dialogDeleteProject");
	}

	// Fecha o Dialog incial
	dialogFragment.dismiss();
    }

    @Override
    public void deleteProjectDialogListener(DialogInterface dialog) {
	// The target is read from the long-click field when the task is built, so a later long-click
	// does not change which folder this task deletes.
	new DeleteTask(projectPathToModification).execute();
	dialog.dismiss();
    }

}
