/*
 * Carries advertising settings as four optional fields and maps them to and from a positional
 * list: index 0 is mode, 1 connectable, 2 timeout, 3 TX power level. fromList must read the same
 * order that toList writes, and equals and hashCode both work on that list form.
 */
package dev.zallezo.bluetooth_low_energy_android

data class MyAdvertiseSettingsArgs (
  val modeArgs: MyAdvertiseModeArgs? = null,
  val connectableArgs: Boolean? = null,
  val timeoutArgs: Long? = null,
  val txPowerLevelArgs: MyTXPowerLevelArgs? = null
) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): MyAdvertiseSettingsArgs {
      // A list with fewer than four entries throws, and an element of the wrong type throws
      // ClassCastException.
      val modeArgs = pigeonVar_list[0] as MyAdvertiseModeArgs?
      val connectableArgs = pigeonVar_list[1] as Boolean?
      val timeoutArgs = pigeonVar_list[2] as Long?
      val txPowerLevelArgs = pigeonVar_list[3] as MyTXPowerLevelArgs?
      return MyAdvertiseSettingsArgs(modeArgs, connectableArgs, timeoutArgs, txPowerLevelArgs)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      modeArgs,
      connectableArgs,
      timeoutArgs,
      txPowerLevelArgs,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is MyAdvertiseSettingsArgs) {
      return false
    }
    if (this === other) {
      return true
    }
    return MyAPIPigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()
}
