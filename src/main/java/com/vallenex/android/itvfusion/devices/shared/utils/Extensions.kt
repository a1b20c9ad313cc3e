/*
 * View helpers that inflate a layout with the ViewGroup's own context and switch visibility.
 */
package com.vallenex.android.itvfusion.devices.shared.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Passing this as root lets the layout params resolve even when not attached.
 */
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View =
        LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    hide(View.GONE)
}

private fun View.hide(hidingStrategy: Int) {
    visibility = hidingStrategy
}
