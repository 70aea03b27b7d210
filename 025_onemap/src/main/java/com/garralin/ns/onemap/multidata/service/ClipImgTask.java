/*
 * Fetches one rendered map image for each year of a DKInfoDTO using Fork/Join. The root task,
 * built with the public constructor, builds request parameters for each year and runs one subtask
 * per year, each built with the private constructor. A subtask POSTs to a screenshot URL through
 * HttpClientPoolUtil.execute4Img, stores the BufferedImage on its year DTO and reports success,
 * trying one more randomly drawn URL after a null result. The root combines the subtask results
 * with a logical AND and returns null when no subtask was created.
 */
package com.garralin.ns.onemap.multidata.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.onemap.multidata.dto.DKInfoDTO;
import com.garralin.ns.onemap.multidata.dto.YearLayerInfoDTO;
import com.garralin.ns.onemap.multidata.support.HttpClientPoolUtil;
import com.garralin.ns.onemap.multidata.support.WKTUtil;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RecursiveTask;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将指定的后台服务输出图片转换为 base64
 * 此处采用Fork/Join线程处理方式
 */
public class ClipImgTask extends RecursiveTask<Boolean> {

    private static final long serialVersionUID = -2888128865370482082L;

    private final Logger logger = LoggerFactory.getLogger(ClipImgTask.class);

    DKInfoDTO dkInfoDTO;

    /**
     * This field and imageParams are set only on subtasks. A non-null imageParams is what sends
     * compute into the fetch branch rather than the splitting branch.
     */
    YearLayerInfoDTO yearLayerItem;

    Map<String, Object> imageParams;

    /**
     * getRequestParam applies this distance only when it is positive, and it starts at 0.
     */
    Double bufferDistince = 0d;
    private String[] yzfxScreenshotUrls;

    public ClipImgTask(DKInfoDTO dkInfoDTO, String[] yzfxScreenshotUrls) {
        this.dkInfoDTO = dkInfoDTO;
        this.yzfxScreenshotUrls = yzfxScreenshotUrls;
    }

    /**
     * Subtasks receive the URL array but no DKInfoDTO, so they never split further.
     */
    private ClipImgTask(YearLayerInfoDTO yearLayerItem, Map<String, Object> params, String[] yzfxScreenshotUrls) {

        this.yearLayerItem = yearLayerItem;
        this.imageParams = params;
        this.yzfxScreenshotUrls = yzfxScreenshotUrls;
    }

    /**
     * Returns the only URL, or a random one when there are several, with no exclusion of the
     * previous pick, so the retry in compute may hit the same address. It returns null when the
     * array is null or empty.
     */
    private String geYzfxScreenshotUrl() {

        if (yzfxScreenshotUrls != null && yzfxScreenshotUrls.length == 1) {
            return yzfxScreenshotUrls[0];
        } else if (yzfxScreenshotUrls != null && yzfxScreenshotUrls.length > 1) {
            int index = (int) (Math.random() * yzfxScreenshotUrls.length);
            return yzfxScreenshotUrls[index];
        } else {
            logger.error("yzfxScreenshotUrls参数为空");
            return null;
        }

    }

    @Override
    protected Boolean compute() {

        if (imageParams != null) {
            System.out.println("开始执行截图服务");
            String screenshotUrl = geYzfxScreenshotUrl();
            BufferedImage imageBase64 = HttpClientPoolUtil.execute4Img(screenshotUrl,
                HttpClientPoolUtil.getPostListNameValuePair(imageParams));
            if (imageBase64 != null) {
                System.out.println("图片保存成功");
                yearLayerItem.setResultImage(imageBase64);
                return true;
            } else {
                // A null image triggers exactly one more attempt with a newly drawn URL, and a
                // second null returns false.
                screenshotUrl = geYzfxScreenshotUrl();
                imageBase64 = HttpClientPoolUtil.execute4Img(screenshotUrl,
                    HttpClientPoolUtil.getPostListNameValuePair(imageParams));
                if (imageBase64 != null) {
                    yearLayerItem.setResultImage(imageBase64);
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            // A year whose parameters fail to build is skipped, so it gets no subtask and does not
            // affect the combined result.
            List<ClipImgTask> taskList = new ArrayList<>();
            for (YearLayerInfoDTO image : dkInfoDTO.getYears()) {
                try {
                    System.out.println("创建分任务");
                    // Both extra WKT arguments are null, so each request draws only the getWkt
                    // outline over the box.
                    Map<String, Object> params = getRequestParam(image,
                        dkInfoDTO.getBoxx(), dkInfoDTO.getWkt(), null, null,
                        dkInfoDTO.getWidth(), dkInfoDTO.getHeight());
                    ClipImgTask task = new ClipImgTask(image, params, yzfxScreenshotUrls);
                    taskList.add(task);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The value stays null when no subtask exists. The first joined result seeds it and
            // later results are ANDed in, so true, false, true gives false.
            Boolean computing = null;
            try {
                if (taskList.size() > 0) {
                    // invokeAll runs the subtasks and waits for all of them, so join only reads
                    // each result. An exception from either call is logged, and the value combined
                    // so far, possibly null, is returned.
                    for (ClipImgTask task : this.invokeAll(taskList)) {
                        if (task != null) {
                            if (null == computing) {
                                computing = task.join();
                            } else {
                                computing = task.join().booleanValue() && computing;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.warn("并行执行任务:", e);
            }

            return computing;
        }
    }

    /**
     * Removes each of the characters \ / : * ? " < > | from the string, so a:b/c becomes abc. A
     * null input returns null.
     */
    private String getValidFileName(String str) {
        Pattern FilePattern = Pattern.compile("[" + "\\\\/:*?\"<>|" + "]");
        return str == null ? null : FilePattern.matcher(str).replaceAll("");
    }

    /**
     * Applies the same box and drawing rules as ClipImgAsyncHttpTaskService.getRequestParam. The
     * box comes from boxxwkt, otherwise from xmWkt, and is widened to the union with yzfxwkt when
     * that is given without a box. The yzfx overlay shapes come first and the dotted xmWkt outline
     * last, with a default size of 500 by 500.
     */
    protected Map<String, Object> getRequestParam(
        YearLayerInfoDTO imageParam,
        String boxxwkt,
        String xmWkt,
        String yzfxwkt,
        String yzfxZYXJwkt,
        Integer width, Integer height) {

        Geometry boxGeometry = null;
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
            // Only ParseException is caught in the union steps. Other exceptions propagate to
            // compute, which skips that year.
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
        // With the default distance of 0 the envelope is used unchanged. A positive distance grows
        // it on every side, so a 10 by 10 box with distance 1 becomes 12 by 12.
        if (boxGeometry != null && bufferDistince > 0) {
            boxGeometry = boxGeometry.buffer(bufferDistince).getEnvelope();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // The map is turned into the POST form in compute through
        // HttpClientPoolUtil.getPostListNameValuePair.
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
