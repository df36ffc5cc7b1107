/*
 * Reads and writes whole text files for project generation. Text can be read line by line from the
 * app assets, from a raw resource or from a file path, and each line is rebuilt with the platform
 * line separator. Writing replaces a file's whole content. Most read failures are absorbed: the
 * asset and path readers print the stack trace and return whatever was read so far, which may be
 * empty, while the raw reader returns null.
 */
package com.valriza.aidestudio.utils;

import android.content.res.AssetManager;

import com.valriza.aidestudio.application.MyApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static void createFolder(String path) {
        File file = new File(path);
        // mkdirs also creates missing parents, and its boolean result is ignored, so an existing
        // folder and a failed creation both pass silently.
        file.mkdirs();
    }

    /**
     * FileWriter is opened without the append flag, so an existing file is truncated, and its
     * parent folder must already exist.
     */
    public static void writeFile(String path, String text) throws IOException {
        FileWriter fileWriter = new FileWriter(path);

        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

        bufferedWriter.write(text);
        bufferedWriter.flush();
        bufferedWriter.close();
    }

    public static String readFileFromAssets(String fileName) throws IOException {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        StringBuilder stringBuilder = new StringBuilder();

        try {
            AssetManager assetManager = MyApplication.getContext().getAssets();

            inputStream = assetManager.open(fileName);

            InputStreamReader streamReader = new InputStreamReader(inputStream);

            bufferedReader = new BufferedReader(streamReader);

            String textLine;

            while ((textLine = bufferedReader.readLine()) != null) {
                // Every line, the last one included, gets a separator. A file with no trailing
                // newline therefore gains one, and CRLF endings become the platform separator.
                stringBuilder.append(textLine + System.lineSeparator());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }

        return stringBuilder.toString();
    }
    
	/**
	 * Returns the resource text, or null if opening or reading fails.
	 */
	public static String readFileFromRaw(int rawResourceId) {
		InputStream inputStream = null;
		BufferedReader bufferedReader = null;

		try {
		    inputStream = MyApplication	.getContext()
                                        .getResources()
                                        .openRawResource(rawResourceId);

			InputStreamReader streamReader = new InputStreamReader(inputStream);

			bufferedReader = new BufferedReader(streamReader);

			StringBuilder stringBuilder = new StringBuilder();
			String textLine;

			while ((textLine = bufferedReader.readLine()) != null) {
				stringBuilder.append(textLine + System.lineSeparator());
			}

			// Returning from inside try still runs the finally block, so the streams are closed on
			// success as well.
			return stringBuilder.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
			} catch (IOException ex) {
				// Errors while closing are ignored, so they cannot replace the result.
				;
			}
		}

		return null;
	}

    /**
     * A missing file raises FileNotFoundException inside try, where it is caught, so the method
     * returns an empty string instead of throwing; the declared IOException can only come from
     * close.
     */
    public static String readFile(String path) throws IOException {
        BufferedReader bufferedReader = null;

        StringBuilder stringBuilder = new StringBuilder();

        try {
            FileReader fileReader = new FileReader(path);

            bufferedReader = new BufferedReader(fileReader);

            String textLine;

            while ((textLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(textLine + System.lineSeparator());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }

        return stringBuilder.toString();
    }

}
