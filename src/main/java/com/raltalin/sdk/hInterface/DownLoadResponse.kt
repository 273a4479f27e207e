/*
 * Download callbacks for total size, byte progress, the finished File, or a failure message.
 */
package com.raltalin.sdk.hInterface

import java.io.File

interface DownLoadResponse {
     fun onFailure( error_msg:String)
     fun onDownloaded(file: File)
     fun onProgress(currentBytes: Long, totalBytes: Long)
     fun onTotalBytes(totalBytes: Long)
}
