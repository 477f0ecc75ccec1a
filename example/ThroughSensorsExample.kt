// The host's part: attaches the plug-in as the Flutter engine would, calls the capture channel,
// then listens on the sensor channel while Robolectric's sensor manager stands in for the device.
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.SystemClock
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import net.ixronix.through_sensors.ThroughSensorsPlugin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/**
 * The Robolectric runner supplies the application context, the sensor service and the main looper
 * used below.
 */
@RunWith(RobolectricTestRunner::class)
class ThroughSensorsExample {
  @Test
  fun run() {
    val context = RuntimeEnvironment.getApplication()
    val messenger = BinaryMessenger()
    val binding = FlutterPlugin.FlutterPluginBinding(context, messenger)
    val plugin = ThroughSensorsPlugin()
    // Attaching registers the plug-in's handlers with this messenger under their channel names.
    // The lookups below depend on that, and casting a missing handler would throw.
    plugin.onAttachedToEngine(binding)

    val capture = messenger.handlers["net.ixronix.through/capture"] as MethodChannel.MethodCallHandler
    // Each name is sent with no arguments. Whether the handler answers with success or
    // notImplemented, one line is printed per name.
    for (method in listOf("usesMetric", "thermalStatus", "batteryCurrentMa", "freeStorageMb")) {
      capture.onMethodCall(MethodCall(method), object : MethodChannel.Result {
        override fun success(result: Any?) = println("$method: $result")
        override fun notImplemented() = println("$method: not implemented")
      })
    }

    val sensors = shadowOf(context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
    // Both sensors are added before onListen, as the tests also do, so they are present when the
    // stream starts.
    val light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT).also { sensors.addSensor(it) }
    val gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY).also { sensors.addSensor(it) }
    val stream = messenger.handlers["net.ixronix.through/sensors"] as EventChannel.StreamHandler
    // A null argument means no spec; the tests show that every present sensor is then registered.
    stream.onListen(null, object : EventChannel.EventSink {
      override fun success(event: Any?) = println("event: $event")
    })
    // Stamping both events with the current elapsed-realtime nanos makes them zero milliseconds
    // old.
    val now = SystemClock.elapsedRealtimeNanos()
    for ((sensor, values) in listOf(light to floatArrayOf(320f), gravity to floatArrayOf(0f, 0f, 9.81f))) {
      sensors.sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(now).build())
    }
    // Idling the main looper runs anything queued on it, so printing happens before the stream is
    // cancelled; the tests idle after every send for the same reason.
    shadowOf(Looper.getMainLooper()).idle()

    // The stream is cancelled before the plug-in detaches, though the tests show that detaching
    // alone also stops sensors that are still listened to.
    stream.onCancel(null)
    plugin.onDetachedFromEngine(binding)
  }
}
