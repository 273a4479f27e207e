/*
 * Listener reporting completion through onSuccess, or failure through onError with a
 * BaseException.
 */
package com.raltalin.sdk.common

import com.raltalin.sdk.rx.BaseException

interface RaltaLinCallback{
    fun onSuccess();
    fun onError(exception: BaseException)
}
