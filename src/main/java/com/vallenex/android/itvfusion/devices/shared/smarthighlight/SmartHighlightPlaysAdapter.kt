/*
 * Shows play highlight tiles over a sport watermark and hands the tapped entry to the listener.
 * Each bind loads the watermark as the background and sets the name and duration. It then loads
 * either the entry's picture or, if there is none, the watermark again at a fixed 276 by 276 size.
 * That image goes into a custom target that tints the drawable gray before showing it. The holder
 * keeps this target so the next bind can cancel it.
 */
package com.vallenex.android.itvfusion.devices.shared.smarthighlight

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.vallenex.android.itvfusion.R
import com.vallenex.android.itvfusion.databinding.SmartHighlightGamePlaysItemBinding
import com.vallenex.android.itvfusion.devices.shared.smarthighlight.SmartHighlightMenuFragment.Companion.processImageUrl
import org.json.JSONObject

class SmartHighlightPlaysAdapter(
    private val watermark: String,
    private val playsItems: List<JSONObject>,
    private val listener: (JSONObject) -> Unit
) : RecyclerView.Adapter<SmartHighlightPlaysAdapter.PlaysViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaysViewHolder {
        val binding =
            SmartHighlightGamePlaysItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PlaysViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PlaysViewHolder, position: Int) {
        val menuItem = playsItems[position]
        holder.bind(menuItem, listener)
    }

    override fun getItemCount() = playsItems.size

    inner class PlaysViewHolder(val binding: SmartHighlightGamePlaysItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * The pending image request for this holder, replaced on every bind and null only before
         * the first one.
         */
        private var playsTarget: CustomTarget<Drawable?>? = null

        fun bind(menu: JSONObject, listener: (JSONObject) -> Unit) {

            val context = itemView.context

            Glide.with(context)
                .load(processImageUrl(watermark, SIZE_PLAYS_WATERMARK_PICTURE))
                .into(binding.backgroundImage)

            binding.name.text = menu.getString("name")
            binding.duration.text = menu.getString("duration")

            // Clearing the previous request first stops a slow download for an earlier entry from
            // landing on this recycled holder after the new entry is bound.
            playsTarget?.let { Glide.with(context).clear(it) }
            if (menu.has("picture")) {
                // Picture URLs get SIZE_PLAYS_PICTURE as their width. The loaded drawable is
                // tinted in place and then set on playsImage.
                playsTarget = Glide.with(context)
                    .load(processImageUrl(menu.getString("picture"), SIZE_PLAYS_PICTURE))
                    .into(object : CustomTarget<Drawable?>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable?>?
                        ) {
                            DrawableCompat.setTint(
                                resource,
                                itemView.resources.getColor(R.color.smart_highlight_gray_40)
                            )
                            binding.playsImage.setImageDrawable(resource)
                        }

                        // No cleanup is done here, so the image view keeps its last drawable when
                        // the request is cleared.
                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            } else {
                // Without a picture, the watermark is loaded at SIZE_PLAYS_PICTURE parsed as an
                // Int, which is 276 pixels on each side.
                playsTarget = Glide.with(context)
                    .load(processImageUrl(watermark, SIZE_PLAYS_WATERMARK_PICTURE))
                    .apply(RequestOptions())
                    .override(SIZE_PLAYS_PICTURE.toInt(), SIZE_PLAYS_PICTURE.toInt())
                    .into(object : CustomTarget<Drawable?>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable?>?
                        ) {
                            DrawableCompat.setTint(
                                resource,
                                itemView.resources.getColor(R.color.smart_highlight_gray_40)
                            )
                            binding.playsImage.setImageDrawable(resource)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }

            itemView.setOnClickListener {
                listener(menu)
            }
        }
    }
}
