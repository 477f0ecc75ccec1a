package net.ixronix.through_sensors

import android.content.Context
import android.icu.util.LocaleData
import android.icu.util.ULocale
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.os.StatFs

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.Locale

/**
 * Wires the sensor EventChannel (served by [SensorBridge]) and a capture MethodChannel with
 * Android-only signals:
 *   usesMetric        whether the default locale uses the metric (SI) measurement system
 *   thermalStatus     PowerManager thermal status, or -1 below API 29
 *   batteryCurrentMa  instantaneous battery current, mA
 *   freeStorageMb     available bytes in the app's files directory, MB
 */
class ThroughSensorsPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
  private lateinit var appContext: Context
  private var eventChannel: EventChannel? = null
  private var sensorBridge: SensorBridge? = null
  private var methodChannel: MethodChannel? = null

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    appContext = binding.applicationContext
    eventChannel = EventChannel(binding.binaryMessenger, SENSORS_CHANNEL).also {
      // A single SensorBridge serves the stream for the engine's lifetime, and each listen/cancel
      // cycle reuses it.
      it.setStreamHandler(SensorBridge(appContext).also { bridge -> sensorBridge = bridge })
    }
    methodChannel = MethodChannel(binding.binaryMessenger, CAPTURE_CHANNEL).also {
      it.setMethodCallHandler(this)
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clearing the handlers stops further calls from reaching this instance after detach, and a
    // stream still being listened to is cancelled so its sensor listeners and thread stop.
    sensorBridge?.onCancel(null); sensorBridge = null
    eventChannel?.setStreamHandler(null); eventChannel = null
    methodChannel?.setMethodCallHandler(null); methodChannel = null
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "usesMetric" -> {
        // ICU's locale data tells the measurement system of the default locale.
        val locale = ULocale.forLocale(Locale.getDefault())
        result.success(
          LocaleData.getMeasurementSystem(locale) == LocaleData.MeasurementSystem.SI
        )
      }
      "thermalStatus" -> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          val powerManager = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
          result.success(powerManager.currentThermalStatus)
        } else {
          // -1 sits outside the PowerManager thermal status values, so Dart can tell that no
          // reading exists below API 29.
          result.success(-1)
        }
      }
      "batteryCurrentMa" -> {
        val batteryManager =
          appContext.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        result.success(
          batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000,
        )
      }
      "freeStorageMb" -> {
        result.success(
          (StatFs(appContext.filesDir.absolutePath).availableBytes / (1024 * 1024)).toInt(),
        )
      }
      else -> result.notImplemented()
    }
  }

  private companion object {
    /**
     * These names must match the channel names used on the Dart side.
     */
    const val SENSORS_CHANNEL = "net.ixronix.through/sensors"

    const val CAPTURE_CHANNEL = "net.ixronix.through/capture"
  }
}
