/*
 * Stand-in for the web player script (outside code that can't be had here): the globals the SDK's
 * Java calls. The licence check stays in force: setup always refuses, reporting a setup error to
 * the JsEventBridge. Ad events triggered on the instance are echoed to the JsEventBridge, as the
 * ad schedule needs.
 */
var mk = { mtp: function (key) { return key; } };
var playerInstance = null;

function jwplayer(id) {
    var bridgeCalls = {
        adComplete: 'onAdComplete', adError: 'onAdError', adImpression: 'onAdImpression',
        adClick: 'onAdClick', adSkipped: 'onAdSkipped'
    };
    return {
        id: id,
        cues: [],
        setup: function (config) {
            JsEventBridge.onSetupError(JSON.stringify({ message: 'Invalid license key' }));
            return this;
        },
        trigger: function (event, data) {
            if (bridgeCalls[event]) {
                JsEventBridge[bridgeCalls[event]](JSON.stringify(data));
            }
        },
        setCues: function (cues) { this.cues = cues; },
        setSkin: function (name) { this.skin = name; },
        load: function () {}, play: function () {}, pause: function () {}, stop: function () {}, seek: function () {}
    };
}

jwplayer.events = {
    JWPLAYER_AD_TIME: 'adTime', JWPLAYER_AD_COMPLETE: 'adComplete', JWPLAYER_AD_ERROR: 'adError',
    JWPLAYER_AD_IMPRESSION: 'adImpression', JWPLAYER_AD_CLICK: 'adClick', JWPLAYER_AD_SKIPPED: 'adSkipped'
};
