package app.system

import com.oplus.wrapper.os.SystemProperties

/** System property reads of the settings utilities. */
object SystemProperties2 {
    /**
     * The confidential-build property ("true" on such builds). Its key is not in the code, so the
     * empty key is read and the answer is "".
     */
    private const val KEY_CONFIDENTIAL = ""

    fun a(): String? = SystemProperties.get(KEY_CONFIDENTIAL)
}
