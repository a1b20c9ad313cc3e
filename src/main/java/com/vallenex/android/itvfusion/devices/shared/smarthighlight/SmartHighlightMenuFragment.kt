package com.vallenex.android.itvfusion.devices.shared.smarthighlight

private const val COMMON_INFO = "common_info"
/**
 * Pixel sizes are kept as strings because they are passed into processImageUrl; callers needing
 * ints must convert them.
 */
const val SIZE_PLAYER_PICTURE = "306"
const val SIZE_PLAYER_TEAM_LOGO = "268"
const val SIZE_PLAYS_WATERMARK_PICTURE = "268"
const val SIZE_PLAYS_PICTURE = "276"
