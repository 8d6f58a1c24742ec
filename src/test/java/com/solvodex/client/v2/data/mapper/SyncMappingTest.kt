package com.solvodex.client.v2.data.mapper

import android.app.Application
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.solvodex.client.markers.Coordinates
import com.solvodex.client.v2.data.cache.Cache
import com.solvodex.client.v2.data.cache.SyncEntitiesMapper
import com.solvodex.client.v2.data.models.dto.ActivityDto
import com.solvodex.client.v2.data.models.dto.SettingsDto
import com.solvodex.client.v2.data.models.dto.TourDto
import com.solvodex.client.v2.data.models.entity.TourTimeSlotSelectionEntity
import com.solvodex.client.v2.data.models.response.ClientSyncResponse
import com.solvodex.client.v2.data.network.ClientSyncResponseJsonDeserializer
import com.solvodex.client.v2.domain.model.SupportContact
import com.solvodex.client.v2.domain.model.enum_.BookingState
import com.solvodex.client.v2.domain.model.enum_.CurrencyEnum
import com.solvodex.client.v2.domain.model.enum_.LocationSharing
import com.solvodex.client.v2.domain.model.enum_.OntripDocumentType
import com.solvodex.client.v2.domain.model.enum_.OntripDocumentsType
import com.solvodex.client.v2.domain.model.enum_.RenderingType
import com.solvodex.client.v2.domain.model.enum_.ShowType
import java.lang.reflect.Proxy
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A sync batch read by the app's deserializer becomes, through the sync mapper the cache uses and
 * the relation mappers, the entities and relations to store and then the domain models.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncMappingTest {

    /**
     * Registers the app's ClientSyncResponse deserializer, so each element of a parsed list is
     * read by it. The assertions show it picks the payload class from the record's "type": a tour
     * gives a TourDto, and an unknown type gives a null payload.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(ClientSyncResponse::class.java, ClientSyncResponseJsonDeserializer())
        .create()

    /** A cache with nothing stored: every lookup list is empty. */
    private val emptyCache = Proxy.newProxyInstance(Cache::class.java.classLoader, arrayOf(Cache::class.java)) { _, method, _ ->
        if (List::class.java.isAssignableFrom(method.returnType)) emptyList<Any>() else throw UnsupportedOperationException(method.name)
    } as Cache

    /**
     * Wraps a payload in one sync envelope with action 0. The version defaults to 5, and `data` is
     * inserted as raw JSON text. For example, record("weather", 3, "{\"id\":3}") gives
     * {"version":5,"type":"weather","id":3,"action":0,"data":{"id":3}}.
     */
    private fun record(type: String, id: Int, data: String, version: Long = 5) =
        """{"version":$version,"type":"$type","id":$id,"action":0,"data":$data}"""

    /**
     * The indexes are fixed by this order: 6 country, 7 region, 8 to 10 activities, 11 and 12
     * tours, 13 and 14 itineraries, 15 operator and 16 weather, for 17 records in all. Several
     * entries are placed out of order or point at missing ids on purpose: day 12 comes before day
     * 11, image 71 before image 70, activity 999, pre-trip item 77 and trip type 99 exist nowhere,
     * and the support contacts are shuffled.
     */
    private val batch = listOf(
        record("currency", 1, """{"id":1,"name":"Euro","short_name":"EUR","iso":"EUR","symbol":"€","align":2,"usd_rate":1.1,"usd_rate_timestamp":"2026-06-01"}"""),
        record("timeline_type", 5, """{"id":5,"name":"Morning","icon":{"p":"tl/","s":".png"},"show_time":true,"show_label":true,"show_icon":false}"""),
        record("transport_type", 7, """{"id":7,"name":"Bus","icon":null,"source":"Curated Planet"}"""),
        record("trip_type", 3, """{"id":3,"name":"Hiking","image":{"p":"tt/","s":".jpg"},"description":"Walks","sequence":1}"""),
        record("pre_trip_item_type", 8, """{"id":8,"name":"Documents","rendering_type":2}"""),
        record("pre_trip_item", 9, """{"id":9,"name":"Passport","type":8,"link":"https://cp.test/p.pdf","is_deep_link":false}"""),
        record("country", 4, """{"id":4,"name":"Italy","country_code":"IT","default_currency":1}"""),
        record("region", 6, """{"id":6,"name":"Europe","countries":[4],"card_arrangement":"horizontal","sequence":2}"""),
        record("activity", 100, activity(100, """"latitude":41.9,"longitude":12.5,"children":[101]""")),
        record("activity", 101, activity(101, "")),
        record("activity", 102, activity(102, """"latitude":43.7,"longitude":11.2,"images":[{"id":71,"image":{"p":"a/","s":".jpg"},"sequence":2},{"id":70,"image":{"p":"b/","s":".jpg"},"sequence":1}],"ratings":[{"id":81,"include_in_aggregate":true,"pcts_instead_of_counts":false,"review_count":12,"star_rating":4.5,"entry_type":"Counts"}]""")),
        record("tour", 1000, """{"id":1000,"name":"Rome","template_itinerary":2000,"start_date":"2026-06-01","start_datetime":"2026-06-01T08:00:00Z","end_date":"2026-06-03","day_count":2,"display_currency":3,"currency":1,"location_sharing":2,"kml_file":"https://cp.test/t.kml",
            "days":[
              {"id":12,"day_span":2,"sequence":2,"title":"Florence","timeslots":[{"id":23,"type":3,"time":"10:00","activities":[
                {"id":33,"activity":102,"sequence":1,"is_selected":true,"payment_type":2,"price_type":0,"booking_state":1,"currency":1,"ontrip_documents_type":1,
                 "documents":[{"id":91,"name":"Ticket","link":"https://cp.test/ticket.pdf","type":1}]}]}]},
              {"id":11,"day_span":1,"sequence":1,"title":"Rome","timeslots":[
                {"id":21,"type":3,"time":"09:00","timeline_type":5,"next_transport":7,"activities":[
                  {"id":31,"activity":100,"sequence":1,"is_selected":true,"payment_type":0,"price_type":1,"price_level":2},
                  {"id":32,"activity":101,"sequence":2,"is_selected":false,"payment_type":1,"price_type":0},
                  {"id":39,"activity":999,"sequence":3,"is_selected":false,"payment_type":0,"price_type":0}]},
                {"id":22,"type":2,"time":"08:00","title":"Breakfast"}]}],
            "users":[{"id":41,"user":{"id":51,"display_name":"Guide Gina","phone":"+39 1","location_status":1,"notification_status":true},"role":{"id":1,"name":"Guide"}},
                     {"id":42,"user":{"id":52,"display_name":"Me","location_status":7,"notification_status":false}}],
            "pre_trip_items":[{"id":61,"item":9,"sequence":1,"is_required":true,"is_checked":false},{"id":62,"item":77,"sequence":2,"is_required":false,"is_checked":false}]}""", version = 9),
        record("tour", 1001, """{"id":1001,"name":"Alps","template_itinerary":2001,"start_date":"2026-09-10","day_count":1,"display_currency":2,"stub":true,"days":[{"id":13,"day_span":1,"sequence":1,"timeslots":[]}]}"""),
        record("itinerary", 2000, """{"id":2000,"name":"Classic Italy","sequence":1,"currency":1,"catalog_display_currency":3,"regions":[6],"trip_types":[3,99],"months":[6],
            "images":[{"id":72,"image":{"p":"i/","s":".jpg"},"sequence":1}],"pre_trip_items":[{"item":9,"is_required":true,"sequence":1}],
            "days":[{"id":14,"day_span":1,"sequence":1,"timeslots":[{"id":24,"type":1,"time":"09:00","activities":[
              {"activity":100,"sequence":1,"is_selected":true,"payment_type":0,"price_type":0},{"activity":999,"sequence":2,"is_selected":false,"payment_type":0,"price_type":0}]}]}]}"""),
        record("itinerary", 2001, """{"id":2001,"name":"Alpine","sequence":2}"""),
        record("tour_operator", 1, """{"id":1,"name":"CP Tours","code":"cp","cta_button_text":"Book","cta_button_behavior":1,"support_contacts":[
            {"contact_type":1,"subtype":2,"contact":"+1 sales","sequence":1},{"contact_type":1,"subtype":3,"contact":"+1 ops b","sequence":2},
            {"contact_type":1,"subtype":3,"contact":"+1 ops a","sequence":1},{"contact_type":2,"subtype":3,"contact":"ops@cp.test"},
            {"contact_type":1,"subtype":1,"contact":"+1 off","enabled":false}]}"""),
        record("weather", 3, """{"id":3}"""),
    )

    /**
     * Builds a minimal activity payload with optional extra fields. An empty `extra` adds no
     * comma, so activity(101, "") gives {"id":101,"type":1,"name":"Activity 101"}.
     */
    private fun activity(id: Int, extra: String) =
        """{"id":$id,"type":1,"name":"Activity $id"${if (extra.isEmpty()) "" else ",$extra"}}"""

    @Test
    fun syncBatchBecomesEntitiesRelationsAndDomainModels() {
        // The records are joined into one JSON array and read with a TypeToken for List, so Gson
        // applies the registered deserializer to every element.
        val records: List<ClientSyncResponse> =
            gson.fromJson(batch.joinToString(",", "[", "]"), object : TypeToken<List<ClientSyncResponse>>() {}.type)
        // Every record is kept, including the unknown "weather" type, so the list has 17 entries.
        assertEquals(batch.size, records.size)
        assertTrue(records[11].data is TourDto)
        assertTrue(records[8].data is ActivityDto)
        // An unknown type keeps the record without a payload
        assertEquals("weather", records.last().type)
        assertNull(records.last().data)

        // The proxy returns an empty list for any cache method that returns a List and throws
        // UnsupportedOperationException for anything else. The test would therefore fail if
        // mapping this batch called any other cache method.
        val mapper = SyncEntitiesMapper(emptyCache, records)
        val stored = records.map { mapper.toEntities(it).data }
        val activities = stored.mapNotNull { it?.activityRelation }.associateBy { it.activity.activityId }

        // Tour: entity and relations
        val tourRelation = stored[11]!!.tourRelation!!
        // The 9 comes from the tour's envelope (version = 9), not from the default of 5. The start
        // date stays a string at this stage.
        assertEquals(9L, tourRelation.tour.version)
        assertEquals("2026-06-01", tourRelation.tour.startDate)
        // Days and slots are looked up by id rather than by position, because the JSON lists day
        // 12 before day 11.
        val romeSlot = tourRelation.tourDayRelations!!.first { it.tourDay.tourDayId == 11 }
            .tourTimeSlotRelations!!.first { it.tourTimeSlot.tourTimeSlotId == 21 }
        assertEquals("Morning", romeSlot.timelineType!!.name)
        // The next transport is stored only as its id, 7. Its name is resolved in the domain step.
        assertEquals(7, romeSlot.tourTimeSlot.nextTransportTypeId)
        // The activity unknown to the batch and the cache is dropped
        assertEquals(listOf(31, 32), romeSlot.tourActivityRelations!!.map { it.tourActivity.tourActivityId })
        // Link 62 points at pre-trip item 77, which neither the batch nor the cache holds, so only
        // 61 survives.
        assertEquals(listOf(61), tourRelation.tourPreTripItemRelations!!.map { it.tourPreTripItem.tourPreTripItemId })
        // The participant's user id comes from the nested user object (51), not from the link's
        // own id (41).
        assertEquals(51, tourRelation.tourParticipantRelations!![0].tourParticipant.tourParticipantUserId)
        // Country 4's default_currency 1 is resolved to the currency record at index 0.
        assertEquals("Euro", stored[6]!!.countryRelations!!.currency!!.name)
        // Region 6 lists country 4, which is resolved to the country record at index 6.
        assertEquals(listOf(4), stored[7]!!.regionRelations!!.countryRelations.map { it.country.countryId })

        // Tour: domain, with the user's choice of activity 32 in slot 21
        val tour = tourRelation.toDomain(52, activities, listOf(TourTimeSlotSelectionEntity(1000, 21, 32)))
        // The start datetime is parsed from the "start_datetime" string.
        assertEquals(DateTime.parse("2026-06-01T08:00:00Z"), tour.startDatetime)
        // The test pins these mappings: display_currency 3 becomes LOCAL, and location_sharing 2
        // becomes REQUIRED.
        assertEquals(CurrencyEnum.LOCAL, tour.displayCurrency)
        assertEquals(LocationSharing.REQUIRED, tour.locationSharing)
        // Days come out in sequence order (11 has sequence 1, 12 has sequence 2), the reverse of
        // the JSON order.
        assertEquals(listOf(11, 12), tour.tourDays!!.map { it.tourDayId })
        val rome = tour.tourDays!![0]
        // The Rome day's slots come out as 22 (08:00) then 21 (09:00), the reverse of the JSON
        // order.
        assertEquals(listOf(22, 21), rome.tourTimeSlots!!.map { it.tourTimeSlotId })
        val slot = rome.tourTimeSlots!![1]
        // The slot's type 3 maps to ACTIVITIES. Its "09:00" time becomes a DateTime whose hour is
        // 9.
        assertEquals(ShowType.ACTIVITIES, slot.type)
        assertEquals("Bus", slot.nextTransportType!!.name)
        assertEquals("Morning", slot.timeline.type!!.name)
        assertEquals(9, slot.timeline.time.hourOfDay)
        // The stored selection (tour 1000, slot 21, activity 32) overrides the JSON: 31 was true
        // and 32 false, and the result is false, true. Activity 39, which points at 999, is gone,
        // so only two remain.
        assertEquals(listOf(false, true), slot.activities!!.map { it.isSelected })
        // Activity 101 has no position and is listed near activity 100: it is shown at 100's place
        assertEquals(Coordinates(41.9, 12.5), slot.activities!![1].coordinates)
        // Activity 100's "children" [101] become its nearby list.
        assertEquals(listOf(101), slot.activities!![0].activity.nearby!!.map { it.activityId })
        // The activity slot 21 gets display index 0 even though it is second in the list, while
        // the breakfast slot 22 of type 2 gets -1.
        assertEquals(0, rome.getSlotDisplayIndex(slot))
        assertEquals(-1, rome.getSlotDisplayIndex(rome.tourTimeSlots!![0]))
        // The count is 2: activity 31 has 100's own position, and activity 32 borrows that same
        // position for 101.
        assertEquals(2, rome.getActivitiesWithCoordinatesCount())
        // Takes the only activity of the Florence day's only slot, which is tour activity 33 for
        // activity 102.
        val florence = tour.tourDays!![1].tourTimeSlots!![0].activities!![0]
        // The test pins these mappings: booking_state 1 becomes REQUESTED, currency 1 is resolved
        // to Euro, ontrip_documents_type 1 becomes FROM_TOUR_ACTIVITY, and document type 1 becomes
        // FILE.
        assertEquals(BookingState.REQUESTED, florence.bookingState)
        assertEquals("Euro", florence.currency!!.name)
        assertEquals(OntripDocumentsType.FROM_TOUR_ACTIVITY, florence.ontripDocumentsType)
        assertEquals(OntripDocumentType.FILE, florence.documents!![0].ontripDocument.type)
        // Images are ordered by sequence: 70 (sequence 1) comes before 71 (sequence 2), although
        // the JSON lists 71 first.
        assertEquals(listOf(70, 71), florence.activity.images!!.map { it.imageWrapperId })
        assertEquals(4.5, florence.activity.getRating()!!.starRating, 0.0)
        assertEquals(3, tour.bounds!!.size)
        // The days follow each other from the start date. Day 11 has day_span 1 and covers
        // 2026-06-01. Day 12, at index 1, has day_span 2, so it runs from 06-02 to 06-03, both at
        // the start of the day.
        assertEquals(Pair(DateTime.parse("2026-06-02").withTimeAtStartOfDay(), DateTime.parse("2026-06-03").withTimeAtStartOfDay()), tour.getDatesRange(1))
        // 06-03 at 18:00 still falls in the two-day Florence day, so the current day number is 2.
        assertEquals(2, tour.getCurrentDayNumber(DateTime.parse("2026-06-03T18:00")))
        // Looks up activity 32 inside day 11 and returns slot 21, whose second activity is 32.
        assertEquals(32, tour.getTimeSlotByActivityId(11, 32)!!.slot.activities!![1].tourActivityId)
        // Only Gina has both a phone and the "Guide" role. User 52 has neither.
        assertEquals(listOf("Guide Gina"), tour.guidesWithPhones.map { it.displayName })
        assertEquals(listOf(false, true), tour.tourParticipants!!.map { it.isUserSelf })
        // Only item 9 (type 8) survives, so there is a single type, and its rendering_type 2 maps
        // to CHECKBOX_LIST.
        assertEquals(RenderingType.CHECKBOX_LIST, tour.preTripItemTypes.single().renderingType)

        // The Alps tour has no location_sharing, no pre-trip items and a day without slots. It
        // maps to DISABLED, no pre-trip items and null bounds, and its "stub" flag is kept.
        val alps = stored[12]!!.tourRelation!!.toDomain(52, activities, emptyList())
        assertTrue(alps.stub)
        assertEquals(LocationSharing.DISABLED, alps.locationSharing)
        assertFalse(alps.hasPreTripItems)
        assertNull(alps.bounds)

        // Itineraries: the ids Room assigns on insert are set as a read would give them
        val itineraryRelation = stored[13]!!.itineraryRelation!!
        // These JSON entries carry no "id" field, so the ids are set here: pre-trip items get 1
        // and activities get 1, 2 in order.
        itineraryRelation.itineraryPreTripItemRelations!!.forEach { it.itineraryPreTripItem.itineraryPreTripItemId = 1 }
        itineraryRelation.itineraryDayRelations!!.flatMap { it.itineraryTimeSlotRelations!! }
            .flatMap { it.itineraryActivityRelations!! }.forEachIndexed { i, it -> it.itineraryActivity.itineraryActivityId = i + 1 }
        val itinerary = itineraryRelation.toDomain(activities)
        // This record uses the default envelope version, 5.
        assertEquals(5L, itinerary.version)
        assertEquals(CurrencyEnum.LOCAL, itinerary.catalogDisplayCurrency)
        assertEquals(listOf("Europe"), itinerary.regions!!.map { it.name })
        // Trip type 99 exists nowhere, so only type 3, "Hiking", remains.
        assertEquals(listOf("Hiking"), itinerary.tripTypes!!.map { it.name })
        assertEquals("Passport", itinerary.itineraryPreTripItems!!.single().preTripItem!!.name)
        // The entry for activity 999 is dropped, leaving only activity 100.
        assertEquals(listOf(100), itinerary.itineraryDays!!.single().itineraryTimeSlots!!.single().itineraryActivities!!.map { it.activity.activityId })
        assertEquals(listOf(72), itinerary.imageWrappers!!.map { it.imageWrapperId })
        // An itinerary with only a name and a sequence still maps to a domain model.
        assertEquals("Alpine", stored[14]!!.itineraryRelation!!.toDomain(activities).name)

        // Tour operator and settings
        val operator = stored[15]!!.tourOperatorRelations!!.toDomain()
        assertEquals("Book", operator.ctaButton!!.text)
        // Only contact_type 1 entries appear here. First come the two subtype 3 numbers in
        // sequence order ("+1 ops a" at 1, "+1 ops b" at 2), then the subtype 2 number. Neither
        // the contact_type 2 address nor the disabled subtype 1 number is in the result.
        assertEquals(
            listOf("+1 ops a", "+1 ops b", "+1 sales"),
            operator.getPhonesInOrder(SupportContact.SubType.OPERATIONS, SupportContact.SubType.SALES).map { it.contact }
        )
        val settings = gson.fromJson(
            """{"phone_prefix":"+39","images":{"base":"https://img.test/","allowed":{"fit":["crop"],"width":[320,640],"height":[240]}}}""",
            SettingsDto::class.java
        ).toEntity().apply { settingsId = 1 }.toDomain()
        // The allowed widths keep their JSON order.
        assertEquals(listOf(320, 640), settings.images!!.allowed.width)
    }
}
