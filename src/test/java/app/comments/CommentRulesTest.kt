/*
 * Checks adding, fetching and deleting comments through the transformers against stored documents
 * under a session owner, with the signed-in Ann as the commenter. One test follows a comment from
 * add to delete on a session stored twice. The other shows that a comment on a session with no
 * document is dropped.
 */
package app.comments

import android.app.Application
import app.sessions.SignedInUser
import app.sessions.emitted
import app.sessions.stored
import app.sessions.users
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Duration
import org.threeten.bp.ZoneId
import session.model.Session

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommentRulesTest {
    private val me = SignedInUser("Ann", "file:/ann.jpg")
    private val owner = users.document("owner-${me.uid}")
    private val sessionDoc = owner.collection("sessions").document("s1")
    private val feedDoc = owner.collection("feed").document("s1")
    private val add = AddCommentTransformer(me.repository, FirestoreAddCommentClient())
    private val fetch = CommentsTransformer(FetchCommentsClient())
    private val refresh = CommentsRefresh(owner.id, "s1")

    @Test
    fun addThenDeleteCountsOnTheSessionAndItsFeedCopy() {
        // The same session map is written to both the sessions and feed paths, so the test can
        // check that the count moves in both copies.
        Session("s1", "Bob", owner.id, Duration.ofMinutes(30), ZoneId.of("UTC"), 1000L, null, null,
            profilePicUrl = null).toMap().let { sessionDoc.set(it); feedDoc.set(it) }

        val added = (add.emitted(AddCommentInput(owner.id, "s1", "Nice")).last() as CommentAction.AddComment).comment
        assertEquals(listOf(me.uid, "Ann", "file:/ann.jpg", "Nice"),
            listOf(added.uid, added.userName, added.profilePicUrl, added.message))
        // One added comment takes commentCount from absent to 1 in both copies.
        assertEquals(listOf(1L, 1L), listOf(sessionDoc, feedDoc).map { it.stored()!!["commentCount"] })
        // The fetched list holds exactly the emitted comment, so the fields it was stored with
        // match what add returned.
        assertEquals(CommentAction.ShowComments(listOf(added)), fetch.emitted(refresh).last())

        val delete = DeleteCommentTransformer(FirestoreDeleteCommentClient())
        assertEquals(listOf(CommentAction.RemoveComment(added.id)),
            delete.emitted(DeleteCommentInput(owner.id, "s1", added.id)))
        // Deleting the only comment returns both counts to 0, and the list fetched after that is
        // empty.
        assertEquals(listOf(0L, 0L), listOf(sessionDoc, feedDoc).map { it.stored()!!["commentCount"] })
        assertEquals(CommentAction.ShowComments(emptyList()), fetch.emitted(refresh).last())
    }

    @Test
    fun aCommentOnAMissingSessionIsIgnoredAndNotStored() {
        // With no session document, add emits Idle then Ignored.
        assertEquals(listOf(CommentAction.Idle, CommentAction.Ignored), add.emitted(AddCommentInput(owner.id, "s1", "Hi")))
        assertEquals(CommentAction.ShowComments(emptyList()), fetch.emitted(refresh).last())
        // The add also leaves the session document uncreated.
        assertNull(sessionDoc.stored())
    }
}
