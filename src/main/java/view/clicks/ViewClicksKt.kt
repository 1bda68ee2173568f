package view.clicks

import android.view.View
import io.reactivex.Observable as b_2

/**
 * Each subscription replaces any click listener already set on this view.
 */
fun View.clicks(): b_2<Unit> {
    return ClickObservable(this)
}
