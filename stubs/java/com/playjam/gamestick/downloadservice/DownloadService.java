/* Stand-in for Playjam GameStick's download service (com.playjam.gamestick.downloadservice): its response interface. */
package com.playjam.gamestick.downloadservice;

public class DownloadService {
	public interface IDownloadResponse {
		void DownloadFailed(String file, String error, String message);

		void DownloadProgress(String file, int percent);

		void DownloadSuccess(String file, String path);
	}
}
