/*
 * Drives one RecyclerView from a mixed list of model objects, choosing a layout and holder for
 * each element by its runtime class. getItemViewType maps the element's class to one of the
 * integer ids in the companion object. RecyclerView passes that id to onCreateViewHolder, which
 * inflates the matching layout and builds the holder. onBindViewHolder then switches on the
 * holder's itemViewType to a private binder that casts the holder and the element back to their
 * concrete types. These three switches must stay in step: a new element type needs an id, a
 * creation branch and a binding branch.
 */
package com.drarifen.universal.dev2018.adapters.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.actions.HolderActionViewMore
import com.drarifen.universal.dev2018.adapters.actions.ModelActionViewMore
import com.drarifen.universal.dev2018.adapters.files.SabianFileItem
import com.drarifen.universal.dev2018.adapters.files.SabianFilePreview
import com.drarifen.universal.dev2018.adapters.files.SabianFilePreviewCollection
import com.drarifen.universal.dev2018.adapters.files.holders.HolderFileListItem
import com.drarifen.universal.dev2018.adapters.files.holders.HolderFilePreview
import com.drarifen.universal.dev2018.adapters.files.holders.HolderFilePreviewCollection
import com.drarifen.universal.dev2018.adapters.history.models.HistoryItem
import com.drarifen.universal.dev2018.adapters.home.holders.HolderHomeHistoryItem
import com.drarifen.universal.dev2018.adapters.home.holders.HolderHomeHistorySubItem
import com.drarifen.universal.dev2018.adapters.home.holders.HolderHomeUserItem
import com.drarifen.universal.dev2018.adapters.home.models.HomeHistoryItem
import com.drarifen.universal.dev2018.adapters.home.models.HomeUserItem
import com.drarifen.universal.dev2018.adapters.notifications.SabianNotification
import com.drarifen.universal.dev2018.adapters.notifications.SabianNotificationBoxHolder
import com.drarifen.universal.dev2018.adapters.profile.ProfileHeader
import com.drarifen.universal.dev2018.adapters.profile.ProfileStat
import com.drarifen.universal.dev2018.adapters.profile.ProfileStatsCollection
import com.drarifen.universal.dev2018.adapters.profile.holders.ProfileHeaderHolder
import com.drarifen.universal.dev2018.adapters.profile.holders.ProfileStatsCollectionHolder
import com.drarifen.universal.dev2018.adapters.profile.holders.ProfileStatsHolder

import java.util.ArrayList

/**
 * Takes an untyped list so home, history, profile, notification, file and action rows can be mixed
 * in one scroll; each element's class alone decides how it is drawn.
 */
