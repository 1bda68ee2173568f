/*
 * Reads and writes User as a JSON object through Moshi, with one delegate adapter per property
 * type. fromJson gathers each field into a local and clears one mask bit per optional property it
 * reads. When every optional property was present, it calls the constructor directly. Otherwise it
 * calls Kotlin's default-arguments constructor, which it finds by reflection once and then caches.
 * toJson writes the properties in the same order as the name table.
 */
package co.telravik.sessions.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class UserJsonAdapter(
  moshi: Moshi
) : JsonAdapter<User>() {
  /**
   * The index of each name is both its case number in fromJson and the mask bit that case clears,
   * so reordering the names means changing both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uid", "displayName", "location",
      "instrument", "bio", "stats", "followingCount", "followersCount", "fcmTokens",
      "enabledNotifications", "lastSessionTime", "profilePicUrl")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  /**
   * This is the same lookup as stringAdapter. Only fromJson's handling of a null result differs:
   * here null is stored, whereas with stringAdapter it throws.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "location")

  private val statsAdapter: JsonAdapter<UsageStats> = moshi.adapter(UsageStats::class.java,
      emptySet(), "stats")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "followingCount")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "fcmTokens")

  private val setOfStringAdapter: JsonAdapter<Set<String>> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java), emptySet(),
      "enabledNotifications")

  @Volatile
  private var cachedConstructor: Constructor<User>? = null

  public override fun fromJson(reader: JsonReader): User {
    // All bits start set, and bit i stands for name index i. Bits 0 and 1 (uid, displayName) are
    // never cleared because those parameters have no defaults.
    var mask = -1
    var uid: String? = null
    var displayName: String? = null
    var location: String? = null
    var instrument: String? = null
    var bio: String? = null
    var stats: UsageStats? = null
    var followingCount: Long? = 0L
    var followersCount: Long = 0
    var fcmTokens: List<String>? = null
    var enabledNotifications: Set<String>? = null
    var profilePicUrl: String? = null
    var lastSessionTime: Long = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a non-null property throws at once, while a missing required key is only
        // reported after the object ends.
        0 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid",
            reader)
        1 -> displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName",
            "displayName", reader)
        2 -> {
          location = nullableStringAdapter.fromJson(reader)
          // 0xfffffffb clears bit 2, the index of location. An explicit JSON null still clears it,
          // so null is passed instead of the default.
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          instrument = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          bio = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          stats = statsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stats", "stats",
              reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          followingCount = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("followingCount", "followingCount", reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          followersCount = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("followersCount", "followersCount", reader)
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          fcmTokens = listOfStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("fcmTokens", "fcmTokens", reader)
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          enabledNotifications = setOfStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("enabledNotifications", "enabledNotifications", reader)
          mask = mask and 0xfffffdff.toInt()
        }
        10 -> {
          lastSessionTime = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("lastSessionTime", "lastSessionTime", reader)
          mask = mask and 0xfffffbff.toInt()
        }
        11 -> {
          profilePicUrl = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffff7ff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Consumes the unknown member's value so the loop resumes at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffff003 leaves only bits 0, 1 and 12 to 31 set, meaning all ten optional properties (bits
    // 2 to 11) were read. For example, JSON lacking bio leaves 0x10 set, giving 0xfffff013, so the
    // reflective branch runs.
    return if (mask == 0xfffff003.toInt()) {
      // All parameters with reflection-compatible argument defaults are set
      User(
          uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
          displayName = displayName ?: throw Util.missingProperty("displayName", "displayName",
              reader),
          location = location,
          instrument = instrument,
          bio = bio,
          stats = stats as UsageStats,
          followingCount = followingCount!!,
          followersCount = followersCount,
          fcmTokens = fcmTokens as List<String>,
          enabledNotifications = enabledNotifications as Set<String>,
          lastSessionTime = lastSessionTime,
          profilePicUrl = profilePicUrl
      )
    } else {
      // Reflection required for constructor with default arguments
      val localConstructor = this.cachedConstructor ?:
          User::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          UsageStats::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          List::class.java, Set::class.java, Long::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // The parameters are the twelve property types followed by the int mask and the marker,
        // which is the form Kotlin gives a constructor with default arguments.
        this.cachedConstructor = it
      }
      // Arguments whose bit is still set are ignored in favour of the declared default, so passing
      // null for an unread non-null property is harmless. With mask 0xfffff013, bio takes its
      // default and the rest use the values read.
      localConstructor.newInstance(
          // Mapping reflection arguments
          uid ?: throw Util.missingProperty("uid", "uid", reader),
          displayName ?: throw Util.missingProperty("displayName", "displayName", reader),
          location,
          instrument,
          bio,
          stats,
          followingCount,
          followersCount,
          fcmTokens,
          enabledNotifications,
          lastSessionTime,
          profilePicUrl,
          // Constructor has reflection-compatible default arguments, pass mask and null to trigger
          // the defaults
          mask,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: User?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names are written in options order. Whether null optional values appear depends on the
    // writer's serializeNulls setting.
    writer.beginObject()
    writer.name("uid")
    stringAdapter.toJson(writer, value_.uid)
    writer.name("displayName")
    stringAdapter.toJson(writer, value_.displayName)
    writer.name("location")
    nullableStringAdapter.toJson(writer, value_.location)
    writer.name("instrument")
    nullableStringAdapter.toJson(writer, value_.instrument)
    writer.name("bio")
    nullableStringAdapter.toJson(writer, value_.bio)
    writer.name("stats")
    statsAdapter.toJson(writer, value_.stats)
    writer.name("followingCount")
    longAdapter.toJson(writer, value_.followingCount)
    writer.name("followersCount")
    longAdapter.toJson(writer, value_.followersCount)
    writer.name("fcmTokens")
    listOfStringAdapter.toJson(writer, value_.fcmTokens)
    writer.name("enabledNotifications")
    setOfStringAdapter.toJson(writer, value_.enabledNotifications)
    writer.name("lastSessionTime")
    longAdapter.toJson(writer, value_.lastSessionTime)
    writer.name("profilePicUrl")
    nullableStringAdapter.toJson(writer, value_.profilePicUrl)
    writer.endObject()
  }

  /**
   * 26 equals the exact length of the built string.
   */
  public override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("User").append(')') }
}
