/*
 * Provides one static helper returning the Executor from getMainExecutor on a background instance.
 */
package kotlin.streams.jdk8

import java.util.concurrent.Executor

import oops.hiitintervaltimer.background

object `StreamsKt$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    public fun m(target: background): Executor = target.getMainExecutor()
}
