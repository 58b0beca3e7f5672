window.vdReported = window.vdReported || {};
function vdVideoSrc(v) { if (v.currentSrc) return v.currentSrc; if (v.src) return v.src; var s = v.querySelector('source[src]'); return s ? s.src : ''; }
function getCustomVideoCover() { var v = document.querySelector('video[poster]'); if (v && v.poster) return v.poster; var m = document.querySelector('meta[property="og:image"]'); return m ? m.content : ''; }
function vdScanVideos() {
  var list = document.getElementsByTagName('video');
  for (var i = 0; i < list.length; i++) {
    var src = vdVideoSrc(list[i]);
    if (!src || src.indexOf('blob:') === 0 || window.vdReported[src]) continue;
    window.vdReported[src] = true;
    CommonWsBrige.downloadVideo(src, list[i].poster || getCustomVideoCover());
  }
}
if (!window.vdHooked) {
  window.vdHooked = true;
  if (window.URL && URL.createObjectURL) { var oc = URL.createObjectURL; URL.createObjectURL = function (o) { var u = oc.apply(this, arguments); CommonWsBrige.reportCreatBlob(u); return u; }; }
  var oo = XMLHttpRequest.prototype.open;
  XMLHttpRequest.prototype.open = function (m, u) { if (u && String(u).indexOf('.m3u8') > 0) CommonWsBrige.reportM3u8(new URL(u, location.href).href); return oo.apply(this, arguments); };
  document.addEventListener('play', function () { vdScanVideos(); }, true);
  window.addEventListener('scroll', function () { CommonWsBrige.updateScrollState('' + window.scrollY); });
  new MutationObserver(function () { vdScanVideos(); }).observe(document.documentElement, { childList: true, subtree: true });
}
