package com.dralarex.ramk.facebooklivestreamtest.utilities

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.TextView

/**
 * start() shows the view and counts startCount down to 1 in it, one number a second, each
 * growing and fading; then it hides the view and calls the listener once. Constructing it does
 * nothing by itself.
 */
class CountDownAnimation(private val textView: TextView?, private val startCount: Int) {

    interface CountDownListener {
        fun onCountDownEnd(animation: CountDownAnimation)
    }

    private var listener: CountDownListener? = null
    private var currentCount = 0
    private val handler = Handler(Looper.getMainLooper())

    private val animation: Animation = AnimationSet(false).apply {
        addAnimation(ScaleAnimation(1f, 2f, 1f, 2f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f))
        addAnimation(AlphaAnimation(1f, 0f))
        duration = 1000
    }

    private val countDown = object : Runnable {
        override fun run() {
            if (currentCount > 0) {
                textView?.text = currentCount.toString()
                textView?.startAnimation(animation)
                currentCount--
                handler.postDelayed(this, 1000)
            } else {
                textView?.visibility = View.GONE
                listener?.onCountDownEnd(this@CountDownAnimation)
            }
        }
    }

    fun setCountDownListener(listener: CountDownListener) {
        this.listener = listener
    }

    fun start() {
        handler.removeCallbacks(countDown)
        currentCount = startCount
        textView?.visibility = View.VISIBLE
        handler.post(countDown)
    }
}
