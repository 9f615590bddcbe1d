package com.honeywell.aero.mysoap.model

import java.io.Serializable

class EngineType(typeCode: Int, name: String, categoryCode: Int, categoryName: String) : Serializable
{
    val typeCode: Int?
    val name: String
    val categoryCode: Int?
    private val categoryName: String

    init
    {
        this.typeCode = typeCode
        this.name = name
        this.categoryCode = categoryCode
        this.categoryName = categoryName
    }

    // Only typeCode decides equality and the hash, so a probe with a blank name and category
    // matches the stored entry, also as a map key.
    override fun equals(other: Any?): Boolean
    {
        val instance = other as? EngineType ?: return false
        return typeCode == instance.typeCode
    }

    override fun hashCode(): Int
    {
        return typeCode ?: 0
    }
}
