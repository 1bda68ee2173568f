package app.util

import android.content.Context
import wb.s_2

private val timeFormatter = yb.c_2.i("h:mm a")

private val dateFormatter = yb.c_2.h(yb.i_2.LONG)

/**
 * Branch order matters: the A() == 1 cases must precede the A() >= 1 cases, or a single value
 * would take the plural strings.
 */
fun wb.c_2?.formatDuration(context: Context): String {
    return if (this == null) {
        context.getString(R.string.zero_minutes)
    } else if (this.A() == 1L && this.C() % 60 == 0L) {
        context.getString(R.string.one_hour)
    } else if (this.A() == 1L && this.C() % 60 == 1L) {
        context.getString(R.string.one_hour_one_minute)
    } else if (this.A() == 1L && this.C() % 60 != 0L) {
        context.getString(R.string.one_hour_minutes, this.n(1L).C())
    } else if (this.A() >= 1L && this.C() % 60 == 0L) {
        context.getString(R.string.num_hours, this.A())
    } else if (this.A() >= 1L && this.C() % 60 == 1L) {
        context.getString(R.string.num_hours_one_minute, this.A())
    } else if (this.A() >= 1L && this.C() % 60 != 0L) {
        context.getString(R.string.num_hours_minutes, this.A(), this.n(this.A()).C())
    } else if (this.C() == 1L) {
        context.getString(R.string.one_minute)
    } else {
        context.getString(R.string.num_minutes, this.C())
    }
}

/**
 * Only exact matches with today and yesterday get labels; every other date uses the long format.
 */
fun wb.e_2.formatRelativeDate(context: Context): String {
    val today = wb.e_2.d0()
    val yesterday = today.a0(1L)

    return if (this == today) {
        context.getString(R.string.today)
    } else if (this == yesterday) {
        context.getString(R.string.yesterday)
    } else {
        dateFormatter.b(this)
    }
}

fun wb.g_2.formatTime(): String = timeFormatter.b(this)

fun s_2.formatDateTime(context: Context): String {
    val date = H().formatRelativeDate(context)
    val time = J().formatTime()
    return context.getString(
            R.string.date_time,
            date,
            time
    )
}

/**
 * Unlike formatDuration, this has no separate singular strings.
 */
fun wb.c_2?.formatDurationShort(context: Context): String {
    return when {
        this == null -> context.getString(R.string.num_minutes_short, 0)
        this.A() >= 1L && this.C() % 60 == 0L ->
            context.getString(R.string.num_hours_short, this.A())
        this.A() >= 1L && this.C() % 60 != 0L ->
            context.getString(R.string.num_hours_minutes_short, this.A(), this.n(this.A()).C())
        else -> context.getString(R.string.num_minutes_short, this.C())
    }
}
