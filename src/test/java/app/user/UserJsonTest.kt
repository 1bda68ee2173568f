/*
 * Checks that a User with many non-default fields, stats included, comes back equal through both
 * the JSON adapter and the Firestore map round trip, so a field dropped on either path fails the
 * test.
 */
package app.user

import co.telravik.sessions.model.UsageStats
import co.telravik.sessions.model.User
import org.junit.Assert.assertEquals
import org.junit.Test
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate

class UserJsonTest {
    @Test
    fun aUserWithStatsComesBackEqualFromJsonAndFromItsFirestoreMap() {
        // Wednesday 13 and Monday 11 March 2024 share the week that starts on the Monday.
        val stats = UsageStats.empty()
            .addSession(LocalDate.of(2024, 3, 13), Duration.ofMinutes(30))
            .addSession(LocalDate.of(2024, 3, 11), Duration.ofMinutes(45))
        // The two sessions add up under one week key, 30 + 45 = 75 minutes, filed under the
        // earlier day.
        assertEquals(mapOf(LocalDate.of(2024, 3, 11) to Duration.ofMinutes(75)), stats.weeklyTime)
        val user = User("u1", "Ann", location = "Oslo", stats = stats, followersCount = 3,
            fcmTokens = listOf("t1"), enabledNotifications = setOf("like"), lastSessionTime = 5L)

        assertEquals(user, getUserAdapter().fromJson(getUserAdapter().toJson(user)))
        assertEquals(user, User.fromMap(user.toMap()))
    }
}
