/* Stand-in for the player's mobile workarounds (outside code that can't be had here): no long-press menu on the player. */
document.addEventListener('contextmenu', function (e) { e.preventDefault(); });
