/*
 * Keeps the engine-type hierarchy in the private file equipmentHierarchy.json using Java
 * serialization, as a map from each EngineType to its ModelNumber list plus a version, and caches
 * it in AppState.engineTypeList. save writes the file before it sets the cache. Both find methods
 * go through loadEngineTypeList, which reads the file only while the cache is empty.
 */
package com.honeywell.aero.mysoap.model

import android.content.Context
import com.honeywell.aero.mysoap.data.AppState
import com.honeywell.aero.mysoap.logging.RecommendationText
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class EngineTypeList(val engineTypeMap: Map<EngineType, List<ModelNumber>>, val version: Int) : Serializable
{
    // MODE_PRIVATE replaces any earlier file; on an IOException the cache keeps its previous value
    // and the message goes to registerDescription.
    fun save(mContext : Context)
    {
        try
        {
            val fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE)
            // use closes the file also when the write fails.
            fos.use {
                val oos = ObjectOutputStream(fos)
                oos.writeObject(this)
                oos.close()
            }
            AppState.engineTypeList = this
        }
        catch (e: IOException)
        {
            RecommendationText.registerDescription("EngineTypeList",e.message)
        }
    }

    companion object
    {
        private val fileName = "equipmentHierarchy.json"

        fun loadEngineTypeList(mContext : Context): EngineTypeList?
        {
            var instance : EngineTypeList? = AppState.engineTypeList
            // A missing or unreadable file ends in one of the empty catches, which leaves the
            // cache null and returns null, so the next call tries the file again.
            if (instance == null)
            {
                try
                {
                    val fileInputStream = mContext.openFileInput(fileName)
                    // use closes the file also when the read fails.
                    fileInputStream.use {
                        val stream = ObjectInputStream(fileInputStream)
                        instance = stream.readObject() as EngineTypeList
                        stream.close()
                    }
                    AppState.engineTypeList = instance
                }
                catch (ioe: IOException)
                {
                }
                catch (e: ClassNotFoundException) { }
            }
            return instance
        }

        fun findEngineType(mContext : Context, typeCode : Int): EngineType?
        {
            val engineTypeList = loadEngineTypeList(mContext)
            var result : EngineType?
            val engineTypes: MutableList<EngineType> = mutableListOf()
            engineTypeList?.let { engineTypes.addAll(it.engineTypeMap.keys)}
            // The probe matches on typeCode only, so the stored instance with its real name is
            // returned.
            val index = engineTypes.indexOf(EngineType(typeCode, "", -1, ""))
            result = if (index != -1)
                engineTypes[index]
            else
                null
            return result
        }

        fun findModelNumber(mContext : Context, objEngineType: EngineType, number: Int): ModelNumber?
        {
            val engineTypeList = loadEngineTypeList(mContext)
            val modelNumbers: List<ModelNumber>? = engineTypeList?.engineTypeMap?.get(objEngineType)
            // When the map has no list, the safe call yields null, which is not -1, so the inner
            // null check returns null.
            return if (modelNumbers?.indexOf(ModelNumber(number, "")) != -1)
            {
                if(modelNumbers != null)
                    return modelNumbers[modelNumbers.indexOf(ModelNumber(number, ""))]
                else
                    return null
            }
            else
            {
                null
            }
        }
    }
}
