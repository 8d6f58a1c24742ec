package com.solvodex.client.dev

import com.solvodex.backend.BackendServer
import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/**
 * `mvn -q -Prun` runs this main(): starts the backend replacement on the port the app's resources
 * name, then runs AppSession (a Robolectric sandbox needs a JUnit runner) with JUnitCore.
 */
object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val backend = BackendServer.start(System.getProperty("backend.port")?.toInt() ?: BackendServer.DEFAULT_PORT)
        println("Backend     : ${backend.rootUrl()} (operator ${backend.operatorCode()})")
        val result = try {
            JUnitCore.runClasses(AppSession::class.java)
        } finally {
            backend.stop()
        }
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
