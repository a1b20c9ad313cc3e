/*
 * Screen that lists smart highlight clips in three horizontal stripes (game recaps, plays and
 * players) over a background poster, and plays the clip the user taps. Once the view exists, it
 * asks the edge manager for ItvSmartHighlightData. The arrival callback stores the data and fills
 * in the title, poster and rows, and a failure shows the error container instead. Tapping a tile
 * writes the chosen stripe and item into commonInfo and builds a PlayableResource. That resource
 * is either played directly or first resolved through the player manager. smartHighlightData is
 * lateinit, so every row, UI and playback step assumes the fetch has already arrived.
 */
package com.vallenex.android.itvfusion.devices.shared.smarthighlight

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vallenex.android.ItvFusionApp
import com.vallenex.android.ItvSession
import com.vallenex.android.analytics.AnalyticsEventListenerImpl
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.tv.ItvSmartHighlightData
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.PlayableResource
import com.vallenex.android.interfaces.impl.PlayableResourceImpl
import com.vallenex.android.itvfusion.R
import com.vallenex.android.itvfusion.databinding.FragmentSmartHighlightMenuBinding
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType
import com.vallenex.android.itvfusion.devices.shared.fragments.StripeFragment
import com.vallenex.android.itvfusion.devices.shared.utils.gone
import com.vallenex.android.itvfusion.devices.shared.utils.visible
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.LayoutUtils
import com.vallenex.android.utils.SharedUtils
import com.vallenex.android.utils.UIUtils
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.widget.TextDrawable
import org.json.JSONObject

private const val COMMON_INFO = "common_info"
/**
 * These widths replace the URL placeholder in processImageUrl. SIZE_PLAYS_PICTURE is also parsed
 * to an Int to give a fixed Glide size in the plays adapter.
 */
const val SIZE_PLAYER_PICTURE = "306"
const val SIZE_PLAYER_TEAM_LOGO = "268"
const val SIZE_PLAYS_WATERMARK_PICTURE = "268"
const val SIZE_PLAYS_PICTURE = "276"

class SmartHighlightMenuFragment : StripeFragment() {

    private lateinit var smartHighlightData: ItvSmartHighlightData
    private lateinit var commonInfo: CommonInfo
    /**
     * Null until a clip is picked or a position is reported, and resumePlayback does nothing while
     * it is null. Choosing a new clip resets it to 0.
     */
    private var currentPosition: Int? = null

