/*
 * Describes a sample lab built from coordinates and a 13-field string array, with a distance that
 * callers set for sorting. Equality compares only latitude and longitude, and ordering uses
 * distance.
 */
package com.honeywell.aero.mysoap.model

import java.io.Serializable

class LabLocation(latitude: Double, longitude: Double, data: Array<String>) : Serializable, Comparable<LabLocation>
{
    val latitude: Double?
    val longitude: Double?
    val locationCode: String
    val locationName: String
    val address: String
    val city: String
    val state: String
    val country: String
    val phone: String
    private val fax: String
    private val contact: String
    private val email: String

    private val notes: String
    private val region: String
    private val timezone: String

    var distance: Double = 0.0
        set(value) { field = value }

    /**
     * Returns the value taken from data[9], the same one held in email.
     */
    val zone: String
        get() = email

    /**
     * data must hold at least 13 entries, indexes 0 to 12, or the array access throws.
     */
    init {
        this.latitude = latitude
        this.longitude = longitude
        this.locationCode = data[0]
        this.locationName = data[1]
        this.address = data[2]
        this.city = data[3]
        this.state= data[4]
        this.country= data[5]
        this.phone = data[6]
        this.fax = data[7]
        this.contact = data[8]
        this.email = data[9]
        this.notes = data[10]
        this.region = data[11]
        this.timezone = data[12]
        this.distance = 0.0
    }

    fun resetDistance() {
        this.distance = 0.0
    }

    fun compareDistance(other: LabLocation): Int {
        // Compares other to this, so sorting puts the farthest lab first; resetDistance sets the
        // value back to 0.0.
        return other.distance.compareTo(distance)
    }

    override operator fun compareTo(other: LabLocation): Int {
        return this.compareDistance(other)
    }

    override fun equals(other: Any?): Boolean {
        val instance = other as LabLocation
        return this.latitude == instance.latitude && this.longitude == instance.longitude
    }
}
