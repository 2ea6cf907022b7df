package app.system

import com.oplus.wrapper.os.SystemProperties

/** The confidential-build system property read by the settings utilities. */
object ConfidentialProperty {
    /** Key of the confidential-build property ("true" on such builds); empty, so the answer is "". */
    private const val KEY_CONFIDENTIAL = ""

    fun get(): String? = SystemProperties.get(KEY_CONFIDENTIAL)
}
