/*
 * Shows AngazaClient items in a RecyclerView through ListAdapter, which diffs each submitted list
 * on its own. Each row inflates the customer summary layout into a HolderAngazaClient, and the one
 * stored click listener is passed to every bind.
 */
package com.drarifen.universal.dev2018.modules.angaza.adapters.customers

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaClient
import com.drarifen.universal.dev2018.modules.angaza.structures.OnClientClickListener

class AngazaClientListAdapter : ListAdapter<AngazaClient, HolderAngazaClient>(object : DiffUtil.ItemCallback<AngazaClient>() {
    /**
     * Item identity rests on AngazaClient equality, so equal clients count as the same row.
     */
    override fun areItemsTheSame(oldItem: AngazaClient, newItem: AngazaClient): Boolean
    {
        return oldItem == newItem
    }

    /**
     * Rows whose toString output matches are treated as unchanged and are not rebound.
     */
    override fun areContentsTheSame(oldItem: AngazaClient, newItem: AngazaClient): Boolean
    {
        return oldItem.toString().contentEquals(newItem.toString())
    }

})
{
    // Stays null until setOnClickListener is called; rows bound before then get no click handlers.
    private var onClickListener : OnClientClickListener? = null

    fun setOnClickListener(onClientClickListener: OnClientClickListener)
    {
        this.onClickListener = onClientClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderAngazaClient
    {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.angaza_layout_customers_summary, null)
        return HolderAngazaClient(view)
    }

    override fun onBindViewHolder(holder: HolderAngazaClient, position: Int)
    {
        val client = getItem(position)
        // The adapter position at bind time is passed along and captured by the holder's click
        // lambdas.
        holder.bind(client, position, onClickListener)
    }
}
