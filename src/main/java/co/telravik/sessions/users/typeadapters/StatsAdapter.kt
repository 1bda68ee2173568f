package co.telravik.sessions.users.typeadapters

import co.telravik.sessions.model.UsageStats
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Writes UsageStats as its toMap() and reads it back through fromMap. JSON numbers are read as
 * Double, so they are turned back into the Longs that fromMap expects.
 */
class StatsAdapter {
    @ToJson
    fun toJson(stats: UsageStats): Map<String, Any> = stats.toMap()

    @FromJson
    fun fromJson(json: Map<String, @JvmSuppressWildcards Any>): UsageStats =
        UsageStats.fromMap(json.mapValues { toLongs(it.value) })

    private fun toLongs(value: Any): Any = when (value) {
        is Double -> value.toLong()
        is Map<*, *> -> value.mapValues { toLongs(it.value!!) }
        else -> value
    }
}
