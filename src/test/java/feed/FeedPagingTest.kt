/*
 * Loads a user's feed directly through SessionLoader and FirestoreSessionFeed, with no screen
 * involved. It checks the page size, the newest-first order, where the next page starts, and the
 * liked and showMore flags on each row.
 */
package feed

import android.app.Application
import app.sessions.FirestoreSessionFeed
import app.sessions.SignedInUser
import app.sessions.emitted
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Duration
import org.threeten.bp.ZoneId
import session.model.Session

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedPagingTest {
    @Test
    fun pagesNewestFirstTwentyAtATimeMarkingLikedAndOwnSessions() {
        val me = SignedInUser()
        // s1..s25, one second apart; even ones are mine, every third one I liked.
        for (i in 1..25) {
            // Sessions 3, 6, 9 and so on carry the viewer's uid in likes, and the rest carry
            // another uid.
            val likes = if (i % 3 == 0) mapOf(me.uid to true) else mapOf("friend" to true)
            me.doc.collection("feed").document("s$i").set(Session("s$i", "Bob", if (i % 2 == 0) me.uid else "friend",
                Duration.ofMinutes(5), ZoneId.of("UTC"), i * 1000L, null, null, likes, profilePicUrl = null).toMap())
        }
        val loader = SessionLoader(FirestoreSessionFeed(me.auth), me.auth)

        // A plain FeedRefresh emits one ShowSessions with the 20 newest sessions, s25 down to s6.
        val first = loader.emitted(FeedRefresh()).single() as SessionAction.ShowSessions
        val numbers = first.sessionViewModels.map { it.sessionId.drop(1).toInt() }
        assertEquals((25 downTo 6).toList(), numbers)
        // liked follows the viewer's uid in likes, and showMore follows ownership.
        assertEquals(numbers.map { it % 3 == 0 }, first.sessionViewModels.map { it.liked })
        assertEquals(numbers.map { it % 2 == 0 }, first.sessionViewModels.map { it.showMore })

        // 6000 is the time of s6, the last row of the first page. The next page is therefore the
        // remaining five, emitted as AppendSessions that carry that time back as appendAfter.
        val next = loader.emitted(FeedRefresh(startAfter = 6000L)).single() as SessionAction.AppendSessions
        assertEquals(listOf("s5", "s4", "s3", "s2", "s1"), next.sessionViewModels.map { it.sessionId })
        assertEquals(6000L, next.appendAfter)
    }
}
