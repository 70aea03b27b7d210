/*
 * Fetches one rendered map image for each year layer of a DKInfoDTO from a screenshot service over
 * asynchronous HTTP, and stores each image as a Base64 string on that year's DTO. compute builds
 * the POST parameters for each year with getRequestParam, starts queryImage, and then blocks on a
 * CountDownLatch sized to the number of years until the callbacks have counted it down or the
 * timeout passes. A request that fails, is cancelled, returns no entity or returns a non-image
 * content type is retried once, with geYzfxScreenshotUrl asked to avoid the URL just used. A
 * failed retry only counts the latch down. The latch is also registered with CountDownLatchUtils,
 * and every decrement goes through that class.
 */
package com.garralin.ns.onemap.multidata.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.onemap.multidata.dto.DKInfoDTO;
import com.garralin.ns.onemap.multidata.dto.YearLayerInfoDTO;
import com.garralin.ns.onemap.multidata.support.AsyncHttpClientPoolUtil;
import com.garralin.ns.onemap.multidata.support.CountDownLatchUtils;
import com.garralin.ns.onemap.multidata.support.HttpClientPoolUtil;
import com.garralin.ns.onemap.multidata.support.ImgUtils;
import com.garralin.ns.onemap.multidata.support.WKTUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将指定的后台服务输出图片转换为 base64
 * 此处采用异步方式处理
 */
public class ClipImgAsyncHttpTaskService implements BaseTaskService {

    private static final long serialVersionUID = -2888128865370482082L;

    private final Logger logger = LoggerFactory.getLogger(ClipImgAsyncHttpTaskService.class);

    /**
     * Input whose years list drives the requests, and whose getBoxx, getWkt, width and height feed
     * every year's parameters.
     */
    DKInfoDTO xmdk;

    /**
     * Distance by which getRequestParam grows the view box. It is applied only when positive and
     * starts at 0.0.
     */
    Double bufferDistince = 0.0d;
    /**
     * Candidate screenshot service URLs. geYzfxScreenshotUrl picks one for each attempt.
     */
    private String[] yzfxScreenshotUrls;

    /**
     * Set to true at the start of compute, before any request is sent, so it reports that
     * computing began, not that it finished.
     */
    Boolean isCompute = false;

    /**
     * compute waits at most this long, in unit, for the callbacks. After that it returns even if
     * some years have no Base64 result yet.
     */
    private long timeout = 5L;

    private TimeUnit unit = TimeUnit.MINUTES;

    /**
     * Neither argument is checked. A null DTO or an empty years list makes compute only set the
     * flag, and a null or empty URL array makes geYzfxScreenshotUrl return null.
     */
    public ClipImgAsyncHttpTaskService(DKInfoDTO dkInfoDTO, String[] yzfxScreenshotUrls) {
        this.xmdk = dkInfoDTO;
        this.yzfxScreenshotUrls = yzfxScreenshotUrls;
    }


    /**
     * With one URL it returns that URL and ignores noThisUrl, so a retry goes to the same address.
     * With several URLs it draws a random index and draws again, by recursion, while the pick
     * equals noThisUrl, ignoring case. For example, with URLs A and B and noThisUrl A, draws of A
     * repeat until B comes up. It logs and returns null when the array is null or empty.
     */
    private String geYzfxScreenshotUrl(String noThisUrl) {

        if (yzfxScreenshotUrls != null && yzfxScreenshotUrls.length == 1) {
            return yzfxScreenshotUrls[0];
        } else if (yzfxScreenshotUrls != null && yzfxScreenshotUrls.length > 1) {
            // Math.random() lies in [0,1), so the index runs from 0 to length-1. For example, 0.7
            // * 3 = 2.1 truncates to 2.
            int index = (int) (Math.random() * yzfxScreenshotUrls.length);
            if (StringUtils.isBlank(noThisUrl) ||
                !noThisUrl.equalsIgnoreCase(yzfxScreenshotUrls[index])) {
                return yzfxScreenshotUrls[index];
            }
            return geYzfxScreenshotUrl(noThisUrl);
        } else {
            logger.error("yzfxScreenshotUrls参数为空");
            return null;
        }

    }

