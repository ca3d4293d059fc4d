/*
 * Stand-in for the player's native media provider script (outside code that can't be had here):
 * triggerEvent receives the ExoPlayerProvider's events and keeps the last of each.
 */
var providerEvents = {};

function triggerEvent(name, providerId) {
    providerEvents[name] = Array.prototype.slice.call(arguments, 1);
    if (name === 'error') {
        JsEventBridge.onError(JSON.stringify({ message: arguments[2] }));
    }
}
