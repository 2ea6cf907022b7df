/*
 * Formats a byte as two lowercase hex digits: 10 gives "0a", -1 gives "ff".
 */
package feedback.util

object ByteHexFormatter : (Byte) -> String {
    override fun invoke(value: Byte): String {
        return String.format("%02x", value)
    }
}
