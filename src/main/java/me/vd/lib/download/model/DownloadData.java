/*
 * Carries what is known about a URL to BrowserDownloadManager.createNewDownload, which reads the
 * URL, page URL, file name, length, cookie, content type and header map from it. Length, file
 * name, both URLs and the header string are fixed at construction. Cookie, content type and the
 * header map can be set afterwards; content type and the header map are null until set.
 */
package me.vd.lib.download.model;

import java.util.Map;

/** What is known about a URL to download when its task is created. */
public class DownloadData {
    /**
     * Negative values are stored as 0 when the task is created.
     */
    private final long contentLength;
    private final String fileName;
    private final String downloadUrl;
    private final String headerString;
    private String cookie;
    private final String websiteUrl;
    private String contentType;
    private Map<String, String> downloadHeaders;

    public DownloadData(long contentLength, String fileName, String downloadUrl, String headerString, String cookie, String websiteUrl) {
        this.contentLength = contentLength;
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
        this.headerString = headerString;
        this.cookie = cookie;
        this.websiteUrl = websiteUrl;
    }

    public long getContentLength() { return contentLength; }

    public String getFileName() { return fileName; }

    public String getDownloadUrl() { return downloadUrl; }

    public String getHeaderString() { return headerString; }

    public String getCookie() { return cookie; }

    public void setCookie(String cookie) { this.cookie = cookie; }

    public String getWebsiteUrl() { return websiteUrl; }

    public String getContentType() { return contentType; }

    public void setContentType(String contentType) { this.contentType = contentType; }

    /**
     * Returns the map passed to the setter, which stores the reference as given.
     */
    public Map<String, String> getDownloadHeaders() { return downloadHeaders; }

    public void setDownloadHeaders(Map<String, String> downloadHeaders) { this.downloadHeaders = downloadHeaders; }
}
