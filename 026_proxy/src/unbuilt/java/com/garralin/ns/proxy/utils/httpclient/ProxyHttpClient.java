/*
 * Forwards an incoming servlet request to another HTTP or HTTPS URL and copies the upstream
 * headers and body into the servlet response. fetch builds the outbound request through
 * getExecute, which uses inputStreamPra for the body and getParams for non-POST queries. It then
 * returns a map with code, costTime, exception flag and a JSON log. fetchs is a simpler
 * pass-through that forwards the body plus extra parameters without collecting statistics. Each
 * call creates its own client and closes it before returning, so no connection state is shared
 * between calls.
 */
package com.garralin.ns.proxy.utils.httpclient;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.proxy.constant.enums.ResponseExceptionType;
import com.garralin.ns.proxy.utils.UnityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContextBuilder;

/**
 * http代理
 */

public class ProxyHttpClient implements HTTPClient {

    @Override
    public void fetchs(String url, Map<String,Object> map, HttpServletRequest request, HttpServletResponse response ) throws Exception{
        URIBuilder uriBuilder = new URIBuilder(url);
        // The whole request body is read as UTF-8 and always sent as the outbound entity, even for
        // GET; an empty body becomes an empty entity.
        String json = inputStreamPra(request.getInputStream());
        // Timeouts are in milliseconds: 300000 (5 min) to wait for data, 20000 (20 s) to connect
        // and to obtain a pooled connection.
        RequestConfig resquestConfig = RequestConfig.custom().setSocketTimeout(300000).setConnectTimeout(20000).setConnectionRequestTimeout(20000).build();
        RequestBuilder requestBuilder = RequestBuilder.create(request.getMethod()).setUri(uriBuilder.build()).setEntity(new StringEntity(json, "UTF-8")).setConfig(resquestConfig);
        Enumeration<String> headerNames = request.getHeaderNames();
        while(headerNames.hasMoreElements()){
            String header = headerNames.nextElement();
            // Only a header named exactly "content-type" in lower case is copied; every other
            // caller header, including authentication headers, is left out.
            if("content-type".equals(header)){
                requestBuilder.setHeader(header,request.getHeader(header));
            }
        }

        Enumeration<String> parameterNames = request.getParameterNames();
        while(parameterNames.hasMoreElements()){
            String name = parameterNames.nextElement();
            // The "gk" parameter is held back from the upstream; every other parameter is passed
            // on with its first value.
            if(!"gk".equals(name)){
                requestBuilder.addParameter(name, request.getParameter(name));
            }
        }
        // Extra parameters from the caller's map are appended after the request's own; a null
        // value would fail at toString.
        for(Map.Entry<String,Object> entry:map.entrySet()){
            requestBuilder.addParameter(entry.getKey(), entry.getValue().toString());
        }

        CloseableHttpResponse result = null;
        CloseableHttpClient client = null;
        if ("https".equals(url.substring(0, 5))) {
            client = createSSLClientDefault();
        } else {
            client = HttpClients.createDefault();
        }
        try {
            result = client.execute(requestBuilder.build());
            HttpEntity entity = result.getEntity();
            for(Header header:result.getAllHeaders()){
                response.setHeader(header.getName(),header.getValue());
            }
            OutputStream outputStream = response.getOutputStream();
            // Only a streaming entity is written to the servlet output; otherwise the response
            // carries the copied headers with no body.
            if(entity.isStreaming()){
                entity.writeTo(outputStream);
            }
            outputStream.flush();
            outputStream.close();
            result.close();
        } catch (Exception e){
            // Any failure, including header copy or write errors, is replaced by one generic
            // timeout message and the original cause is dropped.
            throw new Exception("请求失败！连接已超时！");
        } finally {
            // The client is closed on every path, which also releases its connections.
            client.close();
        }

    }
    /**
     * Empty, because each fetch and fetchs call creates and closes its own client.
     */
    @Override
    public  void close(){

    }
    @Override
    public Map<String,Object> fetch(String url, HttpServletRequest request, HttpServletResponse response) throws Exception{
        JSONObject log = new JSONObject();
        Map<String,Object> map = new HashMap<>();
        HashMap<String,String> requestHeader = new HashMap<>();
        // 1000 stays as the code when no upstream response arrives, so it falls outside 200–207
        // and is reported as an exception.
        int code = 1000;
        long afterTime = 0;
        // The start time is taken before the client and request are built, so costTime includes
        // that setup.
        long beforeTime = System.currentTimeMillis();
        double costTime = 0;
        String res = null;
        HttpUriRequest execute;
        CloseableHttpClient client = null;
        if ("https".equals(url.substring(0, 5))) {
            client = createSSLClientDefault();
        } else {
            client = HttpClients.createDefault();
        }
        CloseableHttpResponse result = null;
        HttpEntity entity = null;
        try{
            execute = getExecute(url, log, requestHeader, request);
            result = client.execute(execute);
            afterTime = System.currentTimeMillis();
            code = result.getStatusLine().getStatusCode();
            entity = result.getEntity();
            // Buffering makes the entity repeatable, so it can be written to the servlet response
            // here and read again in the finally block to log an error body.
            entity = new BufferedHttpEntity(entity);
            // Upstream headers are copied verbatim, but the upstream status code itself is not set
            // on the servlet response.
            for(Header header:result.getAllHeaders()){
                response.setHeader(header.getName(), header.getValue());
            }
            OutputStream outputStream = response.getOutputStream();
            entity.writeTo(outputStream);
            outputStream.flush();
            outputStream.close();
        }catch (Exception e){
            // Only failures before a response arrives produce a msg; an error while copying a
            // received response is swallowed and the call still returns normally with the upstream
            // code.
            if(result == null){
                String msg = StringUtils.isEmpty(e.getMessage()) ? "转发失败，请求地址无法访问！" : e.getMessage();
                map.put("msg","访问地址异常："+ msg);
            }
        }finally {
            // costTime is in seconds and is 0 when no response arrived; e.g. beforeTime 1000 and
            // afterTime 3500 give 2.5.
            costTime = afterTime == 0 ? afterTime : (afterTime - beforeTime) / (double)1000; //统计时间
            // Status 200 to 207 counts as success; 404 or the default 1000 counts as an exception.
            Integer exception = code >= 200 && code <= 207 ? ResponseExceptionType.NotException.value : ResponseExceptionType.Exception.value;
            HashMap<Object, Object> responseHeader = new HashMap<>();
            // For a failed status with a body, the buffered body is decoded as UTF-8 with lines
            // joined by "\n" and logged as the result; with no response, the result is the msg or
            // an empty string.
            if(exception == ResponseExceptionType.Exception.value && entity != null){
                InputStream in = entity.getContent();
                String string = "";
                string = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .lines().collect(Collectors.joining("\n"));
                log.put("result",string);
                in.close();
                result.close();
            }else if(exception == ResponseExceptionType.NotException.value) {
                log.put("result","succeed");
            }else{
                log.put("result",map.get("msg") == null ? "" : map.get("msg"));
            }
            int index = url.indexOf("?");
            log.put("code",code);
            log.put("costTime",costTime);
            log.put("exception",exception);
            log.put("responseHeader",responseHeader);
            log.put("requestHeader",requestHeader);
            log.put("url",url.substring(0, index == -1 ? url.length() : index));
            log.put("method",request.getMethod());
            // accessTime is epoch milliseconds taken when the log is written, after the response
            // has been sent.
            log.put("accessTime",System.currentTimeMillis());
            map.put("code",code);
            map.put("costTime",costTime);
            map.put("exception",exception);
            map.put("log",log);
            if(result != null){
                result.close();
            }
            client.close();
        }
        return map;
    }

