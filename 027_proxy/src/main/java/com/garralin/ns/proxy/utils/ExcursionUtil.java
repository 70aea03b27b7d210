/*
 * Adds a position offset from a remote HTTP service to a coordinate, in one of two modes chosen by
 * the py.version property. In v1, a radian point is converted to degrees and POSTed with a bearer
 * token. getToken keeps that token in Redis under a single key, copied either from configuration
 * or from a login call. In v2, the point is projected to Gauss-Krüger plane coordinates, the
 * service's metre offsets from a GET call are added, and the result is projected back to degrees.
 * getOffsetProjPoint makes the same GET call for callers that already hold plane coordinates.
 */
package com.garralin.ns.proxy.utils;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 偏移工具类
 */
@Component
public class ExcursionUtil {

    private static final Logger log = LoggerFactory.getLogger(ExcursionUtil.class);

    @Value("${py.url:}")
    private String url;

    @Value("${py.api:}")
    private String api;

    @Value("${py.token:}")
    private String token;

    /**
     * Read only through getToken: false means a missing cached token is refilled from py.token,
     * true means it is refilled by logging in.
     */
    @Value("${py.isExpired:false}")
    private boolean isExpired;

    @Value("${py.username:}")
    private String username;

    @Value("${py.password:}")
    private String password;

    /**
     * Only "v2", in any letter case, selects the projection flow; every other value, including
     * this default, uses v1.
     */
    @Value("${py.version:v1}")
    private String version;

    /**
     * The same centralMeridian and falseEasting are passed to both projection directions, so the
     * inverse removes exactly the shift the forward projection added.
     */
    @Value("${gauss.centralMeridian:117}")
    private double centralMeridian; // 中央经线

    @Value("${gauss.falseEasting:500000}")
    private double falseEasting;    // 假东移

    /**
     * Raw RedisTemplate; getXyPointV1 passes it to getToken as an argument rather than getToken
     * reading the field.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * Shared ellipsoid parameters used by both projection series; E2 and EP2 must stay consistent
     * with each other because both appear in the same formulas.
     */
    private static final double A = 6378137.0;               // 长半轴
    private static final double F = 0.003352810681182319;    // 扁率
    private static final double E2 = 0.006694380022900787;   // 第一偏心率平方
    private static final double EP2 = 0.006739496775478957;  // 第二偏心率平方

    // ========== 通用近场偏移量计算接口 ==========

    public double[] getOffsetByProjCoord(double projX, double projY) {
        // Pure delegation with the same arguments and result.
        return getOffsetProjPoint(projX, projY);
    }

    /**
     * 通用近场偏移量计算接口
     *
     * 输入：平面投影坐标 (projX, projY) - 高斯-克吕格投影坐标
     * 输出：偏移后的平面投影坐标 double[]{projX + offsetX, projY + offsetY}
     *
     * 调用方负责坐标转换：
     *   - 正投影（经纬度→projX, projY）由调用方完成
     *   - 反投影（偏移后的projX, projY→经纬度）由调用方完成
     *
     * @param projX 输入平面投影X坐标（高斯-克吕格投影result.x）
     * @param projY 输入平面投影Y坐标（高斯-克吕格投影result.y）
     * @return 偏移后的平面投影坐标 {projX + offsetX, projY + offsetY}
     */
    public double[] getOffsetProjPoint(double projX, double projY) {
        log.info("[偏移-gauss] 输入平面坐标: projX={}, projY={}", projX, projY);

        // 直接使用高斯实际坐标量级调用偏移服务
        String reqUrl = url + api + "?x=" + projX + "&y=" + projY;
        log.info("[偏移-gauss] 请求地址: {}", reqUrl);

        // Plain GET with the coordinates in the query string and no Authorization header, unlike
        // the v1 POST.
        HttpResponse execute = HttpUtil.createGet(reqUrl).execute();
        log.info("[偏移-gauss] 响应状态: {}, 响应体: {}", execute.getStatus(), execute.body());

        // Any HTTP status other than 200 throws, with the raw body in the message.
        if (execute.getStatus() != 200) {
            throw new RuntimeException("偏移接口(v2)调用失败，" + execute.body());
        }

        JSONObject resp = JSON.parseObject(execute.body());
        // v2接口：code=200为成功，其他为失败
        if (resp.getIntValue("code") != 200) {
            // 坐标超出有效范围，跳过偏移直接返回原始坐标
            log.warn("[偏移-gauss] 坐标超出有效范围，跳过偏移直接返回原始坐标: projX={}, projY={}, msg={}", projX, projY, resp.getString("msg"));
            // Unlike getXyPointV2, which throws on a non-200 code, this method returns the input
            // point unchanged, so an out-of-range point comes back with a zero shift.
            return new double[]{projX, projY};
        }

        JSONObject data = resp.getJSONObject("data");
        // getDoubleValue yields 0 for a missing field, so a missing offset leaves that axis
        // unchanged instead of failing.
        double offsetX = data.getDoubleValue("offsetX");
        double offsetY = data.getDoubleValue("offsetY");
        log.info("[偏移-gauss] 偏移量: offsetX={}, offsetY={}", offsetX, offsetY);

        // 返回偏移后的平面投影坐标
        return new double[]{projX + offsetX, projY + offsetY};
    }