    @Override
    public void compute() {
        isCompute = true;
        // When the DTO is null or its years list is null or empty, nothing is requested, yet
        // isCompute still returns true.
        if (xmdk != null && xmdk.getYears() != null && xmdk.getYears().size() != 0) {

            // Both this value and yzfxZYXJwkt stay null. getRequestParam therefore draws only the
            // getWkt outline and takes the box from getBoxx or from that outline.
            String yzfxwkt = null;
            // The latch holds one count per year. await returns before the timeout only after each
            // year's request chain has counted down, on success or on its final failure.
            CountDownLatch latch = new CountDownLatch(xmdk.getYears().size());
            CountDownLatchUtils.addCountDownLatch(latch);
            String yzfxZYXJwkt = null;
            for (YearLayerInfoDTO imageParam : xmdk.getYears()) {
                try {
                    Map<String, Object> params = getRequestParam(imageParam,
                        xmdk.getBoxx(), xmdk.getWkt(), yzfxwkt, yzfxZYXJwkt, xmdk.getWidth(), xmdk.getHeight());
                    // Passing null as noThisUrl marks this as the first attempt, which allows one
                    // retry.
                    queryImage(latch, params, imageParam, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CountDownLatchUtils.countDown(latch, logger);
                }
            }
            try {
                // await returns false on timeout. The result is ignored, so years whose callbacks
                // are still pending are left without a result.
                latch.await(timeout, unit);
            } catch (Exception ex) {
                logger.error(ex.getMessage());
                ex.printStackTrace();
            }
            logger.error("子线程完成截图任务！");
        } else {
            System.out.println("并行计算方法未执行");
        }

    }

    @Override
    public boolean isCompute() {
        return isCompute;
    }

    /**
     * noThisUrl is null on the first attempt and holds the URL used before on the retry. The value
     * both steers the URL choice away from that address and marks the attempt as the last, because
     * every failure path retries only while noThisUrl is blank.
     */
    private void queryImage(CountDownLatch latch,
                            Map<String, Object> params,
                            YearLayerInfoDTO imageParam,
                            String noThisUrl) {

        String screenshotUrl = geYzfxScreenshotUrl(noThisUrl);
        // The start time is taken for each attempt, so the logged costs cover only this request.
        long startTime = System.currentTimeMillis();
        AsyncHttpClientPoolUtil.execute(screenshotUrl,
            HttpClientPoolUtil.getPostListNameValuePair(params), new FutureCallback<HttpResponse>() {
                @Override
                public void completed(HttpResponse httpResponse) {
                    logger.info("execute post request completed, url:" + screenshotUrl +
                        ", cost time(ms):" + (System.currentTimeMillis() - startTime));
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        logger.info("image response ok, url:" + screenshotUrl +
                            ", cost time(ms):" + (System.currentTimeMillis() - startTime));
                        // 先判断返回图片还是错误信息。若是错误信息则记录，若是图片再编码成BASE64字符串
                        ContentType contentType = null;
                        try {
                            // When the content type cannot be read it stays null, and the check
                            // below then treats the body as an image.
                            contentType = ContentType.get(httpEntity);
                        } catch (Exception e) {
                            e.printStackTrace();
                            logger.error(e.getMessage());
                        }
                        // A body whose type is not PNG, JPG or JPEG is read as UTF-8 text, logged
                        // as an error, and then either retried or counted down.
                        if (contentType != null &&
                            !(contentType.toString().toLowerCase().contains("image/png") ||
                                contentType.toString().toLowerCase().contains("image/jpg") ||
                                contentType.toString().toLowerCase().contains("image/jpeg"))) {
                            try {
                                String responsBody = EntityUtils.toString(httpEntity, "UTF-8");
                                logger.error("YZDK_SPSJ_YEAR请求图片错误：" + responsBody);
                                if (StringUtils.isBlank(noThisUrl)) {
                                    // 首次失败时换一个地址重试
                                    queryImage(latch, params, imageParam, screenshotUrl);
                                } else {
                                    CountDownLatchUtils.countDown(latch, logger);
                                    logger.error("request:" + JSON.toJSONString(params));
                                }
                                // Returning here keeps the error path from reaching the image
                                // decoding and the second countDown below.
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.error(e.getMessage());
                                CountDownLatchUtils.countDown(latch, logger);
                                logger.error("request:" + JSON.toJSONString(params));
                                return;
                            }
                        }
                        InputStream inputStream = null;
                        try {
                            inputStream = httpEntity.getContent();
                            // ImgUtils turns the stream into the Base64 string stored on this
                            // year's DTO. If reading fails, the error is only logged, the result
                            // stays unset, and the latch is still counted down after the finally
                            // block.
                            String responseImgBody = ImgUtils.inputStream2ImgStr(inputStream);
                            imageParam.setBase64Result(responseImgBody);
                        } catch (Exception e) {
                            logger.error("YZDK_SPSJ_YEAR读取图片流错误：", e);
                            e.printStackTrace();
                        } finally {
                            // The stream is closed whether or not decoding succeeded, and a close
                            // failure is only printed.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // 请求完成一次，计数器减1
                        CountDownLatchUtils.countDown(latch, logger);
                    } else {
                        // An empty entity follows the same single-retry rule as a failed or
                        // cancelled request.
                        logger.error("请求图片错误：httpEntity为空");
                        logger.error("request:" + JSON.toJSONString(params));
                        // 首次失败时换一个地址重试
                        if (StringUtils.isBlank(noThisUrl)) {
                            queryImage(latch, params, imageParam, screenshotUrl);
                        } else {
                            CountDownLatchUtils.countDown(latch, logger);
                        }
                    }
                }

                @Override
                public void failed(Exception e) {
                    logger.error("execute post image request failed, url:" + screenshotUrl +
                        ", exception:" + e.toString() + ", cost time(ms):" + (System.currentTimeMillis() - startTime));
                    logger.error("request:" + JSON.toJSONString(params));
                    // 首次失败时换一个地址重试
                    if (StringUtils.isBlank(noThisUrl)) {
                        queryImage(latch, params, imageParam, screenshotUrl);
                    } else {
                        CountDownLatchUtils.countDown(latch, logger);
                    }
                }

                @Override
                public void cancelled() {
                    logger.error("execute post image request cancelled, url:" + screenshotUrl +
                        ", cancelled, cost time(ms):" + (System.currentTimeMillis() - startTime));
                    logger.error("request:" + JSON.toJSONString(params));
                    // 首次失败时换一个地址重试
                    if (StringUtils.isBlank(noThisUrl)) {
                        queryImage(latch, params, imageParam, screenshotUrl);
                    } else {
                        CountDownLatchUtils.countDown(latch, logger);
                    }
                }
            });
    }

    /**
     * Builds the POST form for one year: that year's service JSON, the view box as WKT, the image
     * size, and a drawJson array of overlay shapes. The box is the envelope of boxxwkt, otherwise
     * the envelope of xmWkt. When yzfxwkt is given and boxxwkt is empty, the box becomes the
     * envelope of the union of xmWkt and yzfxwkt. Shapes are appended in order, the yzfx shapes
     * first and then the dotted xmWkt outline.
     */
    protected Map<String, Object> getRequestParam(
        YearLayerInfoDTO imageParam,
        String boxxwkt,
        String xmWkt,
        String yzfxwkt,
        String yzfxZYXJwkt,
        Integer width, Integer height) {

        Geometry boxGeometry = null;
        // A missing width or height defaults to 500, so both null give a 500 by 500 image.
        if (width == null) {
            width = 500;
        }
        if (height == null) {
            height = 500;
        }
        try {
            if (StringUtils.isNotEmpty(boxxwkt)) {
                boxGeometry = WKTUtil.wktToGeom(boxxwkt);
                boxGeometry = boxGeometry.getEnvelope();
            } else if (StringUtils.isNotEmpty(xmWkt)) {
                Geometry xmGeometry = WKTUtil.wktToGeom(xmWkt);
                boxGeometry = xmGeometry.getEnvelope();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        }
        JSONArray drawJsonArr = new JSONArray();
        // When both extra WKTs are present and equal, ignoring case, a single filled shape of
        // width 3 is drawn, not a filled shape plus an unfilled copy of the same geometry.
        if (StringUtils.isNotEmpty(yzfxwkt) && StringUtils.isNotEmpty(yzfxZYXJwkt) &&
            yzfxwkt.equalsIgnoreCase(yzfxZYXJwkt)) {
            JSONObject drawJson = new JSONObject();
            drawJson.put("wkt", yzfxwkt);
            drawJson.put("color", "#00FFFF");
            drawJson.put("transparency", 1);
            drawJson.put("filled", true);
            drawJson.put("width", 3);
            drawJson.put("dotted", false);
            drawJson.put("fillColor", "#00FFFF");
            drawJson.put("fillTransparency", 0.6);
            drawJsonArr.add(drawJson);
            // Without an explicit box, the view is widened to cover both xmWkt and yzfxwkt. Only
            // ParseException is caught here, so other exceptions propagate to compute, which
            // counts that year down.
            if (StringUtils.isEmpty(boxxwkt)) {
                try {
                    Geometry xmGeometry = WKTUtil.wktToGeom(xmWkt);
                    Geometry yzfxGeometry = WKTUtil.wktToGeom(yzfxwkt);
                    boxGeometry = xmGeometry.union(yzfxGeometry);
                    boxGeometry = boxGeometry.getEnvelope();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // When the two WKTs differ or only one is present, yzfxwkt becomes a filled shape of
            // width 2 and yzfxZYXJwkt an unfilled shape of width 3.
            if (StringUtils.isNotEmpty(yzfxwkt)) {
                JSONObject drawJson = new JSONObject();
                drawJson.put("wkt", yzfxwkt);
                drawJson.put("fillColor", "#00FFFF");
                drawJson.put("fillTransparency", 0.6);
                drawJson.put("color", "#00FFFF");
                drawJson.put("transparency", 1);
                drawJson.put("filled", true);
                drawJson.put("width", 2);
                drawJson.put("dotted", false);
                drawJsonArr.add(drawJson);

                if (StringUtils.isEmpty(boxxwkt)) {
                    try {
                        Geometry xmGeometry = WKTUtil.wktToGeom(xmWkt);
                        Geometry yzfxGeometry = WKTUtil.wktToGeom(yzfxwkt);
                        boxGeometry = xmGeometry.union(yzfxGeometry);
                        boxGeometry = boxGeometry.getEnvelope();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (StringUtils.isNotEmpty(yzfxZYXJwkt)) {
                JSONObject drawJsonZY = new JSONObject();
                drawJsonZY.put("wkt", yzfxZYXJwkt);
                drawJsonZY.put("color", "#0FFFFF");
                drawJsonZY.put("transparency", 1);
                drawJsonZY.put("filled", false);
                drawJsonZY.put("width", 3);
                drawJsonZY.put("dotted", false);
                drawJsonArr.add(drawJsonZY);

            }
        }

        // The xmWkt outline is appended last, as an unfilled dotted line of width 3.
        if (StringUtils.isNotEmpty(xmWkt)) {
            JSONObject drawJsonXM = new JSONObject();
            drawJsonXM.put("wkt", xmWkt);
            drawJsonXM.put("color", "#FF0000");
            drawJsonXM.put("transparency", 1);
            drawJsonXM.put("filled", false);
            drawJsonXM.put("width", 3);
            drawJsonXM.put("dotted", true);
            drawJsonArr.add(drawJsonXM);
        }
        // buffer grows the box by bufferDistince in the geometry's units, and getEnvelope turns
        // the rounded result back into a rectangle. For example, a 10 by 10 box with distance 1
        // becomes 12 by 12.
        if (boxGeometry != null && bufferDistince > 0) {
            boxGeometry = boxGeometry.buffer(bufferDistince).getEnvelope();
        }
        // queryImage turns this map into the POST form through
        // HttpClientPoolUtil.getPostListNameValuePair.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("serviceJson", imageParam.getServicejson());
        params.put("boxWkt", WKTUtil.geomToWkt(boxGeometry));
        params.put("color", "#FF0000");
        params.put("drawWidth", 3);
        params.put("width", width);
        params.put("height", height);
        params.put("drawJson", drawJsonArr);

        return params;
    }

}
