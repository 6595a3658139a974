/*
 * Starts the app with stored credentials if any and picks the server root. It shows the login form
 * while there is no API and the home screen once there is one.
 */
package com.cybenex.cole

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences(API.PREFS, MODE_PRIVATE)
        // cole.api points runs at another server than the app's own.
        val root = System.getProperty("cole.api") ?: ENV.API_ROOT
        // Only the token's presence decides whether the user is logged in; a missing id falls back
        // to 0.
        val stored = prefs.getString("token", null)?.let { API(prefs.getInt("id", 0), it, root) }
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                Surface(modifier = Modifier.fillMaxSize(), color = Colors.BACK) {
                    // Login has already written the credentials to preferences, so a recreated
                    // activity rebuilds this value from them.
                    val api = remember { mutableStateOf(stored) }
                    val current = api.value
                    // Here this is the activity, passed on as the Context.
                    if (current == null) LoginScreen(this, root) { api.value = it } else HomeScreenView(current, this)
                }
            }
        }
    }
}
