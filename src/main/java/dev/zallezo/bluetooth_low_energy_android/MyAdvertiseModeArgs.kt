package dev.zallezo.bluetooth_low_energy_android

/**
 * Android's advertise modes.
 */
enum class MyAdvertiseModeArgs {
  /**
   * Declaration order fixes each ordinal; reordering renumbers every entry.
   */
  LOW_POWER,
  BALANCED,
  LOW_LATENCY,
}
