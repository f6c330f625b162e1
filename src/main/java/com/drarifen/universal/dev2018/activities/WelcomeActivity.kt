/*
 * Serves as the entry screen. If a saved session exists, it opens the home screen and closes
 * itself without drawing anything. Otherwise it shows the welcome layout, whose actions either
 * replace the screen with the login page (login) or open the intro on top of it (seeHowItWorks).
 */
package com.drarifen.universal.dev2018.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.helpers.DrarifenHelper

class WelcomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize preferences
        DrarifenHelper.initPreferences(applicationContext)

        // If user is already logged in. Redirect them home
        if (DrarifenHelper.userIsLoggedIn()) {
            Log.e("Dev2018_Session", "User is already logged in. No need to login again")
            val home = Intent(this, HomeActivity::class.java)
            home.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(home)
            finish()
        } else {
            // The layout is set only when there is no session; the other path finishes before any
            // view is needed.
            setContentView(R.layout.activity_welcome)
        }
    }

    /**
     * Finishing here means Back from the login screen does not return to this welcome page.
     */
    fun login(view: View) {
        val logIn = Intent(this, LogInActivity::class.java)
        logIn.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(logIn)
        finish()
    }

    fun seeHowItWorks(view: View) {
        val intro = Intent(this, IntroActivity::class.java)
        // addFlags keeps any flags already on the intent, and since this activity is not finished
        // it stays behind the intro on the back stack.
        intro.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intro)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true without inflating any items, so the menu stays empty.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        return super.onOptionsItemSelected(item)

    }
}
