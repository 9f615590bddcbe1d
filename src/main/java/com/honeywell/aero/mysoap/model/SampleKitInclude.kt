/*
 * Equality compares only number; the one-argument constructor builds a probe with an empty name
 * and included set to false.
 */
package com.honeywell.aero.mysoap.model

class SampleKitInclude(val name: String, val number: Int, var included: Boolean)
{
    constructor(intValue: Int) : this("", intValue, false)

    override fun equals(other: Any?): Boolean
    {
        val instance = other as SampleKitInclude
        return this.number == instance.number
    }
}
