/*
 * Decides whether a request carrying an access token may reach its backing resource, and builds
 * the real target URL when it may. verification loads the token record from Redis or, failing
 * that, the database, then checks its status and expiry. Blacklist, IP scope and path checks run
 * at most once per token, client address and request URL within a 10-second Redis marker. Rate
 * limits and the region mask run on every call. Check failures inside verification come back as
 * status and message in the returned JSON, while a blank or unknown token is thrown to the caller.
 */
package com.garralin.ns.proxy.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.digest.MD5;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.proxy.config.ApplicationYmlConfig;
import com.garralin.ns.proxy.constant.enums.DataServiceType;
import com.garralin.ns.proxy.constant.enums.ResponseExceptionType;
import com.garralin.ns.proxy.constant.enums.ServiceType;
import com.garralin.ns.proxy.constant.enums.VertorTypeEnums;
import com.garralin.ns.proxy.constant.enums.VertorTypeExEnums;
import com.garralin.ns.proxy.dto.ResourceInfoDTO;
import com.garralin.ns.proxy.entity.AccessRoll;
import com.garralin.ns.proxy.entity.AuthorizeToken;
import com.garralin.ns.proxy.mapper.AccessRollMapper;
import com.garralin.ns.proxy.mapper.AuthorizeTokenMapper;
import com.garralin.ns.proxy.service.AccessVerifcationService;
import com.garralin.ns.proxy.service.RedisTemplateService;
import com.garralin.ns.proxy.utils.IpVerification;
import com.garralin.ns.proxy.utils.UnityUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AccessVerifcationServiceImpl implements AccessVerifcationService {


    /**
     * Defaults to an empty string when the property is absent; xzqLimit parses it as a JSON object
     * and appends to its "filter" entry.
     */
    @Value(value = "${xzqLimit:}")
    private String XZQ_LIMITS;

    @Autowired
    private AuthorizeTokenMapper authorizeTokenMapper;

    @Autowired
    private AccessRollMapper rollMapper;

    @Autowired
    private IpVerification ipVerification;

    @Autowired
    private RedisTemplateService redisTemplateService;

    @Autowired
    private ApplicationYmlConfig applicationYmlConfig;

    /**
     * Injected request used by helpers that do not receive the request as a parameter
     * (mapServerVerify, xzqLimit, dataServerParamVerification); Spring resolves it to the current
     * request.
     */
    @Autowired
    private HttpServletRequest request;

    /**
     * 访问验证
     *
     * @param token
     * @param request
     * @return
     * @throws Exception
     */
    @Override
    public JSONObject verification(String token, HttpServletRequest request) throws Exception {

        JSONObject result = new JSONObject();
        ResourceInfoDTO resouceInfo = new ResourceInfoDTO();

        // Thrown before the try block, so the caller gets an exception rather than a status
        // object; getAuthorization behaves the same way for an unknown token.
        if (StrUtil.isBlank(token)) {
            String msg = "传递的Token为null！";
            throw new Exception(msg);
        }
        // 获取token信息
        AuthorizeToken authorizeToken = getAuthorization(token);
        // Resource details live as JSON in the token's params column and replace the empty DTO
        // created above.
        resouceInfo = JSON.parseObject(authorizeToken.getParams(), ResourceInfoDTO.class);
        // Starts as success; the catch block below overwrites it when any later check throws.
        result.put("status", ResponseExceptionType.NotException.value);
        try {
            // Only status 0 passes; rows with status 2 are already excluded when the record is
            // loaded from the database.
            if (authorizeToken.getStatus() != 0) {
                String msg = "token为【" + token + "】不具备访问权限！！！请联系管理员确认是否授权！";
                throw new Exception(msg);
            }

            isOverdue(authorizeToken.getIndate());
            authorizeToken.getUrl();
            String realUrl = authorizeToken.getRelativeUrl();
            // The URL to check comes from the request attribute "requestURL", not from the servlet
            // URI.
            String requestUrl = (String) request.getAttribute("requestURL");

            // Hashing token, client address and request URL together makes a cached pass valid
            // only for that exact combination.
            String rKey = "verify:" + MD5.create().digestHex(token + "|" + request.getRemoteAddr() + "|" + requestUrl);

            // The marker is written only after all three checks succeed, because any failure
            // throws first; for the next 10 seconds the same combination skips them.
            if (!redisTemplateService.isHasKey(rKey)) {
                // 判断是否列入黑名单
                isRoll(authorizeToken.getAuthorizerId());

                // 判断是否合法IP，白名单判断
                verificationOnIp(authorizeToken.getIpScope(), request);

                //校验服务请求
                serviceVerification(requestUrl, realUrl, authorizeToken, resouceInfo);

                redisTemplateService.setInfoByBoundValueOps(rKey, "", 10, TimeUnit.SECONDS);
            }

            // 判断访问频次
            isFrequency(authorizeToken.getFrequency(), authorizeToken.getToken());

            // Runs outside the cached block, so the mask attribute is set on every request.
            xzqLimit(authorizeToken.getXzqLimit(), authorizeToken.getResourceType());

            String realURL = authorizeToken.getUrl();
            String addChar = realURL.indexOf("?") > -1 ? "&" : "?";
            String queyrParam = request.getQueryString();
            if (StrUtil.isNotBlank(queyrParam)) {
                realURL += addChar + queyrParam;
            }
            resouceInfo.setSourceUrl(realURL);
        } catch (Exception e) {
            // On failure the stored URL is returned unchanged, without the incoming query string.
            resouceInfo.setSourceUrl(authorizeToken.getUrl());
            result.put("status", ResponseExceptionType.Exception.value);
            result.put("message", e.getMessage());
        }
        result.put("authorizeToken", authorizeToken);
        result.put("resultInfo", resouceInfo);
        return result;
    }

    /**
     * Any URL containing "/proxy" passes. For MAP tokens whose group type DataServiceType accepts,
     * only SLWP gets a detailed check and the rest pass. All other requests must contain the
     * token's relative URL.
     */
    private void serviceVerification(String requestUrl, String realUrl, AuthorizeToken authorizeToken, ResourceInfoDTO resource) throws Exception {
        if (requestUrl.contains("/proxy")) {
            return;
        }
        if (ServiceType.MAP.value == authorizeToken.getResourceType()) {
            // Prefers sourceGroupType and falls back to groupId when it is null.
            Integer type = Integer.valueOf(resource.getSourceGroupType() == null ? resource.getGroupId() : resource.getSourceGroupType());
            if (DataServiceType.verification(type)) {
                if (DataServiceType.SLWP.value == type) {
                    //判断服务请求是否合法
                    mapServerVerify(requestUrl, realUrl, resource);
                }
                return;
            }

        }
        if (!requestUrl.contains(authorizeToken.getRelativeUrl())) {
            throw new Exception("地址校验失败！请检查服务地址！");
        }
    }

    /**
     * Checks the style first, then the path; both failures throw RuntimeException, which the
     * caller's catch(Exception) also turns into an error status.
     */
    private void mapServerVerify(String requestUrl, String realPath, ResourceInfoDTO resource) {
        List<Integer> sourceType = resource.getSourceType();
        List<String> sourceStyle = resource.getSourceStyle();

        if (!CollectionUtil.isEmpty(sourceStyle)) {
            // styleId comes from the query parameter, or else from the last path segment of the
            // mode-2 form of the request URL.
            String styleId = request.getParameter("styleId");
            if (StringUtils.isBlank(styleId)) {
                String[] split = UnityUtils.getRealUrlUtil(requestUrl, 2).split("/");
                styleId = split[split.length - 1];
            }
            String finalStyleId = styleId;
            // Style ids are compared case-insensitively against the allowed list.
            if (!sourceStyle.stream().anyMatch(a -> a.equalsIgnoreCase(finalStyleId))) {
                throw new RuntimeException("样式校验失败！请检查样式！");
            }
        }
        Boolean flag = false;
        if (!CollectionUtil.isEmpty(sourceType)) {
            // Each allowed vector type gives a rule string whose "serviceName" placeholder is
            // replaced by the source name; the first rule found inside the request URL passes.
            for (Integer type : sourceType) {
                VertorTypeEnums enums = VertorTypeEnums.getEnumByValue(type);
                String rule = enums.rule;
                rule = rule.replace("serviceName", resource.getSourceName());
                if (requestUrl.contains(rule)) {
                    flag = true;
                    break;
                }
            }
        } else {
            // Without types, segments are compared after splitting on "/". A leading "/" makes
            // index 0 empty, so index 1 is the first segment; realPath needs at least four
            // elements or get(3) throws.
            String requestPath = UnityUtils.getRealUrlUtil(requestUrl, 2);
            List<String> requestPathList = Arrays.asList(requestPath.split("/"));
            List<String> realPathList = Arrays.asList(realPath.split("/"));
            if (realPathList.get(1).equals(requestPathList.get(1))) {
                for (String name : requestPathList) {
                    // Strips the extension, so for real "/x/y/roads" and request
                    // "/x/z/roads.json", "roads" matches element 3 and passes.
                    int index = name.indexOf(".");
                    name = index < 0 ? name : name.substring(0, index);
                    if (realPathList.get(3).equals(name)) {
                        flag = true;
                    }
                }

            }
        }
        if (!flag) {
            // Last fallback: VertorTypeExEnums may accept the mode-2 path for this source name.
            if (VertorTypeExEnums.verify(UnityUtils.getRealUrlUtil(requestUrl, 2), resource.getSourceName())) {
                flag = true;
            }
        }

        if (!flag) {
            throw new RuntimeException("地址校验失败！请检查服务地址！");
        }

    }


    /**
     * Joins the mode-1 part of the real URL with the mode-3 part of the request URL.
     */
    private String getUrl(String requestUrl, String realUrl) {
        return UnityUtils.getRealUrlUtil(realUrl, 1) + UnityUtils.getRealUrlUtil(requestUrl, 3);
    }

    /**
     * 获取token信息(redis/mysql)
     *
     * @param token
     * @return
     * @throws Exception
     */
    private AuthorizeToken getAuthorization(String token) throws Exception {
        String key = "authorizers:" + token;
        AuthorizeToken authorizeToken;
        if (redisTemplateService.isHasKey(key)) {
            authorizeToken = redisTemplateService.getAuthorizeToken(key);
        } else {
            QueryWrapper queryWrapper = new QueryWrapper();
            queryWrapper.eq("f_token", token);
            queryWrapper.ne("f_status", 2);
            authorizeToken = authorizeTokenMapper.selectOne(queryWrapper);
            redisTemplateService.setAuthorizeToken("authorizers:" + token, authorizeToken);
        }
        // One null check covers both the Redis and the database path.
        if (authorizeToken == null) {
            String msg = "不存在token为【" + token + "】的授权用户！！！请联系管理员确认是否授权！";
            throw new Exception(msg);
        }
        return authorizeToken;
    }

    /**
     * 是否被黑名单
     *
     * @param authorizerId
     * @throws Exception
     */
    private void isRoll(String authorizerId) throws Exception {
        LambdaQueryWrapper<AccessRoll> wrapper = Wrappers.lambdaQuery();
        // Matches active (status 1) entries for this authorizer or the wildcard "all"; any
        // returned row blocks access.
        wrapper.in(AccessRoll::getAuthorizerId, authorizerId, "all").eq(AccessRoll::getStatus, 1);
        List<AccessRoll> rolls = rollMapper.selectList(wrapper);
        if (rolls.size() > 0) {
            long count = rolls.stream().filter(f -> "all".equals(f.getAuthorizerId()) || f.getAuthorizerId().equals(authorizerId)).count();
            if (count > 0) {
                String msg = "您已被列入黑名单！无权访问该服务资源！请联系管理员处理！";
                throw new Exception(msg);
            }
        }
    }

    /**
     * 校验授权是否过期
     */
    private void isOverdue(Date indate) throws Exception {
        if (indate != null) {
            // Formatting and reparsing today's date truncates it to midnight, so an indate of
            // today still passes and only earlier dates count as expired.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            String format = sdf.format(new Date());
            Date newDate = sdf.parse(format);
            if (indate.before(newDate)) {
                String msg = "您的授权已过期！请重新申请！";
                throw new Exception(msg);
            }
        }
    }

    /**
     * 校验访问频次
     */
    private void isFrequency(String frequency, String token) throws Exception {
        // A blank setting means no limits. An existing block key is checked before any counter is
        // touched.
        if (StringUtils.isNotBlank(frequency)) {
            verificationAccess(token);
            List<JSONObject> list = JSONObject.parseArray(frequency, JSONObject.class);
            for (JSONObject object : list) {
                // Rules with value 0 are skipped; the others count only while the current time
                // lies in their window.
                if (object.getInteger("value") != 0) {
                    if (verifaictionDate(object.getJSONArray("time"), object.getString("type"))) {
                        restrict(object, token);
                    }
                }
            }
        }
    }


    private void xzqLimit(String xzqLimit, Integer resourceType) {

        // Applies only to MAP resources with a limit set; the code is taken from the last "/"
        // segment of the setting.
        if (StringUtils.isNotBlank(xzqLimit) && ServiceType.MAP.value == resourceType) {
            Map<String, String> map = JSONObject.parseObject(XZQ_LIMITS, Map.class);
            String[] split = xzqLimit.split("/");
            xzqLimit = split[split.length - 1];
            String filter = map.get("filter");
            // Codes ending in "0000" add no mask. Example "110100": substring(2) is "0100",
            // substring(4) is "00", so "1101" is appended to the filter.
            if (!"0000".equals(xzqLimit.substring(2))) {
                if ("00".equals(xzqLimit.substring(4))) {
                    filter += xzqLimit.substring(0, 4);
                } else {
                    filter += xzqLimit;
                }
                map.put("filter", filter);
                // Publishes the updated map as a JSON string in the request attribute "mask".
                request.setAttribute("mask", JSONObject.toJSONString(map));
            }
        }
    }

    /**
     * Returns null when the key is missing and throws when it exists but holds a blank value.
     */
    private JSONObject getResouceInfo(String id, Integer type) throws Exception {
        JSONObject jsonObject = null;
        String key = "resouce:" + type + ":" + id;
        Boolean hasKey = redisTemplateService.isHasKey(key);
        if (hasKey) {
            String info = redisTemplateService.getInfoByBoundValueOps(key);
            if (StrUtil.isBlank(info)) {
                throw new Exception("查询服务为空！");
            }
            jsonObject = JSON.parseObject(redisTemplateService.getInfoByBoundValueOps(key), JSONObject.class);
        }
        return jsonObject;
    }

    private Boolean dataServerParamVerification(Boolean flag, List<String> requestPathList, String realUrl, String requestUrl) {
        List<String> asList = Arrays.asList(realUrl.split("&"));
        // Splits the real URL's query into key=value pairs; every piece needs an "=", and a
        // repeated key makes toMap throw.
        Map<String, String> map = asList.stream().map(s -> s.split("=")).collect(Collectors.toMap(str -> str[0], str -> str[1]));
        String styleIds = request.getParameter("styleId");
        String tilesizes = request.getParameter("tilesize");
        // An incoming styleId or tilesize must equal the stored one; if it is absent, that
        // parameter is not compared.
        if (StringUtils.isNotBlank(styleIds)) {
            String s = map.get("styleId");
            if (!styleIds.equals(s)) {
                return false;
            }
        }

        if (StringUtils.isNotBlank(tilesizes)) {
            String s = map.get("tilesize");
            if (!tilesizes.equals(s)) {
                return false;
            }
        }

        String s = map.get("styleId");
        // Sets the flag when any path segment equals the stored styleId; otherwise the passed-in
        // flag is returned unchanged.
        for (String name : requestPathList) {
            if (s.equals(name)) {
                flag = true;
            }
        }
        return flag;

    }

    private void saveOnRedis(JSONObject result, Integer type) {
        String id = result.getString("id");
        String key = "resouce:" + type + ":" + id;
        Boolean hasKey = redisTemplateService.isHasKey(key);
        // Writes only when absent, so an existing entry keeps its content and its remaining
        // 3-minute expiry.
        if (!hasKey) {
            redisTemplateService.setInfoByBoundValueOps(key, result, 3, TimeUnit.MINUTES);
        }
    }

    /**
     * 校验referer
     *
     * @param refer
     * @param referer
     * @throws Exception
     */
    @Override
    public void verifaicationReferer(String refer, String referer) throws Exception {
        // A blank allow-list means no restriction; when it is set, a missing referer is rejected.
        if (StringUtils.isNotBlank(refer)) {
            Boolean flag = false;
            if (StringUtils.isNotBlank(referer)) {
                List<String> asList = Arrays.asList(refer.split(","));
                for (String referers : asList) {
                    String allowed = referers.trim();
                    if (StringUtils.isNotEmpty(allowed) && referer.startsWith(allowed)
                            && (allowed.endsWith("/") || referer.length() == allowed.length() || "/?#:".indexOf(referer.charAt(allowed.length())) >= 0)) {
                        flag = true;
                        break;
                    }
                }
            }
            if (!flag) {
                throw new Exception("不具备访问权限！");
            }
        }
    }

    /**
     * 校验是否满足当前时间段
     *
     * @param time
     * @param type
     * @return
     * @throws ParseException
     */
    private boolean verifaictionDate(JSONArray time, String type) throws ParseException {
        // A missing, empty or half-blank time pair makes the rule apply all day.
        if (time != null && time.size() > 0) {
            if (StringUtils.isBlank(time.getString(0)) || StringUtils.isBlank(time.getString(1))) {
                return true;
            }
        } else {
            return true;
        }
        // HOURS rules give times as "HH"; all other types use "HH:mm".
        DateTimeFormatter pattern = type.equals("HOURS") ? DateTimeFormatter.ofPattern("HH") : DateTimeFormatter.ofPattern("HH:mm");
        LocalTime str = LocalTime.parse(time.getString(0), pattern);
        LocalTime end = LocalTime.parse(time.getString(1), pattern);
        LocalTime now = LocalTime.now();
        // LocalTime.compareTo yields -1, 0 or 1, so "!= -1" means at or after, and both ends are
        // inclusive. When start is after end the window wraps midnight: for 22:00–06:00, 23:00 and
        // 05:00 match but 12:00 does not.
        if (str.compareTo(end) > 0 ? (now.compareTo(str) != -1 || end.compareTo(now) != -1) : (now.compareTo(str) != -1 && end.compareTo(now) != -1)) {
            return true;
        }

        return false;
    }

    public void verificationOnIp(String uip, HttpServletRequest request) throws Exception {
        // A blank scope allows every address; otherwise the remote address must fall in the range
        // IpVerification accepts.
        if (StrUtil.isBlank(uip)) {
            return;
        }
        String ip = request.getRemoteAddr();
        if (!ipVerification.ipExistsInRange(ip, uip)) {
            String msg = "您的IP地址禁止访问该服务！";
            throw new Exception(msg);
        }
    }

    private void verificationAccess(String token) throws Exception {
        // The presence of the block key alone rejects, whatever its value.
        Boolean flag = redisTemplateService.isHasKey("restrictBlack:" + token);
        if (flag) {
            String msg = "您的访问已被限制！";
            throw new Exception(msg);
        }
    }

    private void restrict(JSONObject object, String token) throws Exception {
        String type = object.getString("type");
        // Types other than MINUTES, HOURS and DAY are not counted.
        if ("MINUTES".equals(type)) {
            saveAuthorizer(token, object.getInteger("value"), TimeUnit.MINUTES);
        } else if ("HOURS".equals(type)) {
            saveAuthorizer(token, object.getInteger("value"), TimeUnit.HOURS);
        } else if ("DAY".equals(type)) {
            saveAuthorizer(token, object.getInteger("value"), TimeUnit.DAYS);
        }
    }

    private void saveAuthorizer(String token, Integer access, TimeUnit timeUnit) throws Exception {
        // One counter per token per unit, e.g. "restrict:tok:MINUTES"; TimeUnit's toString gives
        // its constant name.
        String key = "restrict:" + token + ":" + timeUnit;
        Long count = redisTemplateService.getRedisTemplate().opsForValue().increment(key);
        // Both timestamps use the same +8 offset, so their difference is the seconds left until
        // the next local midnight.
        long tomorrow = LocalDateTime.of (LocalDate.now().plusDays(1), LocalTime.MIN).toInstant(ZoneOffset.of("+8")). getEpochSecond();
        long now = LocalDateTime.now().toEpochSecond(ZoneOffset.of("+8"));
        long time = tomorrow - now;
        // Expiry is set only on the first increment, so the window runs from the first hit and
        // later hits do not extend it. MINUTES and HOURS windows last one unit; DAY lasts until
        // midnight.
        if (count == 1) {
            redisTemplateService.getRedisTemplate().expire(key,
                    timeUnit == TimeUnit.DAYS ? time : 1L, timeUnit == TimeUnit.DAYS ? TimeUnit.SECONDS : timeUnit);
        }
        // With value 100 per MINUTES, the 101st call in the window sets a 10-minute block (until
        // midnight for DAY) and throws.
        if (count > access) {
            redisTemplateService.setFrequency("restrictBlack:" + token, 1,
                    timeUnit == TimeUnit.DAYS ? time : 10L, timeUnit == TimeUnit.DAYS ? TimeUnit.SECONDS : TimeUnit.MINUTES);
            String msg = "您的访问已被限制！";
            throw new Exception(msg);
        }
    }

}
