/*
 * Joins name-value pairs into one form string with URLEncoder, which writes spaces as plus signs.
 */
package com.garralin.ns.onemap.multidata.support;

import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.NameValuePair;

/**
 * 表单参数编码：name=value 以分隔符连接，名与值按字符集做 URL 编码
 */
public class URLEncodedUtilsEx {

    public static String formatNmew(Iterable<? extends NameValuePair> parameters, char separator, Charset charset) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : parameters) {
            // The separator goes only between pairs, never before the first.
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(URLEncoder.encode(p.getName(), charset));
            // A null value writes the bare name with no equals sign: pairs a=1 and b=null give
            // "a=1&b".
            if (p.getValue() != null) {
                sb.append('=').append(URLEncoder.encode(p.getValue(), charset));
            }
        }
        return sb.toString();
    }

    public static String formatNmew2(Iterable<? extends NameValuePair> parameters, char separator, String charset) {
        // Charset.forName throws for an unknown or unsupported charset name.
        return formatNmew(parameters, separator, Charset.forName(charset));
    }
}
