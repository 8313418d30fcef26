/*
 * Security information screen that logs an analytics event when created, closes from its OK
 * button, and fades out whenever it finishes.
 */
package com.cytabex.securenotes.activities

import android.os.Bundle
import android.widget.ImageButton
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity

class InformacionSeguridad : SecureActivity() {

    override fun finish() {
        super.finish()
        // Set after super.finish, so every close that goes through finish uses the fade animations
        // instead of the default exit animation.
        overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_informacion_seguridad)
        AnalyticsEvents.logSecurityInfoOpened()
        findViewById<ImageButton>(R.id.infoSegBtOk).setOnClickListener {
            // Calls the parent class's back handling directly rather than going through any
            // override in this class.
            super.onBackPressed()
        }
    }
}
