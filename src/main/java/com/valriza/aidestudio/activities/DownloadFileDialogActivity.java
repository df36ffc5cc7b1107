/*
 * Shows a dialog that follows a project download and extraction run by a DownloadFileTaskFragment,
 * which reports back through the TaskCallbacks methods here. The fragment is looked up by tag
 * before one is created, so a recreated activity reuses it instead of adding a second. Progress
 * callbacks fill the bar and byte counters, onPostExecute switches to the extraction view or an
 * error text, and the extraction callbacks show the final message and relabel the button Ok. The
 * isNewProjectDownloaded flag survives recreation and turns the final button press into RESULT_OK.
 */
package com.valriza.aidestudio.activities;

import adrt.ADRTLogCatReader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valriza.aidestudio.R;
import com.valriza.aidestudio.fragments.DownloadFileTaskFragment;
import com.valriza.aidestudio.utils.Utils;

import java.text.DecimalFormat;

public class DownloadFileDialogActivity extends AppCompatActivity implements DownloadFileTaskFragment.TaskCallbacks {

    private ProgressBar pbProgress;
    private TextView tvTitle, tvProgressInfo, tvProgressInfoPercent, tvDownloadFinished;
    private RelativeLayout rlDownloadLayout, rlExtractionLayout;
    private Button btCancelDownload;
    private DownloadFileTaskFragment downloadFileTaskFragment;
    /**
     * isCancelledByUser marks a cancel started from the button so onCancelled neither toasts nor
     * finishes again; isNewProjectDownloaded becomes true only in onExtractFileSuccessfully and
     * decides the result returned on close.
     */
    private boolean isCancelledByUser = false, isNewProjectDownloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        Utils.setThemeDialog(this);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_download_file);
        // Touches outside the dialog are ignored, so it closes through the button or Back.
        this.setFinishOnTouchOutside(false);

        pbProgress = findViewById(R.id.pbDownloadingFile_Progress);
        tvTitle = findViewById(R.id.tvDownloadingFile_Title);
        tvProgressInfo = findViewById(R.id.tvDownloadingFile_ProgressInfo);
        tvProgressInfoPercent = findViewById(R.id.tvDownloadingFile_ProgressInfoPercent);
        tvDownloadFinished = findViewById(R.id.tvDownloadingFile_DownloadFinished);
        rlDownloadLayout = findViewById(R.id.rlDownloadingFile_DownloadLayout);
        rlExtractionLayout = findViewById(R.id.rlDownloadingFile_ExtractionLayout);
        btCancelDownload = findViewById(R.id.btDownloadingFile_CancelDownload);

        // The starting intent must carry extras with a projectUrl string; the URL is used only
        // when a new fragment has to be created.
        String projectUrl = this.getIntent().getExtras().getString("projectUrl");
        downloadFileTaskFragment = (DownloadFileTaskFragment) getSupportFragmentManager().findFragmentByTag("downloadFileTaskFragment");

        if (downloadFileTaskFragment == null) {
            downloadFileTaskFragment = DownloadFileTaskFragment.newInstance(projectUrl);
            getSupportFragmentManager().beginTransaction().add(downloadFileTaskFragment, "downloadFileTaskFragment").commit();
        }
        btCancelDownload.setOnClickListener(new CancelDownloadClickListener());
        // A finished download is shown again after a rotation, and Ok still reports it.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isNewProjectDownloaded")) {
            onExtractFileSuccessfully();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isNewProjectDownloaded", isNewProjectDownloaded);
        super.onSaveInstanceState(outState);
    }

    /**
     * Picks the largest unit whose value is strictly above 1 and prints it with two decimals: 1536
     * gives 1.50 KB and 3,145,728 gives 3.00 MB, while exactly 1024 is not above 1 KB and prints
     * as 1024.00 bytes.
     */
    private static String formatFileSize(long size) {
        double kb = (size / 1024d);
        double mb = (size / 1024d / 1024d);
        double gb = (size / 1024d / 1024d / 1024d);
        double tb = (size / 1024d / 1024d / 1024d / 1024d);
        DecimalFormat dec = new DecimalFormat("0.00");
        return tb > 1 ? dec.format(tb).concat(" TB")
                : gb > 1 ? dec.format(gb).concat(" GB")
                : mb > 1 ? dec.format(mb).concat(" MB")
                : kb > 1 ? dec.format(kb).concat(" KB")
                : dec.format((double) size).concat(" bytes");
    }

    @Override
    public void onPreExecute() {
        tvTitle.setText(getResources().getString(R.string.dialog_downloading_project));
        tvProgressInfo.setText(getResources().getString(R.string.textview_preparing_download));
    }

    /**
     * Index 0 is the percent, 1 the bytes received and 2 the total; the bar's max is the total and
     * its progress the received count, both cut to int. If the percent or total is null the size
     * is unknown, so the bar turns indeterminate and only received bytes show, over ???; index 1
     * must be non-null in both cases.
     */
    @Override
    public void onProgressUpdate(Long[] values) {
        if (values[0] != null && values[2] != null) {
            pbProgress.setMax(values[2].intValue());
            pbProgress.setProgress(values[1].intValue());

            String downByte = formatFileSize(values[1]);
            String totalByte = formatFileSize(values[2]);

            tvProgressInfo.setText(downByte + "/" + totalByte);
            tvProgressInfoPercent.setText(values[0] + "%/100%");
        } else {
            pbProgress.setIndeterminate(true);
            String downByte = formatFileSize(values[1]);
            tvProgressInfo.setText(downByte + "/???");
        }
    }

    /**
     * On failure only the error text is shown and the button keeps its cancel label.
     */
    @Override
    public void onPostExecute(boolean isSuccess) {
        if (isSuccess) {
            rlDownloadLayout.setVisibility(View.GONE);
            rlExtractionLayout.setVisibility(View.VISIBLE);
            tvTitle.setText(getResources().getString(R.string.dialog_extracting_project));
        } else {
            rlDownloadLayout.setVisibility(View.GONE);
            tvDownloadFinished.setVisibility(View.VISIBLE);
            tvDownloadFinished.setText(getResources().getString(R.string.textview_download_project_finished_error));
        }
    }

    /**
     * A user cancel already finishes in the click listener, so only other cancellations show the
     * error toast and close.
     */
    @Override
    public void onCancelled() {
        if (!isCancelledByUser) {
            Utils.showToast(getResources().getString(R.string.toast_download_project_error));
            finish();
        }
    }

    /**
     * Also sets the flag that onSaveInstanceState stores and the button checks before returning
     * RESULT_OK.
     */
    @Override
    public void onExtractFileSuccessfully() {
        rlDownloadLayout.setVisibility(View.GONE);
        rlExtractionLayout.setVisibility(View.GONE);
        tvDownloadFinished.setVisibility(View.VISIBLE);
        tvDownloadFinished.setText(getResources().getString(R.string.textview_download_project_finished_successfully));
        tvTitle.setText(getResources().getString(R.string.dialog_download_project_finished_successfully));
        btCancelDownload.setText("Ok");
        isNewProjectDownloaded = true;
    }

    @Override
    public void onExtractFileError() {
        rlDownloadLayout.setVisibility(View.GONE);
        rlExtractionLayout.setVisibility(View.GONE);
        tvDownloadFinished.setVisibility(View.VISIBLE);
        tvDownloadFinished.setText(getResources().getString(R.string.textview_download_project_finished_extraction_error));
        tvTitle.setText(getResources().getString(R.string.dialog_download_project_finished_error));
        btCancelDownload.setText("Ok");
    }

    /**
     * The one button acts as Cancel while work runs and as Ok once a final text is shown; every
     * press closes the dialog.
     */
    class CancelDownloadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (downloadFileTaskFragment.isTaskActive()) {
                downloadFileTaskFragment.cancelDownload();
                isCancelledByUser = true;
                Utils.showToast(getResources().getString(R.string.toast_download_project_cancelled));
            }
            if (isNewProjectDownloaded) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

}
