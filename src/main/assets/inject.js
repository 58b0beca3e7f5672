(function () { window.vdPageUrl = '#++#'; vdScanVideos(); })();