    /**
     * 偏移计算（按配置版本调用 v1 或 v2）
     *
     * @param x 经度（弧度）
     * @param y 纬度（弧度）
     * @return 偏移结果 xe、ye
     */
    public JSONObject getXyPoint(Double x, Double y) {
        log.info("[偏移] 当前使用版本: {}, 输入弧度坐标: x={}, y={}", version, x, y);
        // For example, "V2" selects getXyPointV2; "v1", "v3" or an empty value fall through to
        // getXyPointV1.
        if ("v2".equalsIgnoreCase(version)) {
            return getXyPointV2(x, y);
        }
        return getXyPointV1(x, y);
    }

    // ========== v1：直接传经纬度（度）给偏移服务 ==========

    private JSONObject getXyPointV1(Double x, Double y) {
        // 弧度转度
        double lonDeg = BigDecimal.valueOf(Math.toDegrees(x)).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
        // Degrees are rounded half-up to 8 decimals; for example, 0.5 rad becomes 28.64788975654…
        // and is sent as 28.64788976.
        double latDeg = BigDecimal.valueOf(Math.toDegrees(y)).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
        log.info("[偏移-v1] 弧度转度: lon={}, lat={}", lonDeg, latDeg);

        HttpRequest post = HttpUtil.createPost(url + api);
        // The token is looked up in Redis on every call, so a cached value is reused until its key
        // disappears.
        post.header("Authorization", "Bearer " + getToken(redisTemplate, token, isExpired));
        Map<String, Object> map = new HashMap<>();
        // A fresh random UUID is generated per request, so two calls with the same point never
        // share a requestId.
        map.put("requestId", UUID.randomUUID().toString());
        map.put("x", lonDeg);
        map.put("y", latDeg);
        String jsonString = JSON.toJSONString(map);
        post.body(jsonString);
        log.info("[偏移-v1] 请求地址: {}{}, 请求体: {}", url, api, jsonString);

        HttpResponse execute = post.execute();
        log.info("[偏移-v1] 响应状态: {}, 响应体: {}", execute.getStatus(), execute.body());

        if (execute.getStatus() != 200) {
            throw new RuntimeException("偏移接口(v1)调用失败，" + execute.body());
        }

        JSONObject object = JSON.parseObject(execute.body());
        // The service's result object is returned as is; only xe and ye are logged, and there is
        // no conversion back from any unit.
        JSONObject result = object.getJSONObject("result");
        log.info("[偏移-v1] 偏移结果: xe={}, ye={}", result.getDouble("xe"), result.getDouble("ye"));

        return result;
    }

