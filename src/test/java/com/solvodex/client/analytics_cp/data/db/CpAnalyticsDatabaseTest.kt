/*
 * Checks the analytics event store under Robolectric. It inserts events for two users, reads user
 * 7's two oldest, and checks that parameters of mixed types (string, int, long, double, list,
 * nested map) come back equal. It then deletes those events by id and confirms that only the
 * remaining rows are returned. Every database call runs on one single-thread executor, with a
 * 10-second limit per call.
 */
package com.solvodex.client.analytics_cp.data.db

import android.app.Application
import com.solvodex.client.analytics_cp.data.db.entity.CpAnalyticsEventEntity
import com.solvodex.client.base.ContextProvider
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The analytics queue: events go in, come back oldest first per user with their parameters as
 * they were, and leave by id.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CpAnalyticsDatabaseTest {

    private val io = Executors.newSingleThreadExecutor()

    /**
     * Blocks the test thread until the block finishes on the executor; a hang fails after 10
     * seconds with a TimeoutException.
     */
    private fun <T> onIo(block: () -> T): T = io.submit(Callable(block)).get(10, TimeUnit.SECONDS)

    @After
    fun tearDown() = io.shutdown()

    @Test
    fun eventsRoundTripOldestFirst() {
        val db = CpAnalyticsDatabase.build(object : ContextProvider {
            override fun get() = RuntimeEnvironment.getApplication()
        })
        val dao = db.cpAnalyticsEventDao()
        val params = mapOf("screen" to "tour", "tourId" to 60, "ts" to 1_700_000_000_000L, "rate" to 4.5,
            "ids" to listOf(1, 2), "nested" to mapOf("day" to 1))
        val ids = onIo {
            // User 7's events are inserted out of timestamp order (30, 10, 20), so the read must
            // sort them. ids keeps insertion order: ids[0] is the timestamp-30 row and ids[3] is
            // user 8's row.
            listOf(30L, 10L, 20L).map { dao.insert(CpAnalyticsEventEntity(userId = 7, timestamp = it, params = params)) } +
                dao.insert(CpAnalyticsEventEntity(userId = 8, timestamp = 5L, params = emptyMap()))
        }

        val oldest = onIo { dao.getByUserId(7, 2) }!!
        assertEquals(listOf(10L, 20L), oldest.map { it.timestamp })
        assertEquals(params, oldest.first().params)

        onIo { dao.delete(oldest.map { it.eventId }) }
        // After the rows with timestamps 10 and 20 are deleted, only the 30 row remains for user
        // 7, and user 8's row is untouched.
        assertEquals(listOf(ids[0]), onIo { dao.getByUserId(7, 10) }!!.map { it.eventId })
        assertEquals(listOf(ids[3]), onIo { dao.getByUserId(8, 10) }!!.map { it.eventId })
        onIo { db.close() }
    }
}
