package dev.zallezo.bluetooth_low_energy_android

object MyAPIPigeonUtils {
  /**
   * Equality by content: byte arrays by their bytes, lists element by element, maps key by key.
   */
  fun deepEquals(a: Any?, b: Any?): Boolean {
    // ByteArray's own equals is identity, so equal bytes in two arrays would otherwise differ.
    if (a is ByteArray && b is ByteArray) {
      return a.contentEquals(b)
    }
    if (a is List<*> && b is List<*>) {
      return a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
    }
    if (a is Map<*, *> && b is Map<*, *>) {
      // containsKey tells a missing key from one mapped to null; b[k] alone gives null for both.
      return a.size == b.size && a.all { (k, v) -> b.containsKey(k) && deepEquals(v, b[k]) }
    }
    return a == b
  }

  /**
   * Hash consistent with [deepEquals]: byte arrays by their bytes, lists and maps by their contents.
   */
  fun deepHash(value: Any?): Int = when (value) {
    is ByteArray -> value.contentHashCode()
    is List<*> -> value.fold(1) { hash, element -> 31 * hash + deepHash(element) }
    is Map<*, *> -> value.entries.sumOf { (k, v) -> k.hashCode() xor deepHash(v) }
    else -> value.hashCode()
  }
}
