// Anti anti-adblock: answers a page's usual ad-block checks as if its ads had loaded.
(function() {
window.canRunAds = true;
window.isAdBlockActive = false;
var notDetected = {
    onDetected: function() { return notDetected; },
    onNotDetected: function(callback) { if (typeof callback === 'function') callback(); return notDetected; },
    on: function(detected, callback) { if (!detected && typeof callback === 'function') callback(); return notDetected; },
    check: function() { return false; },
    emitEvent: function() { return notDetected; },
    clearEvent: function() {},
    setOption: function() { return notDetected; }
};
window.blockAdBlock = notDetected;
window.BlockAdBlock = function() { return notDetected; };
})();
