/*
 * Declares an empty support-library Fragment with no members or layout.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster

import android.support.v4.app.Fragment

class HomeFragment:Fragment()
