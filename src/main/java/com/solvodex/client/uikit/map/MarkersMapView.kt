/*
 * Draws markers and KML shapes on a Google map. Callers may set markers and KML files at any time,
 * and each setter stores the value and calls draw. draw does nothing until getMapAsync in onCreate
 * delivers the map; after that it clears and repaints everything, then moves the camera. The
 * lifecycle methods only pass calls through to the MapView, and all of them do nothing when Play
 * services were missing at construction.
 */
package com.solvodex.client.uikit.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.util.AttributeSet
import android.util.Xml
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.solvodex.client.R
import com.solvodex.client.markers.Coordinates
import com.solvodex.client.markers.Marker
import com.solvodex.client.markers.Markers
import com.solvodex.client.uikit.dp
import org.xmlpull.v1.XmlPullParser
import java.io.File

/**
 * The tour map on a Google [MapView]: the [Markers] (numbered activity pins, participants with
 * their info) and the lines and points of local KML files. Without Google Play services no map is
 * made and the area stays blank; the last [markers] and [kmlFiles] given are kept all the same,
 * and drawn once a map is ready. The screen forwards its lifecycle to it.
 */
class MarkersMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Availability is checked once when the view is built, and null turns every map call below
     * into a no-op.
     */
    private val mapView = if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
        MapView(context)
    } else {
        null
    }
    /**
     * Set in the getMapAsync callback; until then draw returns at once.
     */
    private var map: GoogleMap? = null
    private var listener: (Marker) -> Unit = {}

    var markers: Markers = Markers.EMPTY
        private set

    var kmlFiles: List<File> = emptyList()
        private set

    init {
        mapView?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    }

    /**
     * This must come first among the lifecycle calls. The map arrives asynchronously and is drawn
     * with whatever markers and files were set before it.
     */
    fun onCreate(savedInstanceState: Bundle?) {
        mapView?.onCreate(savedInstanceState)
        mapView?.getMapAsync { googleMap ->
            map = googleMap
            // Only markers drawn from markers carry a Marker tag, so KML points never reach the
            // listener. Returning false keeps the map's default handling, such as showing the info
            // window.
            googleMap.setOnMarkerClickListener { (it.tag as? Marker)?.let(listener); false }
            draw()
        }
    }

    fun onStart() {
        mapView?.onStart()
    }

    fun onResume() {
        mapView?.onResume()
    }

    fun onPause() {
        mapView?.onPause()
    }

    fun onStop() {
        mapView?.onStop()
    }

    fun onDestroy() {
        mapView?.onDestroy()
    }

    fun setOnMarkerClickListener(listener: (Marker) -> Unit) {
        this.listener = listener
    }

    fun setMarkers(markers: Markers) {
        this.markers = markers
        draw()
    }

    fun setKmlFiles(files: List<File>) {
        kmlFiles = files
        draw()
    }

    private fun draw() {
        // Every call is a full repaint: clear removes all shapes, and the KML files are read from
        // disk again each time.
        val map = map ?: return
        map.clear()
        kmlFiles.flatMap(::readKml).forEach { points ->
            if (points.size > 1) {
                map.addPolyline(PolylineOptions().addAll(points).width(4f.dp()).color(ContextCompat.getColor(context, R.color.blue)))
            } else {
                map.addMarker(MarkerOptions().position(points.single()))
            }
        }
        markers.markers.forEach { marker ->
            val info = marker.info as? Marker.Info.Complex
            // Complex info gives a title like "header · name" and a snippet of its active time and
            // location status on separate lines, skipping any that are missing. Other markers show
            // itemTitle and no snippet.
            map.addMarker(
                MarkerOptions()
                    .position(marker.coordinates.toLatLng())
                    .title(info?.let { "${it.header} · ${it.name}" } ?: marker.itemTitle)
                    .snippet(info?.let { listOfNotNull(it.activeTime, it.locationStatus).joinToString("\n") })
                    .zIndex(marker.zIndex)
                    .icon(icon(marker))
            )?.also {
                // The tag links the map marker back to its Marker for the click listener, and a
                // selected marker opens its info window right away.
                it.tag = marker
                if (marker.selected) it.showInfoWindow()
            }
        }
        moveCamera(map)
    }

    /** The camera fits [Markers.bounds], or centres them at the given zoom; no bounds leave it where it is. */
    private fun moveCamera(map: GoogleMap) {
        // With a zoom given or a single point, the camera centres on the first point at that zoom,
        // or at 15 when none is set. Otherwise it fits all points, e.g. three points with no zoom,
        // with 40dp padding. Width and height are kept at least 1 so a view not yet laid out still
        // passes a positive size.
        val bounds = markers.bounds.takeIf { it.isNotEmpty() } ?: return
        val zoom = markers.zoom
        val update = if (zoom != null || bounds.size == 1) {
            CameraUpdateFactory.newLatLngZoom(bounds.first().toLatLng(), zoom?.level ?: DEFAULT_ZOOM)
        } else {
            val latLngBounds = LatLngBounds.builder().apply { bounds.forEach { include(it.toLatLng()) } }.build()
            CameraUpdateFactory.newLatLngBounds(latLngBounds, width.coerceAtLeast(1), height.coerceAtLeast(1), 40.dp)
        }
        // animate chooses a smooth camera move over an instant jump.
        if (markers.animate) map.animateCamera(update) else map.moveCamera(update)
    }

    /**
     * Numbered pins render a styled TextView into a bitmap of the pin's size in dp. Legacy pins
     * use the default marker, tinted red for guides, azure for users and blue for the rest.
     */
    private fun icon(marker: Marker): BitmapDescriptor = when (val pin = marker.pin) {
        is Marker.Pin.Number -> BitmapDescriptorFactory.fromBitmap(
            TextView(context).apply {
                text = pin.number.toString()
                setTextAppearance(pin.styleId)
                gravity = Gravity.CENTER
                setBackgroundResource(pin.backgroundId)
            }.toBitmap(pin.width.dp, pin.height.dp)
        )
        Marker.Pin.Legacy -> BitmapDescriptorFactory.defaultMarker(
            when (marker.type) {
                Marker.Type.GUIDE, Marker.Type.GUIDE_NOT_ACTIVE -> BitmapDescriptorFactory.HUE_RED
                Marker.Type.USER, Marker.Type.USER_NOT_ACTIVE -> BitmapDescriptorFactory.HUE_AZURE
                else -> BitmapDescriptorFactory.HUE_BLUE
            }
        )
    }

    /** The coordinates of each KML Point, LineString or Polygon ring, as "longitude,latitude[,altitude]" tuples. */
    private fun readKml(file: File): List<List<LatLng>> = file.inputStream().use { input ->
        val parser = Xml.newPullParser().apply { setInput(input, null) }
        // Each coordinates element becomes one shape. Tuples are split on whitespace, then on
        // commas with longitude first, so "10.0,20.0,0 11.0,21.0" gives two points at latitudes
        // 20.0 and 21.0. Shapes with no tuples are dropped.
        val shapes = mutableListOf<List<LatLng>>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "coordinates") {
                shapes += parser.nextText().trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.map { tuple ->
                    tuple.split(",").let { LatLng(it[1].toDouble(), it[0].toDouble()) }
                }
            }
        }
        shapes.filter { it.isNotEmpty() }
    }

    private fun View.toBitmap(width: Int, height: Int): Bitmap {
        // The view is never attached, so it is measured and laid out by hand at the exact size;
        // otherwise it would draw at zero size.
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, width, height)
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
    }

    /**
     * Converts dp to pixels, so 4f at density 2 gives 8f.
     */
    private fun Float.dp() = this * resources.displayMetrics.density

    /**
     * LatLng takes latitude first.
     */
    private fun Coordinates.toLatLng() = LatLng(latitude, longitude)

    private companion object {
        const val DEFAULT_ZOOM = 15f
    }
}
