package me.vd.lib.browser.videoparse.model;

import java.util.ArrayList;
import java.util.List;

/** Gson model of the part of Vimeo's player config that lists the progressive MP4 files. */
public class VimeoVideoConfig {
    public RequestBean request = new RequestBean();

    public static class RequestBean {
        public FilesBean files = new FilesBean();

        public static class FilesBean {
            public List<ProgressiveBean> progressive = new ArrayList<>();

            public static class ProgressiveBean {
                public String url;
                public String mime;
                public int fps;
                public String quality = "";
            }
        }
    }
}
