package feed

/**
 * Refreshes leave startAfter null; load-more passes the last session id held.
 */
data class FeedRefresh(val startAfter: Long? = null, val limit: Long = 20)
