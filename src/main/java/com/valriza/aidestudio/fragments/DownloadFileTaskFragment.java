/*
 * Downloads a repository archive as a zip into the default projects folder on a background task,
 * reports progress to the host, then unpacks the archive and renames the extracted folder.
 * onCreate starts DownloadFileTask right away. When that task returns true, its onPostExecute
 * starts ExtractFileTask on the same file path. Both tasks report through the TaskCallbacks host,
 * which is set in onAttach and cleared in onDetach, so each callback checks for null. isTaskActive
 * is set in onPreExecute and cleared on completion or cancellation, and cancelDownload acts only
 * while it is set.
 */
package com.valriza.aidestudio.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valriza.aidestudio.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadFileTaskFragment extends Fragment {

    /**
     * Host contract; onAttach casts the context to it without a catch, so a host that does not
     * implement it fails with ClassCastException.
     */
    public interface TaskCallbacks {
        void onPreExecute();
        void onProgressUpdate(Long[] progress);
        void onCancelled();
        void onPostExecute(boolean isComplete);
        void onExtractFileSuccessfully();
        void onExtractFileError();
    }

    private DownloadFileTask task;
    private TaskCallbacks taskCallbacks;
    private boolean isTaskActive = false;

    public static DownloadFileTaskFragment newInstance(String fileURL) {
        Bundle bundle = new Bundle();
        bundle.putString("fileUrl", fileURL);
        DownloadFileTaskFragment fragment = new DownloadFileTaskFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        taskCallbacks = (TaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the fragment keeps the running task alive while the activity is recreated; the
        // new activity receives callbacks once onAttach sets it.
        setRetainInstance(true);
        String apiUrl = getArguments().getString("fileUrl");
        task = new DownloadFileTask();
        task.execute(apiUrl);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        taskCallbacks = null;
    }

    public boolean isTaskActive() {
        return isTaskActive;
    }

    /**
     * cancel(true) may interrupt the worker thread. doInBackground also checks isCancelled between
     * reads, and AsyncTask then calls onCancelled instead of onPostExecute.
     */
    public void cancelDownload() {
        if (isTaskActive) {
            task.cancel(true);
        }
    }

    private class DownloadFileTask extends AsyncTask<String, Long, Boolean> {

        /**
         * Set in doInBackground and read in onPostExecute, which hands the finished zip to
         * extraction.
         */
        private String filePath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isTaskActive = true;
            if (taskCallbacks != null) {
                taskCallbacks.onPreExecute();
            }
        }

        @Override
        protected Boolean doInBackground(String... urlString) {
            HttpURLConnection httpConnection = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Repository URL split as scheme, empty, host, owner, repository
                String[] apiData = urlString[0].split("/");
                // Indexes 3 and 4 must exist; a shorter URL throws here, and the catch turns that
                // into a cancellation.
                String authorName = apiData[3];
                String projectName = apiData[4];
                String requestApiDownload = String.format("https://codeload.github.com/%s/%s/zip/master", authorName, projectName);
                String tempUrl = "http://download-proxy.example/zeus/" + requestApiDownload;
                URL downloadUrl = new URL(tempUrl);

                String toPathStorage = Utils.getDefaultProjectsPath();
                String nameFile = projectName + ".zip";
                filePath = toPathStorage + "/" + nameFile;

                // A zip already saved under the same name is not overwritten.
                if (new File(filePath).exists()) {
                    // The time goes after the name, so the extracted folder is still found by it
                    filePath = toPathStorage + "/" + nameFile + System.currentTimeMillis();
                }

                byte[] mData = new byte[1024 * 2];
                long total = 0;
                // -1 marks an unknown size, used when the response has no Content-Length header.
                long fileSize = -1;
                int read;
                httpConnection = (HttpURLConnection) downloadUrl.openConnection();
                httpConnection.setRequestProperty("Content-Type", "application/zip");
                String contentLength = httpConnection.getHeaderField("Content-Length");

                if (contentLength != null) {
                    // A non-numeric header throws NumberFormatException here, which also ends in
                    // cancellation.
                    fileSize = Long.valueOf(contentLength);
                }
                inputStream = httpConnection.getInputStream();
                outputStream = new FileOutputStream(filePath);

                while ((read = inputStream.read(mData)) != -1) {
                    // A cancel request stops the copy early; the partially written file stays on
                    // disk.
                    if (isCancelled()) {
                        break;
                    }
                    outputStream.write(mData, 0, read);
                    total += read;
                    if (fileSize != -1) {
                        // The progress array holds percent, bytes so far and total. For example,
                        // 512 of 2048 bytes gives 100*512/2048 = 25; multiplying before the
                        // integer division keeps the percent from rounding to 0.
                        publishProgress(100 * total / fileSize, total, fileSize);
                    } else {
                        // With no known size, only the byte count is set; the percent and the
                        // total are null, so callbacks must accept nulls.
                        publishProgress(null, total, null);
                    }
                }
                outputStream.flush();
                // With a known size, success means every announced byte arrived; with an unknown
                // size, any read loop that finishes counts as success.
                Boolean isFinish = fileSize != -1 ? total == fileSize : true;
                return isFinish;
            } catch (Exception e) {
                // After cancel, AsyncTask delivers onCancelled instead of onPostExecute, so the
                // null returned below never reaches the unboxing in onPostExecute.
                cancel(true);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (httpConnection != null) {
                        httpConnection.disconnect();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException ignored) {
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Long[] progressInfo) {
            super.onProgressUpdate(progressInfo);
            if (taskCallbacks != null) {
                taskCallbacks.onProgressUpdate(progressInfo);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            isTaskActive = false;
            if (taskCallbacks != null) {
                taskCallbacks.onPostExecute(aBoolean);
            }

            // Extraction starts only after a complete download; a false result only reports the
            // failure to the host.
            if (aBoolean) {
                ExtractFileTask extractFileTask = new ExtractFileTask();
                extractFileTask.execute(filePath);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isTaskActive = false;
            if (taskCallbacks != null) {
                taskCallbacks.onCancelled();
            }
        }
    }

    /**
     * Any exception during unzipping cancels this task. onCancelled then reports an extraction
     * error, while a normal finish reports success.
     */
    private class ExtractFileTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... filePath) {
            try {
                unzipProject(filePath[0], Utils.getDefaultProjectsPath());
            } catch (Exception e) {
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (taskCallbacks != null) {
                taskCallbacks.onExtractFileSuccessfully();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (taskCallbacks != null) {
                taskCallbacks.onExtractFileError();
            }
        }

        private void unzipProject(final String zipPath, final String destinationPath) throws IOException {
            String filePath;
            ZipEntry zipEntry;

            InputStream inputStream = null;
            ZipInputStream zipInputStream = null;

            try {

                inputStream = new FileInputStream(zipPath);
                zipInputStream = new ZipInputStream(inputStream);

                File destinationDirectory = new File(destinationPath + "/");

                while((zipEntry = zipInputStream.getNextEntry()) != null) {
                    filePath = destinationPath + "/" + zipEntry.getName();

                    // Entries whose canonical path falls outside the destination, such as names
                    // that climb out with .. segments, are skipped.
                    if (!isInsideDirectory(destinationDirectory, new File(filePath))) {
                        continue;
                    }

                    // Directory entries are created with mkdirs; each file entry is streamed from
                    // the current position of the zip stream.
                    if (!zipEntry.isDirectory()) {
                        writeExtractFiles(zipInputStream, filePath);
                    } else {
                        File tempDirectory = new File(filePath);
                        tempDirectory.mkdirs();
                    }
                }

                // Derives the target folder from the zip path, expecting the extracted top folder
                // to be named name-master. For example, /p/foo.zip gives /p/foo-master, whose name
                // foo-master is cut at the last dash to foo. A timestamped path such as
                // /p/foo.zip123 also gives /p/foo, because the cut is at the last dot.
                String dataRename = zipPath.substring(0, zipPath.lastIndexOf("."));

                File directoryRename = new File(dataRename + "-master");
                String data = directoryRename.toString();
                String nameRename = new File(data).getName();
                int index = nameRename.lastIndexOf("-");
                nameRename = nameRename.substring(0, index);
                String newNamePath = directoryRename.getParent() + "/" + nameRename;

                File newDirectory = new File(newNamePath);

                // If foo is already taken, createValidFolderName supplies the first free name
                // among foo - (1), foo - (2) and so on.
                if (newDirectory.exists()) {
                    String validFolderName = createValidFolderName(directoryRename.getParent(), nameRename);
                    newNamePath = directoryRename.getParent() + "/" + validFolderName;
                    directoryRename.renameTo(new File(newNamePath));

                } else {
                    directoryRename.renameTo(newDirectory);
                }

                // The zip is removed only after extraction and renaming finish without an
                // exception.
                new File(zipPath).delete();

            } catch (Exception e) {
                System.out.println(e.getMessage());
                // The task then ends in onExtractFileError
                throw e;
            } finally {
                inputStream.close();
                zipInputStream.closeEntry();
                zipInputStream.close();
            }

        }

        /**
         * Copies the current zip entry to path until ZipInputStream returns -1 at the end of that
         * entry. A failed close is ignored, but write errors are rethrown.
         */
        private void writeExtractFiles(ZipInputStream zipInputStream, String path) throws IOException {
            BufferedOutputStream bufferedOutputStream = null;
            byte[] mBuffer = new byte[4096];
            int nextData;

            try {
                FileOutputStream fileOutputStream = new FileOutputStream(path);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

                while ((nextData = zipInputStream.read(mBuffer)) != -1) {
                    bufferedOutputStream.write(mBuffer, 0, nextData);
                }
                bufferedOutputStream.flush();
            } catch (Exception e) {
                System.out.println(e.getMessage());
                throw e;
            } finally {
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        private boolean isInsideDirectory(File directory, File file) throws IOException {
            String base = directory.getCanonicalPath();
            String target = file.getCanonicalPath();
            // Appending the separator stops a sibling folder such as /p/projects2 from matching
            // the base /p/projects.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        }

        /**
         * Tries name first, then counts up from 1: if foo and foo - (1) both exist, the method
         * returns foo - (2).
         */
        private String createValidFolderName(String location, String name) throws IOException {
            File newFolder = new File(location, name);
            int countDuplicate = 1;
            while (newFolder.exists()) {
                String newFolderName = String.format("%s - (%d)", name, countDuplicate);
                newFolder = new File(location, newFolderName);
                countDuplicate++;
            }
            return newFolder.getName();
        }

    }

}