    // ========== v2：经纬度 → 投影 → 偏移(m) → 经纬度 ==========

    /**
     * v2偏移流程（GET 请求偏移接口）：
     * 1. 弧度转度
     * 2. 正投影（经纬度 → 高斯-克吕格平面坐标）
     * 3. 调用偏移接口获取偏移量，加到平面坐标上
     * 4. 反投影（偏移后的平面坐标 → 经纬度）
     * 5. 返回经纬度结果（度）
     */
    private JSONObject getXyPointV2(Double x, Double y) {
        // 弧度转度
        double lonDeg = BigDecimal.valueOf(Math.toDegrees(x)).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
        double latDeg = BigDecimal.valueOf(Math.toDegrees(y)).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
        log.info("[偏移-v2] 弧度转度: lon={}, lat={}", lonDeg, latDeg);

        // 步骤1：正投影（经纬度 → 高斯-克吕格平面坐标）
        double[] projected = lngLatToGauss(lonDeg, latDeg, centralMeridian, falseEasting);
        // projX is the easting including falseEasting; projY is the northing measured along the
        // meridian from the equator.
        double projX = projected[0];
        double projY = projected[1];
        log.info("[偏移-v2] 正投影结果(高斯-克吕格): projX={}, projY={} (中央经线={}, falseEasting={})",
                projX, projY, centralMeridian, falseEasting);

        // 步骤2：调用偏移接口获取偏移量
        String reqUrl = url + api + "?x=" + projX + "&y=" + projY;
        log.info("[偏移-v2] 请求地址: {}", reqUrl);

        HttpResponse execute = HttpUtil.createGet(reqUrl).execute();
        log.info("[偏移-v2] 响应状态: {}, 响应体: {}", execute.getStatus(), execute.body());

        if (execute.getStatus() != 200) {
            throw new RuntimeException("偏移接口(v2)调用失败，" + execute.body());
        }

        JSONObject resp = JSON.parseObject(execute.body());
        // v2接口：code=200为成功，其他为失败
        if (resp.getIntValue("code") != 200) {
            // A business error code aborts the whole v2 flow here instead of returning the
            // unshifted point.
            throw new RuntimeException("偏移接口(v2)返回错误：" + resp.getString("msg"));
        }

        JSONObject data = resp.getJSONObject("data");
        double offsetX = data.getDoubleValue("offsetX");
        double offsetY = data.getDoubleValue("offsetY");
        log.info("[偏移-v2] 偏移量: offsetX={}, offsetY={}", offsetX, offsetY);

        // 偏移后的平面投影坐标
        // 接口返回偏移量，直接加到 projX/projY
        double offsetProjX = projX + offsetX;
        double offsetProjY = projY + offsetY;
        log.info("[偏移-v2] 偏移后平面坐标: x={}, y={}", offsetProjX, offsetProjY);

        // 步骤3：反投影（偏移后的平面坐标 → 经纬度）
        double[] lngLat = gaussToLngLat(offsetProjX, offsetProjY, centralMeridian, falseEasting);
        log.info("[偏移-v2] 反投影结果(经纬度): xe={}, ye={}", lngLat[0], lngLat[1]);

        // 返回经纬度（度）
        JSONObject result = new JSONObject();
        // v2 always returns degrees it computed itself, while v1 returns whatever values the
        // service put under result.
        result.put("xe", lngLat[0]);  // 经度（度值）
        result.put("ye", lngLat[1]); // 纬度（度值）
        return result;
    }

