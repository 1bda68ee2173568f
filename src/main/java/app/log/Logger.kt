package app.log

/**
 * Logger whose [RootTree] forwards every call to all trees in its tree array.
 */
class Logger {

    /**
     * Log tree specifying the base [log] function and a per-thread tag.
     */
    abstract class LogTree {
        internal val tagLocal : ThreadLocal<String> = ThreadLocal()

        /** Base log function */
        abstract fun log(msg: String?, vararg args: Any?)
    }

    companion object RootTree : LogTree() {
        private val trees = ArrayList<LogTree>()

        @Volatile
        private var treeArray = arrayOf<LogTree>()

        /** Adds a tree that receives every later log call. */
        fun plant(tree: LogTree) {
            synchronized(trees) {
                trees.add(tree)
                treeArray = trees.toTypedArray()
            }
        }

        fun tag(tag: String): LogTree {
            for (tree in treeArray) {
                // tagLocal is a ThreadLocal, so the tag applies only to the calling thread.
                tree.tagLocal.set(tag)
            }
            // Returning the root allows chaining, as in tag("x").log(...).
            return this
        }

        override fun log(msg: String?, vararg args: Any?) {
            treeArray.forEach { it.log(msg, *args) }
        }

    }

}
