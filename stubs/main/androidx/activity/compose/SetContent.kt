// Stand-in for androidx.activity.compose.setContent: stores the content in the activity; the
// host run (stubs/test/ColeHost) and the tests compose it.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    this.content = content
}
