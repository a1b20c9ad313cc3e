package com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.common.images.Size
import com.vallenex.android.backoffice.configurables.StripeHeader
import com.vallenex.android.backoffice.configurables.StripeStyle
import com.vallenex.android.itvfusion.R
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils
import com.vallenex.android.utils.LayoutUtils
import com.vallenex.android.widget.TextDrawable

class StripeHeaderView : ConstraintLayout {
    private lateinit var icon: ImageView
    private lateinit var title: TextView

    private lateinit var style: StripeStyle
    private lateinit var header: StripeHeader

    /**
     * This constructor skips init, so views created through it need init called before bootstrap.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context) : this(context, null, 0) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        init()
    }

    /**
     * Initializes all the views from xml.
     */
    fun init() {
        inflate(context, R.layout.stripe_header_children, this)
        icon = findViewById(R.id.image_icon)
        title = findViewById(R.id.text_title)
    }

    fun bootstrap(style: StripeStyle, header: StripeHeader) {
        this.style = style
        this.header = header

        // Order matters: setSize needs style, and configure needs both style and header assigned
        // just above.
        this.setSize()
        this.configure()
        this.show()
    }

    /**
     * Configures icon, text appearance and title from the header.
     */
    private fun configure() {
        this.handleIcon(this.header.svgId)
        this.setTextAppearance()

        val headerTitle = this.header.title
        this.setText(headerTitle)

        // Single-line titles use the view's own ellipsizing; only multi-line titles get the manual
        // check before drawing.
        if (this.getTextRowsSize() != 1) {
            this.title.viewTreeObserver.addOnPreDrawListener(onPreDrawListener)
        }
    }

    /**
     * Checks whether the title text is wider than the room given by its rows.
     */
    private fun isTitleOutsideViewBorders(): Boolean {
        val paint: TextPaint = this.title.paint
        val measureText = paint.measureText(this.title.text.toString())
        // Compares one-line text width against width times rows, e.g. 500px text in a 200px
        // two-row view (400px) is treated as overflowing.
        return measureText > this.title.width * this.getTextRowsSize()
    }

    /**
     * Reformats title text
     */
    private fun reformatTitle() {
        // An empty result means there is nothing to trim, so the title is left unchanged.
        var title: String = LayoutUtils.getEllipsisText(this.title)

        if (title.isNotEmpty()) {
            // Replaces the last character with a single ellipsis, keeping the length the same.
            title = String.format("%s\u2026", title.substring(0, title.length - 1))
            this.setText(title)
        }
    }

    private val onPreDrawListener: ViewTreeObserver.OnPreDrawListener = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            // Removed first so that setText in reformatTitle cannot trigger this check again in a
            // loop.
            viewTreeObserver.removeOnPreDrawListener(this)

            if (isTitleOutsideViewBorders()) {
                reformatTitle()
            }

