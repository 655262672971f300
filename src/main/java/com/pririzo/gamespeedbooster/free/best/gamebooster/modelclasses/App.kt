/*
 * Plain data holder for an installed app's name, size, package name, icon, and a checked flag.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses

import android.graphics.drawable.Drawable

class App {

    var app_name : String = ""
    var size : Long? = null
    var packageName : String = ""
    var icon : Drawable?= null
    var isChecked : Boolean = false


    constructor(app_name : String) {
        this.app_name = app_name
    }
}
