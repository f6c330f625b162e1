/*
 * Shows the installed app version and whether an upgrade is due, with a button that opens the
 * app's store listing. onCreate sets up the toolbar, reads the latest version from DrarifenHelper,
 * fills the current version text, then picks one of two states from needsUpgrade. The upgrade
 * state shows a warning icon and text in the community color and makes the update button visible.
 * The other state shows a check icon and text in the theme color and hides the button. The
 * button's click listener is attached in both states but can only be tapped when visible.
 */
package com.drarifen.universal.dev2018.activities.settings

import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.structures.SabianAppVersion
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.beardedhen.androidbootstrap.BootstrapButton
import com.beardedhen.androidbootstrap.FontAwesomeText

class VersionDetailsActivity : AppCompatActivity() {
    private var version: SabianAppVersion? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DrarifenHelper.initPreferences(applicationContext)
        setContentView(R.layout.activity_version_details)
        initToolbar()
        version = DrarifenHelper.getLatestVersion()
        val versionCurrent = findViewById<SabianCondensedText>(R.id.sct_DrarifenVersionCurrent)
        // The displayed current version is read from the installed package.
        versionCurrent.text = String.format(getString(R.string.drarifen_current_version),packageManager.getPackageInfo(packageName, 0).versionName)
        if (DrarifenHelper.needsUpgrade()) {
            findViewById<FontAwesomeText>(R.id.ft_DrarifenVersionIsCurrentIcon).icon = "fa-exclamation-triangle"
            val versionIsCurrent = findViewById<SabianCondensedText>(R.id.sct_DrarifenVersionIsCurrent)
            versionIsCurrent.text = getString(R.string.drarifen_needs_version_update)
            findViewById<SabianCondensedText>(R.id.sct_DrarifenVersionIsCurrent).setTextColor(resources.getColor(R.color.color_community))
            findViewById<FontAwesomeText>(R.id.ft_DrarifenVersionIsCurrentIcon).setTextColor(resources.getColor(R.color.color_community))
            val versionUpdateButton = findViewById<BootstrapButton>(R.id.btn_DrarifenVersionUpdate)
            // Visibility is set explicitly in both branches, so the button always follows
            // needsUpgrade each time the screen is created.
            versionUpdateButton.visibility = BootstrapButton.VISIBLE
        } else {
            findViewById<FontAwesomeText>(R.id.ft_DrarifenVersionIsCurrentIcon).icon = "fa-check-square"
            val versionIsCurrent = findViewById<SabianCondensedText>(R.id.sct_DrarifenVersionIsCurrent)
            versionIsCurrent.text = getString(R.string.drarifen_is_current_version)
            findViewById<SabianCondensedText>(R.id.sct_DrarifenVersionIsCurrent).setTextColor(resources.getColor(R.color.uwanjani_theme_color))
            findViewById<FontAwesomeText>(R.id.ft_DrarifenVersionIsCurrentIcon).setTextColor(resources.getColor(R.color.uwanjani_theme_color))
            val versionUpdateButton = findViewById<BootstrapButton>(R.id.btn_DrarifenVersionUpdate)
            versionUpdateButton.visibility = BootstrapButton.GONE
        }
        findViewById<BootstrapButton>(R.id.btn_DrarifenVersionUpdate).setOnClickListener {
            val appPackage = packageName
            try {
                // The market scheme is handled only by an installed store app; with none,
                // startActivity throws ActivityNotFoundException, which the catch below handles.
                startActivity(Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=$appPackage")))
            } catch (e: Exception) {
                // No store app handled the link, open the store page in a browser instead
                SabianUtilities.WriteLog("Could not launch google play store ${e.message}")
                startActivity(Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=$appPackage")))
            }
        }
    }

    private fun initToolbar() {
        val toolbar: androidx.appcompat.widget.Toolbar = findViewById<Toolbar>(R.id.tlb_SabianToolBar)
        setSupportActionBar(toolbar)
        supportActionBar?.also {
            it.title = "Back"
        }
        // The chevron is tinted with SRC_ATOP, which keeps its own shape and alpha while every
        // drawn pixel takes the theme color; if create returns null the tint is skipped and
        // setHomeAsUpIndicator receives null.
        val chevronBack = VectorDrawableCompat.create(resources, R.drawable.vc_chevron,null)
        chevronBack?.also {
            it.setColorFilter(ContextCompat.getColor(this, R.color.uwanjani_theme_color),PorterDuff.Mode.SRC_ATOP)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(chevronBack)
        // The navigation icon routes to onBackPressed, so tapping the chevron acts like the system
        // back button.
        findViewById<Toolbar>(R.id.tlb_SabianToolBar).setNavigationOnClickListener {
            onBackPressed()
        }
    }
}