    /**
     * 高斯-克吕格正投影（经纬度 → 平面坐标）
     *
     * 高斯投影就是横轴墨卡托投影，等角性质保证形状相似性
     *
     * @param lon 经度（度）
     * @param lat 纬度（度）
     * @param centralMeridian 中央经线（度）
     * @param falseEasting 假东移（正值，用于处理负坐标）
     * @return [projX, projY] 平面坐标
     */
    public static double[] lngLatToGauss(double lon, double lat, double centralMeridian, double falseEasting) {
        double latRad = Math.toRadians(lat);
        // The longitude difference is taken from the central meridian; for example, lon 118 with
        // meridian 117 gives 1° = 0.017453 rad.
        double dLon = Math.toRadians(lon - centralMeridian);

        double sinLat = Math.sin(latRad);
        double cosLat = Math.cos(latRad);
        double tanLat = Math.tan(latRad);

        // 卯酉圈曲率半径
        double N = A / Math.sqrt(1 - E2 * sinLat * sinLat);

        // 辅助量
        double T = tanLat * tanLat;
        // C is the second-eccentricity term that scales the higher-order series coefficients.
        double C = EP2 * cosLat * cosLat;
        // A_theta = cos(lat)·dLon; at the equator with dLon = 1°, it is 0.017453.
        double A_theta = cosLat * dLon;

        // 子午弧长（自赤道起算）
        double M = A * (
            (1 - E2/4 - 3*E2*E2/64 - 5*E2*E2*E2/256) * latRad
            - (3*E2/8 + 3*E2*E2/32 + 45*E2*E2*E2/1024) * Math.sin(2*latRad)
            + (15*E2*E2/256 + 45*E2*E2*E2/1024) * Math.sin(4*latRad)
            - (35*E2*E2*E2/3072) * Math.sin(6*latRad)
        );

        // 直接使用真实高斯坐标（不除以1000）
        double projX = falseEasting + N * (
            A_theta +
            (1 - T + C) * A_theta * A_theta * A_theta / 6 +
            (5 - 18*T + T*T + 72*C - 58*EP2) * A_theta * A_theta * A_theta * A_theta * A_theta / 120
        );

        // On the central meridian A_theta is 0, so projY reduces to the meridian arc M and projX
        // to falseEasting; for example, lon 117 gives projX = 500000.
        double projY = M + N * tanLat * (
            A_theta * A_theta / 2 +
            (5 - T + 9*C + 4*C*C) * A_theta * A_theta * A_theta * A_theta / 24 +
            (61 - 58*T + T*T + 600*C - 330*EP2) * A_theta * A_theta * A_theta * A_theta * A_theta * A_theta / 720
        );

        return new double[]{projX, projY};
    }

    /**
     * 高斯反投影（平面坐标 → 经纬度）
     *
     * 从偏移后的平面坐标反算回经纬度（与 lngLatToGauss 正投影相反）
     *
     * @param x 平面坐标X（偏移后，单位：米）
     * @param y 平面坐标Y（偏移后，单位：米）
     * @param centralMeridian 中央经线（度）
     * @param falseEasting 假东移（单位：米）
     * @return [lon, lat] 经纬度（度）
     */
    public static double[] gaussToLngLat(double x, double y, double centralMeridian, double falseEasting) {
        // 去除假东移
        x = x - falseEasting;

        // e1 drives the series that turns the rectifying latitude mu into the footpoint latitude.
        final double e1 = (1 - Math.sqrt(1 - E2)) / (1 + Math.sqrt(1 - E2));

        // 由Y坐标反算纬度足点
        double mu = y / (A * (1 - E2/4 - 3*E2*E2/64 - 5*E2*E2*E2/256));
        // phi1 is the latitude on the central meridian whose arc length equals y; the lat and lon
        // series below correct from this point.
        double phi1 = mu + (3*e1/2 - 27*e1*e1*e1/32) * Math.sin(2*mu)
                        + (21*e1*e1/16 - 55*e1*e1*e1*e1/32) * Math.sin(4*mu)
                        + (151*e1*e1*e1/96) * Math.sin(6*mu)
                        + (1097*e1*e1*e1*e1/512) * Math.sin(8*mu);

        double sinPhi1 = Math.sin(phi1);
        double cosPhi1 = Math.cos(phi1);
        double tanPhi1 = Math.tan(phi1);

        double N1 = A / Math.sqrt(1 - E2 * sinPhi1 * sinPhi1);
        double T1 = tanPhi1 * tanPhi1;
        double C1 = EP2 * cosPhi1 * cosPhi1;
        // R1 is the meridian radius of curvature at the footpoint; N1/R1 scales the latitude
        // correction.
        double R1 = A * (1 - E2) / Math.pow(1 - E2 * sinPhi1 * sinPhi1, 1.5);
        // D is the easting without false easting, divided by N1; when x equals falseEasting, D =
        // 0, so lat = phi1 and lon = centralMeridian.
        double D = x / N1;

        double lat = phi1 - N1 * tanPhi1 / R1 * (
                D*D/2 -
                (5 + 3*T1 + 10*C1 - 4*C1*C1 - 9*EP2) * D*D*D*D/24 +
                (61 + 90*T1 + 298*C1 + 45*T1*T1 - 252*EP2 - 3*C1*C1) * D*D*D*D*D*D/720
        );

        double lon = (D - (1 + 2*T1 + C1) * D*D*D/6 +
                (5 - 2*C1 + 28*T1 - 3*C1*C1 + 8*EP2 + 24*T1*T1) * D*D*D*D*D/120) / cosPhi1;

        // The result is returned as [lon, lat] in degrees with the meridian added back, the same
        // order lngLatToGauss takes as input.
        return new double[]{Math.toDegrees(lon) + centralMeridian, Math.toDegrees(lat)};
    }

