/*
 * Checks that settings survive a toList and fromList round trip, and that advertisements are equal
 * exactly when their nested bytes match.
 */
package dev.zallezo.bluetooth_low_energy_android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class MyAdvertiseArgsTest {
  @Test
  fun settingsRoundTripThroughTheirList() {
    val settings = MyAdvertiseSettingsArgs(MyAdvertiseModeArgs.BALANCED, true, 3000L, MyTXPowerLevelArgs.HIGH)
    assertEquals(settings, MyAdvertiseSettingsArgs.fromList(settings.toList()))
    try {
      // If fromList reads this three-entry list, the AssertionError fails the test. Any exception
      // other than IndexOutOfBoundsException escapes the catch and fails it too.
      MyAdvertiseSettingsArgs.fromList(settings.toList().take(3))
      throw AssertionError("a list of three entries was read")
    } catch (e: IndexOutOfBoundsException) {
    }
  }

  private fun advertisement(serviceByte: Byte, manufacturerByte: Byte) = MyAdvertisementArgs(
    "tag", listOf("180d"), mapOf("180d" to byteArrayOf(serviceByte)),
    listOf(MyManufacturerSpecificDataArgs(76L, byteArrayOf(manufacturerByte))))

  @Test
  fun advertisementsCompareByteContent() {
    assertEquals(advertisement(1, 2), advertisement(1, 2))
    // Changing only the service byte, or only the manufacturer byte, must break equality, so both
    // nested arrays are compared by content.
    assertNotEquals(advertisement(1, 2), advertisement(9, 2))
    assertNotEquals(advertisement(1, 2), advertisement(1, 9))
  }
}
