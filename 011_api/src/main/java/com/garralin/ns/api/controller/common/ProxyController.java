/*
 * Serves GET /proxy.do by fetching a target url with WMTS GetCapabilities parameters added and
 * streaming the fetched text back as XML or JSON. The url's query string is split into pairs, an
 * optional gk request parameter is appended, and the base address is percent-encoded except for
 * slashes and colons before the parts are rejoined. The upstream body is read line by line, its
 * namespace declarations are rewritten, and the lines are joined without separators. On an I/O
 * failure a 502 is sent if the response is not yet committed, and the stream and connection are
 * released in the finally block.
 */
package com.garralin.ns.api.controller.common;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Browsers from any origin may call these endpoints, and preflight results may be cached for 3600
 * seconds.
 */
@CrossOrigin(origins = "*", maxAge = 3600)
@Controller
@RequestMapping("/")
public class ProxyController {
    private final Logger logger = LoggerFactory.getLogger(ProxyController.class);

    // 代理
    @RequestMapping(value = "proxy.do", method = RequestMethod.GET)
    @ResponseBody
    public void proxy(HttpServletRequest request, HttpServletResponse response,
            @RequestParam("url") String url) throws IOException {
        OutputStream myout = response.getOutputStream();
        String result = null;

        Proxy proxy = null;

        HttpURLConnection conn = null;
        InputStream inStream = null;
        try {
            String reqUrl = url;

            // Query pairs keep their original order and are later joined with "&".
            List<String> param = new ArrayList();
            if (url.contains("?")) {
                int pIndex = url.indexOf("?");
                if (pIndex > -1) {
                    reqUrl = url.substring(0, pIndex);
                }
                String reqParamUrl = url.substring(pIndex + 1, url.length());
                String[] reqParams = reqParamUrl.split("&");
                if (reqParams != null && reqParams.length > 0) {
                    for (int i = 0; i < reqParams.length; i++) {
                        String reqParam = reqParams[i];
                        // A limit of 2 keeps any further '=' in the value, so a=b=c is rejoined
                        // unchanged as key a and value b=c. A piece without '=' is kept as it is
                        // unless it is empty, so "a&&b" keeps only a and b.
                        String[] eps = reqParam.split("=", 2);
                        if (eps != null && eps.length > 1) {
                            String keps = eps[0];
                            String veps = eps[1];
                            param.add(keps + "=" + veps);
                        } else if (StringUtils.isNotEmpty(reqParam)) {
                            param.add(reqParam);
                        }

                    }

                }

            }
            // gk is read from the incoming servlet request, not from the target url, and is placed
            // after the url's own pairs.
            String gk = request.getParameter("gk");
            if (StringUtils.isNotBlank(gk)) {
                param.add("gk=" + gk);
            }

            URL newURL = new URL(reqUrl);
            // 需要进行转码
            String encode = URLEncoder.encode(newURL.toString(), "utf-8");
            encode = encode.replace("%2F", "/");
            encode = encode.replace("%3A", ":");

            String urlString = "";
            // The fixed WMTS GetCapabilities parameters are appended in every branch, after any
            // collected pairs, so the pair layer=a gives
            // ".../wmts?layer=a&SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetCapabilities&charset=utf-8".
            if (url.contains("?") || param.size() > 0) {
                if (param != null && param.size() > 0) {
                    urlString = encode + "?" + StringUtils.join(param, "&")
                            + "&SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetCapabilities&charset=utf-8";
                } else {
                    // 进行拼接
                    urlString = encode
                            + "?SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetCapabilities&charset=utf-8";
                }
            } else {
                // 进行拼接
                urlString = encode
                        + "?SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetCapabilities&charset=utf-8";
            }

            URL httpURL = new URL(urlString);

            // Only http and https targets are fetched; any other protocol falls through and
            // nothing is written to the response body.
            if (httpURL.getProtocol().equalsIgnoreCase("HTTP")
                    || httpURL.getProtocol().equalsIgnoreCase("HTTPS")) {
                if (proxy != null) {
                    conn = (HttpURLConnection) httpURL.openConnection(proxy);
                } else {
                    conn = (HttpURLConnection) httpURL.openConnection();
                }
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                // The connect timeout is 6000 milliseconds.
                conn.setConnectTimeout(6000);
                // The content type depends on whether the final url contains "=json" in any letter
                // case, such as format=json or f=JSON; otherwise XML is declared.
                if (urlString.toLowerCase().contains("=json")) {
                    // 返回json
                    response.setContentType("text/json; charset=UTF-8");
                } else {
                    response.setContentType("text/xml; charset=UTF-8");
                }

                inStream = new BufferedInputStream(conn.getInputStream());
                // The upstream body is decoded as UTF-8 whatever charset the server declares.
                BufferedReader rd = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
                String tempLine = rd.readLine();
                StringBuffer scenarioSb = new StringBuffer();
                while (tempLine != null) {
                    // 调整命名空间声明：默认命名空间改为带前缀的形式，并在声明前补空格
                    tempLine = tempLine.replace("xmlns=", " xmlns:new=");
                    tempLine = tempLine.replace("xmlns:", " xmlns:");
                    tempLine = tempLine.replace("xsi:", " xsi:");
                    // Lines are appended without a newline, so the upstream line breaks are
                    // dropped from the result.
                    scenarioSb.append(tempLine);
                    tempLine = rd.readLine();
                }
                result = scenarioSb.toString();

                // Flushing and closing the stream completes the response body.
                myout.write(result.getBytes("UTF-8"));
                myout.flush();
                myout.close();

            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            // A 502 can only be sent if no bytes have reached the client yet.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_BAD_GATEWAY);
            }
        } finally {
            // This cleanup runs on both success and failure, and closing inStream also ends the
            // reader built on top of it.
            if (inStream != null) {
                inStream.close();
                inStream = null;
            }
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
    }
}
