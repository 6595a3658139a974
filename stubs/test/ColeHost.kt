// Host run of the app, standing in for an Android device: starts the API stand-in (ColeServer) on a
// free port, prints a login code per user, builds MainActivity under Robolectric and shows its
// content in a desktop window; the Android main looper is idled until the window is closed.
// Start: mvn -B test -Dtest=ColeHost (under xvfb-run -a where there is no display).
package com.cybenex.cole

import android.os.Looper
import android.widget.Toast
import androidx.compose.ui.awt.ComposeWindow
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.SwingUtilities
import javax.swing.WindowConstants

@RunWith(RobolectricTestRunner::class)
class ColeHost {
    @Test
    fun run() {
        System.setProperty("java.awt.headless", "false")
        System.setProperty("skiko.renderApi", "SOFTWARE")
        val server = ColeServer(0)
        server.start()
        System.setProperty("cole.api", server.root)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val closed = AtomicBoolean(false)
        SwingUtilities.invokeLater {
            val window = ComposeWindow()
            window.title = "Cole"
            window.setSize(400, 800)
            window.defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
            window.addWindowListener(object : WindowAdapter() {
                override fun windowClosed(e: WindowEvent) = closed.set(true)
            })
            window.setContent { activity.content!!() }
            window.isVisible = true
        }
        var shown: Toast? = null
        var window = 0L
        while (!closed.get()) {
            // A login code holds for about a minute, so fresh ones are printed every 30 s.
            if (System.currentTimeMillis() / 30000 != window) {
                window = System.currentTimeMillis() / 30000
                server.users.forEach { println("Login-Code für ${it.getString("full")}: ${server.loginCode(it)}") }
            }
            shadowOf(Looper.getMainLooper()).idle()
            val toast = ShadowToast.getLatestToast()
            if (toast != null && toast !== shown) {
                println("Toast: " + ShadowToast.getTextOfLatestToast())
                shown = toast
            }
            Thread.sleep(100)
        }
        server.stop()
    }
}
