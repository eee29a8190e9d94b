/*
 * Shows a flat list of Arrival rows, each with a countdown, a scheduled time and a lateness text.
 * getView reuses a recycled row when one is passed in and takes its cached TextViews from the
 * ViewHolder tag, inflating and looking up views only when no row is given. Each call rewrites the
 * text, colour and late-text visibility, so nothing from the row's previous item shows through.
 */
package com.syvelin.android.trimettrackerfree.adapters

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.syvelin.android.trimettrackerfree.R
import com.syvelin.android.trimettrackerfree.objects.Arrival
import com.syvelin.android.trimettrackerfree.objects.getReadableTime

class TrackVehicleAdapter(private val context: Activity, private val items: List<Arrival>) : ArrayAdapter<Arrival>(context, R.layout.track_vehicle_list_item, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var rowView = convertView
        val holder: ViewHolder

        // A null convertView means no row is available to recycle, so the layout is inflated and
        // its three TextViews are looked up once and cached on the tag.
        if (rowView == null) {
            val inflater = context.layoutInflater
            rowView = inflater.inflate(R.layout.track_vehicle_list_item, null, true)
            holder = ViewHolder()

            holder.timeRemaining = rowView.findViewById<TextView>(R.id.arrivalCountdown)
            holder.scheduledTime = rowView.findViewById<TextView>(R.id.scheduled)
            holder.lateTime = rowView.findViewById<TextView>(R.id.lateTime)

            rowView.tag = holder
        } else {
            // A recycled row was built by the branch above, so its tag is a ViewHolder with all
            // three fields set, which the non-null assertions below rely on.
            holder = rowView.tag as ViewHolder
        }

        val item = items[position]

        holder.timeRemaining!!.text = item.remainingMinutes
        val timeString = String.format("Scheduled: %s", getReadableTime(item.scheduledTime))
        holder.scheduledTime!!.text = timeString
        holder.lateTime!!.text = item.lateTime
        // The else branch shows lateTime again, which a recycled on-time row left GONE.
        if (item.isOnTime && item.isEstimated) {
            holder.timeRemaining!!.setTextColor(Color.parseColor("#4AA02C"))
            holder.lateTime!!.visibility = View.GONE
        } else {
            holder.timeRemaining!!.setTextColor(Color.RED)
            holder.lateTime!!.visibility = View.VISIBLE
        }

        return rowView
    }

    class ViewHolder {
        var timeRemaining: TextView? = null
        var scheduledTime: TextView? = null
        var lateTime: TextView? = null
    }
}
