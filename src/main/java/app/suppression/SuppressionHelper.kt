/*
 * Finds Throwable.addSuppressed(Throwable) once by reflection, in the nested companion's
 * initializer, and addSuppressed invokes it to attach exception to cause. If no such method is
 * found, the field stays null and addSuppressed does nothing.
 */
package app.suppression

import java.lang.reflect.Method

/**
 * Adds suppressed exceptions through reflection when Throwable.addSuppressed is available.
 */
open class SuppressionHelper {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    class ThrowableMethods {
        companion object {
            @JvmField
            val addSuppressedMethod: Method?

            init {
                val throwableMethods = Throwable::class.java.methods
                // singleOrNull yields null unless there is exactly one parameter, so only the
                // one-Throwable overload matches.
                addSuppressedMethod = throwableMethods
                    .firstOrNull { method ->
                        method.name == "addSuppressed" &&
                            method.parameterTypes.singleOrNull() == Throwable::class.java
                    }

                // The getSuppressed lookup result is not kept.
                throwableMethods.firstOrNull { method -> method.name == "getSuppressed" }
            }
        }
    }
}
