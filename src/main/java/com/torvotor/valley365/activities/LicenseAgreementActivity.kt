package com.torvotor.valley365.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient

import com.torvotor.valley365.utilities.Utilities
import com.torvotor.valley365.utilities.Utils

import java.net.URLEncoder

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.JSONParser
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.LoadingBarView

/**
 * The licence agreement (terms of use). Opened from the sign-in screen's link it only shows the text.
 * Opened after sign-in with the extra "licenseAgreement" (a new licence version for a customer), the
 * user must agree before going on: agreeing is sent to the server and the sign-in routing continues;
 * going back signs out.
 */
class LicenseAgreementActivity : BaseActivity() {

    private val mustAgree: Boolean by lazy { intent.getStringExtra("licenseAgreement") != null }
    private lateinit var loadingBarView: LoadingBarView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license_agreement)
        supportActionBar?.title = getString(R.string.terms_of_use_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(!mustAgree)

        loadingBarView = findViewById(R.id.loadingBarView1)
        loadingBarView.dismissImmediately()
        val webView: WebView = findViewById(com.torvotor.valleythreesixfive.R.id.webView)
        webView.webViewClient = WebViewClient()
        webView.loadUrl(getString(R.string.license_agreement_url))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (mustAgree) {
            menuInflater.inflate(R.menu.activity_license_agreement, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_group_license_agree_item -> {
                sendAgreement()
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        if (mustAgree) {
            // Without agreeing to the new licence there is no way into the app.
            Utils.logout(this)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    private fun sendAgreement() {
        val app = application as RenraRenApplication
        loadingBarView.setViewModel(getString(R.string.loading), false, true, false, -1, R.color.valley_gray_color)
        loadingBarView.show()
        Thread {
            val url = getString(R.string.apiPath) + getString(R.string.acceptLicenseURL) +
                URLEncoder.encode(app.name(), "UTF-8") + "&token=" + app.token()
            val response = JSONParser.getJSONFromUrl(url, this)
            val accepted = response != null && response.optString(getString(R.string.kstatus)) == getString(R.string.kSuccess)
            runOnUiThread {
                loadingBarView.dismissImmediately()
                if (accepted) {
                    app.isNewLicenseVersionAvailable = false
                    showDesiredActivity(app)
                } else {
                    Utils.showNetworkErrorAlert(this)
                }
            }
        }.start()
    }

    /** Goes on as the sign-in screen does once no licence is pending. */
    private fun showDesiredActivity(app: RenraRenApplication) {
        val next = when {
            app.isAccountValidated == "0" -> ContactDetailsActivity::class.java
            app.name == getString(R.string.demo_username_v365) -> TabbedNavigationActivity::class.java
            Utilities.isValidPassword(app.pass ?: "") && !mustChangePassword(app) -> TabbedNavigationActivity::class.java
            else -> {
                Utilities.saveUserNamePassword(this)
                ForcePwdChangeActivity::class.java
            }
        }
        startActivity(Intent(this, next))
        finish()
    }

    private fun mustChangePassword(app: RenraRenApplication): Boolean {
        if (app.isAnnualPwdUpdate) return true
        if (app.isForcePwdTurnedOff || !app.isPasswordNotSecured) return false
        // A "change later" choice is kept per user under the user id.
        val laterDate = getSharedPreferences("RENRAREN_PREFS", MODE_PRIVATE).getString(app.userID, null)
        return !app.isLaterAllowed || laterDate == null
    }
}
