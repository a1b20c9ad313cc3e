/*
 * Lists OAuth providers in a single-choice RecyclerView and reports the chosen provider's login
 * page URL to the parent through stepOnProviderSelected. Providers arrive as
 * ItvEdgeManager.OAuthProvider objects. toProviderInfoList turns them into parcelable ProviderInfo
 * values, which reach the fragment through newInstance's argument bundle. onCreateView reads that
 * list, builds a ProvidersAdapter once and wires its item click listener to the callback. The
 * adapter tracks the selected id itself and redraws the check marks on each tap.
 */
package com.vallenex.android.itvfusion.devices.shared.login.steps

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.itvfusion.R

class StepProvidersFragment : StepBaseFragment() {

    companion object {
        const val TAG = "StepProvidersFragment"

        const val ARG_PROVIDERS = "arg_providers"

        /**
         * The list is copied into an ArrayList because Bundle.putParcelableArrayList requires that
         * type.
         */
        fun newInstance(providers: List<ProviderInfo>): StepProvidersFragment {
            val args = Bundle().apply {
                putParcelableArrayList(ARG_PROVIDERS, ArrayList(providers))
            }

            return StepProvidersFragment().apply {
                arguments = args
            }
        }

        /**
         * Convert OAuth providers to provider info classes
         */
        fun toProviderInfoList(oAuthProviders: List<ItvEdgeManager.OAuthProvider>): List<ProviderInfo> {
            // The output keeps the input order, with clientId becoming id; an empty input gives an
            // empty list.
            val providers = ArrayList<ProviderInfo>()
            for (provider in oAuthProviders) {
                providers.add(ProviderInfo(provider.clientId, provider.providerName, provider.providerType, provider.loginPageUrl))
            }

            return providers
        }

        /**
         * Parcelable info of an OAuth provider
         */
        data class ProviderInfo(val id: String, val name: String, val providerType: String, val loginPageUrl: String) : Parcelable {

            /**
             * Fields must be read in the same order that writeToParcel writes them; a null string
             * in the parcel throws at the !! check.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(id)
                parcel.writeString(name)
                parcel.writeString(providerType)
                parcel.writeString(loginPageUrl)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * CREATOR is the name Android looks up to rebuild a ProviderInfo from a parcel.
             */
            companion object CREATOR : Parcelable.Creator<ProviderInfo> {
                override fun createFromParcel(parcel: Parcel): ProviderInfo {
                    return ProviderInfo(parcel)
                }

                override fun newArray(size: Int): Array<ProviderInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Provider list adapter
         */
        class ProvidersAdapter(context: Context?, private val items: List<ProviderInfo>) :
            RecyclerView.Adapter<ProvidersAdapter.ViewHolder>() {

            private val inflater: LayoutInflater = LayoutInflater.from(context)
            private var mClickListener: ItemClickListener? = null

            /**
             * Holds the id of the tapped provider and stays null until the first tap, so no row
             * starts checked. Selection is compared by id, so two providers sharing an id would
             * both show as checked.
             */
            private var selectedId: String? = null

            // inflates the cell layout from xml when needed
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = inflater.inflate(R.layout.list_item_oauth_provider, parent, false)

                return ViewHolder(view)
            }

            // binds the data to TextView in each cell
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val provider = items[position]
                // For a provider named "North" with type "oidc", the row reads "North - oidc".
                holder.viewProviderName.text = provider.name + " - " + provider.providerType
                holder.viewProviderName.isChecked = provider.id == selectedId
            }

            override fun getItemCount(): Int {
                return items.size
            }

            /**
             * The parameter is a list position, not a provider id.
             */
            fun getItem(id: Int): ProviderInfo {
                return items[id]
            }

            fun setClickListener(itemClickListener: ItemClickListener?) {
                mClickListener = itemClickListener
            }

            interface ItemClickListener {
                fun onItemClick(view: View, position: Int)
            }

            inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
                var viewProviderName: CheckedTextView = itemView.findViewById(R.id.provider_name)

                init {
                    itemView.setOnClickListener(this)
                }

                override fun onClick(view: View) {
                    // NO_POSITION is returned when the holder no longer maps to an adapter item,
                    // and indexing items with it would throw.
                    val position = bindingAdapterPosition
                    if (position == RecyclerView.NO_POSITION) return
                    // The selection is stored before the listener runs, and the whole list is
                    // rebound afterwards so the previously checked row clears.
                    selectedId = items[position].id
                    mClickListener?.onItemClick(view, position)

                    notifyDataSetChanged() // Update selected/not-selected
                }
            }
        }
    }

    private lateinit var recyclerView: RecyclerView

    private var adapter: ProvidersAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_step_providers, container, false)

        recyclerView = view.findViewById(R.id.recycler_view)

        // Set adapter data
        val args = arguments
        // Without the providers argument, no adapter or layout manager is set and the list stays
        // empty.
        val providers = args?.getParcelableArrayList<ProviderInfo>(ARG_PROVIDERS)
        if (providers != null) {

            // Create adapter only once
            if (adapter == null) {
                val replacedAdapter = ProvidersAdapter(inflater.context, providers)
                adapter = replacedAdapter

                // Captures replacedAdapter rather than reading the nullable adapter field, so
                // getItem needs no null check.
                replacedAdapter.setClickListener(object : ProvidersAdapter.ItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Notify step callbacks on provider selection
                        stepCallbacks?.stepOnProviderSelected(replacedAdapter.getItem(position).loginPageUrl)
                    }
                })
            }

            // The layout manager and divider go on each newly inflated RecyclerView, while the
            // adapter instance, with its selection, is reused when the view is recreated.
            recyclerView.layoutManager = LinearLayoutManager(inflater.context)
            recyclerView.addItemDecoration(DividerItemDecoration(inflater.context, DividerItemDecoration.VERTICAL))
            recyclerView.adapter = adapter
        }

        return view
    }
}
