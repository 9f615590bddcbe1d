/*
 * Keeps one process-wide profile object that all callers share. getInstance always returns that
 * same object, so a change made through it is seen by every other caller.
 */
package com.honeywell.aero.mysoap.model

/**
 * The user's contact details, held in one shared instance. The profile form and the database both
 * fill it; every field is an empty string until set.
 */
class Profile private constructor()
{
    var companyName: String = ""
    var firstName: String = ""
    var middleName: String = ""
    var lastName: String = ""
    var emailId: String = ""
    var address1: String = ""
    var address2: String = ""
    var city: String = ""
    var postalCode: String = ""
    var state: String = ""
    var country: String = ""
    var mobileNo: String = ""
    var faxNo: String = ""

    // Nothing adds to this list, so it stays empty.
    val profiles: List<Profile> = ArrayList()

    companion object
    {
        // Built when the companion object loads; the private constructor stops other copies from
        // being made.
        private val profile = Profile()

        fun getInstance(): Profile
        {
            return profile
        }
    }
}
