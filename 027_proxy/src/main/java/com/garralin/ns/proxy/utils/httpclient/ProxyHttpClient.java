/*
 * Forwards an incoming servlet request to an upstream URL through one pooled Apache HttpClient and
 * writes the upstream reply back into the servlet response, passing it through the
 * WatermarkService when that service asks for it. The constructor builds the connection manager
 * first, then the client on top of it, then a background thread that prunes the same manager;
 * destroy closes both. fetch builds the outgoing request with getExecute, which draws on
 * getParams, getQueryParam and inputStreamPra, then returns a map holding status, timing and a log
 * record and does not throw on upstream failure. fetchs sends the raw body plus caller-injected
 * parameters with fixed timeouts and rethrows failures. Every call shares httpClient and
 * connectionManager.
 */
package com.garralin.ns.proxy.utils.httpclient;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.proxy.config.HttpClientProperties;
import com.garralin.ns.proxy.constant.enums.ResponseExceptionType;
import com.garralin.ns.proxy.service.WatermarkService;
import com.garralin.ns.proxy.utils.UnityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;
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
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于 HttpClient 的代理实现（带连接池）
 */
public class ProxyHttpClient implements HTTPClient {

    private static final Logger log = LoggerFactory.getLogger(ProxyHttpClient.class);
    /**
     * May be null: fetchs checks for null before using it, while fetch calls it directly.
     */
    private final WatermarkService watermarkService;
    private final HttpClientProperties properties;
    private final CloseableHttpClient httpClient;
    /**
     * Held as a field as well as inside httpClient so that the eviction thread and destroy can
     * reach the pool directly.
     */
    private final PoolingHttpClientConnectionManager connectionManager;

    public ProxyHttpClient(WatermarkService watermarkService, HttpClientProperties properties) {
        this.watermarkService = watermarkService;
        this.properties = properties;
        // Order matters: the client is built over this manager, and the eviction thread started
        // next reads the connectionManager field, so the field must be assigned before either.
        this.connectionManager = createConnectionManager();
        this.httpClient = createPooledHttpClient(connectionManager);
        
        // 启动连接回收线程
        startConnectionEvictionThread();
        
        log.info("ProxyHttpClient initialized with connection pool - MaxTotal: {}, MaxPerRoute: {}, ConnectTimeout: {}ms, SocketTimeout: {}ms",
            connectionManager.getMaxTotal(),
            connectionManager.getDefaultMaxPerRoute(),
            properties.getConnectTimeout(),
            properties.getSocketTimeout()
        );
    }

    /**
     * 创建连接池管理器
     */
    private PoolingHttpClientConnectionManager createConnectionManager() {
        try {
            // 创建 SSL 连接工厂（使用平台默认的证书信任与主机名校验）
            SSLConnectionSocketFactory sslSocketFactory = SSLConnectionSocketFactory.getSocketFactory();

            // Only the "http" and "https" schemes are registered, so a target URL with any other
            // scheme cannot get a connection from this pool.
            Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
                    .<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register("https", sslSocketFactory)
                    .build();

            PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
            
            // 配置最大连接数
            cm.setMaxTotal(properties.getMaxTotal());
            // MaxTotal caps open connections across all hosts, and MaxPerRoute caps them for one
            // target host, so with 200 and 20 a single upstream can hold at most 20 of the 200.
            cm.setDefaultMaxPerRoute(properties.getMaxPerRoute());
            
            // 配置验证连接
            cm.setValidateAfterInactivity(properties.getValidateAfterInactivity());
            
            return cm;
        } catch (Exception e) {
            log.error("Failed to create connection manager", e);
            // The checked failure is wrapped in a RuntimeException, so construction of
            // ProxyHttpClient fails outright rather than leaving a client with no pool.
            throw new RuntimeException("Failed to initialize HTTP connection pool", e);
        }
    }

    /**
     * 创建带连接池的 HttpClient
     */
    private CloseableHttpClient createPooledHttpClient(PoolingHttpClientConnectionManager cm) {
        // Not shared means closing httpClient also shuts this manager down; the builder's evict
        // options run the client's own background evictor for expired connections and those idle
        // longer than idleTimeout seconds.
        return HttpClients.custom()
                .setConnectionManager(cm)
                .setConnectionManagerShared(false)
                .evictExpiredConnections()
                .evictIdleConnections(properties.getIdleTimeout(), TimeUnit.SECONDS)
                .build();
    }

