window.vdTikTokReported = window.vdTikTokReported || {};
function injectTikTokControl() {
  var list = document.getElementsByTagName('video');
  for (var i = 0; i < list.length; i++) {
    var v = list[i], src = v.currentSrc || v.src;
    if (!src) { var s = v.querySelector('source[src]'); src = s ? s.src : ''; }
    if (!src || src.indexOf('blob:') === 0 || window.vdTikTokReported[src]) continue;
    window.vdTikTokReported[src] = true;
    TikTokWsBrige.downloadVideo(src);
  }
  if (!window.vdTikTokHooked) {
    window.vdTikTokHooked = true;
    window.addEventListener('scroll', function () { TikTokWsBrige.updateScrollState('' + window.scrollY, 'scroll'); injectTikTokControl(); });
    document.addEventListener('play', function () { injectTikTokControl(); }, true);
  }
}
