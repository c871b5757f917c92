/*
 * Web page screen built on NormalWebActivity: it supplies the layout and the web, title and back
 * views, and its start helper packs the url and optional title into the launching intent.
 */
package com.fenvolin.feelike.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mimeren.basemodule.ui.NormalWebActivity
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.widget.MWebView
import com.fenvolin.feelike.R

class UrlActivity : NormalWebActivity() {
    override fun getWebView(): MWebView = findViewById(R.id.webViewContent)

    override fun getTitleView(): TextView = findViewById(R.id.tvBarTitle)

    override fun getBackView(): View = findViewById<ImageView>(R.id.ivBack)

    override fun getLayoutId(): Int = R.layout.activity_url

    companion object {
        fun start(context: Context, url: String, title: String?) {
            val intent = Intent(context, UrlActivity::class.java)
            intent.putExtra("url", url)
            // The title extra is added only when non-empty, so a null or empty title leaves it out
            // of the intent.
            if (TextUtil.isNotEmpty(title)) {
                intent.putExtra("title", title)
            }
            context.startActivity(intent)
        }
    }
}
