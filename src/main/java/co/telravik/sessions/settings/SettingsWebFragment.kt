/*
 * Shows a titled page by loading a url into a WebView, with a toolbar whose home button pops back
 * to the previous fragment. The title and url travel as fragment arguments set by newInstance, so
 * they survive recreation.
 */
package co.telravik.sessions.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.util.requireAppCompatActivity
import co.telravik.sessions.R

class SettingsWebFragment: Fragment() {
  private lateinit var toolbar: Toolbar
  private lateinit var webView: WebView

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?): View {
    val view = inflater.inflate(SettingsLayoutIds.settingsWebFragment, container, false)
    toolbar = view.findViewById(R.id.settings_webview_toolbar)
    webView = view.findViewById(R.id.settings_webview)
    
    // Throws if the fragment was created without newInstance, because both keys are then missing.
    val title = requireArguments().getString("title")!!
    val url = requireArguments().getString("url")!!

    toolbar.title = title
    requireAppCompatActivity(this).setSupportActionBar(toolbar)
    setHasOptionsMenu(true)
    requireAppCompatActivity(this).supportActionBar?.setDisplayHomeAsUpEnabled(true)

    webView.loadUrl(url)

    return view
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        // Pops the back stack entry that was added when the settings list opened this page, which
        // returns to the list.
        requireAppCompatActivity(this).supportFragmentManager.popBackStack()
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  companion object {
    /**
     * These keys must match the ones read in onCreateView.
     */
    fun newInstance(title: String, url: String): SettingsWebFragment =
        SettingsWebFragment().apply {
          arguments = Bundle().apply {
            putString("title", title)
            putString("url", url)
          }
        }
  }
}
