package app.charts

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import session.model.startOfWeek

/**
 * Shows the practice time of the last 8 weeks, this week last, one bar per week in minutes; a week
 * without practice has an empty bar. Each bar carries the first day of its week.
 */
fun BarChart.setWeeklyPracticeData(weeklyTime: Map<LocalDate, Duration>) {
    val thisWeek = LocalDate.now().startOfWeek
    setPracticeData((7L downTo 0L).map { thisWeek.minusWeeks(it) }, weeklyTime)
}

/**
 * Shows the practice time of the last 6 months, this month last, one bar per month in minutes.
 * Each bar carries its month.
 */
fun BarChart.setMonthlyPracticeData(monthlyTime: Map<YearMonth, Duration>) {
    val thisMonth = YearMonth.now()
    setPracticeData((5L downTo 0L).map { thisMonth.minusMonths(it) }, monthlyTime)
}

private fun <T> BarChart.setPracticeData(periods: List<T>, times: Map<T, Duration>) {
    val entries = periods.mapIndexed { index, period ->
        BarEntry(index.toFloat(), (times[period] ?: Duration.ZERO).toMinutes().toFloat(), period)
    }
    data = BarData(BarDataSet(entries, ""))
}
