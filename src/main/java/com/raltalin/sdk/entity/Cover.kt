/*
 * Serializable size and URL string pair, so it can travel through Java serialization.
 */
package com.raltalin.sdk.entity

import java.io.Serializable

data class Cover(
    val size: String,
    val url: String
): Serializable
