/*
 * Touch listener that stops parent views from intercepting the touch stream.
 */
package com.jaltatix.sleep.fragment

import android.view.MotionEvent
import android.view.View

internal object DisallowInterceptTouchListener2 : View.OnTouchListener {
    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        view!!.parent.requestDisallowInterceptTouchEvent(true) //disallow
        // Returning false leaves the event for the view's own handling.
        return false
    }
}
