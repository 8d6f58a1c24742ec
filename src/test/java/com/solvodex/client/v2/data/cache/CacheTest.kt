/*
 * Builds a Room CuratedDatabase over the Robolectric application for each test, wraps it in
 * CacheImpl and feeds it sync records parsed with ClientSyncResponseJsonDeserializer. The records
 * are JSON strings from small helpers that refer to each other by id, and payload is one batch
 * holding every record that tour 60 and itinerary 80 point to. Direct database calls run through
 * onIo on one worker thread with a ten second limit, and observables are read with a timeout, so a
 * stuck query fails the test rather than hanging it. The three tests check a full round trip,
 * records saved a second time, and deletes along with the cleanup of images, ratings and documents
 * that lose their owner.
 */
package com.solvodex.client.v2.data.cache

import android.app.Application
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.solvodex.client.base.ContextProvider
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.SettingsAllowedImageEmbedded
import com.solvodex.client.v2.data.models.entity.SettingsEntity
import com.solvodex.client.v2.data.models.entity.SettingsImageEmbedded
import com.solvodex.client.v2.data.models.entity.TourTimeSlotSelectionEntity
import com.solvodex.client.v2.data.models.response.ClientSyncResponse
import com.solvodex.client.v2.data.network.ClientSyncResponseJsonDeserializer
import io.reactivex.Observable
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Sync payloads go through the app's deserializer and Cache.handleResponse into the Room database
 * and are read back through the DAOs and the Cache's observe methods.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CacheTest {

    /**
     * One thread, so the database calls of a test run one after another in submission order; it is
     * shut down in tearDown.
     */
    private val io = Executors.newSingleThreadExecutor()
    private lateinit var db: CuratedDatabase
    private lateinit var cache: Cache

    /**
     * Decodes ClientSyncResponse with the app's deserializer, so records reach the cache in the
     * shape the app produces.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(ClientSyncResponse::class.java, ClientSyncResponseJsonDeserializer())
        .create()

    /** Room refuses the main thread, so every database call runs on [io]. */
    private fun <T> onIo(block: () -> T): T = io.submit(Callable(block)).get(10, TimeUnit.SECONDS)

    /**
     * Runs raw SQL and reads the first column of the first row, so the query must return a row.
     */
    private fun count(sql: String) = onIo { db.query(sql, null).use { it.moveToFirst(); it.getInt(0) } }

    /**
     * A ten second timeout before blockingFirst, so an observable that never emits fails the test.
     */
    private fun <T> Observable<T>.first(): T = timeout(10, TimeUnit.SECONDS).blockingFirst()

    /**
     * Joins the strings into one JSON array: for example, records(a, b) parses "[a,b]" into two
     * responses.
     */
    private fun records(vararg json: String): List<ClientSyncResponse> =
        gson.fromJson(json.joinToString(",", "[", "]"), object : TypeToken<List<ClientSyncResponse>>() {}.type)

    /**
     * Parses first, then hands the whole list to handleResponse in a single call on the worker
     * thread.
     */
    private fun save(vararg json: String) = onIo { cache.handleResponse(records(*json)) }

    /**
     * action 0 carries data; the version defaults to 1, so a later record needs a higher version
     * to be taken as newer.
     */
    private fun record(type: String, id: Int, data: String, version: Long = 1) =
        """{"version":$version,"type":"$type","id":$id,"action":0,"data":$data}"""

    /**
     * action 1 with version 2 and no data: newer than anything that payload saves.
     */
    private fun delete(type: String, id: Int) = """{"version":2,"type":"$type","id":$id,"action":1}"""

    /**
     * p is the prefix that the tests read back, for example "a100" for image 100 of an activity.
     */
    private fun image(p: String) = """{"p":"$p","s":"jpg"}"""

    /** The activity carries the rating and the document of each of [owners]: its own, and those it shares. */
    private fun activity(id: Int, name: String, imageIds: List<Int>, owners: List<Int> = listOf(id), version: Long = 1) = record(
        "activity", id, """{"id":$id,"type":1,"name":"$name","openingHours":[{"day":1,"time":"0900"}],
            "images":[${imageIds.joinToString(",") { """{"id":$it,"image":${image("a$it")},"sequence":$it}""" }}],
            "ratings":[${owners.joinToString(",") { """{"id":${it * 10},"include_in_aggregate":true,"pcts_instead_of_counts":false,
              "review_count_1_star":0,"review_count_2_star":0,"review_count_3_star":1,"review_count_4_star":2,
              "review_count_5_star":3,"review_count":6,"star_rating":4.3,"entry_type":"google"}""" }}],
            "documents":[${owners.joinToString(",") { """{"id":${it * 100},"document":{"id":${it * 1000},"name":"Ticket","link":"https://t","type":1},"sequence":1}""" }}],
            "children":[11]}""",
        version
    )

    /**
     * The voucher's id is the tour activity's id plus 1000, so tour activity 63 carries document
     * 1063.
     */
    private fun tourActivity(id: Int, activityId: Int) =
        """{"id":$id,"activity":$activityId,"sequence":1,"is_selected":true,"payment_type":1,"price_type":1,"currency":1,
            "documents":[{"id":${id + 1000},"name":"Voucher","link":"https://v","type":1,"deep_link":false}]}"""

    /**
     * Fixed ids make up the tour's shape: tour 60, day 61, slot 62 with tour activities 63 and 65
     * (activities 10 and 11), slot 66 with 67 (activity 11), participant 68 with user 69, and
     * pre-trip entry 70. Only the version, the name and the day title vary, so a second save can
     * be told apart.
     */
    private fun tour(version: Long, name: String, dayTitle: String) = record(
        "tour", 60, """{"id":60,"name":"$name","template_itinerary":80,"start_date":"2026-05-01","end_date":"2026-05-02",
            "day_count":1,"display_currency":1,"location_sharing":1,
            "days":[{"id":61,"day_span":1,"sequence":1,"title":"$dayTitle","timeslots":[
              {"id":62,"type":1,"time":"09:00","timeline_type":3,"next_transport":4,
               "activities":[${tourActivity(63, 10)},${tourActivity(65, 11)}]},
              {"id":66,"type":1,"time":"14:00","activities":[${tourActivity(67, 11)}]}]}],
            "users":[{"id":68,"user":{"id":69,"display_name":"Ann","notification_status":true,
              "latest_position":{"timestamp":"2026-05-01T10:00:00Z","latitude":41.9,"longitude":12.5},
              "avatar":${image("u")}},"role":{"id":1,"name":"guide"}}],
            "pre_trip_items":[{"id":70,"item":21,"sequence":1,"is_required":true,"is_checked":false}]}""",
        version
    )

    /**
     * Only the itinerary id varies. Day 81, slot 82 and image 83 stay fixed, so two itineraries
     * with different ids share those rows.
     */
    private fun itinerary(caption: String, id: Int = 80) = record(
        "itinerary", id, """{"id":$id,"name":"Classic Rome","sequence":1,"currency":1,"months":[5,6],
            "cover_image":${image("c")},"route_map":${image("r")},
            "days":[{"id":81,"day_span":1,"sequence":1,"timeslots":[{"id":82,"type":1,"time":"10:00",
              "activities":[{"activity":10,"sequence":1,"is_selected":false,"payment_type":1,"price_type":1}]}]}],
            "images":[{"id":83,"image":${image("g")},"sequence":1,"caption":"$caption"}],
            "pre_trip_items":[{"item":21,"is_required":true,"sequence":1}],"regions":[50],"trip_types":[30]}"""
    )

    /** Tour and itinerary come before the records they refer to: the batch is one unit. */
    private val payload = arrayOf(
        tour(1, "Rome", "Day 1"),
        itinerary("Forum"),
        record("tour_rate", 1, """{"rate":5}"""),
        record("currency", 1, """{"id":1,"name":"Euro","iso":"EUR","symbol":"€","align":0,"usd_rate":1.1,"usd_rate_timestamp":"2026"}"""),
        record("timeline_type", 3, """{"id":3,"name":"Walk","icon":${image("i")},"show_time":true,"show_label":true,"show_icon":false}"""),
        record("transport_type", 4, """{"id":4,"name":"Bus","source":"x"}"""),
        activity(10, "Museum", listOf(100)),
        activity(11, "Park", listOf(100, 101), owners = listOf(11, 10)),
        record("pre_trip_item_type", 20, """{"id":20,"name":"Documents","rendering_type":1}"""),
        record("pre_trip_item", 21, """{"id":21,"name":"Passport","type":20,"link":"https://p","is_deep_link":false}"""),
        record("trip_type", 30, """{"id":30,"name":"Hiking","image":${image("t")},"description":"d","sequence":1}"""),
        record("country", 40, """{"id":40,"name":"Italy","country_code":"IT","default_currency":1}"""),
        record("region", 50, """{"id":50,"name":"South","countries":[40],"card_arrangement":"grid","sequence":1}"""),
        record("tour_operator", 90, """{"id":90,"name":"Operator","code":"OP","support_contacts":[
            {"contact_type":1,"subtype":2,"name":"Desk","contact":"+39","enabled":true,"sequence":1}]}"""),
        record("user", 95, """{"id":95,"login":"ann","email":"ann@example.com","display_name":"Ann"}"""),
    )

    @Before
    fun setUp() {
        db = CuratedDatabase.build(object : ContextProvider {
            override fun get() = RuntimeEnvironment.getApplication()
        })
        cache = CacheImpl(db)
    }

    @After
    fun tearDown() {
        // Room is closed on the worker thread like every other direct call, and only then is the
        // executor stopped.
        onIo { db.close() }
        io.shutdown()
    }

    @Test
    fun syncPayloadIsReadBackThroughDaosAndObservers() {
        save(*payload)

        // User 95 is the only user record, so the tour list for that user has just the one tour.
        val tour = cache.observeToursByUserId(95).first().single()
        assertEquals("Rome", tour.tour.name)
        val day = tour.tourDayRelations!!.single()
        // Sorted by id so that the checks do not depend on the order in which rows come back.
        val slots = day.tourTimeSlotRelations!!.sortedBy { it.tourTimeSlot.tourTimeSlotId }
        assertEquals(listOf(62, 66), slots.map { it.tourTimeSlot.tourTimeSlotId })
        // Slot 62's timeline_type 3 and next_transport 4 resolve to the Walk and Bus records of
        // the same batch.
        assertEquals("Walk", slots[0].timelineType!!.name)
        assertEquals("Bus", slots[0].transportType!!.name)
        val morning = slots[0].tourActivityRelations!!.sortedBy { it.tourActivity.tourActivityId }
        // Tour activities 63 and 65 lead to activities 10 and 11.
        assertEquals(listOf("Museum", "Park"), morning.map { it.activityRelation.activity.name })
        assertEquals("EUR", morning[0].currency!!.iso)
        assertEquals(listOf(1063), morning[0].documents!!.map { it.documentId })
        val museum = morning[0].activityRelation
        // The activity helper gives image 100 the prefix "a100".
        assertEquals(listOf("a100"), museum.activityImages!!.map { it.imageEmbedded.prefix })
        assertEquals(4.3, museum.ratings!!.single().starRating, 0.0)
        // Activity 10 lists only itself as owner, so it has one rating and one document, named
        // Ticket.
        assertEquals("Ticket", museum.documentRelations!!.single().ontripDocument!!.name)
        // The activity's children list, 11, is read back as nearby.
        assertEquals(listOf(11), museum.activity.nearby)
        assertEquals("0900", museum.activity.openingHours!!.single().time)
        val item = tour.tourPreTripItemRelations!!.single().preTripItemRelation
        assertEquals("Passport" to "Documents", item.preTripItem.name to item.preTripItemType!!.name)

        // Selections are kept per slot: one per slot, and a new choice in a slot replaces the old one.
        onIo {
            // Order matters here: 62 gets 63, 66 gets 67, and then 62 gets 65, which replaces 63.
            listOf(62 to 63, 66 to 67, 62 to 65).forEach { (slot, activity) ->
                cache.updateTourTimeSlotSelection(TourTimeSlotSelectionEntity(60, slot, activity)).blockingAwait()
            }
        }
        assertEquals(
            mapOf(62 to 65, 66 to 67),
            cache.observeSelectionByTourId(60).first().associate { it.timeSlotId to it.tourActivityId }
        )
        // Filtering by slot as well as by tour leaves the single current choice, 65.
        assertEquals(listOf(65), cache.observeSelectionBySlotId(60, 62).first().map { it.tourActivityId })

        // Participants through the hand-written TourParticipantDao_Impl.
        val participant = cache.observeTourParticipantsByTourId(60).first().single()
        // Role, user, position and avatar all come from the participant entry nested in the tour
        // record.
        assertEquals("guide", participant.tourParticipant.roleParticipantEmbedded!!.name)
        assertEquals("Ann", participant.tourParticipantUser!!.displayName)
        assertEquals(12.5, participant.tourParticipantUser!!.latestPositionEmbedded!!.longitude, 0.0)
        assertEquals("u", participant.tourParticipantUser!!.avatarImageEmbedded!!.prefix)

        // A plain synchronous read, so it runs on the worker thread.
        val itinerary = onIo { cache.getItineraries() }.single()
        assertEquals("EUR", itinerary.currency!!.iso)
        assertEquals(listOf(5, 6), itinerary.itinerary.months)
        assertEquals("r", itinerary.itinerary.routeMapImageEmbedded!!.prefix)
        assertEquals(listOf("Forum"), itinerary.itineraryImages!!.map { it.caption })
        val itineraryActivity = itinerary.itineraryDayRelations!!.single()
            .itineraryTimeSlotRelations!!.single().itineraryActivityRelations!!.single()
        assertEquals("Museum", itineraryActivity.activityRelation.activity.name)
        assertEquals("Passport", itinerary.itineraryPreTripItemRelations!!.single().preTripItemRelation!!.preTripItem.name)
        // Region 50 lists country 40, whose default currency 1 is the EUR record.
        val country = itinerary.regionRelations!!.single().countryRelations.single()
        assertEquals("Italy" to "EUR", country.country.name to country.currency!!.iso)
        assertEquals(listOf("Hiking"), itinerary.tripTypes!!.map { it.name })
        // The observed itinerary must equal the one read directly, field by field.
        assertEquals(itinerary, cache.observeItinerary(80).first())

        // Support contacts through the hand-written SupportContactDao_Impl, read back by the operator.
        val contact = onIo { cache.getTourOperator() }!!.supportContacts!!.single()
        assertEquals("Desk", contact.name)
        assertEquals(contact, onIo { db.supportContactDao().getById(contact.supportContactId!!) })
        assertEquals(listOf("ann"), onIo { cache.getUsers() }.map { it.login })

        // Settings through the hand-written SettingsDao_Impl: the newest save is the one read.
        val images = SettingsImageEmbedded("https://img", SettingsAllowedImageEmbedded(listOf("crop"), listOf(100, 200), listOf(50)))
        // Two saves in a row; the phone prefix of the second, +44, must be the one that is read.
        onIo { cache.saveSettings(SettingsEntity("+39", null, images)) }
        onIo { cache.saveSettings(SettingsEntity("+44", "key", images)) }
        val settings = onIo { cache.getSettings() }!!
        assertEquals("+44", settings.phonePrefix)
        assertEquals(images, settings.images)
    }

    @Test
    fun savingARecordTwiceUpdatesIt() {
        // Itinerary 84 shares its days and image 83 with itinerary 80.
        save(*payload, itinerary("Forum", id = 84))
        // A newer tour version with a changed day, the itinerary again with another caption, and
        // activity 10 with a new image list while activity 11 keeps sharing image 100, rating 100
        // and document 1000; a new activity comes twice in one batch, the second copy newer.
        save(
            tour(2, "Rome again", "Arrival"), itinerary("Colosseum"), activity(10, "Museum", listOf(102)),
            activity(12, "Garden", emptyList()), activity(12, "Rose garden", emptyList(), version = 2)
        )

        // Tour 60 now holds the version 2 content.
        val tour = onIo { cache.getTour(60) }!!
        assertEquals("Rome again", tour.tour.name)
        assertEquals("Arrival", tour.tourDayRelations!!.single().tourDay.title)
        // Still two slots and one participant: saving the tour again replaced its rows instead of
        // adding copies.
        assertEquals(2, tour.tourDayRelations!!.single().tourTimeSlotRelations!!.size)
        assertEquals(1, tour.tourParticipantRelations!!.size)

        // Itinerary 80 now has the new caption, while itinerary 84 shares image 83 and day 81 with
        // it.
        val itinerary = onIo { cache.getItineraries() }.single { it.itinerary.itineraryId == 80 }
        assertEquals(listOf("Colosseum"), itinerary.itineraryImages!!.map { it.caption })
        // One day for 80, even though day 81 was also saved through itinerary 84.
        assertEquals(1, itinerary.itineraryDayRelations!!.size)

        val activities = onIo { cache.getActivities() }.associateBy { it.activity.activityId }
        // Activity 10's new list replaces its images: 102 only, with 100 no longer joined to it.
        assertEquals(listOf(102), activities.getValue(10).activityImages!!.map { it.activityImageId })
        // Activity 11 was not saved again, so it keeps 100, which it shares with 10, and its own
        // 101.
        assertEquals(listOf(100, 101), activities.getValue(11).activityImages!!.map { it.activityImageId }.sorted())
        // Ratings are owner id times 10 (110 for 11 and 100 for 10), and both stay on 11 after 10
        // is saved again.
        assertEquals(listOf(100, 110), activities.getValue(11).ratings!!.map { it.activityRatingId }.sorted())
        // Documents are owner id times 100, so activity 11 keeps 1100 and 1000.
        assertEquals(listOf(1000, 1100), activities.getValue(11).documentRelations!!.map { it.activityDocument.activityDocumentId }.sorted())
        // Both copies of activity 12 are in one batch; the version 2 copy's name is the one kept.
        assertEquals("Rose garden", activities.getValue(12).activity.name)
    }

    @Test
    fun deleteRecordRemovesRowsAndTriggersClearOrphanedImages() {
        save(*payload)
        save(delete("activity", 11), delete("itinerary", 80), delete("trip_type", 30))

        val activities = onIo { cache.getActivities() }
        // Only activity 10 is left after 11 is deleted.
        assertEquals(listOf(10), activities.map { it.activity.activityId })
        // Image 100 is still joined to activity 10; 101 and the rating of 11 had no other owner.
        assertEquals(listOf(100), activities.single().activityImages!!.map { it.activityImageId })
        // One row is left in the image table, because 101 is gone with its only owner.
        assertEquals(1, count("SELECT COUNT(*) FROM activity_image"))
        assertEquals(listOf(100), onIo { db.activityRatingDao().getAll() }.map { it.activityRatingId })

        assertTrue(onIo { cache.getItineraries() }.isEmpty())
        // Image 83 of the deleted itinerary is removed as well.
        assertNull(onIo { db.itineraryImageDao().getById(83) })
        assertTrue(onIo { cache.getTripTypes() }.isEmpty())
        // Deleting activity 11 does not remove tour 60, which refers to it.
        assertEquals(1, onIo { cache.getToursCount() })
    }
}
