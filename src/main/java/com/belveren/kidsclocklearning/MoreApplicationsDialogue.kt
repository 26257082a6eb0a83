package com.belveren.kidsclocklearning

import android.os.Bundle
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity

/**
 * The exit screen: asks whether to leave the app and lists the developer's other apps. Exit sets
 * the result 555, which closes the menu; Cancel and back leave the menu open.
 */
class MoreApplicationsDialogue : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.more_applications)

        // Offline, each app shows its bundled icon; online, its icon URL.
        val offline = intent.getBooleanExtra("OFFLINE", false)
        val names = resources.getStringArray(R.array.moreAppNames)
        val icons = resources.getStringArray(R.array.moreAppIcons)
        val urls = resources.getStringArray(R.array.moreAppUrls)
        val apps = ArrayList<MoreApplication>()
        for (i in names.indices) {
            apps.add(MoreApplication(names[i], if (offline) icons[i] else urls[i], offline))
        }
        findViewById<ListView>(R.id.lv_more_apps).adapter = MoreApplicationAdapter(this, R.layout.more_application_row, apps)

        findViewById<Button>(R.id.btn_exit).setOnClickListener {
            setResult(555)
            finish()
        }
        findViewById<Button>(R.id.btn_cancel).setOnClickListener { finish() }
    }
}
