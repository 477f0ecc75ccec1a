/*
 * Drives the sensor plug-in as the engine and Dart would. Each test starts with the plug-in
 * attached, reaches its handlers by channel name and collects every emitted event map. Capture
 * methods answer through a synchronous result, while readings pass through Robolectric's sensor
 * manager, stamped a chosen number of milliseconds in the past. The tests cover registration,
 * capture readings, which sensors a listen spec registers, and the gaps that drop readings.
 */
package net.ixronix.through_sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.BatteryManager
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class ThroughSensorsPluginTest {
  private val context = RuntimeEnvironment.getApplication()
  private val messenger = BinaryMessenger()
  private val binding = FlutterPlugin.FlutterPluginBinding(context, messenger)
  /**
   * JUnit builds a new instance for each test method, so every test gets its own attached plug-in
   * and an empty received list.
   */
  private val plugin = ThroughSensorsPlugin().also { it.onAttachedToEngine(binding) }
  private val sensors = shadowOf(context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
  private val bridge = messenger.handlers["net.ixronix.through/sensors"] as EventChannel.StreamHandler
  private val received = ArrayList<Map<*, *>>()
  private val sink = object : EventChannel.EventSink {
    override fun success(event: Any?) { received.add(event as Map<*, *>) }
  }

  /**
   * The answer is whatever the handler reports before onMethodCall returns; a later reply would
   * leave null. notImplemented becomes a marker string.
   */
  private fun call(method: String): Any? {
    var answer: Any? = null
    val capture = messenger.handlers["net.ixronix.through/capture"] as MethodChannel.MethodCallHandler
    capture.onMethodCall(MethodCall(method), object : MethodChannel.Result {
      override fun success(result: Any?) { answer = result }
      override fun notImplemented() { answer = "notImplemented" }
    })
    return answer
  }

  private fun sensor(type: Int) = ShadowSensor.newInstance(type).also { sensors.addSensor(it) }

  /**
   * Casting the stream handler to SensorEventListener means one object both serves the channel and
   * receives sensor events.
   */
  private fun registered(sensor: Sensor) = sensors.hasListener(bridge as SensorEventListener, sensor)

  private fun send(sensor: Sensor, agoMs: Long, vararg values: Float) {
    // With agoMs 2000 the stamp is now minus 2_000_000_000 ns.
    val ts = SystemClock.elapsedRealtimeNanos() - agoMs * 1_000_000L
    sensors.sendSensorEventToListeners(
      SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(ts).build())
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun attachRegistersBothChannelsAndDetachRemovesThem() {
    assertEquals(setOf("net.ixronix.through/sensors", "net.ixronix.through/capture"), messenger.handlers.keys)
    val light = sensor(Sensor.TYPE_LIGHT)
    bridge.onListen(null, sink)
    plugin.onDetachedFromEngine(binding)
    assertTrue(messenger.handlers.isEmpty())
    // Detaching while the stream is listened to stops the sensors.
    assertFalse(registered(light))
  }

  @Test
  fun captureMethodsReadTheDevice() {
    Locale.setDefault(Locale.GERMANY)
    assertEquals(true, call("usesMetric"))
    Locale.setDefault(Locale.US)
    assertEquals(false, call("usesMetric"))

    shadowOf(context.getSystemService(PowerManager::class.java))
      .setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE)
    assertEquals(PowerManager.THERMAL_STATUS_SEVERE, call("thermalStatus"))

    shadowOf(context.getSystemService(BatteryManager::class.java))
      .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -1_234_567)
    // The property is in microamperes, so -1_234_567 / 1000 is -1234.567, and the expected -1234
    // shows the fraction is cut toward zero.
    assertEquals(-1234, call("batteryCurrentMa"))

    // 3000 blocks of 4096 bytes are 11.7 MB.
    ShadowStatFs.registerStats(context.filesDir, 5000, 4000, 3000)
    // 3000 × 4096 = 12_288_000 bytes, about 11.72 MiB, so the fraction is dropped.
    assertEquals(11, call("freeStorageMb"))

    assertEquals("notImplemented", call("vibrate"))
  }

  @Test
  fun withoutSpecEveryPresentSensorStreamsReadings() {
    val gravity = sensor(Sensor.TYPE_GRAVITY)
    val light = sensor(Sensor.TYPE_LIGHT)
    bridge.onListen(null, sink)
    assertTrue(registered(gravity) && registered(light))

    val before = System.currentTimeMillis()
    send(gravity, 2000, 1f, 2f, 3f)
    val event = received.single()
    // Removing "t" leaves the channel name and the values, which arrive as a list of Doubles even
    // though floats were sent.
    assertEquals(mapOf("c" to "gravity", "v" to listOf(1.0, 2.0, 3.0)), event - "t")
    // The event was stamped 2000 ms before now on the elapsed clock, so "t" must be wall-clock
    // time moved back 2000 ms, bracketed by the times read around the send.
    assertTrue(event["t"] as Long in before - 2000..System.currentTimeMillis() - 2000)
  }

  @Test
  fun specRestrictsChannelsAndSetsGaps() {
    val gravity = sensor(Sensor.TYPE_GRAVITY)
    val light = sensor(Sensor.TYPE_LIGHT)
    val proximity = sensor(Sensor.TYPE_PROXIMITY)
    bridge.onListen(mapOf("channels" to listOf("light")), sink)
    assertTrue(registered(light))
    assertFalse(registered(gravity) || registered(proximity))
    bridge.onCancel(null)
    // An empty spec registers nothing, unlike a null spec.
    bridge.onListen(emptyMap<String, Any>(), sink)
    assertTrue(sensors.listeners.isEmpty())
    bridge.onCancel(null)

    bridge.onListen(mapOf("unrestricted" to true, "rates_hz" to mapOf("gravity" to 10)), sink)
    assertTrue(registered(gravity) && registered(light) && registered(proximity))
    // 10 Hz leaves a 90 ms gap; light keeps its default 900 ms; proximity has none.
    for (ago in longArrayOf(1000, 950, 900)) send(gravity, ago, 0f)
    for (ago in longArrayOf(1000, 500)) send(light, ago, 0f)
    for (ago in longArrayOf(1000, 1000)) send(proximity, ago, 0f)
    // Gravity keeps its reading at 1000 ms, drops the one 50 ms later and keeps the one 100 ms
    // later. Light drops the reading 500 ms after its first. Proximity keeps both readings despite
    // their equal stamps.
    assertEquals(listOf("gravity", "gravity", "light", "proximity", "proximity"), received.map { it["c"] })
  }

  @Test
  fun cancelUnregisters() {
    val light = sensor(Sensor.TYPE_LIGHT)
    bridge.onListen(null, sink)
    bridge.onCancel(null)
    assertFalse(registered(light))
    // A reading sent after cancelling must not reach the sink.
    send(light, 0, 5f)
    assertTrue(received.isEmpty())
  }
}
