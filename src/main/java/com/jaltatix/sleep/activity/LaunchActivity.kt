/*
 * Shows a full-screen splash image for 1.5 seconds, then opens MainActivity when the saved TOKEN
 * preference is non-empty, or LoginActivity otherwise, and finishes itself. The delayed runnable
 * and onStop both go through openNextPage, whose isOpened flag lets only the first call navigate.
 */
package com.jaltatix.sleep.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.jaltatix.sleep.R
import zzw.library.util.PreferenceUtils

class LaunchActivity : AppCompatActivity() {


    private var isOpened = false
    private lateinit var ivMain: ImageView
    private var mOpenRunnable: Runnable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        bindView()
    }

    private fun bindView() {
        ivMain = ImageView(this)
        ivMain.setImageResource(R.mipmap.ic_launch2)
        ivMain.scaleType = ImageView.ScaleType.CENTER_CROP
        setContentView(ivMain)
        mOpenRunnable = Runnable {
            openNextPage()
        }
        ivMain.postDelayed(mOpenRunnable, 1500L)
    }


    /**
     * Leaving the screen before the delay ends cancels the pending runnable and navigates at once.
     * isOpened keeps a later stop from opening a second page.
     */
    override fun onStop() {
        super.onStop()
        ivMain.removeCallbacks(mOpenRunnable)
        openNextPage()
    }

    private fun openNextPage() {
        if (isOpened) {
            return
        }
        if (!TextUtils.isEmpty(PreferenceUtils.getString("TOKEN"))) {
            startActivity(Intent(this, MainActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

            finish()
        } else {
            val intent = Intent(this, LoginActivity::class.java)
            // Single-top stops a second LoginActivity instance from being created when one is
            // already at the top of the task.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

            finish()
        }
        isOpened = true
    }


}
