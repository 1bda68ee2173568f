/*
 * Computes a DiffUtil diff from the callback and dispatches the resulting change events to this
 * adapter.
 */
package app.util

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.Adapter<out RecyclerView.ViewHolder>.dispatchDiffUpdates(callback: DiffUtil.Callback) =
        DiffUtil.calculateDiff(callback).dispatchUpdatesTo(this)
