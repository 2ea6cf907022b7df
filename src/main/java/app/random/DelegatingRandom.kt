/*
 * Adapts a java.util.Random supplied by subclasses into a Kotlin Random, building values from
 * nextBits.
 */
package app.random

import kotlin.random.Random

/**
 * 通用委托的[Random]类
 */
abstract class DelegatingRandom : Random() {

    abstract fun delegate(): java.util.Random

    override fun nextBits(bitCount: Int): Int {
        // 取随机整数的高 bitCount 位，bitCount 为 0 时结果为 0
        return (delegate().nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)
    }
}
