/*
 * Keeps session counts and total durations in buckets by week, month and year, plus running
 * totals, as an immutable value. addSession and removeSession never change the receiver: each
 * copies every map with toMutableMap, adjusts the three buckets that the given date falls in, and
 * returns a new instance. toMap turns the stats into string keys and millisecond longs, and
 * fromMap reads that shape back by parsing each key, so the two must stay in step. equals and
 * hashCode cover all eight fields, private ones included.
 */
package co.telravik.sessions.model

import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.Year
import org.threeten.bp.YearMonth
import session.model.startOfWeek

class UsageStats(
        val weeklyTime: Map<LocalDate, Duration>,
        private val weeklySessions: Map<LocalDate, Long>,
        val monthlyTime: Map<YearMonth, Duration>,
        private val monthlySessions: Map<YearMonth, Long>,
        private val yearlyTime: Map<Year, Duration>,
        private val yearlySessions: Map<Year, Long>,
        val totalTime: Duration,
        val totalSessions: Long,
) {
    companion object Factory {
        /**
         * Starting value with no buckets and zero totals; addSession fills buckets in from here.
         */
        fun empty(): UsageStats =
                UsageStats(
                        weeklyTime = emptyMap(),
                        weeklySessions = emptyMap(),
                        monthlyTime = emptyMap(),
                        monthlySessions = emptyMap(),
                        yearlyTime = emptyMap(),
                        yearlySessions = emptyMap(),
                        totalTime = Duration.ZERO,
                        totalSessions = 0
                )

        /**
         * Creates a [UsageStats] from a map with properties as keys.
         *
         * @param map A map with properties as keys
         * @return A [UsageStats] with the given properties
         */
        fun fromMap(map: Map<String, Any>): UsageStats {
            // Every listed key must be present with the expected type: a missing entry or a
            // totalTime held as an Int fails the cast. A key that does not parse, for example a
            // month written as "2024-5" instead of "2024-05", throws DateTimeParseException. The
            // map casts are unchecked, so wrong inner value types surface only later, when the
            // values are read.
            return UsageStats(
                    weeklyTime = (map["weeklyTime"] as Map<String, Long>)
                            .mapKeys { LocalDate.parse(it.key) }
                            .mapValues { Duration.ofMillis(it.value) },
                    weeklySessions = (map["weeklySessions"] as Map<String, Long>)
                            .mapKeys { LocalDate.parse(it.key) },
                    monthlyTime = (map["monthlyTime"] as Map<String, Long>)
                            .mapKeys { YearMonth.parse(it.key) }
                            .mapValues { Duration.ofMillis(it.value) },
                    monthlySessions = (map["monthlySessions"] as Map<String, Long>)
                            .mapKeys { YearMonth.parse(it.key) },
                    yearlyTime = (map["yearlyTime"] as Map<String, Long>)
                            .mapKeys { Year.parse(it.key) }
                            .mapValues { Duration.ofMillis(it.value) },
                    yearlySessions = (map["yearlySessions"] as Map<String, Long>)
                            .mapKeys { Year.parse(it.key) },
                    totalTime = Duration.ofMillis(map["totalTime"] as Long),
                    totalSessions = map["totalSessions"] as Long
            )
        }
    }

    /**
     * For each bucket, a missing entry counts as zero before the session is added. For example, a
     * month bucket holding 60 minutes and 2 sessions becomes 90 minutes and 3 after adding a
     * 30-minute session dated in that month; the matching week and year buckets and both totals
     * change the same way.
     */
    fun addSession(localDate: LocalDate, duration: Duration): UsageStats {
        val weekly = localDate.startOfWeek
        // Month and year keys come from the date's own calendar fields, so a week bucket can take
        // in days from two different month buckets.
        val monthly = YearMonth.of(localDate.year, localDate.monthValue)
        val yearly = Year.parse(localDate.year.toString())
        return UsageStats(
            weeklyTime = weeklyTime.toMutableMap().apply { put(weekly, (get(weekly) ?: Duration.ZERO).plus(duration)) },
            weeklySessions = weeklySessions.toMutableMap().apply { put(weekly, (get(weekly) ?: 0L).plus(1)) },
            monthlyTime = monthlyTime.toMutableMap().apply { put(monthly, (get(monthly) ?: Duration.ZERO).plus(duration)) },
            monthlySessions = monthlySessions.toMutableMap().apply { put(monthly, (get(monthly) ?: 0L).plus(1)) },
            yearlyTime = yearlyTime.toMutableMap().apply { put(yearly, (get(yearly) ?: Duration.ZERO).plus(duration)) },
            yearlySessions = yearlySessions.toMutableMap().apply { put(yearly, (get(yearly) ?: 0L).plus(1)) },
            totalTime = totalTime.plus(duration),
            totalSessions = totalSessions.plus(1)
        )
    }

    /**
     * Reverses addSession for the same date and duration, with no lower bound. Removing from an
     * absent bucket creates it with a negative duration and a count of -1. A bucket that reaches
     * zero stays in the map with zero values, so adding and then removing a session in a new week
     * does not give a result equal to the earlier instance.
     */
    fun removeSession(localDate: LocalDate, duration: Duration): UsageStats {
        val weekly = localDate.startOfWeek
        val monthly = YearMonth.of(localDate.year, localDate.monthValue)
        val yearly = Year.parse(localDate.year.toString())
        return UsageStats(
            weeklyTime = weeklyTime.toMutableMap().apply { put(weekly, (get(weekly) ?: Duration.ZERO).minus(duration)) },
            weeklySessions = weeklySessions.toMutableMap().apply { put(weekly, (get(weekly) ?: 0L).minus(1)) },
            monthlyTime = monthlyTime.toMutableMap().apply { put(monthly, (get(monthly) ?: Duration.ZERO).minus(duration)) },
            monthlySessions = monthlySessions.toMutableMap().apply { put(monthly, (get(monthly) ?: 0L).minus(1)) },
            yearlyTime = yearlyTime.toMutableMap().apply { put(yearly, (get(yearly) ?: Duration.ZERO).minus(duration)) },
            yearlySessions = yearlySessions.toMutableMap().apply { put(yearly, (get(yearly) ?: 0L).minus(1)) },
            totalTime = totalTime.minus(duration),
            totalSessions = totalSessions.minus(1)
        )
    }

    /** Converts the [UsageStats] to a map with properties as keys. */
    fun toMap(): Map<String, Any> {
        // Keys become their ISO toString forms, which the matching parse calls in fromMap accept.
        // Durations become whole milliseconds, so any finer precision is lost on a round trip, and
        // toMillis throws ArithmeticException if a duration overflows a long.
        return mapOf(
            "weeklyTime" to weeklyTime.mapKeys { it.key.toString() }.mapValues { it.value.toMillis()
},
            "weeklySessions" to weeklySessions.mapKeys { it.key.toString() },
            "monthlyTime" to monthlyTime.mapKeys { it.key.toString() }.mapValues { it.value.toMillis()
},
            "monthlySessions" to monthlySessions.mapKeys { it.key.toString() },
            "yearlyTime" to yearlyTime.mapKeys { it.key.toString() }.mapValues { it.value.toMillis()
},
            "yearlySessions" to yearlySessions.mapKeys { it.key.toString() },
            "totalTime" to totalTime.toMillis(),
            "totalSessions" to totalSessions
        )
    }

    /**
     * Compares maps by content, so two instances whose buckets were filled in different orders are
     * still equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UsageStats) return false

        if (weeklyTime != other.weeklyTime) return false
        if (weeklySessions != other.weeklySessions) return false
        if (monthlyTime != other.monthlyTime) return false
        if (monthlySessions != other.monthlySessions) return false
        if (yearlyTime != other.yearlyTime) return false
        if (yearlySessions != other.yearlySessions) return false
        if (totalTime != other.totalTime) return false
        if (totalSessions != other.totalSessions) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same fields that equals compares, in the same order, with the usual 31
        // multiplier, so equal instances always hash alike.
        var result = weeklyTime.hashCode()
        result = 31 * result + weeklySessions.hashCode()
        result = 31 * result + monthlyTime.hashCode()
        result = 31 * result + monthlySessions.hashCode()
        result = 31 * result + yearlyTime.hashCode()
        result = 31 * result + yearlySessions.hashCode()
        result = 31 * result + totalTime.hashCode()
        result = 31 * result + totalSessions.hashCode()
        return result
    }

    override fun toString(): String {
        return "Stats(weeklyTime=$weeklyTime, weeklySessions=$weeklySessions, monthlyTime=$monthlyTime, monthlySessions=$monthlySessions, yearlyTime=$yearlyTime, yearlySessions=$yearlySessions, totalTime=$totalTime, totalSessions=$totalSessions)"
    }
}
