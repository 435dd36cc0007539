/*
 * Gives every subclass a shared frame: a force-upgrade observer, a flag that is true only while
 * the activity is resumed, and a wrapped content view. Both setContentView overloads route into
 * contentView, which inflates activity_base, colours the status bar and places the subclass layout
 * inside container_layout. Outside LoginActivity the toolbar becomes the support action bar and,
 * while the application reports impersonation, a dimmed banner with the user's full name is shown;
 * LoginActivity gets no toolbar and a hidden status bar.
 */
package com.torvotor.valley365.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.torvotor.valley365.accountmodule.extensions.setBackgroundDrawableRes
import com.torvotor.valley365.forceupdate.ui.ForceUpgradeObserver

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.LoginActivity
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

abstract class BaseActivity: AppCompatActivity() {

    private var forceUpgradeManger: ForceUpgradeObserver? = null
    var canShowForceUpdate: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as RenraRenApplication

        // The observer is made at most once per instance and never while impersonating; it
        // receives this activity and the application object.
        if (forceUpgradeManger == null && !app.isImpersonated) {
            forceUpgradeManger = ForceUpgradeObserver(this, app)
        }
    }

    override fun onResume() {
        super.onResume()
        // Set true here and false in onPause, so it reads true only while this activity is in the
        // foreground.
        canShowForceUpdate = true
    }

    override fun onPause() {
        super.onPause()
        canShowForceUpdate = false
    }

    /**
     * These are assigned in contentView and showImpersonatedView; for LoginActivity, toolBar,
     * closeImage and impUserName are never assigned, so reading them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolBar: Toolbar
    lateinit var impersonationView: RelativeLayout
    lateinit var frameLayout: FrameLayout
    lateinit var toolBarLayout: LinearLayout
    lateinit var closeImage: ImageView
    lateinit var impUserName: TextView

    override fun setContentView(layoutResID: Int) {
        contentView(layoutResID)
    }

    override fun setContentView(view: View) {
        contentView(view)
    }

    // Wraps the given layout resource or view in the shared base layout with the toolbar.
    private fun contentView(content: Any) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.primary_blue)
        val baseView: View = layoutInflater.inflate(R.layout.activity_base, null)
        toolBarLayout = baseView.findViewById(R.id.tool_bar_layout)
        toolBarLayout.visibility = View.GONE
        val isLogin = this is LoginActivity
        if (!isLogin) {
            toolBarLayout.visibility = View.VISIBLE
            toolBar = baseView.findViewById(com.torvotor.valleythreesixfive.R.id.toolbar)
            // Registering the toolbar as the support action bar is what lets subclasses set a
            // title and Up button right after calling setContentView.
            setSupportActionBar(toolBar)
            showImpersonatedView(baseView)
        }

        val frameLayout: FrameLayout = baseView.findViewById(R.id.container_layout)
        if (content is View) {
            frameLayout.addView(content)
        } else {
            // Any content that is not a View is taken as a layout resource id, and attachToRoot
            // set to true inflates it straight into the container.
            layoutInflater.inflate(content as Int, frameLayout, true)
        }
        super.setContentView(baseView)
        if(isLogin) {
            hideStatusBar()
        }
    }

    private fun showImpersonatedView(thisView: View) {
        val app = application as RenraRenApplication

        val impersonationView: RelativeLayout = thisView.findViewById(R.id.impersonation_view)
        impUserName = thisView.findViewById(R.id.username_tv)
        closeImage = thisView.findViewById(R.id.close_img)
        toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue))
        if (app.isImpersonated) {
            // getTheme(0) reads the theme declared for this activity, so a tablet showing this
            // activity as a full-screen dialog hides the banner instead of showing it.
            if (resources.getBoolean(R.bool.isTablet) && getTheme(0) == R.style.AppThemeFullScreenDialog) {
                impersonationView.visibility = View.GONE
            } else {
                hideStatusBar()
                // Alpha 175 of 255 gives the black overlay about 69 percent opacity behind the
                // toolbar and banner.
                toolBarLayout.setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(this, R.color.black), 175))
                toolBar.setBackgroundDrawableRes(R.drawable.blue_top_left_right_bg_border)
                impersonationView.visibility = View.VISIBLE
                impersonationView.setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(this, R.color.black), 175))
                impUserName.text = app.fullName
            }
        }

        // The close button is wired on every screen except TabbedNavigationActivity: it restarts
        // that activity with CLEAR_TOP, which removes activities above an existing instance in the
        // task, and passes Exit as true.
        if (this !is TabbedNavigationActivity) {
            closeImage.setOnClickListener {
                val intent = Intent(this@BaseActivity, TabbedNavigationActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("Exit", true)
                startActivity(intent)
                overridePendingTransition()
            }
        }
    }

    fun overridePendingTransition(){
        this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down)
    }

    private fun hideStatusBar() {
        // API 30 and later hide the status bar through the window insets controller; older
        // versions set FLAG_FULLSCREEN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller: WindowInsetsController? = window.insetsController
            controller?.hide(WindowInsets.Type.statusBars())
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
    }

    fun getTheme(value: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the flags go through ComponentInfoFlags; below that the value
            // argument is ignored and 0 is passed.
            return packageManager.getActivityInfo(componentName, PackageManager.ComponentInfoFlags.of(value.toLong())).themeResource
        }
        return packageManager.getActivityInfo(componentName, 0).themeResource
    }
}
