/*
 * Records a suppressed exception directly on the cause, or through the inherited SuppressionHelper
 * path when a reflectively read Android SDK level is known and below 19.
 */
package app.throwable

import app.suppression.SuppressionHelper

/**
 * Adds suppressed exceptions directly, except on Android releases older than API 19.
 */
open class SuppressedExceptionStrategy : SuppressionHelper() {
    object SdkVersion {
        @JvmField
        val SDK_INT: Int? = try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (_: Throwable) {
            null
        }?.takeIf { it > 0 }
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (SdkVersion.SDK_INT != null && SdkVersion.SDK_INT < 19) super.addSuppressed(cause, exception)
        else cause.addSuppressed(exception)
    }
}
