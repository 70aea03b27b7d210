/*
 * Fetches historical photo records that fall within a WKT geometry from one or more remote
 * sources, chosen by the request type, and groups them by year and month. historyImage validates
 * the request, calls the source fetchers, and then passes the merged list through dataManage.
 * dataManage normalizes each record's timestamp into a "yyyy-MM" grouping key and a full
 * photoTime. It caches normalized records by id in a shared Redis hash, so a record seen again is
 * copied from the cache instead of being re-parsed. The first source needs an access token, which
 * is also cached in Redis; the geoserver source builds its request through buildMediaQueryParams.
 */
package com.garralin.ns.smart.znts.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.geoserver3.service.IJZCXService;
import com.garralin.ns.smart.znts.dto.HistoryImgDTO;
import com.garralin.ns.smart.znts.enums.BizEnum;
import com.garralin.ns.smart.znts.service.MediaService;
import com.garralin.ns.smart.znts.vo.HistoryImgVO;
import com.garralin.ns.sys.utils.RedisUtil;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class MediaServiceImpl implements MediaService {

    /**
     * Redis hash that holds normalized HistoryImgVO objects keyed by record id; each dataManage
     * call resets the whole hash's expiry to 30 minutes.
     */
    public static final String HASH_KEY = "hashKey:img";

    /**
     * Used only for the bound hash operations on HASH_KEY in dataManage.
     */
    @Resource
    RedisTemplate redisTemplate;

    @Resource
    private SysParamsService sysParamsService;

    @Autowired
    IJZCXService jzcxService;

    /**
     * Caches the first source's access token under "history-accessToken".
     */
    @Resource
    RedisUtil redisUtil;

    @Override
    public Map<String, Object> historyImage(HistoryImgDTO dto) throws Exception {
        // Starts empty, so the SJ type ends with empty "times" and "info" entries.
        List<HistoryImgVO> historyImgVOS = new ArrayList<>();
        // Must run first: it throws on an empty wkt or type before any remote call is made.
        verify(dto);
        if(BizEnum.GJ.value.equals(dto.getType())){
            historyImgVOS = getHistoryImg(dto.getWkt());
        }else if(BizEnum.SJ.value.equals(dto.getType())){//该类型不查询数据
        }else if(BizEnum.HN.value.equals(dto.getType())){
            historyImgVOS = getHNHistoryImg(dto.getWkt());
        }else if(BizEnum.GEOSERVER.value.equals(dto.getType())){//geoserver地块
            // verify has already rejected an empty wkt, so the null return in
            // getGeoserverHistoryImg is not reached from here.
            historyImgVOS = getGeoserverHistoryImg(dto.getWkt());
        }else{
            // Any type other than GJ, SJ, HN or GEOSERVER queries both the first source and the HN
            // source and merges the two lists.
            historyImgVOS = getHistoryImg(dto.getWkt());
            List<HistoryImgVO> hnList = getHNHistoryImg(dto.getWkt());
            historyImgVOS.addAll(hnList);
        }
        //历史数据影像数据处理
        dataManage(historyImgVOS);
        //分组
        Map<String,List<HistoryImgVO>> listMap = historyImgVOS.stream().collect(Collectors.groupingBy(HistoryImgVO::getTime));
        // dataManage sets time to "" for records with no usable timestamp; dropping that group
        // keeps them out of both "times" and "info".
        listMap.remove("");
        HashMap<String, Object> result = new HashMap<>(8);
        // Keys have the form "yyyy-MM", so string order is chronological, e.g. "2023-07" sorts
        // before "2023-11".
        result.put("times",listMap.keySet().stream().sorted());
        // The TreeMap orders "info" by the same ascending key as "times".
        result.put("info",new TreeMap<>(listMap));
        return result;
    }

    /**
     * 历史数据影像数据处理
     *
     * @param historyImgVOS
     */
    private void dataManage(List<HistoryImgVO> historyImgVOS) {
        // All reads and writes below go to the single hash named by HASH_KEY.
        BoundHashOperations hashOps = redisTemplate.boundHashOps(HASH_KEY);
        historyImgVOS.forEach(h -> {
            //判断数据是否在redis中已存在
            if (hashOps.hasKey(h.getId())) {
                // On a cache hit, the cached object's properties overwrite h, including its
                // already normalized time and photoTime, so no parsing happens.
                HistoryImgVO his = (HistoryImgVO) hashOps.get(h.getId());
                BeanUtil.copyProperties(his, h);
            } else {
                //处理时间格式为 yyyy-MM-dd HH:mm:ss
                String times = h.getCreateTime()==null?h.getTime():h.getCreateTime();
                if(StringUtils.isNotEmpty(times)){
                    LocalDateTime date;
                    // All three fetchers set flag to true, so their values may be date strings; a
                    // record with a null or false flag is always read as epoch milliseconds.
                    if(h.getFlag() != null && h.getFlag()){
                        //如果是'2023-7-6 16:9:45',补全0月 0时0分
                        if( times.contains("-") && times.contains(":")){
                            if(times.split("-")[1].length() == 1){
                                StringBuilder sb=new StringBuilder();
                                sb.append(times);
                                sb.insert(5,"0");
                                times=sb.toString();
                            }
                            if(times.split("-")[2].split(" ")[0].length() == 1){
                                StringBuilder sb=new StringBuilder();
                                sb.append(times);
                                sb.insert(8,"0");
                                times=sb.toString();
                            }
                            if(times.split(":")[0].split(" ")[1].length() == 1){
                                StringBuilder sb=new StringBuilder();
                                sb.append(times);
                                sb.insert(11,"0");
                                times=sb.toString();
                            }
                            if(times.split(":")[1].length() == 1){
                                StringBuilder sb=new StringBuilder();
                                sb.append(times);
                                sb.insert(14,"0");
                                times=sb.toString();
                            }
                            if(times.split(":")[2].length() == 1){
                                StringBuilder sb=new StringBuilder();
                                sb.append(times);
                                sb.insert(17,"0");
                                times=sb.toString();
                            }
                            date = LocalDateTime.parse(times, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                        }else {
                            // A flagged value that lacks either "-" or ":" must be a numeric
                            // millisecond string, which is read at UTC+8; e.g. "0" gives
                            // 1970-01-01 08:00:00.
                            date = Instant.ofEpochMilli(Long.valueOf(times)).atZone(ZoneOffset.ofHours(8)).toLocalDateTime();
                        }
                    }else {
                        date = Instant.ofEpochMilli(Long.valueOf(times)).atZone(ZoneOffset.ofHours(8)).toLocalDateTime();
                    }
                    // Builds the grouping key with a hand-padded month, e.g. year 2023 and month 7
                    // give "2023-07".
                    h.setTime(date.getYear() + "-" + (date.getMonthValue() > 9 ? date.getMonthValue() : "0" + date.getMonthValue()));
                    h.setPhotoTime(date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                    // Records without a true flag are marked as type 2.
                    if(h.getFlag() == null || !h.getFlag()){
                        h.setType(2);
                    }
                }else{
                    // An empty timestamp marks the record for removal from the grouped result in
                    // historyImage.
                    h.setTime("");
                }
                // Entries with an empty time are cached too. HN entries (type 3) are not cached,
                // since their ids are fresh UUIDs on every call and would never hit the cache.
                if (!BizEnum.HN.value.equals(h.getType())) {
                    hashOps.put(h.getId(), h);
                }
            }
        });
        // Runs after every call, even when nothing was added, so cached entries live 30 minutes
        // past the most recent request.
        hashOps.expire(30, TimeUnit.MINUTES);
    }

    /**
     * 获取历史影像数据
     *
     * @param wkt
     * @return
     */
    private List<HistoryImgVO> getHistoryImg(String wkt) {
        // The token is fetched with the configured appKey and appSecret only when no cached value
        // exists; it is then stored with a 7200 lifetime.
        String sysToken = (String) redisUtil.get("history-accessToken");
        if(StringUtils.isBlank(sysToken)){
            String tokenUrl = sysParamsService.getDetail("CLOUDQUERY", "gty-history-token").getValue();
            String cloudSecret = sysParamsService.getDetail("CLOUDQUERY", "gty-history-appsecret").getValue();
            String cloudKey = sysParamsService.getDetail("CLOUDQUERY", "gty-history-appkey").getValue();
            HttpRequest tokenPost = HttpUtil.createPost(tokenUrl);
            HashMap<String, Object> tokenMap = new HashMap<>();
            tokenMap.put("appKey", cloudKey);
            tokenMap.put("appSecret", cloudSecret);
            HttpResponse tokenExecute = tokenPost.body(JSON.toJSONString(tokenMap)).timeout(15000).execute();
            String tokenBody = tokenExecute.body();
            // Newlines and tabs are stripped before the body is parsed as JSON; the media response
            // at 198 is cleaned the same way.
            tokenBody = tokenBody.replaceAll("\n|\t", "");
            JSONObject tokenResult = JSONObject.parseObject(tokenBody);
            Integer tokenCode = tokenResult.getInteger("code");
            // A failed token request throws with the service's msg, which aborts the whole
            // historyImage call.
            if (200 != tokenCode) {
                throw new RuntimeException(tokenResult.getString("msg"));
            }
            sysToken = tokenResult.getJSONObject("data").getString("accessToken");
            redisUtil.set("history-accessToken",sysToken,7200L);
        }
        String url = sysParamsService.getDetail("CLOUDQUERY", "gty-history-api").getValue();
        HttpRequest post = HttpUtil.createPost(url);
        HashMap<String, Object> map = new HashMap<>();
        map.put("buffer", 50);
        map.put("wkt", wkt);
        map.put("needSignUrl", 1);
        // The token is sent in the "sysToken" header; the body carries the geometry and fixed
        // buffer and needSignUrl values.
        HttpResponse execute = post.header("sysToken", sysToken).body(JSON.toJSONString(map)).execute();
        String body = execute.body();
        String replace = body.replaceAll("\n|\t", "");
        JSONObject result = JSONObject.parseObject(replace);
        Integer code = result.getInteger("code");
        // Unlike the token request, a non-200 code here yields an empty list instead of an
        // exception.
        if (200 == code) {
            List<JSONObject> jsonObjects = result.getJSONObject("data").getJSONArray("medias").toJavaList(JSONObject.class);

            // originid becomes the id that dataManage uses as the cache key. Slashes in photoTime
            // become dashes, e.g. "2023/7/6 16:9:45" becomes "2023-7-6 16:9:45", which dataManage
            // then pads. viewUrl is signServerPath with its thumbnail resize query removed.
            return jsonObjects.stream().map(m -> HistoryImgVO.builder()
                    .id(m.getString("originid"))
                    .time(m.getString("photoTime").replaceAll("/", "-"))
                    .hash(m.getString("hashcode"))
                    .serverPath(m.getString("signServerPath"))
                    .viewUrl(m.getString("signServerPath").replace("?x-image-process=image/resize,w_140,limit_0", ""))
                    .azimuth(m.getString("azimuth"))
                    .fileType(m.getInteger("fileType"))
                    .latitude(m.getDouble("latitude"))
                    .longitude(m.getDouble("longitude"))
                    .userName(m.getString("rname"))
                    .bizName(m.getString("bizName"))
                    .flag(true).type(1)
                    .build()).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * 获取海南历史影像数据
     *
     * @param wkt
     * @return
     */
    private List<HistoryImgVO> getHNHistoryImg(String wkt) {
        SysParamDTO config = sysParamsService.getDetail("CLOUDQUERY", "hngty-history-api");
        SysParamDTO imageConfig = sysParamsService.getDetail("CLOUDQUERY", "hngty-history-api-network");
        // The endpoint path is appended directly to the configured base value.
        String url = config.getValue()+"jinaoApp/getFjGroupByWkt";
        String imageIp = imageConfig.getValue();
        String body = HttpUtil.createGet(url)
                .form("secretKey", "YOUR_SECRET_KEY")
                .form("wkt", wkt)
                .execute().body();
        // Any exception while parsing or mapping the response falls through to the empty list at
        // the end.
        try {
            JSONArray result = JSON.parseArray(body);
            List<JSONObject> jsonObjects = result.toJavaList(JSONObject.class);
            // Drops entries whose serverPath is null, empty or the literal text "null".
            return jsonObjects.stream()
                    .filter(m -> m.getString("serverPath") != null && !m.getString("serverPath").isEmpty() && ! m.getString("serverPath").equals("null"))
                    .map(m -> HistoryImgVO.builder()
                    .id(IdUtil.simpleUUID())
                    .time(m.getString("photoTime"))
                    .viewUrl(imageIp+m.getString("serverPath"))
                    .azimuth(m.getString("azimuth"))
                    .fileType(1)
                    .latitude(m.getDouble("latitude"))
                    .longitude(m.getDouble("longitude"))
                    .serverPath(imageIp+m.getString("serverPath"))
                    .userName(m.getString("psry"))
                    .bizName(m.getString("bizName"))
                    .flag(true).type(BizEnum.HN.value)
                    .build())
                    .collect(Collectors.toList());
        } catch (Exception e) {
        }
        return new ArrayList<>();
    }
    /**
     * geoserver历史影像数据
     *
     * @param wkt
     * @return
     */
    private List<HistoryImgVO> getGeoserverHistoryImg(String wkt) {
        String url = sysParamsService.getDetail("CLOUDQUERY", "geoserver-history-api").getValue();
        if(wkt == null){
            System.out.println("任务的基本信息格式不正确！");
            return null;
        }
        // The geometry is sent as a single block in the query parameters.
        List<Map> blocks = new ArrayList<>();
        Map block = new HashMap<>();
        block.put("DK_ID", "1");
        block.put("WKT", wkt);
        block.put("WKID", "4490");
        blocks.add(block);
        // Requests page 1 with up to 1000 rows; because blocks is non-empty, buildMediaQueryParams
        // never returns null here.
        Map queryParams = buildMediaQueryParams(null, null, blocks, 1, 1000);
        JSONObject result = jzcxService.queryPhotos(url, queryParams,null,null);
        // A StatusCode of 200 maps the Results array; any other code returns an empty list.
        if (result.getInteger("StatusCode") == 200) {
            List<JSONObject> jsonObjects = result.getJSONArray("Results").toJavaList(JSONObject.class);
            // Maps the upper-case result fields; bizName is a fixed label because this source
            // supplies none.
            return jsonObjects.stream().map(m -> HistoryImgVO.builder()
                    .id(m.getString("ID"))
                    .time(m.getString("TIME").replaceAll("/", "-"))
                    .hash(m.getString("F_HASH"))
                    .serverPath(m.getString("F_SERVERPATH"))
                    .viewUrl(m.getString("PREVIEWURL"))
                    .azimuth(m.getString("AZIMUTH"))
                    .fileType(m.getInteger("TYPE"))
                    .latitude(m.getDouble("LAT"))
                    .longitude(m.getDouble("LON"))
                    .userName(m.getString("PSRY"))
                    .bizName("未知业务")
                    .flag(true)
                    .type(1)
                    .build()).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * Returns null when bizid, tbid and blocks are all empty. Otherwise it adds only the criteria
     * that are present, sets searchCount and SFFHTX to fixed values, and nests the page and rows
     * in "filter". A null page defaults to 1 and a null pageSize to 10.
     */
    private Map buildMediaQueryParams(String bizid, String tbid, List<Map> blocks,
                                      Integer page, Integer pageSize) {
        if (StringUtils.isEmpty(bizid) && StringUtils.isEmpty(tbid) && ObjectUtils.isEmpty(blocks)) {
            return null;
        }

        if (page == null) {
            page = 1;
        }
        if (pageSize == null) {
            pageSize = 10;
        }
        Map geoserverRequestParams = new HashMap<>();
        if (ObjectUtils.isNotEmpty(blocks)) {
            geoserverRequestParams.put("Blocks", blocks);
        }
        if (StringUtils.isNotEmpty(bizid)) {
            geoserverRequestParams.put("BIZID", bizid);
        }
        if (StringUtils.isNotEmpty(tbid)) {
            geoserverRequestParams.put("TBID", tbid);
        }
        geoserverRequestParams.put("searchCount", true);
        geoserverRequestParams.put("SFFHTX", false);
        JSONObject filter = new JSONObject();
        filter.put("page", page);
        filter.put("rows", pageSize);
        geoserverRequestParams.put("filter", filter);
        return geoserverRequestParams;
    }

    /**
     * 参数校验
     *
     * @param dto
     * @throws Exception
     */
    private void verify(HistoryImgDTO dto) throws Exception {
        //校验
        if (StringUtils.isEmpty(dto.getWkt()))
            throw new Exception("wkt不能为空");
        // A null or empty type is rejected just as an empty wkt is.
        if (ObjectUtil.isEmpty(dto.getType())) {
            throw new Exception("类型不能为空");
        }
    }
}
