// Stand-in for androidx.activity's ComponentActivity, whose AAR is not served here: a plain
// Activity that keeps the Compose content given to setContent, so a host can show it.
package androidx.activity

import android.app.Activity
import androidx.compose.runtime.Composable

open class ComponentActivity : Activity() {
    var content: (@Composable () -> Unit)? = null
}
