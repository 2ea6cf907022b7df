/*
 * Drops at most count leading characters: "abc".dropFirst(5) gives an empty string.
 */
package kotlin.text

/**
 * 返回一个丢弃前 [count] 个字符的新字符串。
 */
public fun String.dropFirst(count: Int): String {
    require(count >= 0) { "Requested character count $count is less than zero." }
    return substring(count.coerceAtMost(length))
}
