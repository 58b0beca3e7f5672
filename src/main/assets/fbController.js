function setCss() {
  if (document.getElementById('vd-fb-css')) return;
  var st = document.createElement('style');
  st.id = 'vd-fb-css';
  st.innerHTML = '.vd-fb-video{outline:2px solid #37CBA1;}';
  document.head.appendChild(st);
}
function vdFbVideoId(el) {
  for (var n = el; n && n !== document; n = n.parentNode) {
    var store = n.getAttribute && n.getAttribute('data-store');
    if (store) { try { var d = JSON.parse(store); if (d.videoID) return ['' + d.videoID, d.ownerName || d.owner || '']; } catch (e) {} }
    var id = n.getAttribute && n.getAttribute('data-video-id');
    if (id) return [id, n.getAttribute('data-owner') || ''];
  }
  var m = /[?&]v=(\d+)/.exec(location.href);
  return m ? [m[1], ''] : null;
}
function injectControl() {
  var list = document.getElementsByTagName('video');
  for (var i = 0; i < list.length; i++) {
    var v = list[i];
    if (v.getAttribute('data-vd-done')) continue;
    var info = vdFbVideoId(v);
    if (!info) continue;
    v.setAttribute('data-vd-done', '1');
    v.className += ' vd-fb-video';
    WsBrige.downloadVideo(info[0], info[1], v.poster || '');
  }
}
