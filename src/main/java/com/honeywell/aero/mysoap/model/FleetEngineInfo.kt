/*
 * Describes one fleet engine by serial number, EngineType, ModelNumber and APU flag, with both
 * ordering and equality keyed on the serial number.
 */
package com.honeywell.aero.mysoap.model

class FleetEngineInfo(engineSerialNumber : String, objEngineType: EngineType, objModelNumber: ModelNumber, strIsAPU : String): Comparable<FleetEngineInfo> {
    val serialNumber : String
    val engineType: EngineType
    val modelNumber: ModelNumber
    var apuFlag: String
        private set

    init {
        this.serialNumber = engineSerialNumber
        this.engineType = objEngineType
        this.modelNumber = objModelNumber
        this.apuFlag = "N"
        this.apuFlag = strIsAPU
    }

    fun compareSerialNumber(other: FleetEngineInfo): Int {
        // Compares other to this, so sorting gives descending order, e.g. "B" before "A".
        return other.serialNumber.compareTo(this.serialNumber)
    }

    override operator fun compareTo(other: FleetEngineInfo): Int {
        return this.compareSerialNumber(other)
    }

    override fun equals(other: Any?): Boolean {
        val instance = other as FleetEngineInfo
        return this.serialNumber.equals(instance.serialNumber)
    }


}
