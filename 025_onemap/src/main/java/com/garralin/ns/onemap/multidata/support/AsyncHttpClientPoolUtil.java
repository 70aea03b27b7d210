/*
 * Keeps one process-wide non-blocking Apache HttpAsyncClient with a pooled connection manager and
 * sends POST requests whose outcomes arrive through a FutureCallback. initPools builds the client
 * once under the class lock. It sets request timeouts, an IO reactor with one thread per
 * processor, a pool of 1000 connections capped at 500 per route, and the keep-alive strategy
 * defaultStrategy. It also registers a JVM shutdown hook that closes that client. The execute
 * overloads, createHttpRequest and startHttpClient all call initPools lazily while the static
 * client is null, and closeHttpClient clears it so the next call builds a fresh pool.
 */
package com.garralin.ns.onemap.multidata.support;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.net.BindException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.nio.reactor.IOReactorException;
import org.apache.http.nio.reactor.IOReactorExceptionHandler;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <B>说    明：</B>异步httpclient连接池
 */
public class AsyncHttpClientPoolUtil {

    private static final Logger logger = LoggerFactory.getLogger(AsyncHttpClientPoolUtil.class);

    /**
     * Assigned inside initPools; CountDownLatchUtils reads it for pool statistics, so it is null
     * until the first initialisation.
     */
    public static PoolingNHttpClientConnectionManager cm = null;

    /**
     * volatile so that the unsynchronised null checks in callers see the client that the
     * synchronized initPools publishes only after starting it.
     */
    public static volatile CloseableHttpAsyncClient httpClient = null;

    private static final String DEFAULT_CONTENT_TYPE = "application/json; charset=UTF-8";
    private static final String DEFAULT_FORM_URLENCODED_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
    /**
     * These three values are in seconds and multiplied by 1000 where used: 1 s to lease a pooled
     * connection, 10 s to connect, and 10 s of socket inactivity.
     */
    private static final int DEFAUL_CONNECTREQUEST_TTIME_OUT = 1; //s
    private static final int DEFAUL_CONNECT_TTIME_OUT = 10; //s
    private static final int DEFAUL_SOCKET_TTIME_OUT = 10; //s
    /**
     * The fallback keep-alive, used when a response has no usable Keep-Alive timeout.
     */
    private static final int Http_Default_Keep_Time = 60; //s

    /**
     * With 500 per route and 1000 in total, two target hosts can together fill the whole pool.
     */
    private static final int routeCount = 500;//到指定域名的并发连接数
    private static final int totalCount = 1000;//连接池中的最大连接数

