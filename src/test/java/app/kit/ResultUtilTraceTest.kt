/*
 * Checks two trace-task helpers of ResultUtil under Robolectric. A task written with toJsonString
 * and read back with parseUploadConfig must keep an id beyond the Int range, its maxLogInCache and
 * its configurationChecks. syncPushInfo is called twice with a shorter second list, and afterwards
 * the push-info store must hold only the tasks of the latest call, in order.
 */
package app.kit

import android.app.Application
import app.util.PushInfoStore
import com.heytap.log.dto.TraceConfigDto
import com.oplus.drs.base.DrsRuntime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Issue 14: the trace-task helpers keep every stored task, long ids and maxLogInCache. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResultUtilTraceTest {

    /**
     * Every task gets maxLogInCache 30, configurationChecks 4 and business "biz", so only the id
     * differs between tasks; the round-trip test compares against these fixed values.
     */
    private fun task(id: Long) = TraceConfigDto().apply { setTraceId(id); setMaxLogInCache(30); setConfigurationChecks(4); setBusiness("biz") }

    @Test
    fun jsonRoundTripKeepsLongIdAndMaxLogInCache() {
        // 6_000_000_000 is above Int.MAX_VALUE (2_147_483_647), so a parse that passed the id
        // through an Int could not return it unchanged; the !! fails the test if parsing yields
        // null.
        val back = ResultUtil.parseUploadConfig(ResultUtil.toJsonString(task(6_000_000_000L)))!!
        assertEquals(6_000_000_000L, back.getTraceId())
        assertEquals(30, back.getMaxLogInCache())
        assertEquals(4, back.getConfigurationChecks())
    }

    @Test
    fun syncPushInfoDropsOnlyTasksNoLongerPushed() {
        // Sets the store's static instance to null through reflection, so getInstance below builds
        // a new store instead of reusing one left by an earlier test in the same JVM.
        PushInfoStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        DrsRuntime.init(RuntimeEnvironment.getApplication())
        // The list lives under "opush-nx-dto-" + the package id stored under "opush-nx-dto-".
        PushInfoStore.getInstance().putString("opush-nx-dto-", "pkg")
        // The first sync stores tasks 1, 2 and 3; the second leaves out 2, so only task 2 may
        // disappear and 1 and 3 must stay in their order.
        ResultUtil.syncPushInfo(arrayListOf(task(1), task(2), task(3)))
        ResultUtil.syncPushInfo(arrayListOf(task(1), task(3)))
        // The stored value is split on "#" into one serialized task per part; mapNotNull drops any
        // part that parseUploadConfig cannot read, so an unreadable part shows up as a missing id
        // rather than an exception.
        val stored = PushInfoStore.getInstance().getString("opush-nx-dto-pkg")
        assertEquals(listOf(1L, 3L), stored.split("#").mapNotNull { ResultUtil.parseUploadConfig(it)?.getTraceId() })
    }
}
