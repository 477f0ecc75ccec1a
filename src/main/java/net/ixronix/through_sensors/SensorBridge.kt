package net.ixronix.through_sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock

import io.flutter.plugin.common.EventChannel

/**
 * Phone sensors → Flutter EventChannel. Rotation vector, gravity, linear acceleration, light,
 * barometric pressure, proximity, step counter, ambient temperature and relative humidity are
 * multiplexed onto one stream as `{"c": <channel code>, "v": [...], "t": epoch ms}` maps.
 *
 * Events are throttled per sensor type. Samples are received on a background [HandlerThread]
 * and hop to main only at the EventSink boundary, since
 * [io.flutter.plugin.common.EventChannel.EventSink] must be used from the main thread.
 *
 * A sensor the hardware doesn't carry is skipped silently. `t` is wall-clock, derived from each
 * event's nanosecond timestamp.
 */
class SensorBridge(context: Context) : EventChannel.StreamHandler, SensorEventListener {

    private val sm = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val main = Handler(Looper.getMainLooper())
    private var events: EventChannel.EventSink? = null
    private var thread: HandlerThread? = null
    private var handler: Handler? = null

    // type → wire code; per-type minimum gap between emitted events, in nanoseconds.
    private val codeByType = HashMap<Int, String>()
    private val minGapByType = HashMap<Int, Long>()
    private val lastTs = HashMap<Int, Long>()

    private data class Want(
        val type: Int,
        val code: String,
        val periodUs: Int,
        val minGapNs: Long,
    )

    // Channel table: Android sensor type → wire code, default sampling period (µs) and
    // default minimum gap between emitted events (ns).
    private val wants = listOf(
        Want(Sensor.TYPE_ROTATION_VECTOR, "rotation", 100_000, 90_000_000L),
        Want(Sensor.TYPE_GRAVITY, "gravity", 200_000, 180_000_000L),
        Want(Sensor.TYPE_LINEAR_ACCELERATION, "linaccel", 40_000, 35_000_000L),
        Want(Sensor.TYPE_LIGHT, "light", 1_000_000, 900_000_000L),
        Want(Sensor.TYPE_PRESSURE, "pressure", 1_000_000, 900_000_000L),
        Want(Sensor.TYPE_PROXIMITY, "proximity", 1_000_000, 0L),
        Want(Sensor.TYPE_STEP_COUNTER, "step", 1_000_000, 0L),
        Want(Sensor.TYPE_AMBIENT_TEMPERATURE, "temp", 5_000_000, 4_000_000_000L),
        Want(Sensor.TYPE_RELATIVE_HUMIDITY, "humidity", 5_000_000, 4_000_000_000L),
    )

    override fun onListen(arguments: Any?, sink: EventChannel.EventSink?) {
        events = sink
        // Own worker thread for the sensor callbacks; registration binds to its looper.
        thread = HandlerThread("through-sensors").also { it.start() }
        handler = Handler(thread!!.looper)

        // Optional subscription spec from Dart: "channels" names the wire codes to register;
        // "unrestricted" == true registers every channel. An absent map keeps the permissive default.
        val spec = arguments as? Map<*, *>
        val wanted: Set<String>? = (spec?.get("channels") as? List<*>)?.mapNotNull { it as? String }?.toSet()
        val rates = spec?.get("rates_hz") as? Map<*, *>
        // A spec without "unrestricted" == true registers only the listed codes, and no "channels"
        // list means nothing is registered. Only a null spec registers every channel.
        val restricted = spec != null && spec["unrestricted"] != true

        for (w in wants) {
            // Registered types stay in codeByType and minGapByType after cancel, and the next
            // onListen overwrites their entries.
            if (restricted && w.code !in (wanted ?: emptySet<String>())) continue
            val sensor = sm.getDefaultSensor(w.type) ?: continue // absent hardware: skip
            val hz = (rates?.get(w.code) as? Number)?.toDouble()
            // A missing or non-positive rate keeps the default sampling period.
            val periodUs = when {
                hz == null -> w.periodUs
                hz <= 0.0 -> w.periodUs
                else -> (1_000_000.0 / hz).toInt()
            }
            val minGapNs = when {
                hz == null -> w.minGapNs   // No requested rate: keep the default cap.
                hz <= 0.0 -> 0L            // Non-positive rate: no cap.
                else -> (900_000_000.0 / hz).toLong()
            }
            codeByType[w.type] = w.code
            minGapByType[w.type] = minGapNs
            // Passing the worker handler makes callbacks run on that thread, so lastTs and the
            // maps are touched from a single thread.
            sm.registerListener(this, sensor, periodUs, handler)
        }
    }

    override fun onCancel(arguments: Any?) {
        // Listeners are unregistered before the thread quits so that no callback lands on a
        // stopped looper.
        sm.unregisterListener(this)
        events = null
        thread?.quitSafely()
        thread = null
        handler = null
        // Clearing lastTs means the first event after a new listen is never throttled by a gap
        // from the earlier session.
        lastTs.clear()
    }

    // ── SensorEventListener ─────────────────────────────────────────────────

    override fun onSensorChanged(e: SensorEvent) {
        val code = codeByType[e.sensor.type] ?: return // unregistered sensor: stale callback
        // Per-type budget: drop events arriving sooner than the type's minimum gap.
        val minGap = minGapByType[e.sensor.type] ?: 0L
        if (minGap > 0) {
            val last = lastTs[e.sensor.type]
            // The first event of a type always passes, because no earlier timestamp is stored for
            // it.
            if (last != null && e.timestamp - last < minGap) return
        }
        // Only emitted events update lastTs, so the gap is measured from the last sample sent, not
        // the last one received.
        lastTs[e.sensor.type] = e.timestamp
        // Wall-clock epoch ms derived from the event's elapsed-realtime timestamp.
        val wall = System.currentTimeMillis() - (SystemClock.elapsedRealtimeNanos() - e.timestamp) / 1_000_000L
        val v = ArrayList<Double>(e.values.size)
        for (x in e.values) v.add(x.toDouble())
        val ev = hashMapOf("c" to code, "v" to v, "t" to wall)
        // The map is built before posting and the sink is re-read on main, so an event posted
        // before onCancel is dropped once events is null.
        main.post { events?.success(ev) }
    }

    /**
     * Accuracy changes are ignored and nothing is forwarded to Dart.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
