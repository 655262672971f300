/*
 * Callback that passes a GoogleJsonResponseException when event creation fails.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses

import com.google.api.client.googleapis.json.GoogleJsonResponseException

interface YoutubeErrorListener {


    fun onEventCreationError(ex : GoogleJsonResponseException)
}
