/*
 * Plants two recording trees and checks that both a tagged log and logSessionEvent reach each
 * tree, with every line showing the tag, the message and the arguments.
 */
package app.log

import app.util.logSessionEvent
import org.junit.Assert.assertEquals
import org.junit.Test

class LoggerTest {
    private class Recording : Logger.LogTree() {
        val lines = mutableListOf<String>()
        override fun log(msg: String?, vararg args: Any?) {
            // The tag is read back from tagLocal at log time.
            lines += "${tagLocal.get()}: $msg ${args.toList()}"
        }
    }

    @Test
    fun taggedLogReachesEveryTree() {
        val first = Recording()
        val second = Recording()
        Logger.plant(first)
        Logger.plant(second)
        Logger.tag("t").log("hello", 1)
        logSessionEvent("saved")
        val expected = listOf("t: hello [1]", "sessionslog: saved []")
        assertEquals(expected, first.lines)
        assertEquals(expected, second.lines)
    }
}