    /**
     * 获取execute
     * @param url
     * @param log
     * @param requestHeader
     * @param request
     * @return
     * @throws Exception
     */
    private HttpUriRequest getExecute(String url,JSONObject log,HashMap<String,String> requestHeader,HttpServletRequest request) throws Exception {
        // The target URI comes from UnityUtils.getRealUrlUtil with selector 5 rather than from url
        // directly.
        URIBuilder uriBuilder = new URIBuilder(UnityUtils.getRealUrlUtil(url,5));
        // 7200000 ms (2 h) to wait for data and 180000 ms (3 min) to connect.
        RequestConfig resquestConfig = RequestConfig.custom().setSocketTimeout(7200000).setConnectTimeout(180000).build();
        String method = request.getMethod();
        RequestBuilder requestBuilder = RequestBuilder.create(method).setConfig(resquestConfig).setUri(uriBuilder.build());
        // The comparison ignores case, so "post" also takes the form-or-body branch.
        if(Method.POST.toString().equalsIgnoreCase(method)){
            List<NameValuePair> forms = new ArrayList<>();
            Enumeration<String> parameterNames = request.getParameterNames();
            while(parameterNames.hasMoreElements()) {
                String name = parameterNames.nextElement();
                if(!"gk".equals(name)){
                    forms.add(new BasicNameValuePair(name, request.getParameter(name)));
                }
            }
            String json = inputStreamPra(request.getInputStream());
            UrlEncodedFormEntity form = new UrlEncodedFormEntity(forms);
            // A blank body sends the parameters as a URL-encoded form; a non-blank body is sent
            // as-is with Content-Type forced to application/json, and the collected form
            // parameters are not sent.
            if(StringUtils.isBlank(json)){
                requestBuilder.setEntity(form);
                log.put("params",forms);
            }else{
                requestBuilder.setEntity(new StringEntity(json, "UTF-8"));
                requestBuilder.setHeader("Content-Type","application/json");
                log.put("params",json);
            }
        }else{
            // Non-POST methods carry the parameters in the query string instead of a body.
            List<NameValuePair> params = getParams(url, request);
            params.forEach(f-> requestBuilder.addParameters(f));
            requestBuilder.setUri(uriBuilder.build()).setConfig(resquestConfig);
            log.put("params",params);
        }
        Enumeration<String> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String header = headerNames.nextElement();
            // Content-Type and Content-Length are left to the new entity, and Host is dropped so
            // the client sets it from the target URI; setHeader keeps only the first value of a
            // repeated header.
            if(StringUtils.isNotBlank(header)
                    && !"content-type".equalsIgnoreCase(header)
                    && !"content-length".equalsIgnoreCase(header)
                    && !"host".equalsIgnoreCase(header)
            ){
                requestBuilder.setHeader(header, request.getHeader(header));
                // requestHeader is the caller's map and receives exactly the forwarded headers,
                // for the log.
                requestHeader.put(header, request.getHeader(header));
            }
        }
        return requestBuilder.build();
    }

    /**
     * Reads the stream fully as UTF-8 in 4096-char chunks and returns "" for an empty body; the
     * stream itself is not closed here.
     */
    public String inputStreamPra(ServletInputStream is) throws IOException {
        InputStreamReader isr=new InputStreamReader(is, StandardCharsets.UTF_8);
        BufferedReader br=new BufferedReader(isr);
        StringBuffer sb=new StringBuffer();
        char[] buf=new char[4096];
        int n;
        while((n=br.read(buf))!=-1){
            sb.append(buf,0,n);
        }
        return sb.toString();
    }

    private List<NameValuePair> getParams(String url, HttpServletRequest request) throws Exception{
        List<NameValuePair> mapParam = new ArrayList<>();
        // The string from getRealUrlUtil with selector 4 is split on "&" into name=value pieces.
        String param = UnityUtils.getRealUrlUtil(url,4);
        List<String> list = Arrays.asList(param.split("&"));
        list.forEach(f->{
            if(!"gk".equals(f)){
                int index = f.indexOf("=");
                // Pieces with no "=" or starting with "=" are dropped, so "a=1&b&=2" yields only
                // a=1; values are kept without URL decoding.
                if(index > 0){
                    mapParam.add(new BasicNameValuePair(f.substring(0,index),f.substring(index + 1)));
                }
            }
        });
        // Servlet parameters other than "gk" are then appended, so a name present in both sources
        // can be sent twice.
        Enumeration<String> parameterNames = request.getParameterNames();
        while(parameterNames.hasMoreElements()){
            String name = parameterNames.nextElement();
            if(!"gk".equals(name)){
                mapParam.add(new BasicNameValuePair(name, request.getParameter(name)));
            }
        }
        // A non-empty request attribute "mask" is passed upstream as a "mask" parameter.
        Object mask = request.getAttribute("mask");
        if(ObjectUtil.isNotEmpty(mask)){
            mapParam.add(new BasicNameValuePair("mask", mask.toString()));
        }
        return mapParam;
    }

    private CloseableHttpClient createSSLClientDefault() {
        try {
            // A null keystore with a strategy that returns false leaves every certificate chain to
            // the JVM's default trust checks, and the default hostname verifier is kept.
            SSLContext sslContext = new SSLContextBuilder().loadTrustMaterial(null, new TrustStrategy() {
                // 使用默认证书校验
                public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    return false;
                }
            }).build();
            HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.getDefaultHostnameVerifier();
            SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);
            return HttpClients.custom().setSSLSocketFactory(sslsf).build();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        // If building the TLS context fails, the error is printed and a default client is returned
        // instead, which uses standard TLS settings for https.
        return HttpClients.createDefault();
    }
}
