/*
 * Draws bits from the calling thread's ThreadLocalRandom, so no generator is stored here.
 */
package app.random.impl

import app.random.DelegatingRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * 合规委托的[Random]类
 */
class ThreadLocalRandomSource : DelegatingRandom() {

    override fun delegate(): java.util.Random = ThreadLocalRandom.current()

}
