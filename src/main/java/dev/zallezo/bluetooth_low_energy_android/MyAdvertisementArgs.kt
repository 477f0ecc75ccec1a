/*
 * Carries an advertisement's name, service UUIDs, service data and manufacturer data, and converts
 * them to and from a four-element list in that order. fromList and toList must keep the same
 * positions, and equality and hashing both compare the list form.
 */
package dev.zallezo.bluetooth_low_energy_android

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
data class MyAdvertisementArgs (
  val nameArgs: String? = null,
  val serviceUUIDsArgs: List<String?>,
  val serviceDataArgs: Map<String?, ByteArray?>,
  val manufacturerSpecificDataArgs: List<MyManufacturerSpecificDataArgs?>
) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): MyAdvertisementArgs {
      val nameArgs = pigeonVar_list[0] as String?
      val serviceUUIDsArgs = pigeonVar_list[1] as List<String?>
      // Only the outer Map type is checked at runtime because generic arguments are erased, so a
      // mistyped key or value fails later, where it is read.
      val serviceDataArgs = pigeonVar_list[2] as Map<String?, ByteArray?>
      val manufacturerSpecificDataArgs = pigeonVar_list[3] as List<MyManufacturerSpecificDataArgs?>
      return MyAdvertisementArgs(nameArgs, serviceUUIDsArgs, serviceDataArgs, manufacturerSpecificDataArgs)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      nameArgs,
      serviceUUIDsArgs,
      serviceDataArgs,
      manufacturerSpecificDataArgs,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is MyAdvertisementArgs) {
      return false
    }
    if (this === other) {
      return true
    }
    return MyAPIPigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = MyAPIPigeonUtils.deepHash(toList())
}
