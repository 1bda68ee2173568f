package app.notify

import app.user.UserCache
import app.user.UserClient
import app.util.logSessionEvent
import co.telravik.sessions.model.User
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable

/**
 * This class sets the supported notification types for the user and also
 * syncs the current FCM device token with the user's FCM token list.
 */
class NotificationTokenSync(
    private val userCache: UserCache,
    private val userClient: UserClient
) {

    /**
     * Outcome of one sync attempt, used only for logging. Skipped means no request was sent.
     */
    sealed class UpdateResult {
        object Updated : UpdateResult()
        object Failed : UpdateResult()
        object Skipped : UpdateResult()
    }

    /**
     * Token is just a wrapper around a nullable String, which is the FCM
     * device token for this phone. It is null when the token could not be
     * fetched.
     */
    private data class Token(val value: String?)

    /**
     * These are the notification types that should be enabled in the
     * database
     */
    private val supportedTypes = setOf(
        "follow",
        "like",
        "comment",
        "alsoComment"
    )

    /**
     * The current user model
     */
    private val currentUser: Observable<User>
        get() = userCache.observeUser()

    /**
     * A getter, so each access builds a new Single, and each subscription to it asks Firebase for
     * the token again, once per user emission.
     */
    private val tokenStream: Single<Token>
        get() = Single.create(this::fetchFcmToken)

    /**
     * When subscribed, this registers a listener with the Firebase Messaging
     * api to receive the current device's FCM token. Once that token has been
     * received then it will be emitted through the SingleEmitter
     *
     * @param emitter The Single emitter callback, which receives the token
     */
    private fun fetchFcmToken(emitter: SingleEmitter<Token>) {
        /**
         * Play services delivers task listeners on the main thread by default, so the emitter is
         * called from there.
         */
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            onTokenTask(emitter, it)
        }
    }

    /**
     * This callback awaits the completion of fetching the FCM token from
     * Firebase and then forwards the token through the SingleEmitter. A
     * failed task forwards a null token.
     *
     * @param emitter The single emitter callback
     * @param task The completed task to be analyzed
     */
    private fun onTokenTask(emitter: SingleEmitter<Token>, task: Task<String>) {
        // A failed or cancelled task emits a null token through onSuccess rather than onError, so
        // a failed fetch never ends these streams; it only turns into Skipped downstream.
        when (task.isSuccessful) {
            true -> emitter.onSuccess(Token(task.result))
            else -> emitter.onSuccess(Token(null))
        }
    }

    /**
     * This Pojo stores the User data and the token data as a single item for
     * destructuring when the data is iterated on.
     */
    private data class UserAndToken(val user: User, val token: String?)

    /**
     * All of the tasks that need to be executed when syncing FCM tokens and the
     * supported notification types
     */
    private val taskQueue = CompositeDisposable()

    /**
     * Each call adds three more subscriptions alongside any from earlier calls, and they all share
     * taskQueue.
     */
    fun syncTokens() {
        taskQueue.addAll(
            currentUser.flatMapSingle { user ->
                tokenStream.map {
                    // Pairs each emitted user with a token fetched after that emission.
                    // flatMapSingle does not cancel earlier fetches, so pairs from rapid user
                    // emissions may arrive in either order.
                    UserAndToken(user, it.value)
                }
            }.flatMap { (user, token) ->
                when {

                    /**
                     * If the token is *not* defined (null)
                     * then we do not attempt to update the
                     * user's tokens
                     */
                    token == null -> {
                        // Without a token there is nothing to compare, so no request is made.
                        Observable.just(UpdateResult.Skipped)
                    }

                    /**
                     * If this device's token does not exist
                     * in the user's token list, then add it
                     * so the user can receive FCM push
                     * notifications.
                     */
                    !user.fcmTokens.contains(token) -> {
                        // The membership check uses the user snapshot paired with the token. Once
                        // the user's list holds this token, later emissions take the else branch
                        // and send no request.
                        userClient.addFcmToken(user, token).toObservable().map {
                            when (it) {
                                is UserClient.Result.Success -> UpdateResult.Updated
                                is UserClient.Result.Failure -> UpdateResult.Failed
                            }
                        }
                    }

                    /**
                     * Skip all other cases.
                     */
                    else -> Observable.just(UpdateResult.Skipped)
                }
            }.subscribe(LogTokenUpdate::logTokenUpdate),
            /**
             * If this device's token is still in the user's token list, then
             * it is removed from the database
             */
            userCache.observeClearedUser().flatMapSingle { user ->
                tokenStream.map {
                    // Same pairing as above, but for the user emitted by observeClearedUser.
                    UserAndToken(user, it.value)
                }
            }.flatMap { (user, token) ->
                when {

                    /**
                     * If the token is *not* defined (null)
                     * then we do not attempt to update the
                     * user's tokens
                     */
                    token == null -> {
                        Observable.just(UpdateResult.Skipped)
                    }

                    /**
                     * If this device's token exists in the
                     * user's token list, then remove it.
                     */
                    user.fcmTokens.contains(token) -> {
                        // Removal is requested only when the logged-out user's list still holds
                        // this device's token, so a repeated logout emission sends no request.
                        userClient.removeFcmToken(user, token).toObservable().map {
                            when (it) {
                                is UserClient.Result.Success -> UpdateResult.Updated
                                is UserClient.Result.Failure -> UpdateResult.Failed
                            }
                        }
                    }

                    /**
                     * Skip all other cases.
                     */
                    else -> Observable.just(UpdateResult.Skipped)
                }
            }.subscribe(LogTokenRemove::logTokenRemove),
            /**
             * Whenever the user model is updated, we should check the current
             * state of the enabledNotifications value to ensure that they are
             * the correct set
             */
            currentUser.flatMap {
                // The comparison is against the whole supportedTypes set, so a missing type or an
                // extra one both lead to an update.
                when (it.enabledNotifications == this.supportedTypes) {

                    // Skipping when the sets already match stops updateNotificationSettings from
                    // running again every time the user model re-emits.
                    true -> Observable.just(UpdateResult.Skipped)

                    /**
                     * The user's enabled notification types differ from the
                     * supported types, and therefore should be updated.
                     */
                    false -> {
                        userClient.updateNotificationSettings(
                            it,
                            supportedTypes
                        ).toObservable().map {
                            when (it) {
                                is UserClient.Result.Success -> UpdateResult.Updated
                                is UserClient.Result.Failure -> UpdateResult.Failed
                            }
                        }
                    }
                }
            }.subscribe(LogSetTypes::logSetTypes)
        )
    }

    /**
     * Maps each result of the token-add stream to a session log message.
     */
    private object LogTokenUpdate {
        fun logTokenUpdate(result: UpdateResult) {
            when (result) {
                is UpdateResult.Updated -> logSessionEvent("Updated fcm token")
                is UpdateResult.Failed -> logSessionEvent("Failed to update fcm token")
                is UpdateResult.Skipped -> logSessionEvent("Did not update fcm token")
            }
        }
    }
    private object LogTokenRemove {
        fun logTokenRemove(result: UpdateResult) {
            when (result) {
                is UpdateResult.Updated -> logSessionEvent("Removed fcm token")
                is UpdateResult.Failed -> logSessionEvent("Failed to remove fcm token")
                is UpdateResult.Skipped -> logSessionEvent("Did not remove fcm token")
            }
        }
    }
    private object LogSetTypes {
        fun logSetTypes(result: UpdateResult) {
            when (result) {
                is UpdateResult.Updated -> logSessionEvent("Successfully set supported notification types")
                is UpdateResult.Failed -> logSessionEvent("Failed to set supported notification types")
                is UpdateResult.Skipped -> logSessionEvent("Did not set supported notification types")
            }
        }
    }
}
