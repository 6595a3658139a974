/*
 * Shows a login form. The button starts API.login in the composition's coroutine scope. A failure
 * shows an error line, and a success passes the new API to onLogin.
 */
package com.cybenex.cole

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(context: Context, root: String, onLogin: (API) -> Unit) {
    val code = remember { mutableStateOf("") }
    val isInvalid = remember { mutableStateOf(false) }
    // The scope belongs to this composition, so leaving the screen cancels a login that is still
    // running.
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier.fillMaxSize().padding(40.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Cole", style = MaterialTheme.typography.headlineLarge.copy(color = Colors.FONT))
        TextField(code.value, { code.value = it }, label = { Text("Code") }, singleLine = true)
        // Nothing resets the flag while typing; the message stays until a successful login
        // replaces the screen.
        if (isInvalid.value) Text("Code ungültig", color = Color(0xFFFF8A80))
        Button(onClick = {
            scope.launch {
                // trim drops stray whitespace around a pasted code, and login has stored the
                // credentials before onLogin runs.
                val api = API.login(code.value.trim(), context, root)
                // Null covers every failure, including a wrong code, no network or a non-JSON
                // answer, and each one shows the same message.
                if (api == null) isInvalid.value = true else onLogin(api)
            }
        }) {
            Text("Anmelden")
        }
    }
}
