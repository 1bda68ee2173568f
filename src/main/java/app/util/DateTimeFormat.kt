/*
 * Turns durations, dates and times into display strings taken from string resources.
 * formatDateTime joins the relative date and the clock time through the date_time string, and its
 * JvmName wrapper lets Java pass the date-time as an argument.
 */
package app.util

import android.content.Context
import co.telravik.sessions.R
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/**
 * Uses a twelve-hour clock: 14:05 prints as "2:05 PM" in an English locale.
 */
private val timeFormatter = DateTimeFormatter.ofPattern("h:mm a")

private val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)

/**
 * Branch order matters: the toHours() == 1 cases must precede the toHours() >= 1 cases, or a single value
 * would take the plural strings.
 */
fun Duration?.formatDuration(context: Context): String {
    return if (this == null) {
        context.getString(R.string.zero_minutes)
    } else if (this.toHours() == 1L && this.toMinutes() % 60 == 0L) {
        context.getString(R.string.one_hour)
    } else if (this.toHours() == 1L && this.toMinutes() % 60 == 1L) {
        context.getString(R.string.one_hour_one_minute)
    } else if (this.toHours() == 1L && this.toMinutes() % 60 != 0L) {
        context.getString(R.string.one_hour_minutes, this.minusHours(1L).toMinutes())
    } else if (this.toHours() >= 1L && this.toMinutes() % 60 == 0L) {
        context.getString(R.string.num_hours, this.toHours())
    } else if (this.toHours() >= 1L && this.toMinutes() % 60 == 1L) {
        context.getString(R.string.num_hours_one_minute, this.toHours())
    } else if (this.toHours() >= 1L && this.toMinutes() % 60 != 0L) {
        // 135 minutes gives num_hours_minutes with 2 and 15.
        context.getString(R.string.num_hours_minutes, this.toHours(), this.minusHours(this.toHours()).toMinutes())
    } else if (this.toMinutes() == 1L) {
        context.getString(R.string.one_minute)
    } else {
        context.getString(R.string.num_minutes, this.toMinutes())
    }
}

/**
 * Only exact matches with today and yesterday get labels; every other date uses the long format.
 */
fun LocalDate.formatRelativeDate(context: Context): String {
    // The comparison uses today in the system's default time zone.
    val today = LocalDate.now()
    val yesterday = today.minusDays(1L)

    return if (this == today) {
        context.getString(R.string.today)
    } else if (this == yesterday) {
        context.getString(R.string.yesterday)
    } else {
        dateFormatter.format(this)
    }
}

fun LocalTime.formatTime(): String = timeFormatter.format(this)

fun ZonedDateTime.formatDateTime(context: Context): String {
    val date = toLocalDate().formatRelativeDate(context)
    val time = toLocalTime().formatTime()
    return context.getString(
            R.string.date_time,
            date,
            time
    )
}

/**
 * Unlike formatDuration, this has no separate singular strings.
 */
fun Duration?.formatDurationShort(context: Context): String {
    return when {
        this == null -> context.getString(R.string.num_minutes_short, 0)
        this.toHours() >= 1L && this.toMinutes() % 60 == 0L ->
            context.getString(R.string.num_hours_short, this.toHours())
        // 135 minutes gives num_hours_minutes_short with 2 and 15, and 60 minutes gives
        // num_hours_short with 1.
        this.toHours() >= 1L && this.toMinutes() % 60 != 0L ->
            context.getString(R.string.num_hours_minutes_short, this.toHours(), this.minusHours(this.toHours()).toMinutes())
        else -> context.getString(R.string.num_minutes_short, this.toMinutes())
    }
}

/**
 * Without this name, the wrapper would compile to the same JVM signature as the extension above.
 */
@JvmName("formatDateTimeOf")
fun formatDateTime(dateTime: ZonedDateTime, context: Context) = dateTime.formatDateTime(context)
