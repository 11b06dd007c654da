/*
 * Callbacks a download reports through: progress, an error message, or the finished file's path.
 */
package com.je.download

interface DownloadFileUInterface {
    fun onProgress(progress: Int)
    fun onDownloadError(message: String)
    fun onDownloadFinished(downloadPath: String)
}
