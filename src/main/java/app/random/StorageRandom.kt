/*
 * Backs DelegatingRandom with a per-thread java.util.Random, which the ThreadLocal creates on a
 * thread's first draw.
 */
package app.random

import java.util.Random

/**
 * 标准委托的[Random]类
 */
class StorageRandom : DelegatingRandom() {

    private val implStorage = ImplStorage()

    override fun delegate(): java.util.Random = implStorage.get()

    /**
     * 获得的[Random]实例
     */
    private class ImplStorage : ThreadLocal<java.util.Random>() {
        public override fun initialValue(): Random {
            return Random()
        }
    }
}
