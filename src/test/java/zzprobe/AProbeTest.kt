package zzprobe

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

object Holder { var x = 0 }

@RunWith(RobolectricTestRunner::class)
class AProbeTest {
    @Test fun a() { Holder.x++; println("A sees " + Holder.x + " " + Holder::class.java.classLoader) }
}
@RunWith(RobolectricTestRunner::class)
class BProbeTest {
    @Test fun b() { Holder.x++; println("B sees " + Holder.x + " " + Holder::class.java.classLoader) }
}
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["zzprobe"])
class CProbeTest {
    @Test fun c() { Holder.x++; println("C sees " + Holder.x + " " + Holder::class.java.classLoader) }
}
