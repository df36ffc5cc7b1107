/*
 * Collects Android permission names from a text file such as a manifest, and also keeps a fixed
 * catalogue of permission names. getPermissions scans the file line by line and appends each name
 * found after the uses-permission marker to an instance list, which getAllPermission returns. The
 * list accumulates across calls, so reading the same file twice yields every name twice.
 */
package com.valriza.aidestudio.models;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Permission {
	
	/**
	 * Filled only by getPermissions and never cleared, so it grows with each call; its order
	 * follows the lines of the files read.
	 */
	private List<String> permissionsList = new ArrayList<String>();
	
	/**
	 * Marker searched for in each line; a match yields the text between the marker's end and the
	 * next double quote.
	 */
	public static final String permissionBegin = "<uses-permission android:name=\"android.permission.";
	
	/**
	 * Catalogue independent of any parsed file; names are not unique, for example CAMERA and
	 * INTERNET each appear twice.
	 */
	public static final String[] permissions = {
		"WRITE_EXTERNAL_STORAGE",
		"READ_EXTERNAL_STORAGE",
		"CAMERA",
		"INTERNET",
		"ACCESS_COARSE_LOCATION",
		"ACCESS_FINE_LOCATION",
		"ACCESS_LOCATION_EXTRA_COMMANDS",
		"ACCESS_NETWORK_STATE",
		"ACCESS_NOTIFICATION_POLICY",
		"ACCESS_WIFI_STATE",
		"ACCOUNT_MANAGER",
		"AUTHENTICATE_ACCOUNTS",
		"ADD_VOICEMAIL",
		"ANSWER_PHONE_CALLS",
		"BATTERY_STATS",
		"BIND_ACCESSIBILITY_SERVICE",
		"BIND_APPWIDGET",
		"BIND_AUTOFILL_SERVICE",
		"BIND_CARRIER_SERVICES",
		"BIND_CHOOSER_TARGET_SERVICE",
		"BIND_CONDITION_PROVIDER_SERVICE",
		"BIND_DEVICE_ADMIN",
		"BIND_DREAM_SERVICE",
		"BIND_INCALL_SERVICE",
		"BIND_INPUT_METHOD",
		"BIND_MIDI_DEVICE_SERVICE",
		"BIND_NFC_SERVICE",
		"BIND_NOTIFICATION_LISTENER_SERVICE",
		"BIND_PRINT_SERVICE",
		"BIND_SCREENING_SERVICE",
		"BIND_TELECOM_CONNECTION_SERVICE",
		"BIND_TEXT_SERVICE",
		"BIND_TV_INPUT",
		"BIND_VISUAL_VOICEMAIL_SERVICE",
		"BIND_VOICE_INTERACTION",
		"BIND_VPN_SERVICE",
		"BIND_VR_LISTENER_SERVICE",
		"BIND_WALLPAPER",
		"BLUETOOTH",
		"BLUETOOTH_ADMIN",
		"BODY_SENSORS",
		"BRICK",
		"BROADCAST_PACKAGE_REMOVED",
		"BROADCAST_SMS",
		"BROADCAST_STICKY",
		"BROADCAST_WAP_PUSH",
		"CALL_PHONE",
		"CALL_PRIVILEGED",
		"CAMERA",
		"CHANGE_CONFIGURATION",
		"CHANGE_NETWORK_STATE",
		"CHANGE_WIFI_MULTICAST_STATE",
		"CHANGE_WIFI_STATE",
		"CLEAR_APP_CACHE",
		"CLEAR_APP_USER_DATA",
		"DELETE_CACHE_FILES",
		"DEVICE_POWER",
		"DISABLE_KEYGUARD",
		"DUMP",
		"EXPAND_STATUS_BAR",
		"FLASHLIGHT",
		"FORCE_BACK",
		"FOREGROUND_SERVICE",
		"GET_ACCOUNTS",
		"GET_PACKAGE_SIZE",
		"GET_TASKS",
		"GLOBAL_SEARCH",
		"HARDWARE_TEST",
		"INJECT_EVENTS",
		"INSTALL_LOCATION_PROVIDER",
		"INSTALL_PACKAGES",
		"INSTALL_SHORTCUT",
		"INTERNAL_SYSTEM_WINDOW",
		"INTERNET",
		"KILL_BACKGROUND_PROCESSES",
		"MANAGE_DOCUMENTS",
		"MANAGE_APP_TOKENS",
		"MANAGE_OWN_CALLS",
		"MASTER_CLEAR",
		"MODIFY_AUDIO_SETTINGS",
		"MODIFY_PHONE_STATE",
		"MOUNT_FORMAT_FILESYSTEMS",
		"MOUNT_UNMOUNT_FILESYSTEMS",
		"NFC",
		"PERSISTENT_ACTIVITY",
		"PROCESS_OUTGOING_CALLS",
		"READ_CALENDAR",
		"READ_CALL_LOG",
		"READ_CONTACTS",
		"READ_EXTERNAL_STORAGE",
		"READ_FRAME_BUFFER",
		"READ_PHONE_NUMBERS",
		"READ_PHONE_STATE",
		"READ_SMS",
		"READ_SOCIAL_STREAM",
		"READ_SYNC_SETTINGS",
		"READ_SYNC_STATS",
		"READ_VOICEMAIL",
		"RECEIVE_BOOT_COMPLETED",
		"RECEIVE_MMS",
		"RECEIVE_SMS",
		"RECEIVE_WAP_PUSH",
		"RECORD_AUDIO",
		"REORDER_TASKS",
		"REQUEST_COMPANION_RUN_IN_BACKGROUND",
		"REQUEST_COMPANION_USE_DATA_IN_BACKGROUND",
		"REQUEST_DELETE_PACKAGES",
		"REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
		"REQUEST_INSTALL_PACKAGES",
		"SEND_SMS",
		"SET_ALARM",
		"SET_WALLPAPER",
		"SET_WALLPAPER_HINTS",
		"SYSTEM_ALERT_WINDOW",
		"TRANSMIT_IR",
		"USE_FINGERPRINT",
		"USE_SIP",
		"VIBRATE",
		"WAKE_LOCK",
		"WRITE_CALENDAR",
		"WRITE_CALL_LOG",
		"WRITE_CONTACTS",
		"WRITE_EXTERNAL_STORAGE",
		"WRITE_HISTORY_BOOKMARKS",
		"WRITE_PROFILE",
		"WRITE_SYNC_SETTINGS",
		"WRITE_SETTINGS",
		"WRITE_SOCIAL_STREAM",
		"WRITE_VOICEMAIL",
		"WRITE_USER_DICTIONARY",
	};

	/**
	 * Errors do not reach the caller: a missing file or any failure while reading is printed, the
	 * method returns, and names added before the failure stay in the list.
	 */
	public void getPermissions(String path) {
		String line;
		String[] blocks;
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(path);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				// Only android.permission.* entries are collected
				if (line.contains(permissionBegin)) {
					// split takes a pattern, but the marker's dots match any character, so the
					// literal marker still splits. For the line <uses-permission
					// android:name="android.permission.CAMERA" />, element 1 is CAMERA" />, and
					// splitting that on the quote gives CAMERA at element 0.
					blocks = line.split(permissionBegin)[1].split("\"");
					permissionsList.add(blocks[0]);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the buffered reader also closes the FileReader beneath it; br stays null
				// if opening the file failed, and close errors are ignored.
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Returns the instance list itself, so a caller's changes show up here and later
	 * getPermissions calls show up in the caller's reference.
	 */
	public List<String> getAllPermission() {
		return permissionsList;
	}
	
}
