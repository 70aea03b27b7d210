/*
 * Posts form parameters through one shared pooled Apache HttpClient and decodes the response body
 * as an image.
 */
package com.garralin.ns.onemap.multidata.support;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

/**
 * 同步 HTTP 连接池：截图服务的表单 POST，响应按图片读取
 */
public class HttpClientPoolUtil {

    /**
     * One client for the whole JVM, so connections are reused across calls and the pooling
     * manager's default limits apply to all callers together.
     */
    private static final CloseableHttpClient CLIENT = HttpClients.custom()
            .setConnectionManager(new PoolingHttpClientConnectionManager()).build();

    public static List<NameValuePair> getPostListNameValuePair(Map<String, ?> params) {
        List<NameValuePair> list = new ArrayList<>();
        // Values go through String.valueOf, so numbers become their text; a null value stays null.
        params.forEach((k, v) -> list.add(new BasicNameValuePair(k, v == null ? null : String.valueOf(v))));
        return list;
    }

    /** 读取失败时返回 null，调用方据此重试 */
    public static BufferedImage execute4Img(String url, List<NameValuePair> params) {
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntityNew(params, StandardCharsets.UTF_8));
        // Closing the stream and the response in try-with-resources returns the connection to the
        // pool.
        try (CloseableHttpResponse response = CLIENT.execute(post); InputStream in = response.getEntity().getContent()) {
            // ImageIO.read returns null rather than throwing when the body is not a readable
            // image, such as an error page; the status code is not checked.
            return ImageIO.read(in);
        } catch (IOException e) {
            return null;
        }
    }
}
