/*
 * Value holder for a product's size and version, with productName fixed to one constant. Two
 * instances are therefore equal exactly when size and productVersion match.
 */
package app.model

class VersionInfo(val size: String, val productVersion: String) {
    val productName: String = "枪神手柄"

    override fun equals(other: Any?): Boolean {
        when (other) {
            is VersionInfo -> {
                return if (productName == other.productName && size == other.size && productVersion == other.productVersion) {
                    true
                } else {
                    false
                }
            }
            else -> {
                return false
            }
        }
    }

    override fun hashCode(): Int {
        // Hashes the same three fields equals compares, so equal instances give equal hash codes.
        var result = productName.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + productVersion.hashCode()
        return result
    }

    override fun toString(): String {
        return "VersionInfo(productName=$productName, size=$size, productVersion=$productVersion)"
    }
}
