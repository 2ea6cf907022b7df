/*
 * Runs LogService end to end on a context whose package name is the DRS service's, and checks that
 * log lines reach the log files, that a finished trace task is zipped and posted to a loopback
 * HTTP server and then removed, that an HTTP failure keeps the task and reports an error code, and
 * that a crash is written to the log before the earlier handler runs. setUp starts the server,
 * sets the hlog.endpoint property to its address, clears the LogService and PushInfoStore
 * singletons by reflection and installs a recording crash handler. Only then does it initialise
 * DrsRuntime and LogService, so init finds the endpoint, the saved DUID and that handler already
 * in place. The recording lists are copy-on-write because the server and upload threads fill them
 * while the test thread polls.
 */
package com.oplus.drs.base.log

import android.app.Application
import android.content.Context
import app.gamesettings.util.NavigationUtil
import app.logging.LogController
import app.upload.UploadManager
import app.util.PushInfoStore
import com.heytap.log.dto.TraceConfigDto
import com.oplus.drs.base.DrsRuntime
import com.oplus.nearx.track.TrackApi
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import upload.UploadResult

/**
 * Issue 14: on the DRS channel (a context that reports the DRS package) LogService builds the whole
 * logger: log files, trace tasks, zip and upload to a stand-in log server on loopback, crash record.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogServiceDrsTest {

    /** The application as the DRS service's package would see it. */
    class DrsApp(base: Context) : Application() {
        /**
         * Attaching the Robolectric application as base makes every Context call delegate to it,
         * while getPackageName below reports the DRS package.
         */
        init { attachBaseContext(base) }
        override fun getPackageName() = "com.oplus.framework.network.drs"
        /**
         * Returning itself keeps the overridden package name for code that asks for the
         * application context, instead of handing it the plain base application.
         */
        override fun getApplicationContext(): Context = this
    }

    /**
     * One captured upload request: its query string, the names of the zip entries in the body, and
     * the text of all entries joined together.
     */
    private class Upload(val query: String, val zipEntries: List<String>, val zipText: String)

    /**
     * Written from the server's handler thread and read by the test thread.
     */
    private val uploads = CopyOnWriteArrayList<Upload>()
    /**
     * Status sent for /hlog/upload only; every other path always gets 200. Volatile because the
     * test thread sets it and the server thread reads it.
     */
    @Volatile private var uploadStatus = 200
    private lateinit var server: HttpServer
    private lateinit var app: DrsApp
    /**
     * Captured when the test instance is built, before setUp replaces it, so tearDown can put it
     * back.
     */
    private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
    private val crashSeen = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port; the real port is read back from
        // server.address when the endpoint property is set.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes()
            // Only upload bodies are unzipped and recorded; other requests are answered without
            // being stored.
            if (ex.requestURI.path == "/hlog/upload") {
                val names = ArrayList<String>(); val text = StringBuilder()
                ZipInputStream(body.inputStream()).use { zip ->
                    while (true) { val e = zip.nextEntry ?: break; names += e.name; text.append(String(zip.readBytes())) }
                }
                uploads += Upload(ex.requestURI.query, names, text.toString())
            }
            val status = if (ex.requestURI.path == "/hlog/upload") uploadStatus else 200
            val reply = "{}".toByteArray()
            // Every request gets the body {} with the chosen status, so the sent length is always
            // 2 bytes.
            ex.sendResponseHeaders(status, reply.size.toLong()); ex.responseBody.use { it.write(reply) }
        }
        server.start()
        System.setProperty("hlog.endpoint", "http://127.0.0.1:${server.address.port}")

        // Nulling the static fields drops singletons left by an earlier test, so getInstance
        // builds a new LogService bound to this test's DrsApp.
        for ((cls, field) in listOf(LogService::class.java to "logService", PushInfoStore::class.java to "instance")) {
            cls.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        val base = RuntimeEnvironment.getApplication()
        NavigationUtil.appContext = base
        app = DrsApp(base)
        // The crash test's previous handler: it reads the log file when it is called.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashSeen += logText() + "|" + e.message }

        // DrsRuntime must point at the DRS app before the DUID is written, since storageContext
        // comes from it; tearDown points it back at the plain application.
        DrsRuntime.init(app)
        // The upload token is the device's DUID, as the app saved it.
        DrsRuntime.storageContext().getSharedPreferences("preferences", 0).edit().putString("duid", "duid-1").commit()
        LogService.getInstance().init(app)
        LogService.getInstance().setEnableLog(true)
    }

    @After
    fun tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
        server.stop(0)
        System.clearProperty("hlog.endpoint")
        DrsRuntime.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Folder the logger is expected to write its files into, under the DRS app's files directory.
     */
    private fun logDir() = File(app.filesDir, "HeyTap/HLog_file")

    /**
     * orEmpty turns a missing folder (listFiles returning null) into an empty string instead of a
     * crash.
     */
    private fun logText() = logDir().listFiles().orEmpty().filter { it.isFile }.joinToString("") { it.readText() }

    /**
     * Reads the private innerLog field to reach the controller's settings and fetchUploadConfig.
     */
    private fun controller() = LogService::class.java.getDeclaredField("innerLog")
        .apply { isAccessible = true }.get(LogService.getInstance()) as LogController

    /**
     * Polls every 50 ms in real time for up to 20 seconds, then fails with an AssertionError that
     * names what was awaited.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    /**
     * The task window runs from one hour ago to one minute ago, so it is already over when
     * checkAllPushTask looks at it.
     */
    private fun finishedTask(traceId: Long) = TraceConfigDto().apply {
        setTraceId(traceId); setBusiness(""); setBeginTime(System.currentTimeMillis() - 3_600_000); setEndTime(System.currentTimeMillis() - 60_000)
    }

    @Test
    fun loggedLinesLandInTheLogFile() {
        assertTrue(LogService.getInstance().isSupportHLog)
        LogService.getInstance().i("DrsTest", "hello drs file")
        LogService.getInstance().w("DrsTest", "only in hlog", false)
        // Flushed before reading so the two lines just logged are on disk.
        LogService.getInstance().flush(true)
        val text = logText()
        assertTrue(text, text.contains("I/DrsTest") && text.contains("hello drs file"))
        assertTrue(text.contains("W/DrsTest") && text.contains("only in hlog"))
    }

    @Test
    fun finishedTraceTaskIsZippedUploadedAndRemoved() {
        val settings = controller().settings
        LogService.getInstance().i("DrsTest", "line for the trace")
        settings.saveTraces(arrayListOf(finishedTask(5_000_000_001L)))
        settings.checkAllPushTask()

        waitFor("the upload") { uploads.isNotEmpty() }
        val upload = uploads.single()
        // The trace id must appear in the query exactly as saved, 5_000_000_001 giving
        // traceId=5000000001.
        assertTrue(upload.query, upload.query.contains("traceId=5000000001") && upload.query.contains("token="))
        assertTrue(upload.zipEntries.all { it.startsWith("HLog_File_") })
        assertTrue(upload.zipText.contains("line for the trace"))
        // Removal happens on another thread after the upload, so it is awaited rather than checked
        // at once.
        waitFor("the task's removal") { settings.findTraceDto(5_000_000_001L) == null }
    }

    @Test
    fun httpFailureKeepsTheTaskWithItsErrorCode() {
        uploadStatus = 500
        val settings = controller().settings
        LogService.getInstance().i("DrsTest", "line for a failing trace")
        settings.saveTraces(arrayListOf(finishedTask(5_000_000_002L)))
        settings.checkAllPushTask()

        val events = TrackApi.getInstance(126900L).events
        // The failure report is sent asynchronously; the wait ends once any event carries this
        // task's id as track_id.
        waitFor("the failure report") { events.any { it.fields["track_id"] == 5_000_000_002L } }
        assertEquals(-110, events.last { it.fields["track_id"] == 5_000_000_002L }.fields["h_error_code"])
        // With a 500 reply the task must still be stored so it can be tried again.
        assertNotNull(settings.findTraceDto(5_000_000_002L))
    }

    @Test
    fun reportWithNoLogFileTellsTheReporterItFailed() {
        LogService.getInstance().flush(true)
        // Deleting the files after the flush leaves nothing to report, so fetchUploadConfig must
        // call onReporterFailed with a message starting "-2: no log file".
        logDir().listFiles().orEmpty().filter { it.isFile }.forEach { it.delete() }
        val failed = CopyOnWriteArrayList<String>()
        controller().fetchUploadConfig(object : UploadManager.Listener {
            override fun onReporterSuccess(result: UploadResult) {}
            override fun onReporterFailed(msg: String, body: UploadManager.ReportBody) { failed += msg }
        })
        waitFor("the report failure") { failed.isNotEmpty() }
        assertTrue(failed.single(), failed.single().startsWith("-2: no log file"))
    }

    @Test
    fun crashIsRecordedBeforeThePreviousHandlerRuns() {
        LogService.getInstance().i("DrsTest", "before the crash")
        // The default handler at this point is the one present after init; it must write the crash
        // into the log and then call the recording handler, which reads the log, so the single
        // entry holds the earlier line, the exception text and ends with "|boom".
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        val seen = crashSeen.single()
        assertTrue(seen, seen.contains("before the crash") && seen.contains("IllegalStateException: boom") && seen.endsWith("|boom"))
    }
}
