(function () {
  window.vdPageUrl = '#++#';
  vdScanVideos();
  var list = document.getElementsByTagName('video');
  for (var i = 0; i < list.length; i++) list[i].addEventListener('loadedmetadata', vdScanVideos);
})();