            // True lets the current frame draw.
            return true
        }
    }

    /**
     * Sets root view size
     */
    private fun setSize() {
        // Requires layoutParams to be set already, so the view must be attached to a parent first.
        val params = this.layoutParams
        val posterSize: Size = AppUtils.getStripePosterWidthHeight(
            context,
            512,
            this.style.itemStyle,
            this.style.posterScaling
        )
        params.width = posterSize.width
        params.height = posterSize.height
        this.layoutParams = params
    }

    /**
     * Sets icon spacing
     */
    private fun setIconSpacing() {
        val params = this.icon.layoutParams as MarginLayoutParams

        var bottomMargin: Int = context.resources.getDimensionPixelSize(R.dimen.spacing2)
        // A posterScaling of 32 drops the bottom margin and 128 widens it; other values keep
        // spacing2.
        if (this.style.posterScaling == 32) {
            bottomMargin = 0
        } else if (this.style.posterScaling == 128) {
            bottomMargin = context.resources.getDimensionPixelSize(R.dimen.spacing3)
        }
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin)

        this.icon.layoutParams = params
    }

    /**
     * Sets icon size
     */
    private fun setIconSize() {
        // The cast throws unless the icon sits directly inside a ConstraintLayout.
        val params = this.icon.layoutParams as ConstraintLayout.LayoutParams
        params.width = context.resources.getDimensionPixelSize(this.getIconSize())
        // The icon is kept square.
        params.height = params.width
        this.icon.layoutParams = params
    }

    /**
     * Sets text appearance
     */
    private fun setTextAppearance() {
        this.title.setTextAppearance(context, this.getTextTypography())
        // Rows computed here also decide whether configure installs the overflow check.
        this.title.isSingleLine = getTextRowsSize() == 1
        this.title.setLines(this.getTextRowsSize())
        this.title.maxLines = this.getTextRowsSize()
    }

    /**
     * Retrieves icon dimens based on the [.style.posterScaling].
     *
     * @return Integer dimensions.
     */
    @DimenRes
    private fun getIconSize(): Int {
        // Same scaling thresholds as setIconSpacing: 32 small, 128 large, anything else medium.
        return if (this.style.posterScaling == 32) {
            R.dimen.stripe_header_view_icon_size_small
        } else if (this.style.posterScaling == 128) {
            R.dimen.stripe_header_view_icon_size_large
        } else {
            R.dimen.stripe_header_view_icon_size_medium
        }
    }

    /**
     * Retrieves title typography.
     */
    private fun getTextTypography(): Int {
        return if (this.style.posterScaling == 128) R.style.TypographyBody1 else R.style.TypographyBody2
    }

    /**
     * Returns number of rows for title text
     */
    private fun getTextRowsSize(): Int {
        // Single line
        if (this.style.posterScaling == 32) {
            // At scaling 32, only itemStyle 2 gets two rows; at other scalings, only itemStyle 1
            // gets one row.
            if (this.style.itemStyle != 2) {
                return 1
            }
        } else {
            if (this.style.itemStyle == 1) {
                return 1
            }
        }

        return 2
    }

    /**
     * Displays the [.icon] view.
     */
    private fun showIcon() {
        this.icon.visibility = VISIBLE
    }

    /**
     * Hides the [.icon] view.
     */
    private fun hideIcon() {
        this.icon.visibility = GONE
    }

    /**
     * Sets the [StripeHeaderView] icon drawable from the given glyph.
     *
     * @param iconSvg - SVG icon glyph.
     */
    private fun setIconDrawable(iconSvg: Char) {
        // Sets the drawable.
        this.icon.setImageDrawable(TextDrawable(context, iconSvg))
    }

    /**
     * Checks whether the given SVG id denotes an icon to show.
     *
     * @param svgId - SVG icon glyph to check.
     *
     * @return Whether the icon should be shown.
     */
    private fun hasIcon(svgId: Char): Boolean {
        // A NUL glyph or this particular glyph both mean no icon is shown.
        return !(svgId == '\u0000' || svgId.toString() == "\ue97e")
    }

    /**
     * Collection of checks and transformation methods that we need
     * to call to update the icon of a [StripeHeaderView].
     *
     * @param svgId - SVG icon glyph.
     */
    private fun handleIcon(svgId: Char) {
        // Size and spacing are set only for a visible icon; a hidden icon keeps its previous
        // layout.
        if (this.hasIcon(svgId)) {
            this.setIconSize()
            this.setIconSpacing()
            this.setIconDrawable(svgId)
            this.showIcon()
        } else {
            this.hideIcon()
        }
    }

    /**
     * Sets the title text.
     *
     * @param text The [String] to set as text.
     */
    private fun setText(text: String) {
        this.title.text = text
    }

    /**
     * Shows the current instance of [StripeHeaderView].
     */
    fun show() {
        this.visibility = VISIBLE
    }

    /**
     * Hides the current instance of [StripeHeaderView].
     */
    fun hide() {
        this.visibility = GONE
    }
}
