/*
 * Subclasses the barcode library's capture screen and adds nothing beyond the inherited creation
 * behaviour.
 */
package com.jaltatix.sleep.activity

import android.os.Bundle

import com.journeyapps.barcodescanner.CaptureActivity

class ZxingScanActivity : CaptureActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
}
