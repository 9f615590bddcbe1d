/*
 * Persists the LabLocation entries and a version number in the private file labLocation.json, and
 * serves reads from AppState.labLocationList once that is filled. save writes the file before it
 * sets the cache, and loadLabLocationList reads the file only while the cache is empty.
 */
package com.honeywell.aero.mysoap.model

import android.content.Context
import com.honeywell.aero.mysoap.data.AppState
import com.honeywell.aero.mysoap.logging.RecommendationText
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * The list is stored with Java object serialization despite the .json file name, and it is cached
 * in AppState.labLocationList.
 */
class LabLocationList(val labLocations: ArrayList<LabLocation>, val version: Int) : Serializable
{
    // MODE_PRIVATE overwrites any earlier file; on an IOException the cache keeps its old value
    // and the message goes to RecommendationText.registerDescription.
    fun save(mContext: Context)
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
            AppState.labLocationList = this
        }
        catch (e: IOException)
        {
            RecommendationText.registerDescription("LabLocationList",e.message)
        }
    }

    companion object {
        private val fileName = "labLocation.json"

        fun loadLabLocationList(mContext: Context): LabLocationList?
        {
            var instance : LabLocationList? = AppState.labLocationList
            // A missing file or a failed read lands in an empty catch and returns null without
            // setting the cache, so later calls retry the file.
            if (instance == null)
            {
                try {
                    val fileInputStream = mContext.openFileInput(fileName)
                    // use closes the file also when the read fails.
                    fileInputStream.use {
                        val stream = ObjectInputStream(fileInputStream)
                        instance = stream.readObject() as LabLocationList
                        stream.close()
                    }
                    if (instance != null)
                    {
                        AppState.labLocationList = instance
                    }
                }
                catch (ioe: IOException)
                {
                }
                catch (e: ClassNotFoundException)
                {
                }
            }
            return instance
        }
    }
}
