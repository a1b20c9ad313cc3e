/*
 * Shows game recap entries as horizontal tiles, one per JSONObject, and hands the tapped entry
 * back through the listener given to the constructor. onBindViewHolder picks the entry by
 * position, and the holder fills in the minutes label, the duration text and the click handler.
 * The list is used as passed in and is never changed here.
 */
package com.vallenex.android.itvfusion.devices.shared.smarthighlight

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vallenex.android.itvfusion.databinding.SmartHighlightGameRecapItemBinding
import org.json.JSONObject

class SmartHighlightGameRecapAdapter(
    private val gameRecapItems: List<JSONObject>,
    private val listener: (JSONObject) -> Unit
) : RecyclerView.Adapter<SmartHighlightGameRecapAdapter.GameRecapViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameRecapViewHolder {
        val binding =
            SmartHighlightGameRecapItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GameRecapViewHolder(binding)
    }

    override fun onBindViewHolder(holder: GameRecapViewHolder, position: Int) {
        val menuItem = gameRecapItems[position]
        holder.bind(menuItem, listener)
    }

    override fun getItemCount() = gameRecapItems.size

    inner class GameRecapViewHolder(val binding: SmartHighlightGameRecapItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(menu: JSONObject, listener: (JSONObject) -> Unit) {
            // Both keys must be present, or getString throws JSONException. A minutes value that
            // is not a number throws NumberFormatException in processMinutes, and "7" becomes
            // "07".
            binding.minutesNumber.text = processMinutes(menu.getString("duration_in_minutes"))
            binding.timer.text = menu.getString("duration")
            binding.root.setOnClickListener { listener(menu) }
        }

        // Pads single-digit minute values with a leading zero
        private fun processMinutes(minutes: String): String {
            var minutesNumber = minutes
            if (minutes.toInt() < 10) minutesNumber = "0$minutes"
            return minutesNumber
        }
    }

}
