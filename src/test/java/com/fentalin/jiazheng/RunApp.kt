/*
 * Starts the app (MainActivity with the real AppRoot) under Robolectric and walks it by the steps
 * in the file named by -Dsteps (see README), printing what each screen shows after every step.
 */
package com.fentalin.jiazheng

import java.io.File
import org.junit.Test

class RunApp : AppTest() {
    @Test fun walk() {
        val steps = System.getProperty("steps")?.let { File(it).readLines() } ?: emptyList()
        println("==== start\n" + w.screen())
        steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach {
            w.step(it)
            println("==== $it\n" + w.screen())
        }
    }
}
