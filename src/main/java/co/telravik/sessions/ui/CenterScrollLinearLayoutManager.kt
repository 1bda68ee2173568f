package co.telravik.sessions.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical LinearLayoutManager whose smooth scroll stops with the target row centred in the list.
 * A scroll asked for before any row is laid out, as when the rows are set in the same frame, starts
 * after the next layout.
 */
class CenterScrollLinearLayoutManager(private val context: Context) : LinearLayoutManager(context) {

    private var pendingPosition = RecyclerView.NO_POSITION

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        if (childCount == 0) {
            pendingPosition = position
        } else {
            startCenterScroll(position)
        }
    }

    private fun startCenterScroll(position: Int) {
        val scroller = object : LinearSmoothScroller(context) {
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
                    (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        val position = pendingPosition
        if (position != RecyclerView.NO_POSITION && childCount > 0) {
            pendingPosition = RecyclerView.NO_POSITION
            startCenterScroll(position)
        }
    }
}
