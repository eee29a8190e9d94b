/*
 * Renders a mixed list in which ListSeparator entries become header rows and every other entry
 * becomes an Arrival row showing countdown, scheduled time and lateness. getItemViewType sorts
 * each position into one of the two types that getViewTypeCount declares, and getView picks the
 * layout from that type, fills a ViewHolder and stores it as the row's tag.
 */
package com.syvelin.android.trimettrackerfree.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.syvelin.android.trimettrackerfree.R
import com.syvelin.android.trimettrackerfree.objects.Arrival
import com.syvelin.android.trimettrackerfree.objects.ListSeparator
import com.syvelin.android.trimettrackerfree.objects.getReadableTime

/**
 * Any element that is not a ListSeparator must be an Arrival, because getView casts it and would
 * throw ClassCastException otherwise.
 */
class GroupedArrivalListViewAdapter(val context: Context, val items: List<Any>) : BaseAdapter() {
    private val mInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * The result is 0 or 1, below getViewTypeCount, so the list keeps separate recycled rows for
     * headers and arrivals.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is ListSeparator) TYPE_SEPARATOR else TYPE_ITEM
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowType = getItemViewType(position)
        val item = items[position]
        val holder = ViewHolder()
        var v = convertView
        if (rowType == TYPE_ITEM) {
            item as Arrival

            // A new row is inflated on every call, so lateTime starts with the layout's own
            // visibility rather than one left by an earlier item.
            v = mInflater.inflate(R.layout.track_vehicle_list_item, null)
            holder.timeRemaining = v.findViewById<TextView>(R.id.arrivalCountdown)
            holder.scheduledTime = v.findViewById<TextView>(R.id.scheduled)
            holder.lateTime = v.findViewById<TextView>(R.id.lateTime)
            v.tag = holder
            holder.timeRemaining?.text = item.remainingMinutes
            val timeString = String.format("Scheduled: %s", getReadableTime(item.scheduledTime))
            holder.scheduledTime?.text = timeString
            holder.lateTime?.text = item.lateTime
            // Green needs both flags, so an arrival that is on time but not estimated is shown in
            // red with its late text kept.
            if (item.isOnTime && item.isEstimated) {
                holder.timeRemaining?.setTextColor(Color.parseColor("#4AA02C"))
                holder.lateTime?.visibility = View.GONE
            } else {
                holder.timeRemaining?.setTextColor(Color.RED)
            }
        } else if (rowType == TYPE_SEPARATOR) {
            item as ListSeparator
            v = mInflater.inflate(R.layout.track_vehicle_separator, null)
            holder.separatorTextView = v!!.findViewById<TextView>(R.id.separator_text_view)

            holder.separatorTextView?.text = item.headerTitle
        }

        // The tag is set after either branch, so separator rows also carry their holder.
        v!!.tag = holder

        return v
    }

    class ViewHolder {
        var timeRemaining: TextView? = null
        var scheduledTime: TextView? = null
        var lateTime: TextView? = null
        var separatorTextView: TextView? = null
    }

    companion object {
        private const val TYPE_ITEM = 0
        private var TYPE_SEPARATOR = 1
    }
}
