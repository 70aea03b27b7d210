/*
 * Issues GET requests to the video gateway and wraps the outcome in an ApiResult. The configured
 * base URL plus a path forms the address, and every map entry becomes a query parameter. The
 * status code decides both the success flag and which stream supplies the body. A 400 reply comes
 * back as an unsuccessful result, while any other non-2xx code raises an exception.
 */
package com.garralin.ns.sx.biz.dzzh.config;

import com.garralin.ns.sx.biz.dzzh.mo.ApiResult;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriComponentsBuilder;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 视频网关接口（GET，参数拼在查询串中），返回状态码与报文
 */
@Component
public class DisasterCameraConfig {

    /**
     * Base address; get appends the path by plain string concatenation, with no separator
     * inserted.
     */
    @Value("${sx.disaster.camera.url:http://localhost:18090/camera}")
    private String url;

    public ApiResult get(String path, Map<String, String> params) throws Exception {
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url + path);
        params.forEach(builder::queryParam);
        HttpURLConnection conn = (HttpURLConnection) builder.build().encode().toUri().toURL().openConnection();
        try {
            ApiResult result = new ApiResult();
            result.setStatus(conn.getResponseCode());
            // Integer division keeps only the hundreds digit, so 200 and 204 give 2 and count as
            // success, while 302 gives 3 and 400 gives 4.
            result.setSuccess(result.getStatus() / 100 == 2);
            // The error stream can be null when the reply has no body; that case becomes an empty
            // string on the next line.
            java.io.InputStream in = result.isSuccess() ? conn.getInputStream() : conn.getErrorStream();
            result.setBody(in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // A 400 reply is returned rather than thrown, so its body stays available to the
            // caller; a 500 reply, for example, throws with the code in the message.
            if (!result.isSuccess() && result.getStatus() != 400) {
                throw new Exception("视频网关请求失败:" + result.getStatus());
            }
            return result;
        } finally {
            // Runs after both the normal return and the thrown exception.
            conn.disconnect();
        }
    }
}
