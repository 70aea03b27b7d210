/*
 * Serves lookups for the one-map side. It finds analysis services by key and type, turns
 * comma-separated function keys into service URLs and JSON parameters, and builds the layer lists
 * for an analysis key, either for one version (year) or for all of them. findItemData goes from
 * key to analysis to item to layers and copies the item's name, extent and opacity onto each layer
 * it returns. sendHttp is a separate helper that POSTs a UTF-8 JSON body and returns the response
 * text. type arrives as a string and is parsed with Integer.valueOf wherever a service type is
 * needed, so a non-numeric value throws NumberFormatException.
 */
package com.garralin.ns.onemap.service.catalognew;

import cn.hutool.core.util.ObjectUtil;

import com.garralin.ns.onemap.dao.catalognew.OneMapAnalysisRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapItemLayerRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapItemRepository;
import com.garralin.ns.onemap.dao.sharedservice.BMapServiceRepository;
import com.garralin.ns.onemap.domain.catalognew.OneMapItem;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemAnalysis;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemFields;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemLayer;
import com.garralin.ns.onemap.domain.sharedservice.BizMapService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 与一张图接口对接服务
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class OneMapItemNewService {

    @Resource
    private BMapServiceRepository bMapServiceRepository;

    @Resource
    private OneMapItemLayerRepository oneMapItemLayerRepository;

    @Resource
    private OneMapAnalysisRepository oneMapAnalysisRepository;

    @Resource
    private OneMapItemRepository oneMapItemRepository;

    @Resource
    private OneMapFieldService oneMapFieldService;


    /**
     * 根据key、id和类型查询分析服务
     *
     * @param key
     * @param id
     * @param type
     * @return
     */
    public OneMapItemAnalysis findItem(String key, String id, String type) {
        // The repository takes its arguments as id, key, type, which is a different order from
        // this method's parameters.
        return oneMapAnalysisRepository.findKeys(id, key, type);
    }

    public OneMapItemAnalysis findByKey(String key, String type) {
        // This is the same lookup findItemData uses to check that a key exists.
        return oneMapAnalysisRepository.findByKeyAndType(key, type);
    }

    /**
     * 根据key查询服务地址并返回首个
     *
     * @param key
     * @param type
     * @return
     */
    public String findUrl(String key, String type) {
        String result = null;
        // A key such as "a,b" becomes ["a", "b"]. Only the URL of the first matching service is
        // returned, and the result is null when there is none.
        List<String> keys = Arrays.asList(key.split(","));
        Integer mapIn = Integer.valueOf(type);
        List<BizMapService> bizMapServices = bMapServiceRepository.queryByFunKeys(keys, mapIn);
        if (bizMapServices != null && bizMapServices.size() > 0) {
            result = bizMapServices.get(0).getUrl();
        }
        return result;
    }

    /**
     * 根据funKey（逗号分隔）和类型查询服务参数，按funKey返回
     *
     * @param funKey
     * @param type
     * @return
     */
    public HashMap<String, String> findParams(String funKey, String type) {
        // A later service with the same funKey overwrites an earlier entry. Unlike findUrl, the
        // result list is used without a null check.
        HashMap<String, String> jsonMap = new HashMap<>(8);
        List<String> funKeyList = Arrays.asList(funKey.split(","));
        List<BizMapService> bizMapServices = bMapServiceRepository.queryByFunKeys(funKeyList, Integer.valueOf(type));
        for (BizMapService item : bizMapServices) {
            jsonMap.put(item.getFunKey(), item.getJsonStr());
        }
        return jsonMap;
    }

    /**
     * 发送post请求获取指标接口数据
     *
     * @param url
     * @param params
     * @return
     * @throws Exception
     */
    public String sendHttp(String url, String params) throws Exception {

        URL realUrl = new URL(url);
        String result = "";
        HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
        // 设置通用的请求属性
        connection.setRequestProperty("accept", "*/*");
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("logType", "base");

        // setDoOutput must be on for the request to carry a body.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestMethod("POST");

        try {
            // 正式建立实际的连接
            connection.connect();
            // The body is written and flushed before getInputStream, which completes the request
            // and opens the response. For an error status, getInputStream throws IOException, and
            // that propagates to the caller after disconnect runs in the finally block.
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                // 发送参数
                out.write(params.getBytes(StandardCharsets.UTF_8));
                out.flush();

                // 读取响应
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // The lines are joined with "\n", so a three-line body is returned whole.
                        result = result.isEmpty() ? line : result + "\n" + line;
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
        // An empty response body gives an empty string, not null.
        return result;
    }

    /**
     * Returns a one-entry map from the key to its layers. A blank key, an unknown key, or, when a
     * year is given, a missing version or item each raise an Exception with a message.
     */
    public Map<String, List<OneMapItemLayer>> findItemData(String key, String year, String type) throws Exception {
        Map<String, List<OneMapItemLayer>> map = new HashMap<>();
        List<OneMapItemLayer> layers = new ArrayList<>();
        Map<String, Object> propertiesMap = new HashMap<>();
        if (StringUtils.isNotBlank(key)) {
            //关键字有效
            //判断关键字是否存在
            OneMapItemAnalysis analysis = oneMapAnalysisRepository.findByKeyAndType(key, type);
            if (analysis == null) {
                //该类型中没有找到关键字为【xx】的分析服务
                String msg = "该类型中没有找到关键字为【" + key + "】的分析服务！";
                throw new Exception(msg);
            }
            // The item may be missing; this only matters on the year path, which rejects it.
            String itemId = analysis.getItemId();
            OneMapItem item = oneMapItemRepository.findById(itemId).orElse(null);
            //设置item属性
            if (ObjectUtil.isNotNull(item)) {
                propertiesMap.put("name", item.getName());
                propertiesMap.put("xmin", item.getXmin());
                propertiesMap.put("xmax", item.getXmax());
                propertiesMap.put("ymin", item.getYmin());
                propertiesMap.put("ymax", item.getYmax());
                propertiesMap.put("opacity", item.getOpacity());
            }
            // With a year such as "2020", only that version's layer is returned. A missing layer
            // is reported before a missing item.
            if (year != null && year.length() > 0) {
                //如果存在年份,则查询关键字及年份的图层名及url,上图
                //判断是否存在年份
                OneMapItemLayer layer = oneMapItemLayerRepository.findByItemIdAndVersion(itemId, year);
                if (layer == null) {
                    //没有找到【xx】版本！
                    String msg = "没有找到【" + year + "】版本！";
                    throw new Exception(msg);
                } else if (item == null) {
                    //没有找到【xx】图层项！
                    String msg = "没有找到【" + itemId + "】图层项！";
                    throw new Exception(msg);
                } else {
                    layer.setName(item.getName());
                    layer.setXmin(item.getXmin());
                    layer.setXmax(item.getXmax());
                    layer.setYmin(item.getYmin());
                    layer.setYmax(item.getYmax());
                    layer.setOpacity(item.getOpacity());
                    layers.add(layer);
                }
            } else if (ObjectUtil.isNotNull(item) && item.getVersions() != null) {
                //如果不存在,查询所有版本的图层名和url,上图
                String[] split = item.getVersions().split(",");
                for (String version : split) {
                    OneMapItemLayer layer = oneMapItemLayerRepository.findByItemIdAndVersion(itemId, version);
                    layer.setName(item.getName());
                    layer.setXmin(item.getXmin());
                    layer.setXmax(item.getXmax());
                    layer.setYmin(item.getYmin());
                    layer.setYmax(item.getYmax());
                    layer.setOpacity(item.getOpacity());
                    layers.add(layer);
                }
            }
            //map封装数据
            map.put(key, layers);
        } else {
            //传入关键字为空！
            String msg = "传入关键字为空！";
            throw new Exception(msg);
        }
        return map;
    }


    /**
     * 根据itemId查询图层列表
     *
     * @param itemId
     * @return
     */
    public List<OneMapItemLayer> findLayers(String itemId) {

        return oneMapItemLayerRepository.findByItemId(itemId);
    }

    public String findItemId(String item) {
        // The type argument is fixed here rather than taken from the caller.
        return oneMapAnalysisRepository.findByKeys(item, "111");
    }


    public List<OneMapItemAnalysis> queryAllAnalyses(String key, String type) {
        // Each analysis gets the URL of the service found by its numeric type and key. The list
        // built by the stream is discarded; the same objects are changed in place and returned,
        // and analyses without a service keep their URL.
        List<OneMapItemAnalysis> oneMapItemAnalyses = oneMapAnalysisRepository.queryAllanalys(key, type);
        if (oneMapItemAnalyses.size() > 0) {
            oneMapItemAnalyses.stream().map(a -> {
                BizMapService bizMapService = bMapServiceRepository.queryByServicetypeAndFunKey(Integer.valueOf(a.getType()), a.getKey());
                if (bizMapService != null) {
                    a.setUrl(bizMapService.getUrl());
                }
                return a;
            }).collect(Collectors.toList());
        }

        return oneMapItemAnalyses;
    }

    /**
     * 年份查询一张图图层信息/字段信息
     *
     * @param id
     * @param year
     * @return
     */
    public Map<String, Object> getItemLayerInfo(String id, String year) {

        Map<String, Object> map = new HashMap<>(8);
        //查找切面图层信息
        OneMapItemLayer oneMapItemLayer = oneMapItemLayerRepository.findByItemIdAndVersion(id, year);
        map.put("table", oneMapItemLayer);

        //查找字段信息
        List<OneMapItemFields> oneMapItemFieldsList = oneMapFieldService.listField(id, 1, id);
        map.put("field", oneMapItemFieldsList);

        return map;
    }

    // 原样返回图层，供切面处理
    public HashMap<String, List<OneMapItemLayer>> getLayerAop(HashMap<String, List<OneMapItemLayer>> layers) {
        // The very map it receives is returned, not a copy.
        return layers;
    }

}
