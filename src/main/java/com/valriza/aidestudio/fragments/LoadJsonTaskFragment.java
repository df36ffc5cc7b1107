/*
 * Downloads a JSON list of repositories on a background thread and hands the parsed result to the
 * hosting activity through TaskCallbacks. The fragment is retained, so the single AsyncTask
 * started in onCreate keeps running while activities are recreated. onAttach and onDetach swap the
 * callback target, and every task callback checks it for null before using it. After recreation
 * the activity can call isTaskActive and getRepositoryList to recover anything it missed while
 * detached.
 */
package com.valriza.aidestudio.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valriza.aidestudio.models.Repository;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadJsonTaskFragment extends Fragment {
    private LoadJsonPageTask task;
    /**
     * Starts empty, so callers get an empty list rather than null until a load or
     * setRepositoryList replaces it. doInBackground swaps in a fresh list before parsing, so a
     * parse failure partway through the array leaves the entries added so far.
     */
    private List<Repository> repositoryList = new ArrayList<>();
    private TaskCallbacks taskCallbacks;
    /**
     * True from onPreExecute until onPostExecute or onCancelled. All three of these run on the
     * main thread.
     */
    private boolean isTaskActive = false;

    public static LoadJsonTaskFragment newInstance() {
        return new LoadJsonTaskFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement TaskCallbacks.
        this.taskCallbacks = (TaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the instance retained, onCreate does not run again when the activity is recreated,
        // so the download starts once per fragment, not once per rotation.
        setRetainInstance(true);
        task = new LoadJsonPageTask();
        task.execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.taskCallbacks = null;
    }

    public void setRepositoryList(List<Repository> repositoryList) {
        this.repositoryList = repositoryList;
    }

    public List<Repository> getRepositoryList() {
        return this.repositoryList;
    }

    public boolean isTaskActive() {
        return this.isTaskActive;
    }

    public interface TaskCallbacks {
        void onPreExecute();
        void onPostExecute(List<Repository> loadJsonResultList);
        void onCancelled();
    }

    private class LoadJsonPageTask extends AsyncTask<Void, Void, List<Repository>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isTaskActive = true;
            if (taskCallbacks != null) taskCallbacks.onPreExecute();
        }

        @Override
        protected List<Repository> doInBackground(Void... params) {
            try {
                String dateFormat = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE).
                        getString("dateFormat", "MM/dd/yyyy");
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                // getRawSource catches its own connection and read errors and returns null, so a
                // failed download ends in onPostExecute(null) rather than a cancellation.
                String repositoriesJson = getRawSource();

                if (repositoriesJson != null && !repositoriesJson.isEmpty()) {
                    repositoryList = new ArrayList<>();
                    JSONObject jObject = new JSONObject(repositoriesJson);
                    JSONArray repositoriesList = jObject.getJSONArray("repositories");

                    for (int i = 0; i < repositoriesList.length(); i++) {
                        JSONObject item = repositoriesList.getJSONObject(i);
                        String repositoryUrl = item.getString("url");
                        String projectName = item.getString("project_name");
                        String author = item.getString("author");
                        String description = item.getString("description");
                        long date = item.getLong("date");
                        // The long is formatted as epoch milliseconds in the device time zone,
                        // because DateFormat.format accepts a Number that way; 86400000 is one day
                        // after the epoch.
                        String publishDate = sdf.format(date);
                        int type = item.getInt("type");
                        repositoryList.add(new Repository(
                                repositoryUrl,
                                projectName,
                                author,
                                description,
                                publishDate,
                                type
                        ));
                    }
                    return repositoryList;
                } else return null;
            } catch (Exception e) {
                // A malformed document, a missing key or a non-numeric date cancels the task. The
                // callback is then onCancelled, and the null returned below is not delivered.
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Repository> result) {
            super.onPostExecute(result);
            isTaskActive = false;
            if (taskCallbacks != null) taskCallbacks.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isTaskActive = false;
            if (taskCallbacks != null) taskCallbacks.onCancelled();
        }

        /**
         * Returns the body with each line rejoined by the platform line separator, or null if
         * opening or reading fails. An IOException from close in the finally block still
         * propagates to doInBackground, which cancels the task.
         */
        private String getRawSource() throws IOException {
            URL urlLink = new URL("https://repositories.example/master/repositories.json");
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                connection = (HttpURLConnection) urlLink.openConnection();
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder buffer = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null)
                    buffer.append(line + System.lineSeparator());

                return buffer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
                if (reader != null) reader.close();
            }
            return null;
        }
    }
}
