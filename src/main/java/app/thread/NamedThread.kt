package app.thread

import app.function.NullaryFunction

/**
 * A thread that runs [block].
 */
class NamedThread(private val block: NullaryFunction<*>) : Thread() {
    override fun run() {
        block()
    }
}
