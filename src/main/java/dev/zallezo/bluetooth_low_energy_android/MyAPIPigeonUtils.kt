package dev.zallezo.bluetooth_low_energy_android

object MyAPIPigeonUtils {
  /**
   * Equality by content: byte arrays by their bytes, lists element by element, maps key by key.
   */
  fun deepEquals(a: Any?, b: Any?): Boolean {
    if (a is ByteArray && b is ByteArray) {
      return a.contentEquals(b)
    }
    if (a is List<*> && b is List<*>) {
      return a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
    }
    if (a is Map<*, *> && b is Map<*, *>) {
      return a.size == b.size && a.all { (k, v) -> b.containsKey(k) && deepEquals(v, b[k]) }
    }
    return a == b
  }
}
