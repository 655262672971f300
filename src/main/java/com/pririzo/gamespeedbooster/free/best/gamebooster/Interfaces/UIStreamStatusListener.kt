/*
 * Callback contract reporting a stream connection's success, failure and disconnection.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Interfaces

interface UIStreamStatusListener {

    fun onConnectionSuccess()

    fun onConnectionFailed()

    fun onDisconnect()

}
