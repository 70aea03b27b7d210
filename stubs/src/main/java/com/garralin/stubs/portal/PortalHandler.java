/*
 * Stand-in for the outside portal whose news and notice pages the workbench scraper reads, mounted at /portal:
 * a channel path (e.g. /portal/xw/chnl88) answers a list page of its newest items, one a day back from today (GMT+8, the portal's zone),
 * in ul.zwgk_right_content; /portal/<channel>/t<yyyyMMdd>_<n>.html answers that item's article page.
 */
package com.garralin.stubs.portal;

import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalHandler implements HttpHandler {

    private static final int ITEMS = 5;
    private static final Pattern ARTICLE = Pattern.compile("(.*)/t(\\d{8})_(\\d+)\\.html");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        String channel = path.replaceFirst("^/portal", "");
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        int status = 200;
        Matcher m = ARTICLE.matcher(channel);
        if (m.matches()) {
            LocalDate day = LocalDate.parse(m.group(2), DateTimeFormatter.BASIC_ISO_DATE);
            html.append("<h1>").append(title(m.group(1), Integer.parseInt(m.group(3)))).append("</h1><p class=\"date\">")
                    .append(day).append("</p><div class=\"content\">").append(m.group(1)).append(' ').append(day).append("</div>");
        } else if (channel.isEmpty() || channel.endsWith(".html")) {
            status = 404;
            html.append("<h1>404</h1>");
        } else {
            html.append("<ul class=\"zwgk_right_content\">");
            LocalDate today = LocalDate.now(ZoneId.of("GMT+8"));
            for (int n = 1; n <= ITEMS; n++) {
                LocalDate day = today.minusDays(n - 1);
                html.append("<li><a href=\"./t").append(day.format(DateTimeFormatter.BASIC_ISO_DATE)).append('_').append(n)
                        .append(".html\">").append(title(channel, n)).append("</a><span>").append(day).append("</span></li>");
            }
            html.append("</ul>");
        }
        Http.send(ex, status, "text/html; charset=UTF-8", html.append("</body></html>").toString());
    }

    private static String title(String channel, int n) {
        return channel.substring(channel.lastIndexOf('/') + 1) + " 第" + n + "条";
    }
}
