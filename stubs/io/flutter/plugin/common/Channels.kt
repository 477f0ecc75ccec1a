// Plain stand-in for the Flutter embedding's channels: only what this plug-in calls. The host
// side (the example and the tests) plays the engine and Dart, and reaches each handler by the
// channel name it was registered under.
package io.flutter.plugin.common

class BinaryMessenger {
  val handlers = HashMap<String, Any>()

  fun setMessageHandler(channel: String, handler: Any?) {
    if (handler == null) handlers.remove(channel) else handlers[channel] = handler
  }
}

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
  interface EventSink {
    fun success(event: Any?)
  }

  interface StreamHandler {
    fun onListen(arguments: Any?, events: EventSink?)

    fun onCancel(arguments: Any?)
  }

  /**
   * Stores the handler itself; Flutter wraps it first.
   */
  fun setStreamHandler(handler: StreamHandler?) = messenger.setMessageHandler(name, handler)
}

class MethodCall(val method: String)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
  interface Result {
    fun success(result: Any?)

    fun notImplemented()
  }

  interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: Result)
  }

  fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMessageHandler(name, handler)
}
