/*
 * Gives any Context the app's private "appPrefs" shared preferences.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences

val Context.appPreferences: SharedPreferences
    get() = getSharedPreferences("appPrefs", Context.MODE_PRIVATE)
