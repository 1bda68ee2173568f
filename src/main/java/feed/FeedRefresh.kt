package feed

/**
 * Refreshes leave startAfter null; load-more passes the epochMilli of the last session held.
 */
data class FeedRefresh(val startAfter: Long? = null, val limit: Long = 20)
