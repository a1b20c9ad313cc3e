/*
 * Shows player highlight tiles in one of three layouts chosen per JSON entry: a jersey number
 * tile, a full picture tile, or a name tile with a team logo or team name. Each holder records the
 * starting alpha and visibilities of its views. It restores them at the start of every bind,
 * because a recycled holder may still have views hidden by an earlier entry. A tap hands the entry
 * to the listener.
 */
package com.vallenex.android.itvfusion.devices.shared.smarthighlight

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vallenex.android.itvfusion.databinding.SmartHighlightGamePlayersItemBinding
import com.vallenex.android.itvfusion.devices.shared.smarthighlight.SmartHighlightMenuFragment.Companion.processImageUrl
import com.vallenex.android.itvfusion.devices.shared.utils.gone
import com.vallenex.android.itvfusion.devices.shared.utils.visible
import org.json.JSONObject

class SmartHighlightPlayersAdapter(
    private val playersItems: List<JSONObject>,
    private val listener: (JSONObject) -> Unit
) : RecyclerView.Adapter<SmartHighlightPlayersAdapter.PlayersViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayersViewHolder {
        val binding =
            SmartHighlightGamePlayersItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PlayersViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PlayersViewHolder, position: Int) {
        val menuItem = playersItems[position]
        holder.bind(menuItem, listener)
    }

    override fun getItemCount() = playersItems.size

    inner class PlayersViewHolder(val binding: SmartHighlightGamePlayersItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Captured once per holder from the freshly inflated layout; bind resets the views to
         * these values before choosing a branch.
         */
        private val defaultAlpha = binding.playsAlphaView.alpha
        private val defaultNameVisibility = binding.playerName.visibility
        private val defaultJerseyVisibility = binding.jersey.visibility
        private val defaultTeamImageVisibility = binding.imagePlayerTeam.visibility
        private val defaultTeamNameVisibility = binding.namePlayerTeam.visibility

        fun bind(menu: JSONObject, listener: (JSONObject) -> Unit) {

            val context = itemView.context
            binding.playsAlphaView.alpha = defaultAlpha
            binding.playerName.visibility = defaultNameVisibility
            binding.jersey.visibility = defaultJerseyVisibility
            binding.imagePlayerTeam.visibility = defaultTeamImageVisibility
            binding.namePlayerTeam.visibility = defaultTeamNameVisibility
            binding.duration.text = menu.getString("duration")

            // The jersey key wins over picture, so an entry with both is drawn as a jersey tile. A
            // negative number such as "-1" hides the jersey label, "7" shows it, and a non-numeric
            // value throws NumberFormatException.
            if (menu.has("jersey")) {

                if (menu.getString("jersey").toInt() < 0) {
                    binding.jersey.gone()
                } else {
                    binding.jersey.text = menu.getString("jersey")
                }

            } else if (menu.has("picture")) {
                // A picture tile hides all text and the team image and sets the overlay alpha to
                // 0. Only the background picture, requested at SIZE_PLAYER_PICTURE width, remains.
                binding.playerName.gone()
                binding.jersey.gone()
                binding.imagePlayerTeam.gone()
                binding.namePlayerTeam.gone()
                binding.playsAlphaView.alpha = 0f
                Glide.with(context)
                    .load(
                        processImageUrl(
                            menu.getString("picture"),
                            SIZE_PLAYER_PICTURE
                        )
                    )
                    .into(binding.backgroundImage)

                // The early return skips the name lookup; picture-only tiles set their own listener.
                itemView.setOnClickListener {
                    listener(menu)
                }
                return
            }

            binding.playerName.text = menu.getString("name")

            // The team fields come from processPlayersData in the fragment. A logo is drawn both
            // as the small team image and as the tile background, and it takes precedence over the
            // team name.
            if (menu.has("team_logo")) {
                binding.namePlayerTeam.gone()
                binding.imagePlayerTeam.visible()

                Glide.with(context)
                    .load(processImageUrl(menu.getString("team_logo"), SIZE_PLAYER_TEAM_LOGO))
                    .into(binding.imagePlayerTeam)

                Glide.with(context)
                    .load(processImageUrl(menu.getString("team_logo"), SIZE_PLAYER_TEAM_LOGO))
                    .into(binding.backgroundImage)
            } else if (menu.has("team_name")) {
                binding.imagePlayerTeam.visibility = View.GONE
                val namePlayer = binding.namePlayerTeam
                namePlayer.visibility = View.VISIBLE
                namePlayer.text = menu.getString("team_name")
            }

            itemView.setOnClickListener {
                listener(menu)
            }
        }
    }
}
