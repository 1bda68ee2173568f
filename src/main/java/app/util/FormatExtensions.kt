package app.util

import java.text.NumberFormat
import java.util.Locale

/**
 * Formats an integer with US thousands separators.
 * Returns "0" for null values.
 */
fun Int?.formatInteger(): String {
    // Example: 1234567 becomes "1,234,567" regardless of device locale.
    return if (this == null) {
        "0"
    } else {
        NumberFormat.getNumberInstance(Locale.US).format(this)
    }
}

/**
 * Formats a long with US thousands separators.
 * Returns "0" for null values.
 */
fun Long?.formatLong(): String {
    return if (this == null) {
        "0"
    } else {
        NumberFormat.getNumberInstance(Locale.US).format(this)
    }
}

/**
 * Cuts a string to at most maxLength characters and trims surrounding whitespace.
 */
fun String.truncate(maxLength: Int): String {
    // Trimming after cutting can leave fewer than maxLength characters; maxLength must not be
    // negative.
    return substring(0, minOf(length, maxLength)).trim()
}
