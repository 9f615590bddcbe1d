/*
 * Lists the sample kinds; Unknown is a real constant, so fromName never returns null.
 */
package com.honeywell.aero.mysoap.model

enum class SampleType
{
    Routine,
    Unscheduled,
    Unknown;

    companion object
    {
        // Matches the constant name in any case; any other text gives Unknown.
        fun fromName(name: String): SampleType
        {
            return values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: Unknown
        }
    }
}
