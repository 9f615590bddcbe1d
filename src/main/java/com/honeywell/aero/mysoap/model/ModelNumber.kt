/*
 * Equality compares only number, so ModelNumber(n, "") finds the stored entry in a list.
 */
package com.honeywell.aero.mysoap.model

import java.io.Serializable

class ModelNumber(val number: Int, val name: String): Serializable {

    override fun equals(other: Any?): Boolean
    {
        val instance = other as ModelNumber
        return number == instance.number
    }
}
