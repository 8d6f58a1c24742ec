package com.solvodex.client.dev

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/**
 * `mvn -q -Prun` runs this main(): runs AppSession (a Robolectric sandbox needs a JUnit runner),
 * which starts the backend replacement on the port the app's resources name, with JUnitCore.
 */
object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        // Runs through JUnitCore because the Robolectric sandbox only comes with a JUnit runner.
        val result = JUnitCore.runClasses(AppSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        // Exits with 1 on any failure, so the calling build sees it.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
