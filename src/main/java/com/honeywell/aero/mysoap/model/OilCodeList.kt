/*
 * Stores the OilCode list and its version in the private file oilCodes.json using Java
 * serialization, and caches it in AppState.oilCodeList. loadOilCodeList returns the cache when it
 * is set and otherwise reads the file. findOilCode looks codes up in whatever that returns.
 */
package com.honeywell.aero.mysoap.model

import android.content.Context
import com.honeywell.aero.mysoap.data.AppState
import com.honeywell.aero.mysoap.logging.RecommendationText
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class OilCodeList(val oilCodes: List<OilCode>, val version: Int) : Serializable
{
    // The cache is updated only after the write succeeds, as for the other reference lists, so
    // loadOilCodeList returns the saved list.
    fun save(mContext: Context)
    {
        try
        {
            // MODE_PRIVATE replaces the previous file contents; an IOException leaves the cache as
            // it was, and its message goes to registerDescription.
            val fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE)
            // use closes the file also when the write fails.
            fos.use {
                val oos = ObjectOutputStream(fos)
                oos.writeObject(this)
                oos.close()
            }
            AppState.oilCodeList = this
        }
        catch (e: IOException)
        {
            RecommendationText.registerDescription("OilCodeList", e.message)
        }
    }

    companion object
    {
        private val fileName = "oilCodes.json"

        fun loadOilCodeList(mContext: Context): OilCodeList?
        {
            var instance : OilCodeList? = AppState.oilCodeList
            // A failure to open or decode the file is swallowed, so the result is null and the
            // cache stays empty, and the next call reads the file again.
            if (instance == null)
            {
                try
                {
                    val fileInputStream = mContext.openFileInput(fileName)
                    // use closes the file also when the read fails.
                    fileInputStream.use {
                        val stream = ObjectInputStream(fileInputStream)
                        instance = stream.readObject() as OilCodeList
                        stream.close()
                    }
                    if (instance != null)
                    {
                        AppState.oilCodeList = instance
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
        fun findOilCode(mContext : Context, code : Int): OilCode?
        {
            val oilCodeList = loadOilCodeList(mContext)
            if (oilCodeList != null)
            {
                // OilCode equality checks only code, so this probe with an empty name returns the
                // stored entry: code 5 finds the entry whose code is 5, with its real name.
                val index = oilCodeList.oilCodes.indexOf(OilCode(code, ""))
                return if (index != -1)
                {
                    oilCodeList.oilCodes[index]
                }
                else
                    null
            }
            else
            {
                return null
            }
        }
    }
}
