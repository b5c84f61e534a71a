/*
 * One method receives the displayer of a ready image; the other receives the cause of a failed
 * download.
 */
package com.wellatix.android.guide.helper;

/**
 * Told by ImageReceiver when a downloaded (or cached) image is ready, or when the download failed.
 * The displayer must be run on the UI thread.
 */
public interface ImageReceivedCallback {

	void onImageReceived(ImageDisplayer pImageDisplayer);

	void onConnectionError(Exception pException);
}
