// Stand-in for the Mintegral SDK's header helper (com.mbridge.msdk.foundation.same.net.utils.HttpHeaderParser).
package com.mbridge.msdk.foundation.same.net.utils;

import com.mbridge.msdk.foundation.same.net.header.Header;

import java.util.List;

public class HttpHeaderParser {
    public static String getHeader(List<Header> headers, String name) {
        if (headers == null) return null;
        for (Header h : headers) {
            if (h.name != null && h.name.equalsIgnoreCase(name)) return h.value;
        }
        return null;
    }

    public static boolean isGzipped(List<Header> headers) {
        String encoding = getHeader(headers, "Content-Encoding");
        return encoding != null && encoding.toLowerCase().contains("gzip");
    }

    public static String parseCharset(List<Header> headers) {
        String type = getHeader(headers, "Content-Type");
        if (type != null) {
            for (String part : type.split(";")) {
                String[] pair = part.trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) return pair[1];
            }
        }
        return "UTF-8";
    }
}
