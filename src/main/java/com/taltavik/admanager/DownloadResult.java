package com.taltavik.admanager;

/**
 * The result of one ad download: the download thread writes it, and AdManager's waiting thread
 * reads it.
 */
class DownloadResult
{
	/**
	 * Volatile, so the waiting thread sees both writes without taking a lock.
	 */
	volatile Ad ad;
	volatile boolean isFinished;
}
