/*
 * Describes one aircraft by tail, serial and model numbers, with a nullable engine list that can
 * be replaced later; ordering and equality use only the tail number.
 */
package com.honeywell.aero.mysoap.model

class FleetInfo(strAircraftTailNumber: String, strAircraftSerialNumber: String, strAircraftModelNumber: String, engines: List<FleetEngineInfo>?): Comparable<FleetInfo> {
    val tailNumber: String
    val serialNumber: String
    val modelNumber: String
    var engines : List<FleetEngineInfo>?

    init {
        this.tailNumber = strAircraftTailNumber
        this.serialNumber = strAircraftSerialNumber
        this.modelNumber = strAircraftModelNumber
        this.engines = engines
    }

    fun compareTailNumber(other: FleetInfo): Int {
        // The arguments are reversed, so sorting lists tail numbers in descending string order,
        // e.g. "B" before "A".
        return other.tailNumber.compareTo(this.tailNumber)
    }

    override operator fun compareTo(other: FleetInfo): Int {
        return this.compareTailNumber(other)
    }

    override fun equals(other: Any?): Boolean {
        val instance = other as FleetInfo
        return this.tailNumber.equals(instance.tailNumber)
    }
}
