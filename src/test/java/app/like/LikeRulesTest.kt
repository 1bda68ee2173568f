/*
 * Runs the like and unlike transformers against a stored session and its feed copy under a
 * per-user owner, and collects what each one emits. The tests check the optimistic and then the
 * confirmed card states, plus the likes map and likes subcollection written on success. They also
 * check that a failure restores the card and leaves the store untouched.
 */
package app.like

import android.app.Application
import app.sessions.SessionViewModel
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
class LikeRulesTest {
    private val me = SignedInUser()
    /**
     * The owner id includes the signed-in uid, so each test gets its own documents.
     */
    private val owner = users.document("owner-${me.uid}")
    private val sessionDoc = owner.collection("sessions").document("s1")
    private val feedDoc = owner.collection("feed").document("s1")
    private val like = LikeTransformer(me.repository, FirestoreLikeClient())
    private val unlike = SessionLoadTransformer(me.repository, FirestoreLikeClient())

    /**
     * Builds session s1 with the given likes and writes it to each listed document; with no
     * documents listed, nothing is stored.
     */
    private fun store(likes: Map<String, Boolean>, vararg docs: com.google.firebase.firestore.DocumentReference) =
        Session("s1", "Bob", owner.id, Duration.ofMinutes(30), ZoneId.of("UTC"), 1000L, "Oboe", null, likes,
            profilePicUrl = null).also { session -> docs.forEach { it.set(session.toMap()) } }

    @Test
    fun likeThenUnlikeCountsOnceOnTheSessionItsFeedCopyAndTheLikesList() {
        val before = SessionViewModel.fromSession(store(mapOf("x" to true), sessionDoc, feedDoc), false, true)
        val liked = like.emitted(before).map { (it as LikeEvent.Unliked).sessionViewModel }
        // Starting from one like by x, the flow emits twice: first the optimistic card with 2
        // likes and the button disabled, then the same count with the button enabled.
        assertEquals(listOf(2 to false, 2 to true), liked.map { it.likes to it.likeEnabled })
        assertEquals(listOf(true, true), liked.map { it.liked && it.showMore })
        assertEquals(mapOf("x" to true, me.uid to true), sessionDoc.stored()!!["likes"])
        // After both the like and the unlike, the feed copy must match the session document field
        // for field.
        assertEquals(sessionDoc.stored(), feedDoc.stored())
        assertEquals("Ann", sessionDoc.collection("likes").document(me.uid).stored()!!["displayName"])

        val unliked = unlike.emitted(liked.last()).map { (it as LikeEvent.Unliked).sessionViewModel }
        assertEquals(listOf(1 to false, 1 to true), unliked.map { it.likes to it.likeEnabled })
        assertEquals(mapOf("x" to true), feedDoc.stored()!!["likes"])
        assertEquals(sessionDoc.stored(), feedDoc.stored())
        assertNull(sessionDoc.collection("likes").document(me.uid).stored())
    }

    @Test
    fun aFailedLikeOrUnlikeRestoresTheCardAndWritesNothing() {
        // No session is stored, so the like transaction fails.
        val card = SessionViewModel.fromSession(store(emptyMap()), false, false)
        // On failure, the optimistic card is followed by one carrying the untouched original card.
        assertEquals(listOf(LikeEvent.Unliked(card.copy(liked = true, likes = 1, likeEnabled = false)),
            LikeEvent.Liked(card)), like.emitted(card))

        // The feed copy is missing, so the unlike fails as a whole.
        val likedCard = SessionViewModel.fromSession(store(mapOf(me.uid to true), sessionDoc), true, false)
        assertEquals(listOf(LikeEvent.Unliked(likedCard.copy(liked = false, likes = 0, likeEnabled = false)),
            LikeEvent.Liked(likedCard)), unlike.emitted(likedCard))
        // The session's likes are unchanged, so the failed unlike wrote nothing to it either.
        assertEquals(mapOf(me.uid to true), sessionDoc.stored()!!["likes"])
    }
}
