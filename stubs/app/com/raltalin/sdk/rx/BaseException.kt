package com.raltalin.sdk.rx

/**
 * STAND-IN for the online-music SDK's error type (the SDK cannot be had here): a failure with the
 * SDK's code and message.
 */
class BaseException(val code: Int, override val message: String) : Exception(message)
