/*
 * Callback that receives either a typed result with its task ID, or a BaseException.
 */
package com.raltalin.sdk.hInterface

import com.raltalin.sdk.rx.BaseException

interface DataResponse<T> {
    fun onSuccess(data: T, taskId: String)
    fun onError(exception: BaseException)
}
