/*
 * Holds one engine's tso, tsn, MSP status and previous recommendation code, together with a fixed
 * list of sample-kit checks, and turns the previous sample date, read as yyyy-MM-dd, into English
 * text with an ordinal day. A null, empty, "null" or unparsable date yields "NA", and a parse
 * error is also passed to RecommendationText.registerDescription.
 */
package com.honeywell.aero.mysoap.model

import com.honeywell.aero.mysoap.logging.RecommendationText
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class BasicEngineDetails(val validSerialNumber: Boolean, val tso: Int, val tsoApplicable: Boolean, val tsn: Int, private val previousSampleDate: String?, isMSP: String, val previousRecommendationCode: String?)
{
    var mspStatus: String
    /**
     * All five start not included; SampleKitInclude equality compares only number, so a probe such
     * as SampleKitInclude(8) finds the Debris entry.
     */
    val checks: List<SampleKitInclude> = arrayListOf(
            SampleKitInclude("Oil",1, false),
            SampleKitInclude("Filter",2, false),
            SampleKitInclude("Debris",8, false),
            SampleKitInclude("Check Water Content",4, false),
            SampleKitInclude("Check Flash Point",7, false)
    )

    init {
        this.mspStatus = isMSP
    }

    private fun getOrdinalSuffix(day: Int): String {
        // Days 11 to 13 are checked first, so 12 gives th while 22 gives nd.
        if (day in 11..13) return "th"
        return when (day % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }

    fun getFormattedDate(): String
    {
        try {
            if (previousSampleDate.isNullOrEmpty() || previousSampleDate.toLowerCase() == "null")
                return "NA"
            else {
                val date: Date? = SimpleDateFormat("yyyy-MM-dd").parse(previousSampleDate)
                val calendar = Calendar.getInstance()
                calendar.time = date
                val dayOfMonth: Int = calendar.get(Calendar.DAY_OF_MONTH)
                val suffix: String = getOrdinalSuffix(dayOfMonth)
                // Day 2 in March prints as March, then two spaces, then 2nd, then the year.
                val outputFormat = SimpleDateFormat("MMMM  d'$suffix' yyyy", Locale.ENGLISH)
                return outputFormat.format(calendar.time)
            }
        } catch (pe: ParseException) {
            RecommendationText.registerDescription("BasicEngineDetails",pe.message)
            return "NA"
        }
    }
}
