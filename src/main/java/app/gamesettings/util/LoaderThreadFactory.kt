package app.gamesettings.util

import java.util.concurrent.ThreadFactory

/** Names the loader threads: kind 0 reads the firmware metadata, kind 1 the joystick blacklist. */
class LoaderThreadFactory(private val kind: Int) : ThreadFactory {
    override fun newThread(r: Runnable): Thread =
        Thread(r, if (kind == 0) "FirmwareMetaLoader" else "BlacklistLoader").apply { isDaemon = true }
}
