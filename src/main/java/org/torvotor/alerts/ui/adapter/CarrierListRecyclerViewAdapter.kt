/*
 * Shows carrier rows from a displayed list that starts as a copy of the full list passed in. The
 * filter searches the full list by carrier name, and publishResults swaps that result in as the
 * displayed list and redraws. A row tap looks up the carrier at the holder's current position in
 * the displayed list and hands it to onItemSelectionListener. Because the listener is lateinit, it
 * must be assigned before any row can be tapped.
 */
package org.torvotor.alerts.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import net.renraren.wagnetmobile.databinding.CarrierItemRowBinding

import org.torvotor.alerts.data.model.CarriersByUserModel

class CarrierListRecyclerViewAdapter(
    private val carriersList: ArrayList<CarriersByUserModel>
) :
    RecyclerView.Adapter<CarrierListRecyclerViewAdapter.CarrierListViewHolder>(), Filterable {
    /**
     * Reassigned on every onCreateViewHolder, so it holds only the most recently inflated row;
     * each holder keeps its own binding.
     */
    private lateinit var binding: CarrierItemRowBinding
    lateinit var onItemSelectionListener: OnCarrierClickListener
    /**
     * The displayed list, so filtering replaces this without altering carriersList; getItemCount
     * and clicks both read it.
     */
    private var carriersListTemp : ArrayList<CarriersByUserModel> = ArrayList(carriersList)

    class CarrierListViewHolder(
        val binding: CarrierItemRowBinding
    ) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(carrier: CarriersByUserModel) {
            binding.carrier = carrier
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarrierListViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        binding = CarrierItemRowBinding.inflate(inflater, parent, false)
        return CarrierListViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CarrierListViewHolder, position: Int) {
        val carrier = this.carriersListTemp[position]
        holder.bind(carrier)
        holder.binding.rowLayout.setOnClickListener {
            // Read at click time rather than captured at bind time, since the row may have moved;
            // NO_POSITION means the holder has no current position.
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val carrierByUser = this.carriersListTemp[position]
            this.onItemSelectionListener.onItemClicked(carrierByUser)
        }
    }

    override fun getItemCount(): Int = carriersListTemp.size

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val search = constraint?.toString() ?: ""
                // An empty or null constraint yields the full list itself rather than a copy.
                val filtered = if(search.isEmpty()){
                    this@CarrierListRecyclerViewAdapter.carriersList
                }else{
                    val resultList = ArrayList<CarriersByUserModel>()
                    val filteredByTags = carriersList
                            .filter { carrier ->
                                val containsName = carrier.name.lowercase(Locale.ENGLISH).contains(
                                    constraint.toString().lowercase(Locale.ENGLISH).trim()
                                )
                                containsName
                            }
                    for(row in filteredByTags){
                        resultList.add(row)
                    }
                    resultList
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Missing values fall back to an empty list, so nothing is shown.
                carriersListTemp = if (results?.values == null)
                    ArrayList() else
                        results.values as ArrayList<CarriersByUserModel>
                notifyDataSetChanged()
            }

        }
    }
}
