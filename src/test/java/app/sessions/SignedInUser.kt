package app.sessions

import android.os.Looper.getMainLooper
import app.auth.FirebaseAuthSession
import app.user.CachingUserRepository
import app.user.FirebaseUserClient
import app.user.UserLocalStore
import co.telravik.sessions.model.User
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A new account, signed in, whose user document is in the Firestore stand-in. */
class SignedInUser(name: String = "Ann", profilePicUrl: String? = null) {
    init {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("${UUID.randomUUID()}@example.com", "secret1")
    }

    val auth = FirebaseAuthSession()
    val uid = auth.uid
    val doc = users.document(uid).also { it.set(User(uid, name, profilePicUrl = profilePicUrl).toMap()) }
    val cache = UserLocalStore(RuntimeEnvironment.getApplication())
    val repository = CachingUserRepository(FirebaseUserClient(auth, cache), auth, cache)
}

val users = FirebaseFirestore.getInstance().collection("users")

/** What the transformer emits for [items] once the main looper has run the Firestore callbacks. */
fun <T : Any, R : Any> ObservableTransformer<T, R>.emitted(vararg items: T): List<R> {
    val observer = Observable.fromArray(*items).compose(this).test()
    shadowOf(getMainLooper()).idle()
    return observer.values()
}

/** The stored fields of a document, or null when it is missing. */
fun com.google.firebase.firestore.DocumentReference.stored(): Map<String, Any>? = get().result!!.data
