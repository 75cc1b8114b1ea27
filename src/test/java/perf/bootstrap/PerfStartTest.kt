package perf.bootstrap

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PerfStartTest {
    @Test
    fun performanceStartsWithTheApp() {
        // As at the process start: the manifest's FirebaseInitProvider starts the default app, Performance's
        // registrar runs PerfInitializer and builds the component through PerfInitializerFactory.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "in.mellavo.crossword.go.firebaseinitprovider")

        assertNotNull(FirebasePerformance.getInstance())
    }
}