class HomeAdapter(list: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; they only need to be distinct from one another, and each pairs one model
     * class with one layout and one holder class.
     */
    companion object {

        //-- Main
        const val ITEM_ID_USER_HOME = 101
        const val ITEM_ID_USER_HISTORY = 102
        const val ITEM_ID_USER_HISTORY_ITEM = 103
        const val ITEM_ID_USER_PROFILE = 104
        const val ITEM_ID_USER_SINGLE_PROFILE_STAT = 105
        const val ITEM_ID_USER_PROFILE_STATS = 106
        const val ITEM_ID_NOTIFICATION = 107

        //-- Files
        const val ITEM_ID_FILE_LIST = 108
        const val ITEM_ID_FILE = 109
        const val ITEM_ID_FILE_COLLECTION = 110

        //-- General Actions
        const val ITEM_ID_ACTION = 111

    }

    /**
     * Consulted only by bindProfileStatus, both at bind time and at click time; while it is null,
     * single profile stat rows get no click handler from this adapter.
     */
    private  var onItemClickListener: OnItemClickListener? = null
    /**
     * Holds the caller's list object itself, not a copy, so the caller's changes are seen here,
     * but RecyclerView only redraws after the caller sends a matching notify call.
     */
    private var content: ArrayList<Any> = list

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself, while parent
     * is still passed so layout params resolve against it. Holder constructors differ in argument
     * order: most take context then view, HolderHomeHistorySubItem takes view then context, and
     * ProfileStatsHolder, SabianNotificationBoxHolder and HolderActionViewMore take only the view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        var vh: RecyclerView.ViewHolder? = null
        val context = parent.context

        when (viewType) {

            //-- Main
            ITEM_ID_USER_HOME -> {
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.holder_home_user, parent, false)
                vh = HolderHomeUserItem(context, view)
            }

            ITEM_ID_USER_HISTORY -> {
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.holder_home_history, parent, false)
                vh = HolderHomeHistoryItem(context, view)
            }

            ITEM_ID_USER_HISTORY_ITEM -> {
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.holder_home_history_item, parent, false)
                vh = HolderHomeHistorySubItem(view, context)
            }

            ITEM_ID_USER_PROFILE -> {
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.holder_profile_header, parent, false)
                vh = ProfileHeaderHolder(context, view)
            }

            ITEM_ID_USER_SINGLE_PROFILE_STAT -> {
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.holder_single_profile_status, parent, false)
                vh = ProfileStatsHolder(view)
            }

            ITEM_ID_USER_PROFILE_STATS -> {
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.holder_profile_stats_collection, parent, false)
                vh = ProfileStatsCollectionHolder(context, view)
            }

            ITEM_ID_NOTIFICATION -> {
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.holder_notification_box, parent, false)
                vh = SabianNotificationBoxHolder(view)
            }

            //-- Files
            ITEM_ID_FILE_LIST -> {
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.holder_file_list_item, parent, false)
                vh = HolderFileListItem(context, view)
            }

            ITEM_ID_FILE -> {
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.holder_file_preview_item, parent, false)
                vh = HolderFilePreview(context, view)
            }

            ITEM_ID_FILE_COLLECTION -> {
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.holder_file_preview_collection, parent, false)
                vh = HolderFilePreviewCollection(context, view)
            }

            //-- Actions
            ITEM_ID_ACTION -> {
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.holder_action_horizontal_view_more, parent, false)
                vh = HolderActionViewMore(view)
            }

        }

        // vh is set only when viewType matched one of the branches above, so the !! throws
        // NullPointerException for any other id.
        return vh!!
    }

    /**
     * Row count is the current size of content, read fresh on each call.
     */
    override fun getItemCount(): Int {
        return content.size
    }

    /**
     * Dispatches on itemViewType, the id the holder was created for, so each holder cast below
     * matches the class built in onCreateViewHolder; the element cast relies on content[position]
     * still being of the class that produced that id.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {

            ITEM_ID_USER_HOME -> {
                bindUserHome(holder as HolderHomeUserItem, position)
            }

            ITEM_ID_USER_HISTORY -> {
                bindUserHistory(holder as HolderHomeHistoryItem, position)
            }

            ITEM_ID_USER_HISTORY_ITEM -> {
                bindHistoryItem(holder as HolderHomeHistorySubItem, position)
            }

            ITEM_ID_USER_PROFILE -> {
                bindProfileHeader(holder as ProfileHeaderHolder, position)
            }

            ITEM_ID_USER_SINGLE_PROFILE_STAT -> {
                bindProfileStatus(holder as ProfileStatsHolder, position)
            }

            ITEM_ID_USER_PROFILE_STATS -> {
                bindProfileStatsCollection(holder as ProfileStatsCollectionHolder, position)
            }

            ITEM_ID_NOTIFICATION -> {
                bindNotificationBox(holder as SabianNotificationBoxHolder, position)
            }

            //-- Files
            ITEM_ID_FILE_LIST -> {
                bindFileListItem(holder as HolderFileListItem, position)
            }

            ITEM_ID_FILE -> {
                bindFilePreview(holder as HolderFilePreview, position)
            }

            ITEM_ID_FILE_COLLECTION -> {
                bindFilePreviewCollection(holder as HolderFilePreviewCollection, position)
            }

            ITEM_ID_ACTION -> {
                bindAction(holder as HolderActionViewMore, position)
            }

        }
    }

    /**
     * The first matching is-check wins, so an element that is an instance of several listed
     * classes gets the earliest id; for example, if SabianFilePreview were a subtype of
     * SabianFileItem, it would still map to ITEM_ID_FILE because that check comes first. Any other
     * class falls to the base adapter's view type, which onCreateViewHolder has no branch for, so
     * only the listed classes may be placed in content.
     */
    override fun getItemViewType(position: Int): Int {
        val element = content[position]

        return when (element) {
            is HomeUserItem -> ITEM_ID_USER_HOME
            is HomeHistoryItem -> ITEM_ID_USER_HISTORY
            is HistoryItem -> ITEM_ID_USER_HISTORY_ITEM
            is ProfileHeader -> ITEM_ID_USER_PROFILE
            is ProfileStat -> ITEM_ID_USER_SINGLE_PROFILE_STAT
            is ProfileStatsCollection -> ITEM_ID_USER_PROFILE_STATS
            is SabianNotification -> ITEM_ID_NOTIFICATION
            is SabianFilePreview -> ITEM_ID_FILE
            is SabianFileItem -> ITEM_ID_FILE_LIST
            is SabianFilePreviewCollection -> ITEM_ID_FILE_COLLECTION
            is ModelActionViewMore -> ITEM_ID_ACTION

            else -> super.getItemViewType(position)
        }
    }

    //----------------    BINDERS

    //-- Main
    private fun bindUserHome(holder: HolderHomeUserItem, position: Int) {
        // Each binder re-reads the element at position and casts it; the cast holds as long as
        // content has not changed without a notify between getItemViewType and binding.
        val item = content[position]
        holder.bindItem(item as HomeUserItem)
    }

    private fun bindUserHistory(holder: HolderHomeHistoryItem, position: Int) {
        val item = content[position]
        holder.bind(item as HomeHistoryItem)
    }

    private fun bindHistoryItem(holder: HolderHomeHistorySubItem, position: Int) {
        val item = content[position]
        holder.bindHistoryItem(item as HistoryItem)
    }

    private fun bindProfileHeader(holder: ProfileHeaderHolder, position: Int) {
        val item = content[position]
        holder.load(item as ProfileHeader)
    }

    /**
     * Hands the stat to the holder through a property, unlike the other binders, which call a bind
     * or load method.
     */
    private fun bindProfileStatus(holder: ProfileStatsHolder, position: Int) {
        val item = content[position]
        holder.profileStat = item as ProfileStat

        if (onItemClickListener != null) {
            holder.setOnClickListener(View.OnClickListener {
                // Reads content[position] when tapped, not when bound, so it reports whatever
                // element sits at that index at tap time; the captured position can be stale after
                // inserts or removals that were not followed by a rebind.
                onItemClickListener?.onClick(content[position], position)
            })
        }

    }

    /**
     * Profile stats collection and notification rows pass the whole model to the holder's
     * loadContent.
     */
    private fun bindProfileStatsCollection(holder: ProfileStatsCollectionHolder, position: Int) {
        val item = content[position]
        holder.loadContent(item as ProfileStatsCollection)
    }

    private fun bindNotificationBox(holder: SabianNotificationBoxHolder, position: Int) {
        val item = content[position]
        holder.loadContent(item as SabianNotification)
    }

    //-- Files
    private fun bindFileListItem(holder: HolderFileListItem, position: Int) {
        // SabianFileItem goes to the list-style holder, SabianFilePreview to the single preview
        // holder and SabianFilePreviewCollection to the collection holder, matching the ids chosen
        // in getItemViewType.
        val item = content[position]
        holder.bindItem(item as SabianFileItem)
    }

    private fun bindFilePreview(holder: HolderFilePreview, position: Int) {
        val item = content[position]
        holder.bindItem(item as SabianFilePreview)
    }

    private fun bindFilePreviewCollection(holder: HolderFilePreviewCollection, position: Int) {
        val item = content[position]
        holder.bindItem(item as SabianFilePreviewCollection)
    }

    //-- Actions
    private fun bindAction(holder: HolderActionViewMore, position: Int) {
        // View-more action rows bind a ModelActionViewMore to HolderActionViewMore.
        val item = content[position]
        holder.bindItem(item as ModelActionViewMore)
    }

    //---------------------------------

    interface OnItemClickListener {
        /**
         * Receives the clicked element from content and its bind-time position; in this adapter,
         * only single profile stat rows call it.
         */
        fun onClick(obj: Any, position: Int)
    }

}
