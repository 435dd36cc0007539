package com.torvotor.valley365.inappmessagingfeature.presentation.adapters

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.databinding.BindingAdapter

import java.net.URL

/**
 * Binding adapters of the in-app message page: the message content in a web view and the message
 * image, with the progress bar shown while the image loads.
 */
object DataBindingAdapter {

    @JvmStatic
    @BindingAdapter("url")
    fun setUrl(webView: WebView, url: String?) {
        if (!url.isNullOrEmpty()) {
            webView.loadUrl(url)
        }
    }

    @JvmStatic
    @BindingAdapter("imageUrl", "progressBar")
    fun loadImage(imageView: ImageView, url: String?, progressBar: ProgressBar?) {
        if (url.isNullOrEmpty()) {
            progressBar?.visibility = View.GONE
            return
        }
        progressBar?.visibility = View.VISIBLE
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            mainHandler.post {
                progressBar?.visibility = View.GONE
                if (bitmap != null) imageView.setImageBitmap(bitmap)
            }
        }.start()
    }
}
