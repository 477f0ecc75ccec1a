/*
 * Holds a manufacturer id and its bytes, flattens them into a two-entry list in that order, and
 * compares and hashes through that list, so the bytes count by content.
 */
package dev.zallezo.bluetooth_low_energy_android

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
data class MyManufacturerSpecificDataArgs (
  val idArgs: Long,
  val dataArgs: ByteArray
) {
  fun toList(): List<Any?> {
    return listOf<Any?>(
      idArgs,
      dataArgs,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is MyManufacturerSpecificDataArgs) {
      return false
    }
    if (this === other) {
      return true
    }
    return MyAPIPigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = MyAPIPigeonUtils.deepHash(toList())
}