    /**
     * synchronized plus the inner null check means concurrent first callers build only one client,
     * and later callers return at once.
     */
    public static synchronized void  initPools() {
        if(httpClient == null) {
            //获取客户端请求配置，设置连接超时，socket超时等
            RequestConfig requestConfig=RequestConfig.custom()
                    .setConnectTimeout(DEFAUL_CONNECT_TTIME_OUT * 1000)
                    .setSocketTimeout(DEFAUL_SOCKET_TTIME_OUT * 1000)
                    .setConnectionRequestTimeout(DEFAUL_CONNECTREQUEST_TTIME_OUT * 1000)
                    .build();

            // 配置IO线程
            IOReactorConfig ioReactorConfig = IOReactorConfig.custom()
                    .setIoThreadCount(Runtime.getRuntime().availableProcessors())
                    .setConnectTimeout(DEFAUL_CONNECT_TTIME_OUT * 1000)
                    .setSoTimeout(DEFAUL_SOCKET_TTIME_OUT * 1000)
                    .setSoKeepAlive(true)
                    .build();

            // If the constructor throws, the error is only printed and the null ioReactor is still
            // passed to the connection manager.
            DefaultConnectingIOReactor ioReactor = null;
            try {
                ioReactor = new DefaultConnectingIOReactor(ioReactorConfig);
                ioReactor.setExceptionHandler(new IOReactorExceptionHandler() {
                    // Returning true tells the reactor to ignore the exception and keep running;
                    // only BindException is tolerated, and any other IOException stops the
                    // reactor.
                    public boolean handle(final IOException ex) {
                        logger.error(ex.getMessage());
                        if (ex instanceof BindException) {
                            return true;
                        }
                        return false;
                    }

                    // The same rule applies to runtime errors: only UnsupportedOperationException
                    // is ignored.
                    public boolean handle(final RuntimeException ex) {
                        logger.error(ex.getMessage());
                        if (ex instanceof UnsupportedOperationException) {
                            return true;
                        }
                        return false;
                    }

                });
            } catch (IOReactorException e) {
                e.printStackTrace();
            }
            // 设置连接池大小
            cm = new PoolingNHttpClientConnectionManager(ioReactor);
            cm.setDefaultMaxPerRoute(routeCount);
            cm.setMaxTotal(totalCount);

            // defaultStrategy is a static field, set during class initialisation before any static
            // method can run, so it is non-null here.
            final CloseableHttpAsyncClient client = HttpAsyncClients.custom().setKeepAliveStrategy(defaultStrategy).setConnectionManager(cm).setDefaultRequestConfig(requestConfig).build();
            // The hook closes this exact instance at JVM exit; each rebuild after closeHttpClient
            // registers one more hook.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    try {
                        client.close();
                    } catch (IOException e) {
                        logger.error("HttpClient close exception", e);
                    }
                }
            });
            // The client is started before it is stored in the field, so other threads only ever
            // see a started client.
            client.start();
            httpClient = client;
        }
    }

    /**
     * Keep alive strategy of connection pool
     */
    public static ConnectionKeepAliveStrategy defaultStrategy =
            new ConnectionKeepAliveStrategy() {
                // For example, "Keep-Alive: timeout=5, max=100" returns 5000 ms, while a missing
                // or unparsable timeout falls through to 60 × 1000 = 60000 ms.
                public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                    // 优先使用响应头Keep-Alive中的timeout，否则使用默认保持时间
                    BasicHeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator("Keep-Alive"));
                    int keepTime = Http_Default_Keep_Time;
                    while (it.hasNext()) {
                        HeaderElement he = it.nextElement();
                        String param = he.getName();
                        String value = he.getValue();
                        if (value != null && param.equalsIgnoreCase("timeout")) {
                            try {
                                // Returns on the first timeout element that parses; later elements
                                // are not examined.
                                return Long.parseLong(value) * 1000;
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.error("format KeepAlive timeout exception, exception:", e);
                            }
                        }
                    }
                    return keepTime * 1000;
                }
            };

    public static CloseableHttpAsyncClient getHttpClient(){
        return httpClient;
    }

    public static PoolingNHttpClientConnectionManager getHttpConnectionManager(){
        return cm;
    }

    /**
     * <B>方法名称：</B>发送Post请求<BR>
     * <B>概要说明：</B>自定义发送Post<BR>
     *
     * @param uri 连接地址
     */
    public static void execute(String uri, Map<String, Object> data, FutureCallback<HttpResponse> callback) {
        // Used only to report the elapsed time in the error log.
        long startTime = System.currentTimeMillis();
        HttpEntityEnclosingRequestBase method = null;
        try {
            if(httpClient == null) {
                initPools();
            }
            // The cast holds because createHttpRequest returns an HttpPost for "POST"; the JSON
            // content type is also sent as Accept.
            method = (HttpEntityEnclosingRequestBase) createHttpRequest(uri, "POST", DEFAULT_CONTENT_TYPE, DEFAULT_CONTENT_TYPE);
            // With null or empty data, the POST is sent without a body.
            if (data != null && data.size() > 0) {
                logger.info("截图请求参数：" + data);
                method.setEntity(new StringEntity(JSON.toJSONString(data), Charset.forName("UTF-8")));
            }
            // Non-blocking: the method returns at once, and the response, failure or cancellation
            // reaches the caller later through callback.
            httpClient.execute(method, callback);
        } catch (Exception e) {
            // Only failures while building or handing over the request land here; the request is
            // aborted and callback.failed is called, so the caller is told the same way as for an
            // asynchronous failure.
            if (method != null) {
                method.abort();
            }
            e.printStackTrace();
            logger.error("execute post request exception, url:" + uri + ", exception:" + e.toString() + ", cost time(ms):" + (System.currentTimeMillis() - startTime));
            if (callback != null) {
                callback.failed(e);
            }
        }
    }

    //查询key-value做encodeUrl处理
    public static void execute(String uri, List<NameValuePair> data, FutureCallback<HttpResponse> callback) {
        long startTime = System.currentTimeMillis();
        HttpEntity httpEntity = null;
        HttpEntityEnclosingRequestBase method = null;
        try {
            if(httpClient == null) {
                initPools();
            }
            method = (HttpEntityEnclosingRequestBase) createHttpRequest(uri, "POST", DEFAULT_FORM_URLENCODED_CONTENT_TYPE, "*/*");
            if (data != null && data.size() > 0) {
                logger.info("截图请求参数：" + data);
                method.setEntity(new UrlEncodedFormEntity(data, Charset.forName("UTF-8")));
            }
            httpClient.execute(method, callback);
        } catch (Exception e) {
            if (method != null) {
                method.abort();
            }
            e.printStackTrace();
            logger.error("execute post request exception, url:" + uri + ", exception:" + e.toString() + ", cost time(ms):" + (System.currentTimeMillis() - startTime));
            if (callback != null) {
                callback.failed(e);
            }
        }
    }

    /**
     * 创建HttpRequest请求
     *
     * @param uri
     * @param methodName
     * @param contentType
     * @param accept
     * @return
     */
    public static HttpRequestBase createHttpRequest(String uri, String methodName, String contentType, String accept) {
        // The pool is created even when a caller only builds a request.
        if(httpClient == null) {
            initPools();
        }
        HttpRequestBase method = null;
        // Names match ignoring case; anything other than PUT, POST or GET, including null, falls
        // back to POST.
        if ("PUT".equalsIgnoreCase(methodName)) {
            method = new HttpPut(uri);
        } else if ("POST".equalsIgnoreCase(methodName)) {
            method = new HttpPost(uri);
        } else if ("GET".equalsIgnoreCase(methodName)) {
            method = new HttpGet(uri);
        } else {
            method = new HttpPost(uri);
        }
        // A blank content type is replaced with JSON UTF-8, while accept is added exactly as
        // given.
        if (StringUtils.isBlank(contentType)) {
            contentType = DEFAULT_CONTENT_TYPE;
        }
        method.addHeader("Content-Type", contentType);
        method.addHeader("Accept", accept);
        return method;
    }

    /**
     * 启动httpClient
     */
    public static void startHttpClient() {
        // Builds the client if it is absent; otherwise calls start() again on the existing one.
        if(httpClient == null) {
            initPools();
        }else {
            httpClient.start();
        }
    }

    /**
     * 关闭httpClient
     */
    public static synchronized void closeHttpClient() {
        // Shares the class lock with initPools, so closing and rebuilding cannot interleave; if
        // close throws, the field keeps the old client.
        try {
            if(httpClient != null) {
                httpClient.close();
                httpClient = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the client was never built or was cleared by closeHttpClient.
     */
    public static Boolean isRunning() {
        if(httpClient == null) {
            return false;
        }
        return httpClient.isRunning();
    }
}
