package com.raltalin.sdk.entity

/**
 * STAND-IN for the online-music SDK's Meta type (the SDK cannot be had here); the app reads none of
 * its fields.
 */
class Meta
