/*
 * Checks the duration and date formatting extensions against the app's English strings. The plain
 * Application lets the test run without the app's own start-up code. Durations are checked in long
 * and short form over one shared list of minutes.
 */
package app.util

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DateTimeFormatTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun durationsTakeTheSingularAndPluralWordingOfEachPart() {
        // A null duration formats as zero. 60 and 120 show that a zero minute part is left out,
        // and 61 and 121 show a singular minute next to an hour.
        val minutes = listOf(null, 1L, 5L, 60L, 61L, 75L, 120L, 121L, 135L)
        assertEquals(listOf("0 minutes", "1 minute", "5 minutes", "1 hour", "1 hour 1 minute", "1 hour 15 minutes",
            "2 hours", "2 hours 1 minute", "2 hours 15 minutes"),
            minutes.map { m -> m?.let { Duration.ofMinutes(it) }.formatDuration(context) })
        assertEquals(listOf("0m", "1m", "5m", "1h", "1h 1m", "1h 15m", "2h", "2h 1m", "2h 15m"),
            minutes.map { m -> m?.let { Duration.ofMinutes(it) }.formatDurationShort(context) })
    }

    @Test
    fun todayAndYesterdayAreNamedAndOtherDatesWrittenInFull() {
        // This uses the real current day, so the Today and Yesterday cases hold on whatever day
        // the test runs.
        val today = LocalDate.now()
        assertEquals("Today 9:05 AM", ZonedDateTime.of(today, LocalTime.of(9, 5), ZoneId.of("UTC")).formatDateTime(context))
        assertEquals("Yesterday", today.minusDays(1).formatRelativeDate(context))
        assertEquals("March 11, 2024 11:30 PM",
            ZonedDateTime.of(LocalDate.of(2024, 3, 11), LocalTime.of(23, 30), ZoneId.of("UTC")).formatDateTime(context))
    }
}
