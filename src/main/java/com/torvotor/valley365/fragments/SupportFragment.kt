package com.torvotor.valley365.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.LoadingBarView

/**
 * Fragment that shows the support page in an embedded web view.
 */
class SupportFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With a null parent, the root's layout_* attributes are not applied.
        val v = View.inflate(context, R.layout.fragment_support, null)

        // Requires an attached host activity; !! throws otherwise.
        val renraRenMobileApplication = activity!!.application as RenraRenApplication

        // Get the webview so we can do stuff with it
        val webView = v.findViewById<View>(com.torvotor.valleythreesixfive.R.id.webView) as WebView
        val loadingBarView = v.findViewById<View>(R.id.loadingBarView1) as LoadingBarView


        // Set the webviews client to do the default action of mainting web pages within our application as opposed to opening a browser
        // Also pass in the FragmentActivity host
        webView.webViewClient = MyWebViewClient(activity, loadingBarView)

        // Enable Javascript!!
        webView.settings.javaScriptEnabled = true

        // Lets the page keep state in localStorage. The URL below appends language straight onto
        // the resource string and then "&uid=", so that string must end inside a query.
        webView.settings.domStorageEnabled = true
        // Load the support page for the user's language and user id
        webView.loadUrl(activity?.resources?.getString(R.string.support_page_url) + renraRenMobileApplication.language + "&uid=" + renraRenMobileApplication.userID + "&embedded=true")

        loadingBarView.setViewModel(
            activity?.resources?.getString(R.string.loading),
            false,
            true,
            false,
            -1,
            R.color.valley_gray_color
        )
        // Stays visible until onPageFinished dismisses it.
        loadingBarView.show()

        // Needed so onPrepareOptionsMenu is called for this fragment.
        this.setHasOptionsMenu(true)
        return v
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val item: MenuItem = menu.findItem(
            R.id.menu_tabbed_navigation_refresh_item
        )
        // Hides the refresh action while this page is shown.
        item.isVisible = false
    }

    /**
     * Custom web view client handles the redirection
     */
    class MyWebViewClient(fragmentActivity: FragmentActivity?, val loadingBarView: LoadingBarView) : WebViewClient() {
        val activity : FragmentActivity? = fragmentActivity
        override fun shouldOverrideUrlLoading(
            webView: WebView?,
            webResourceRequest: WebResourceRequest?
        ): Boolean {// Keep every link inside this web view
            // Returning true tells the WebView the app handled the URL, so the loadUrl call just
            // above is the only load for this link.
            webView?.loadUrl(webResourceRequest?.url.toString())
            return true
        }

        // Variant deprecated in API level 24, still called on older devices

        override fun shouldOverrideUrlLoading(
            webView : WebView,
            url: String
        ): Boolean { // Keep every link inside this web view
            webView.loadUrl(url)
            return true
        }


        /**
         * Runs after every page load, including links followed inside the view, so the loading bar
         * is reset and dismissed each time.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            //Handles the loading of the progress dialog
            loadingBarView?.setViewModel(
                "",
                false,
                false,
                true,
                0,
                R.color.valley_gray_color
            )
            if (loadingBarView != null) {
                loadingBarView?.dismiss(1000)
            }
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            //TODO add error page
        }
    }
}
