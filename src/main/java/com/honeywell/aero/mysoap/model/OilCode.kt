/*
 * Equality uses only code, so an OilCode(code, "") probe matches stored entries.
 */
package com.honeywell.aero.mysoap.model

import java.io.Serializable

class OilCode(val code: Int, val name: String) : Serializable
{
    override fun equals(other: Any?): Boolean
    {
        val instance = other as OilCode
        return this.code == instance.code
    }
}
