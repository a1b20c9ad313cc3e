/*
 * Builds a fixed-style banner row once, in init: it inflates its own layout into itself, pads
 * every side by 4dp, fills a set background color and puts a 19dp square TextDrawable icon at the
 * start of the info text. @JvmOverloads lets XML inflation use the constructor.
 */
package com.vallenex.android.itvfusion.devices.shared.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.vallenex.android.itvfusion.R
import com.vallenex.android.widget.TextDrawable

class WaitingWifiLineView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val infoText: TextView

    init {
        // With this as root, inflate returns this FrameLayout, so the lookup searches the new
        // children.
        infoText = inflate(getContext(), R.layout.view_waiting_wifi_line, this)
                .findViewById(R.id.info_text)

        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.resources.displayMetrics).toInt()
        setPadding(padding, padding, padding, padding)

        setBackgroundColor(ContextCompat.getColor(context, R.color.download_waiting_wifi_line_bg))

        val drawableSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19f, context.resources.displayMetrics)
        // setCompoundDrawables uses the drawable's existing bounds, so they are set first; at
        // density 2.0, 19dp gives 38px.
        infoText.setCompoundDrawables(TextDrawable(getContext(), "\ue900", R.color.common_background, R.color.common_background).apply {
            setBounds(0, 0, drawableSize.toInt(), drawableSize.toInt())
        }, null, null, null)
    }
}
