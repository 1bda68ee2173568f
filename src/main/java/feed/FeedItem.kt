/*
 * Rows of the feed list: an empty entry, or one session.
 */
package feed

import app.sessions.SessionViewModel

sealed class FeedItem {
    object EmptyItem : FeedItem()
    data class SessionItem(val sessionViewModel: SessionViewModel) : FeedItem()
}
