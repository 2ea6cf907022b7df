package com.coloros.gamesettings.service.animation

import java.util.concurrent.ThreadFactory

/** Makes the one background thread of the animation service's executor. */
internal class AnimationThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable): Thread = Thread(r, "GameAnimationThread")
}