    companion object {
        const val TAG = "SmartHighlightMenuFragment"

        // Fills the width placeholder of the image URL template
        fun processImageUrl(image: String, replacement: String) =
            image.replace("{\$width}", replacement)

        /**
         * Stores the result of SharedUtils.deepClone under the same "common_info" key that
         * onCreate reads back, so the two literals must stay in step.
         */
        @JvmStatic
        fun newInstance(commonInfo: CommonInfo) =
            SmartHighlightMenuFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("common_info", SharedUtils.deepClone(commonInfo))
                }
            }
    }

    private lateinit var binding: FragmentSmartHighlightMenuBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if the bundle lacks the entry. With no arguments at all, commonInfo
            // stays unset and any later use of it throws.
            commonInfo = it.getParcelable("common_info")!!
        }
    }

    private fun setupViews() {
        binding.dismissButton.setOnClickListener {
            activity?.onBackPressed()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSmartHighlightMenuBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // binding must already be inflated before the fetch starts, because both fetch callbacks
        // write to its views.
        fetchSmartHighlightData()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsEventListenerImpl.screenPresented("SmartHighlights")
    }

    /**
     * Lets the caller record how far playback got, so resumePlayback can restart the same item
     * from that point.
     */
    fun setCurrentPlaybackPosition(position: Int) {
        currentPosition = position
    }

    /**
     * Runs only after the data has arrived. All three stripes follow one pattern: the stripe
     * object's name becomes the label, and the recycler gets a horizontal layout. An adapter is
     * built only when the item list is non-null; otherwise the adapter is null and the row stays
     * empty under its label. Every tile listener passes the item's stream and name, plus the
     * stripe label, to setupAndPlayResource. A missing "name" or "stream" key throws
     * JSONException.
     */
    private fun setupRows() {
        smartHighlightData.gameRecapObject.getString("name").let { gameRecapStripeName ->
            binding.gameRecapStripe.text = gameRecapStripeName
            binding.gameRecapRecycler.run {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                adapter = smartHighlightData.gameRecapItems?.let { items ->
                    SmartHighlightGameRecapAdapter(items, listener = { itemData: JSONObject ->
                        setupAndPlayResource(
                            itemData.getString("stream"),
                            itemData,
                            itemData.getString("name"),
                            gameRecapStripeName
                        )
                    })
                }
            }
        }

        smartHighlightData.playsObject.getString("name").let { playsStripeName ->
            binding.playsStripe.text = playsStripeName
            binding.playsRecycler.run {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                adapter = smartHighlightData.playsItems?.let { items ->
                    SmartHighlightPlaysAdapter(
                        smartHighlightData.sportWatermark,
                        items,
                        listener = { itemData: JSONObject ->
                            setupAndPlayResource(itemData.getString("stream"), itemData, itemData.getString("name"), playsStripeName)
                        })
                }
            }
        }

        smartHighlightData.playersObject.getString("name").let { playersStripeName ->
            binding.playersStripe.text = playersStripeName
            binding.playersRecycler.run {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                // Player entries are enriched with team data before the adapter sees them.
                adapter = smartHighlightData.playersItems?.let { items ->
                    SmartHighlightPlayersAdapter(
                        processPlayersData(items),
                        listener = { itemData: JSONObject ->
                            setupAndPlayResource(itemData.getString("stream"), itemData, itemData.getString("name"), playersStripeName)
                        }
                    )
                }
            }
        }
    }

    /**
     * Changes the given JSONObjects in place and returns the same list. For an entry with team_id,
     * both lookups scan teams. When no team matches, put receives null, which in org.json removes
     * the key. The players adapter then finds no team_logo and falls back to team_name, or shows
     * neither. Entries without team_id are left as they are.
     */
    private fun processPlayersData(data: List<JSONObject>): List<JSONObject> {
        data.forEach {
            if (it.has("team_id")) {
                it.put("team_logo", getTeamLogoForPlayer(it.getString("team_id")))
                it.put("team_name", getTeamNameForPlayer(it.getString("team_id")))
            }
        }
        return data
    }

    private fun getTeamLogoForPlayer(playerTeamId: String): String? =
        getTeam(playerTeamId)?.logo

    private fun getTeamNameForPlayer(playerTeamId: String): String? =
        getTeam(playerTeamId)?.name

    /**
     * Linear search that returns the first team with an equal id, or null when teams is null or
     * nothing matches.
     */
    private fun getTeam(id: String): ItvSmartHighlightData.Team? =
        smartHighlightData.teams?.find { it.id == id }

    private fun fetchSmartHighlightData() {
        // With the feature flag off or no context, nothing is fetched and neither container is
        // toggled.
        if (context?.resources?.getBoolean(R.bool.enable_smart_highlights_feature) == true) {
            ItvLog.d("SmartHighlightMenuFragment", "showSmartHighlightFragment()")

            // The callback's !! throws if the response arrives as null.
            val callback = object : Promise.UICallback<ItvSmartHighlightData>(mainActivity as Activity) {
                override fun onArrival(response: ItvSmartHighlightData?) {
                    ItvLog.d("SmartHighlightMenuFragment", "SmartHighlight response: $response")
                    smartHighlightData = response!!
                    showSmartHighLights()
                }

                override fun onError(cause: Exception) {
                    showErrorScreen()
                }
            }

            // If the session has no edge manager, or the call returns null, the subscribe is
            // skipped and the screen stays as it is.
            ItvSession.getInstance().edgeManager?.getSmartHighlightData(
                requireContext(),
                commonInfo
            )
                ?.subscribe(callback)
        }
    }

    private fun setupAndPlayResource(
        stream: String,
        itemData: JSONObject,
        itemDataName: String,
        selectedStripe: String
    ) {
        // A newly chosen clip always starts from position 0, unlike resumePlayback, which uses the
        // last reported position.
        currentPosition = 0
        ItvLog.d("SmartHighlightMenuFragment", "SmartHighlight Live: Stream with URL : " + stream)
        ItvLog.d("SmartHighlightMenuFragment", "SmartHighlight Live: Is encrypted :${smartHighlightData.isEncrypted}")
        (commonInfo as ItvSmartHighlightObject).title = smartHighlightData.title
        (commonInfo as ItvSmartHighlightObject).stripeName = selectedStripe
        (commonInfo as ItvSmartHighlightObject).selectedHighlightName = itemDataName
        (commonInfo as ItvSmartHighlightObject).stripeSelectedData = itemData
        // The casts above need commonInfo to be an ItvSmartHighlightObject, or they throw
        // ClassCastException. The title, stripe and item written there travel with the object that
        // startPlayback later hands to startPlaybackOf.
        val resourceName: PlayableResource = PlayableResourceImpl(
            smartHighlightData.isEncrypted,
            ItvEdgeManager.getProtocol(),
            stream,
            null,
            "",
            0,
            0,
            false
        )
        val playerManager = ItvSession.getInstance().prm
        // When usePRMForSHL returns true, the freshly built resource is played as it is. Otherwise
        // the player manager resolves protocol data first, and the resolved resource is played. A
        // fetch error shows the error screen, and a null playerManager means nothing plays and no
        // error is shown.
        if (SharedUtils.usePRMForSHL(
                smartHighlightData.isEncrypted,
                playerManager,
                ItvFusionApp.getInstance().playerType
            )
        ) {
            startPlayback(resourceName)
        } else {
            playerManager?.fetchProtocolData(resourceName)
                ?.subscribe(object : Promise.UICallback<PlayableResource>(mainActivity as Activity) {
                    override fun onArrival(value: PlayableResource?) {
                        startPlayback(value)
                    }

                    override fun onError(cause: Exception) {
                        showErrorScreen()
                    }
                })
        }
    }

    fun resumePlayback() {
        // Replays commonInfo from the stored position, for example 0 right after a tile was
        // chosen.
        currentPosition?.toInt()?.let { startPlaybackOf(commonInfo, it) }
    }

    private fun setupUI() {
        mainActivity.setActionBarTitle(smartHighlightData.title)

        // The width placeholder in the poster URL gets a width computed from the screen width, so
        // the requested image size follows the screen.
        val imageWidth = UIUtils.getSHLCoverImageWidth(LayoutUtils.getScreenWidth())
        Glide.with(requireContext())
            .load(processImageUrl(smartHighlightData.posterHorizontal, imageWidth.toString()))
            .into(binding.backgroundImage)
    }

    /**
     * Called from the arrival callback. It swaps the error view for the content, then sets the
     * title and poster before filling the rows.
     */
    fun showSmartHighLights() {
        binding.errorContainer.gone()
        binding.highlightsContainer.visible()
        setupUI()
        setupRows()
    }

    /**
     * Reached from a failed data fetch or a failed protocol fetch. The error icon is a white
     * TextDrawable built from a hex glyph code.
     */
    fun showErrorScreen() {
        binding.highlightsContainer.gone()
        binding.errorContainer.visible()
        binding.errorImage.setImageDrawable(
            TextDrawable(
                context, UIUtils.getCharFromHex("e9dc").toString(),
                android.R.color.white,
                android.R.color.white
            )
        )
    }

    override fun getType(): ItvFragmentType {
        return ItvFragmentType.VOD_STOREFRONT
    }

    override fun getTitleView(parent: ViewGroup?): View? {
        return null
    }

    // The layout comes from the binding in onCreateView; it has no content holder for this.
    override fun getContentView(parent: ViewGroup?): View {
        return binding.root
    }

    /**
     * Stores the resource on commonInfo before starting it. A null value from the protocol fetch
     * is passed on unchanged.
     */
    private fun startPlayback(playableResource: PlayableResource?) {
        (commonInfo as ItvSmartHighlightObject).setPlayableResource(playableResource)
        startPlaybackOf(commonInfo as ItvSmartHighlightObject)
    }
}
