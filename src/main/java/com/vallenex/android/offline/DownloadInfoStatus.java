/*
 * Lists seven named download status values with no behavior attached.
 */
package com.vallenex.android.offline;

public enum DownloadInfoStatus {
	Unknown, Ok, InProgress, Pending, Expired, Failed, Paused
}
