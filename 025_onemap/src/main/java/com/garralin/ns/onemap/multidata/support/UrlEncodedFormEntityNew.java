/*
 * Builds a form-urlencoded string body from name/value pairs, with URLEncodedUtilsEx doing the
 * formatting. The first constructor joins the pairs with '&' and encodes with
 * HTTP.DEF_CONTENT_CHARSET when charset is null. The second takes a separator and a charset name,
 * and falls back to UTF-8.
 */
package com.garralin.ns.onemap.multidata.support;

import java.nio.charset.Charset;

import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class UrlEncodedFormEntityNew extends StringEntity
{
    public UrlEncodedFormEntityNew(Iterable<? extends NameValuePair> parameters,
                                Charset charset) {
        // The fallback only affects how the text is encoded; ContentType.create still receives the
        // original charset, including null.
        super(URLEncodedUtilsEx.formatNmew(parameters, '&',
                        charset != null ? charset : HTTP.DEF_CONTENT_CHARSET),
                ContentType.create("application/x-www-form-urlencoded", charset));
    }

    public UrlEncodedFormEntityNew(Iterable<? extends NameValuePair> parameters,
                                   char parameterSeparator,String charset) {
        super(URLEncodedUtilsEx.formatNmew2(parameters, parameterSeparator,
                        charset != null ? charset : "UTF-8"),
                        ContentType.create("application/x-www-form-urlencoded", charset));
    }

}
