// A library caller's part: builds advertising arguments, sends each through its wire list and
// back, and tells whether the copy equals the original.
import dev.zallezo.bluetooth_low_energy_android.MyAdvertiseModeArgs
import dev.zallezo.bluetooth_low_energy_android.MyAdvertiseSettingsArgs
import dev.zallezo.bluetooth_low_energy_android.MyAdvertisementArgs
import dev.zallezo.bluetooth_low_energy_android.MyManufacturerSpecificDataArgs
import dev.zallezo.bluetooth_low_energy_android.MyTXPowerLevelArgs
import org.junit.Test

class MyAdvertiseArgsExample {
  @Test
  fun run() {
    // The four values go in by position, and fromList reads them back by position; a list of only
    // three entries makes it throw IndexOutOfBoundsException.
    val settings = MyAdvertiseSettingsArgs(MyAdvertiseModeArgs.LOW_LATENCY, true, 0L, MyTXPowerLevelArgs.MEDIUM)
    // The service-data map and the manufacturer data both hold byte arrays, and plain == compares
    // arrays by reference, so the copy can equal the original only if these arrays are compared by
    // content.
    val advertisement = MyAdvertisementArgs(
      "through",
      listOf("0000180d-0000-1000-8000-00805f9b34fb", "0000180f-0000-1000-8000-00805f9b34fb"),
      mapOf("0000180f-0000-1000-8000-00805f9b34fb" to byteArrayOf(87)),
      listOf(MyManufacturerSpecificDataArgs(0x004CL, byteArrayOf(2, 21))),
    )
    // Each copy is built only from the list its original produced, so any entry that toList and
    // fromList handle differently makes the matching line below print false.
    val settingsCopy = MyAdvertiseSettingsArgs.fromList(settings.toList())
    val advertisementCopy = MyAdvertisementArgs.fromList(advertisement.toList())
    println("settings copy equals original: ${settingsCopy == settings}")
    println("advertisement copy equals original: ${advertisementCopy == advertisement}")
  }
}