    /**
     * 启动连接回收线程
     */
    private void startConnectionEvictionThread() {
        // Repeats expired and idle pruning on the configured interval; the loop runs until the
        // thread is interrupted, which also ends the sleep with InterruptedException.
        Thread evictionThread = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    // The interval is read on each pass and multiplied by 1000L so the product is
                    // computed as a long; an interval of 30 gives a 30000 ms sleep.
                    Thread.sleep(properties.getEvictionInterval() * 1000L);
                    
                    // 关闭过期连接
                    connectionManager.closeExpiredConnections();
                    
                    // 关闭空闲连接
                    connectionManager.closeIdleConnections(properties.getIdleTimeout(), TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that was cleared when the exception was thrown, then
                // lets the thread finish.
                Thread.currentThread().interrupt();
                log.info("Connection eviction thread interrupted");
            }
        }, "ConnectionEvictionThread");
        
        // As a daemon, this thread does not keep the JVM alive once other threads have ended.
        evictionThread.setDaemon(true);
        evictionThread.start();
    }

    /**
     * 清理资源
     */
    @PreDestroy
    public void destroy() {
        // Runs as the pre-destroy callback; an IOException from closing is logged and not
        // propagated, so shutdown continues.
        try {
            if (httpClient != null) {
                httpClient.close();
            }
            if (connectionManager != null) {
                connectionManager.close();
            }
            log.info("ProxyHttpClient connection pool closed");
        } catch (IOException e) {
            log.error("Error closing HTTP client", e);
        }
    }

    @Override
    public void fetchs(String url, Map<String, Object> param, String userInfo, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The URI is taken as given; no query from the incoming request is merged into it here,
        // only through addParameter below.
        URIBuilder uri = new URIBuilder(url);
        // 获取输入流
        String body = inputStreamPra(request.getInputStream());

        // 设置请求配置
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(300000)
                .setConnectTimeout(20000)
                .setConnectionRequestTimeout(20000)
                .build();

        // The body is always read and sent as a UTF-8 string entity whatever the HTTP method, and
        // the timeouts are fixed at 300 s socket and 20 s for connect and pool wait rather than
        // read from properties.
        RequestBuilder requestBuilder = RequestBuilder.create(request.getMethod())
                .setUri(uri.build())
                .setEntity(new StringEntity(body, "UTF-8"))
                .setConfig(requestConfig);

        // 复制请求头
        java.util.Enumeration<String> headers = request.getHeaderNames();
        // Only a header whose name is exactly the lower-case "content-type" is copied; every other
        // incoming header is dropped.
        while (headers.hasMoreElements()) {
            String header = headers.nextElement();
            if ("content-type".equals(header)) {
                requestBuilder.setHeader(header, request.getHeader(header));
            }
        }

        // 复制请求参数
        java.util.Enumeration<String> names = request.getParameterNames();
        // Because an entity is already set, RequestBuilder places these parameters on the URI
        // query string rather than in the body; "gk" is never forwarded.
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            if (!"gk".equals(name)) {
                requestBuilder.addParameter(name, request.getParameter(name));
            }
        }

        // 添加私有参数
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            // Injected parameters are added after the incoming ones, so a name present in both is
            // sent twice; each value goes through toString.
            requestBuilder.addParameter(entry.getKey(), entry.getValue().toString());
        }

        // 执行请求（复用连接）
        try (CloseableHttpResponse result = httpClient.execute(requestBuilder.build())) {
            HttpEntity entity = result.getEntity();
            
            // 设置响应头
            for (Header header : result.getAllHeaders()) {
                // transfer-encoding is skipped because the servlet container decides the framing
                // of its own response; every other upstream header is copied as is.
                if (!"transfer-encoding".equals(header.getName().toLowerCase())) {
                    response.setHeader(header.getName(), header.getValue());
                }
            }

            // 处理响应体
            if (watermarkService != null && watermarkService.needWatermark(response)) {
                // 需要添加水印的情况
                byte[] imageData = EntityUtils.toByteArray(entity);
                // The whole upstream body is loaded into memory here, since the watermark works on
                // the complete byte array, and Content-Length is replaced because the upstream
                // value described the original bytes.
                byte[] watermarkedData = watermarkService.addWatermark(imageData, userInfo, request);

                // 更新Content-Length头
                response.setHeader("Content-Length", String.valueOf(watermarkedData.length));

                OutputStream outputStream = response.getOutputStream();
                outputStream.write(watermarkedData);
                outputStream.flush();
            } else {
                // 直接流式传输
                OutputStream outputStream = response.getOutputStream();
                
                // With no entity, for example on a bodiless reply, nothing is written and only a
                // flush is done.
                if (entity != null && entity.isStreaming()) {
                    entity.writeTo(outputStream);
                } else if (entity != null) {
                    entity.writeTo(outputStream);
                }
                outputStream.flush();
            }

        } catch (Exception e) {
            // The cause is only logged; callers receive a fresh Exception with a fixed message and
            // no cause attached, whatever actually failed, including errors thrown while writing
            // to the client.
            log.error("Request failed for URL: {}", url, e);
            throw new Exception("请求失败！连接已超时！");
        }
    }

    @Override
    public void fetchs(String url, Map<String, Object> param, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Delegates with a null userInfo, which is passed unchanged to addWatermark.
        fetchs(url, param, null, request, response);
    }

    @Override
    public void close() {
        // 连接池在 destroy 中关闭
    }

    /**
     * Errors while building, executing or writing are caught below and reported in the returned
     * map, so callers must read "code" and "exception" rather than rely on the throws clause.
     */
    @Override
    public Map<String, Object> fetch(String url, String userInfo, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject preLog = new JSONObject();
        Map<String, Object> map = new HashMap<>();
        HashMap<String, String> requestHeader = new HashMap<>();
        // 1000 is not an HTTP status; it stays in the result when the request fails before any
        // status line arrives.
        int code = 1000;
        long endTime = 0L;
        long startTime = System.currentTimeMillis();

        // 移除url里面的参数
        int index = url.indexOf("?");

        try {
            // 执行请求（复用连接）
            try (CloseableHttpResponse result = httpClient.execute(getExecute(url, preLog, requestHeader, request))) {
                endTime = System.currentTimeMillis();
                code = result.getStatusLine().getStatusCode();

                HttpEntity entity = result.getEntity();
                // Buffering pulls the whole body into memory so it can be read twice: once to send
                // to the client and again below to log the body of a non-2xx reply.
                BufferedHttpEntity entity1 = new BufferedHttpEntity(entity);

                // 设置响应头
                for (Header header : result.getAllHeaders()) {
                    if (!"transfer-encoding".equals(header.getName().toLowerCase())) {
                        response.setHeader(header.getName(), header.getValue());
                    }
                }

                OutputStream outputStream = response.getOutputStream();

                // 检查是否需要添加水印
                if (watermarkService.needWatermark(response)) {
                    // 需要添加水印的情况
                    byte[] imageData = EntityUtils.toByteArray(entity1);
                    // needWatermark is asked only after the upstream headers have been copied onto
                    // the response, so it sees them when deciding.
                    byte[] watermarkedData = watermarkService.addWatermark(imageData, userInfo, request);

                    // 更新Content-Length头
                    response.setHeader("Content-Length", String.valueOf(watermarkedData.length));

                    // 发送带水印的图片
                    outputStream.write(watermarkedData);
                } else {
                    // 直接流式传输
                    entity1.writeTo(outputStream);
                }
                outputStream.flush();

                // 记录日志
                double costTime = (endTime - startTime) / 1000.0;
                // Statuses 200 to 207 count as normal; 204 is logged as "succeed", while 304, 404
                // or 500 store the response body text as the result.
                Integer exceptionType = code >= 200 && code <= 207 ? ResponseExceptionType.NotException.value : ResponseExceptionType.Exception.value;

                if (exceptionType == ResponseExceptionType.NotException.value) {
                    preLog.put("result", "succeed");
                } else {
                    // Reading entity1 again works only because BufferedHttpEntity keeps the bytes;
                    // the body is decoded as UTF-8 with lines joined by "\n".
                    try (InputStream is = entity1.getContent()) {
                        String collect = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8)).lines().collect(Collectors.joining("\n"));
                        preLog.put("result", collect);
                    }
                }

                preLog.put("code", code);
                preLog.put("costTime", costTime);
                preLog.put("exception", exceptionType);
                // responseHeader is always recorded as an empty map; requestHeader holds the
                // headers that getExecute forwarded.
                preLog.put("responseHeader", new HashMap<String, String>());
                preLog.put("requestHeader", requestHeader);
                preLog.put("url", index == -1 ? url : url.substring(0, index));
                preLog.put("method", request.getMethod());
                // The wall-clock time of the JVM default zone is read as if it were at UTC+8
                // before being converted to epoch milliseconds.
                preLog.put("accessTime", LocalDateTime.now().toInstant(ZoneOffset.of("+8")).toEpochMilli());

                map.put("code", code);
                map.put("costTime", costTime);
                map.put("exception", exceptionType);
                map.put("log", preLog);
            }

        } catch (Exception e) {
            String exceptionMsg = e.getMessage();
            // A blank exception message is replaced with a fixed text, so "msg" is never empty.
            String eMessage = StringUtils.isBlank(exceptionMsg) ? "转发失败，请求地址无法访问！" : exceptionMsg;
            map.put("msg", "访问地址异常：" + eMessage);
            // endTime stays 0 when the failure came before a response arrived, so costTime is 0.0
            // in that case; otherwise it is the seconds until the response arrived.
            double costTime = endTime == 0L ? 0.0d : (endTime - startTime) / 1000.0;
            Integer exceptionType = ResponseExceptionType.Exception.value;
            preLog.put("result", map.get("msg"));
            preLog.put("code", code);
            preLog.put("costTime", costTime);
            preLog.put("exception", exceptionType);
            preLog.put("responseHeader", new HashMap<String, String>());
            preLog.put("requestHeader", requestHeader);
            preLog.put("url", index == -1 ? url : url.substring(0, index));
            preLog.put("method", request.getMethod());
            preLog.put("accessTime", LocalDateTime.now().toInstant(ZoneOffset.of("+8")).toEpochMilli());

            map.put("code", code);
            map.put("costTime", costTime);
            map.put("exception", exceptionType);
            map.put("log", preLog);

            log.error("Proxy request failed for URL: {}", url, e);
        }
        return map;
    }

    @Override
    public Map<String, Object> fetch(String url, HttpServletRequest request, HttpServletResponse response) throws Exception {
        return fetch(url, null, request, response);
    }

    /**
     * Builds the outgoing request and fills preLog "params" and requestHeader as side effects,
     * which fetch then copies into its log record.
     */
    public HttpUriRequest getExecute(String url, JSONObject preLog, HashMap<String, String> requestHeader, HttpServletRequest request) throws Exception {
        URIBuilder uri = new URIBuilder(UnityUtils.getRealUrlUtil(url, 5));
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(properties.getSocketTimeout())
                .setConnectTimeout(properties.getConnectTimeout())
                .setConnectionRequestTimeout(properties.getConnectionRequestTimeout())
                .build();

        String method = request.getMethod();
        RequestBuilder requestBuilder = RequestBuilder.create(method).setConfig(requestConfig).setUri(uri.build());

        // The method name is compared without regard to case; POST is the only method that gets a
        // body, and every other method sends parameters only.
        if (Method.POST.toString().equalsIgnoreCase(method)) {
            List<NameValuePair> nameValuePair = new ArrayList<>();
            Enumeration<String> names = request.getParameterNames();
            while (names.hasMoreElements()) {
                String name = names.nextElement();
                if (!"gk".equals(name)) {
                    nameValuePair.add(new BasicNameValuePair(name, request.getParameter(name)));
                }
            }
            // Parameters are read before the stream; for a form-encoded POST the servlet container
            // has then already consumed the body into parameters, the stream reads empty, and the
            // form entity below is used.
            String body = inputStreamPra(request.getInputStream());
            UrlEncodedFormEntity bodyParams = new UrlEncodedFormEntity(nameValuePair);

            // A blank body sends the collected parameters form-encoded; a non-blank body is sent
            // raw and labelled application/json whatever its incoming content type was.
            if (StringUtils.isBlank(body)) {
                requestBuilder.setEntity(bodyParams);
                preLog.put("params", nameValuePair);
            } else {
                requestBuilder.setEntity(new StringEntity(body, "UTF-8"));
                requestBuilder.setHeader("Content-Type", "application/json");
                preLog.put("params", body);
            }
            // An entity is already set, so RequestBuilder appends these URL parameters to the URI
            // query rather than to the body.
            List<NameValuePair> query = getQueryParam(url, request);
            if (!query.isEmpty()) {
                query.forEach(f -> requestBuilder.addParameters(f));
            }
        } else {
            // For non-POST methods, URL query pairs and request parameters are merged by getParams
            // and end up in the URI query.
            List<NameValuePair> params = getParams(url, request);
            params.forEach(nameValuePair -> requestBuilder.addParameters(nameValuePair));
            requestBuilder.setUri(uri.build()).setConfig(requestConfig);
            preLog.put("params", params);
        }

        // 复制请求头
        Enumeration<String> headerNames = request.getHeaderNames();
        // content-type and content-length are left to the entity or the JSON header set above, and
        // host to the client's target, so none is copied; a copied content-type would otherwise
        // overwrite the JSON header.
        while (headerNames.hasMoreElements()) {
            String name = headerNames.nextElement();
            if (StringUtils.isNotBlank(name) && !"content-type".equalsIgnoreCase(name)
                    && !"content-length".equalsIgnoreCase(name) && !"host".equalsIgnoreCase(name)) {
                requestBuilder.setHeader(name, request.getHeader(name));
                requestHeader.put(name, request.getHeader(name));
            }
        }
        return requestBuilder.build();
    }

    /**
     * Reads the entire stream as UTF-8 into memory in 4096-char chunks; an empty body yields "",
     * and the stream is not closed here.
     */
    public String inputStreamPra(ServletInputStream sis) throws IOException {
        InputStreamReader isr = new InputStreamReader(sis, StandardCharsets.UTF_8);
        BufferedReader br = new BufferedReader(isr);
        StringBuffer sb = new StringBuffer();
        char[] buf = new char[4096];
        int n;
        while ((n = br.read(buf)) != -1) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }

    /**
     * Pairs from the URL take precedence: a request parameter is added only when its name is
     * absent from them, so "a=1" in the URL wins over a request parameter a=2.
     */
    private List<NameValuePair> getParams(String url, HttpServletRequest request) throws Exception {
        List<NameValuePair> mapParam = new ArrayList<>();
        String param = UnityUtils.getRealUrlUtil(url, 4);

        // Any pair whose text contains "gk" anywhere is skipped, and pairs with no "=" or starting
        // with "=" are dropped; "x=1%202&y" yields x="1 2" and nothing for y.
        List<String> list = Arrays.asList(param.split("&"));
        list.forEach(f -> {
            if (!f.contains("gk")) {
                int index = f.indexOf("=");
                if (index > 0) {
                    try {
                        String name = f.substring(0, index);
                        String value = URLDecoder.decode(f.substring(index + 1), StandardCharsets.UTF_8.name());
                        mapParam.add(new BasicNameValuePair(name, value));
                    } catch (UnsupportedEncodingException e) {
                        mapParam.add(new BasicNameValuePair(f.substring(0, index), f.substring(index + 1)));
                    }
                }
            }
        });

        Enumeration<String> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            // The name check scans the whole list for each request parameter, so duplicates of a
            // URL name are never added.
            if (!"gk".equals(name) && mapParam.stream().filter(f -> f.getName().equals(name)).collect(Collectors.toList()).size() == 0) {
                mapParam.add(new BasicNameValuePair(name, request.getParameter(name)));
            }
        }

        // 附加请求属性中的 mask 参数
        Object mask = request.getAttribute("mask");
        // A non-empty "mask" request attribute is appended last, even when a "mask" pair already
        // exists.
        if (ObjectUtil.isNotEmpty(mask)) {
            mapParam.add(new BasicNameValuePair("mask", mask.toString()));
        }
        return mapParam;
    }

    /**
     * Same parsing as getParams but URL-only: request parameters and the mask attribute are not
     * added, and the request argument is not read.
     */
    private List<NameValuePair> getQueryParam(String url, HttpServletRequest request) {
        List<NameValuePair> paramList = new ArrayList<>();
        String param = UnityUtils.getRealUrlUtil(url, 4);
        List<String> list = Arrays.asList(param.split("&"));
        list.forEach(f -> {
            if (!f.contains("gk")) {
                int index = f.indexOf("=");
                if (index > 0) {
                    try {
                        String name = f.substring(0, index);
                        String value = URLDecoder.decode(f.substring(index + 1), StandardCharsets.UTF_8.name());
                        paramList.add(new BasicNameValuePair(name, value));
                    } catch (UnsupportedEncodingException e) {
                        paramList.add(new BasicNameValuePair(f.substring(0, index), f.substring(index + 1)));
                    }
                }
            }
        });
        return paramList;
    }
}
