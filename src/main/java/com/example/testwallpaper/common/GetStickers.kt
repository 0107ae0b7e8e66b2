/*
 * The background step returns the JSON it was built with, unchanged; once execute runs,
 * onPostExecute passes that JSON and the switch to Callbacks.onListLoaded on the main thread.
 */
package com.example.testwallpaper.common

import android.app.Activity
import android.os.AsyncTask

/**
 * Hands the sticker packs' JSON to the callback on the main thread, with the switch it was given.
 */
class GetStickers(
    activity: Activity,
    private val jsonSwitch: Boolean,
    private val callbacks: Callbacks,
    private val json: String?
) : AsyncTask<Void, Void, String?>() {

    interface Callbacks {
        fun onListLoaded(jsonResult: String?, jsonSwitch: Boolean)
    }

    override fun doInBackground(vararg params: Void?): String? = json

    override fun onPostExecute(result: String?) {
        callbacks.onListLoaded(result, jsonSwitch)
    }
}
