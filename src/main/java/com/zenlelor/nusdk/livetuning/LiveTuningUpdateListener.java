/*
 * Declares callbacks that an implementer receives during an update run: start, state changes, byte
 * progress, success or failure with an aborted flag, and storage or USB prompts.
 */
package com.zenlelor.nusdk.livetuning;

public interface LiveTuningUpdateListener {
	public abstract void onSDCardRemoved();
	public abstract void requestDownloadLocation();
	public abstract void onStateChange(BusyStateActivity.eNLTStates state);
	public abstract void onStart();
	public abstract void onSuccess();
	public abstract void onFailed(boolean aborted);
	public abstract void onProgressChange(long bytes);
	public abstract void launchRemoveUSBDialog();
	public abstract void onUpdateFound();
}
