/*
 * Drives one session through add, edit and delete using the real add transformer, edit use case
 * and feed transformer, all sharing one user's auth, cache and repository. After each step it
 * checks that the session document and its feed copy agree, and that the weekly minutes, session
 * count and total minutes match. The steps must run in order because each one reuses the id found
 * after the add.
 */
package co.telravik.sessions.addsession

import android.app.Application
import app.editsession.EditSessionUseCase
import app.editsession.FirestoreEditSessionClient
import app.sessions.FirestoreSessionJoiner
import app.sessions.SignedInUser
import app.sessions.emitted
import app.sessions.stored
import co.telravik.sessions.model.User
import feed.SessionAction
import feed.SessionTransformer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import session.model.EditSessionModel

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionStatsTest {
    /**
     * Its auth, cache, repository and document are passed to every client built below, so all
     * steps read and write the same user data.
     */
    private val me = SignedInUser()

    /** Weekly minutes by week start, then total sessions and minutes, from the store and the cache. */
    private fun stats() = listOf(User.fromMap(me.doc.stored()!!), me.cache.getCachedUser()!!).map { user ->
        listOf(user.stats.weeklyTime.map { it.key.toString() to it.value.toMinutes() }.toMap(),
            user.stats.totalSessions, user.stats.totalTime.toMinutes())
    }.distinct().single()

    @Test
    fun addEditAndDeleteKeepTheSessionItsFeedCopyAndTheStatsTogether() {
        val add = AddSessionTransformer(FirestoreAddSessionClient(me.auth, me.cache), me.repository)
        // The add emits only Empty then Loading and hands back no id, so the next line finds the
        // id as the only document in sessions.
        assertEquals(listOf(ViewState.Empty, ViewState.Loading), add.emitted(AddSessionInput(Duration.ofMinutes(30),
            LocalDate.of(2024, 3, 13), LocalTime.of(18, 0), "Cello", "Scales")))
        val id = me.doc.collection("sessions").get().result!!.single().id
        val sessionDoc = me.doc.collection("sessions").document(id)
        val feedDoc = me.doc.collection("feed").document(id)
        assertEquals(sessionDoc.stored(), feedDoc.stored())
        // Thirty minutes on the 13th count under the week keyed by the 11th, giving one session
        // and 30 minutes in total.
        assertEquals(listOf(mapOf("2024-03-11" to 30L), 1L, 30L), stats())

        val edit = EditSessionUseCase(FirestoreEditSessionClient(me.auth, me.cache), me.repository)
        // The session moves one week later, grows to 45 minutes and has its notes cleared with
        // null.
        val moved = EditSessionModel(id, Duration.ofMinutes(45), LocalDate.of(2024, 3, 20), LocalTime.of(9, 0), "Cello", null)
        assertEquals(listOf(ViewState.Empty, ViewState.Loading), edit.emitted(moved))
        // Duration is stored in milliseconds, so 45 minutes reads back as 2,700,000, and the notes
        // field reads back null.
        assertEquals(listOf(45L * 60_000, null), sessionDoc.stored()!!.let { listOf(it["duration"], it["notes"]) })
        assertEquals(sessionDoc.stored(), feedDoc.stored())
        // The old week is kept at 0 rather than removed, the new week gets 45, and the count stays
        // 1 while the total goes from 30 to 45.
        assertEquals(listOf(mapOf("2024-03-11" to 0L, "2024-03-18" to 45L), 1L, 45L), stats())

        assertEquals(listOf(SessionAction.RemoveSession(id)),
            SessionTransformer(FirestoreSessionJoiner(me.auth, me.cache)).emitted(id))
        // The elvis chain is null only when both the session and its feed copy are gone.
        assertNull(sessionDoc.stored() ?: feedDoc.stored())
        assertEquals(listOf(mapOf("2024-03-11" to 0L, "2024-03-18" to 0L), 0L, 0L), stats())

        // Editing the deleted session fails and leaves the stats alone.
        assertEquals(listOf(ViewState.Empty, ViewState.Error), edit.emitted(moved))
        // Unchanged after the failed edit, so it restored neither minutes nor the session count.
        assertEquals(listOf(mapOf("2024-03-11" to 0L, "2024-03-18" to 0L), 0L, 0L), stats())
    }
}
