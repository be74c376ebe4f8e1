/*
 * Callback that reports progress as a current count out of a total.
 */
package com.samsung.sdm.ui;

public interface UIProgressListener {
	public void onProgress(int current, int total);
}