    /**
     * There are three cases: if the key exists, the cached value is returned whatever isExpire is;
     * if it is absent and isExpire is false, the static token is stored with no expiry; if it is
     * absent and isExpire is true, login runs and its token is stored for 3600 s.
     */
    public String getToken(RedisTemplate redisTemplate, String token, boolean isExpire) {
        boolean hasKey = redisTemplate.hasKey("declassificationToken");
        log.info("[偏移-v1] Redis token 缓存存在: {}, isExpire: {}", hasKey, isExpire);
        if (!hasKey && !isExpire) {
            log.info("[偏移-v1] 使用配置静态 token 写入缓存");
            redisTemplate.opsForValue().set("declassificationToken", token);
        }
        if (!hasKey && isExpire) {
            log.info("[偏移-v1] token 已过期，重新登录获取");
            String nToken = login();
            if (nToken == null) {
                throw new RuntimeException("偏移接口(v1)登录失败，未获取到 token");
            }
            redisTemplate.opsForValue().set("declassificationToken", nToken, 3600L, TimeUnit.SECONDS);
            log.info("[偏移-v1] 新 token 已写入缓存，有效期 3600s");
        }
        // The value is re-read from Redis rather than returned from the local variable, so the
        // caller gets whatever the key holds at that moment.
        return redisTemplate.opsForValue().get("declassificationToken").toString();
    }

    /**
     * POSTs a JSON username and password and returns data.access_token; any exception (network,
     * parse, missing data) is logged and null is returned, which getToken turns into a
     * RuntimeException.
     */
    public String login() {
        log.info("[偏移-v1] 开始登录获取 token, url: {}/auth/login, username: {}", url, username);
        // This uses the fastjson 1.x JSONObject, a different class from the fastjson2 types used
        // elsewhere in this class.
        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        param.put("username", StringUtils.defaultString(username, "example_user"));
        param.put("password", StringUtils.defaultString(password, "PASSWORD_PLACEHOLDER"));
        String data = null;
        try {
            String result = HttpRequest.post(url + "/auth/login")
                .body(param.toJSONString())
                .contentType("application/json")
                .charset(CharsetUtil.CHARSET_UTF_8)
                .execute()
                .body();
            log.info("[偏移-v1] 登录响应已接收");
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
            data = jsonObject.getJSONObject("data").getString("access_token");
            log.info("[偏移-v1] 登录成功，token 获取完成");
        } catch (Exception e) {
            log.error("[偏移-v1] 登录失败: {}", e.getMessage(), e);
        }
        return data;
    }
}
