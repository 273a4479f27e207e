/*
 * Immutable value class pairing a cover URL with a group id and name.
 */
package com.raltalin.sdk.entity

data class ChannelItem(
    val coverUrl: String,
    val groupId: String,
    val groupName: String
)
