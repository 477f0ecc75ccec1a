package dev.zallezo.bluetooth_low_energy_android

/**
 * Android's advertise TX power levels.
 */
enum class MyTXPowerLevelArgs {
  /**
   * Declaration order fixes each ordinal, so reordering renumbers the levels.
   */
  ULTRA_LOW,
  LOW,
  MEDIUM,
  HIGH,
}
