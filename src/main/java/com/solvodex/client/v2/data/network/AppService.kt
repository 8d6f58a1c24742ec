/*
 * Retrofit interface for the client backend: each method maps to one relative endpoint, and the
 * HTTP call runs when the returned Single or Completable is subscribed. Return types fall into
 * three cases: Completable only reports success or failure, Single<T> decodes the body and fails
 * on a non-2xx status, and Single<Response<T>> always emits, so the caller checks the status
 * itself. getSnapshots and getUpdatedObjects both yield lists of ClientSyncResponse, the type
 * ClientSyncResponseJsonDeserializer builds.
 */
package com.solvodex.client.v2.data.network

import com.solvodex.client.v2.data.models.body.ReportUserLocationBody
import com.solvodex.client.v2.data.models.body.UpdateTourDetailsBody
import com.solvodex.client.v2.data.models.body.UpdateUserProfileBody
import com.solvodex.client.v2.data.models.response.BookingResponse
import com.solvodex.client.v2.data.models.response.BookingSearchSuccessResponse
import com.solvodex.client.v2.data.models.response.ClientSyncResponse
import com.solvodex.client.v2.data.models.response.CreateTourFromBookingBody
import com.solvodex.client.v2.data.models.response.ItinerarySearchResponse
import com.solvodex.client.v2.data.models.response.ReportUserLocationResponse
import com.solvodex.client.v2.data.models.response.TourUpdatesResponse
import com.solvodex.client.v2.data.models.response.TwilioTokensResponse

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AppService {

    /**
     * Wrapped in Response, so a rejected update such as a 400 still emits, and the caller reads
     * isSuccessful and the error body.
     */
    @POST("client/auth/profile/")
    fun updateUserDetails(@Body userProfile: UpdateUserProfileBody): Single<Response<Unit>>

    @POST("client/tour/{tourId}/update/")
    fun updateUserSelectionsByTourId(@Path("tourId") tourId: Int,
                                     @Body updateTourDetails: UpdateTourDetailsBody): Completable

    @GET("client/tour/{tourId}/updates/")
    fun getTourParticipantsByTourId(@Path("tourId") tourId: Int): Single<TourUpdatesResponse>

    @GET("client/auth/twilio/")
    fun getTwilioToken(): Single<Response<TwilioTokensResponse>>

    @GET("client/snapshot/")
    fun getSnapshots(): Single<List<ClientSyncResponse>>

    /**
     * Only after is always sent; Retrofit leaves out any query parameter whose value is null, so
     * getUpdatedObjects(after = 100) requests client/sync/?after=100.
     */
    @GET("client/sync/")
    fun getUpdatedObjects(@Query(value = "after") after: Long,
                          @Query(value = "before") before: Long? = null,
                          @Query(value = "type") type: String? = null,
                          @Query(value = "limit") limit: Int? = null,
                          @Query(value = "notifications_status") notificationStatus: Int? = null,
                          @Query(value = "location_status") locationStatus: String? = null): Single<List<ClientSyncResponse>>

    @POST("client/auth/report-location/")
    fun reportUserLocation(@Body reportUserLocation: ReportUserLocationBody): Single<ReportUserLocationResponse>

    @GET("client/itinerary/search")
    fun search(@Query(value = "q") query: String): Single<List<ItinerarySearchResponse>>

    /**
     * Sends the search text in the URL as the query parameter, with a POST that has no request
     * body.
     */
    @POST("client/tour/search/booking/")
    fun searchForBookingRef(@Query(value = "query") query: String): Single<BookingSearchSuccessResponse>

    @POST("client/tour/create/from-booking/")
    fun addUserToTourByBookingRef(@Body tourFromBooking: CreateTourFromBookingBody): Single<Response<BookingResponse>>

    /**
     * The whole map is the JSON body; Completable discards any response body.
     */
    @POST("client/tour/{tourId}/pre-trip-items/")
    fun updatePreTripItemsCheckedStatus(@Path("tourId") tourId: Int, @Body items: Map<Int,Boolean>): Completable
}
