/*
 * Rewrites geometries on both sides of data-service queries and GeoServer LSHS history-trace
 * queries when the layer's render extension JSON sets rectifyOffset to true. Before a data-service
 * query, the filter's WKT geometries pass through BizEncryptRecordsService.wktEncrypt with
 * EncryptType.Encrypt. After the query, each returned feature geometry passes through it with
 * EncryptType.Decrypt. For LSHS queries, each request block's WKT is converted in place before the
 * query, and afterwards those request WKT strings are copied into every result's blocks. A failed
 * conversion is logged and the geometry is left as it was.
 */
package com.garralin.ns.onemap.encrypttool.listener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogNodeDTO;
import com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO;
import com.garralin.adf.dms.catalog.service.AppCatalogNodeService;
import com.garralin.adf.dms.catalog.service.ResCatalogNodeService;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.dto.query.FeatureResult;
import com.garralin.adf.dms.datasource.dto.query.QueryFilterBasicDTO;
import com.garralin.adf.dms.datasource.event.DatasetAfterDataQueryEvent;
import com.garralin.adf.dms.datasource.event.DatasetBeforeDataQueryEvent;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.ns.geoserver3.dto.GLHSResult;
import com.garralin.ns.onemap.encrypttool.entity.EncryptType;
import com.garralin.ns.onemap.encrypttool.event.GeoServerAfterGLCXQueryEvent;
import com.garralin.ns.onemap.encrypttool.event.GeoServerAfterLSHSQueryEvent;
import com.garralin.ns.onemap.encrypttool.event.GeoServerAfterYZFXQueryEvent;
import com.garralin.ns.onemap.encrypttool.event.GeoServerBeforeDataQueryEvent;
import com.garralin.ns.onemap.encrypttool.event.GeoServerBeforeLSHSQueryEvent;
import com.garralin.ns.onemap.encrypttool.service.BizEncryptRecordsService;
import com.garralin.ns.onemap.lshs.entity.TbLSHSTable;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(name = "right.dataset-py-enable", havingValue = "true")
public class DatasetEventListener {
    @Autowired
    private BizEncryptRecordsService bizEncryptRecordsService;
    private static final Logger logger = LoggerFactory.getLogger(DatasetEventListener.class);
    @Resource
    private DataSourceService dataSourceService;

    @Resource
    private AppCatalogNodeService appCatalogNodeService;

    @Resource
    private ResCatalogNodeService resCatalogNodeService;

    /**
     * Only FeatureQueryFilterDTO filters are handled, and the node id selects the catalog node
     * whose render extension decides whether to convert. The filter is changed in place, so the
     * query that follows uses the converted geometry.
     */
    @EventListener
    public void handleBeforeDataQueryEvent(DatasetBeforeDataQueryEvent event) {
        System.out.println("Received custom event - " + event);
        //此事件发生在数据服务查询逻辑之前，你可以在此处添加一些自定义逻辑
        QueryFilterBasicDTO queryFilter = event.getQueryFilter();
        if((queryFilter) != null && (queryFilter) instanceof FeatureQueryFilterDTO){
            String nodeId = ((FeatureQueryFilterDTO)queryFilter).getNodeId();

            AppCatalogNodeDTO appCatalogNodeDTO = appCatalogNodeService.getNodeDetail(nodeId);

            // The node detail is cast to the data-node type because that type carries the render
            // settings read below.
            AppCatalogDataNodeDTO appCatalogDataNodeDTO = (AppCatalogDataNodeDTO)appCatalogNodeDTO;

            String extension = appCatalogDataNodeDTO.getRender().getExtension();
            if (StringUtils.isNotBlank(extension)) {
                JSONObject  object =  JSON.parseObject(extension);
                Boolean offset = object.getBoolean("rectifyOffset");
                // Boolean.TRUE.equals treats a missing or null rectifyOffset the same as false.
                if(Boolean.TRUE.equals(offset)){
                    List<String> filterGeometrys = queryFilter.getGeometryList();

                    // When a geometry list is present, the single geometry field is left
                    // untouched, even if it is also set.
                    if (filterGeometrys != null) {
                        List<String> newFilterGeometrys = new ArrayList<>();

                        for (String filterGeometry : filterGeometrys) {
                            System.out.println(filterGeometry);
                            //偏转处理
                            try {
                                newFilterGeometrys.add(bizEncryptRecordsService.wktEncrypt(filterGeometry,EncryptType.Encrypt));
                            }catch (Exception e){
                                // A geometry that fails to convert is kept unchanged, so the new
                                // list has the same size and order as the input; for example,
                                // three inputs where the second fails give converted, original,
                                // converted.
                                newFilterGeometrys.add(filterGeometry);
                                e.printStackTrace();
                                logger.error("请求参数，偏转正失败："+e.getMessage());
                            }
                        }
                        // The rebuilt list replaces the old one on the filter rather than editing
                        // it.
                        queryFilter.setGeometryList(newFilterGeometrys);

                    }else {
                        // If conversion throws, setGeometry is never reached, so the original
                        // geometry stays in place.
                        if(queryFilter.getGeometry()!=null){
                            System.out.println(queryFilter.getGeometry());
                            try {
                                queryFilter.setGeometry(bizEncryptRecordsService.wktEncrypt(queryFilter.getGeometry(),EncryptType.Encrypt));
                            }catch (Exception e){
                                e.printStackTrace();
                                logger.error("请求参数，偏转正失败："+e.getMessage());
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Runs after the data-service query. The dataset is looked up by the result's id, and the
     * dataset's own render extension, not the catalog node's, decides whether geometries are
     * converted back.
     */
    @EventListener
    public void handleAfterDataQueryEvent(DatasetAfterDataQueryEvent event) {
        System.out.println("Received custom event - " + event);
        DataQueryResult dataQueryResult = event.getDataQueryResult();
        if(dataQueryResult!=null){
            DatasetDTO dataset = dataSourceService.getDatasetDetailWithoutException(dataQueryResult.getId());
            // Without a dataset or render settings there is nothing to check, so the results keep
            // their queried geometries.
            if(dataset == null || dataset.getRender() == null){
                return;
            }

            String extension = dataset.getRender().getExtension();
            if (StringUtils.isNotBlank(extension)) {
                JSONObject  object =  JSON.parseObject(extension);
                Boolean offset = object.getBoolean("rectifyOffset");
                if(Boolean.TRUE.equals(offset)){
                    for (FeatureResult featureResult: dataQueryResult.getData()){
                        System.out.println(featureResult.getGeometry());
                        if(featureResult.getGeometry()!=null){
                            // Each feature is converted on its own, so one failure leaves only
                            // that feature's geometry unchanged.
                            try {
                                featureResult.setGeometry(bizEncryptRecordsService.wktEncrypt(featureResult.getGeometry(),EncryptType.Decrypt));
                            }catch (Exception e){
                                e.printStackTrace();
                                logger.error("请求结果，正转偏失败："+e.getMessage());
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Receives the event and does nothing.
     */
    @EventListener
    public void handleGeoServerBeforeDataQueryEvent(GeoServerBeforeDataQueryEvent event) {
    }
    /**
     * Runs before the LSHS query. The filter map is the request, and its Blocks entry is a list of
     * maps that may carry a WKT string.
     */
    @EventListener
    public void handleGeoServerBeforeLSHSQueryEvent(GeoServerBeforeLSHSQueryEvent event) {
        System.out.println("Received custom event - " + event);

        LocalDateTime now = LocalDateTime.now();// 获取当前本地日期时间
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");// 定义格式化器
        System.out.println("请求开始时间: " + now.format(formatter));// 打印格式化后的日期时间

        Instant start = Instant.now();
        //此事件发生在数据服务查询逻辑之前，你可以在此处添加一些自定义逻辑
        Map<String, Object> dataQueryResult = event.getQueryFilter();
        List<TbLSHSTable> listTables = event.getListTables();
        if(dataQueryResult != null){
            // Only the first table's render extension is read, so that one setting applies to the
            // whole request.
            String extension = listTables.get(0).getRender().getExtension();
            if (StringUtils.isNotBlank(extension)) {
                JSONObject  object =  JSON.parseObject(extension);
                Boolean offset = object.getBoolean("rectifyOffset");
                if(Boolean.TRUE.equals(offset)){
                    List<Map> Blocks = (List<Map>) dataQueryResult.get("Blocks");

                    for (Object blockt: Blocks){
                        // Each block is cast to LinkedHashMap. Blocks with a missing or empty WKT
                        // are left as they are.
                        LinkedHashMap blockJson = (LinkedHashMap)blockt;

                        if(blockJson.containsKey("WKT") && StringUtils.isNotEmpty(blockJson.get("WKT").toString())){
                            //偏转处理
                            try {
                                // The WKT is overwritten in the same map, so the query reads the
                                // converted value.
                                blockJson.put("WKT",bizEncryptRecordsService.wktEncrypt(blockJson.get("WKT").toString(),EncryptType.Encrypt));
                            }catch (Exception e){
                                e.printStackTrace();
                                logger.error("请求参数，偏转正失败："+e.getMessage());
                            }
                        }
                        System.out.println(blockJson.get("WKT"));
                        System.out.println(blockJson.get("GeoJSON"));

                    }
                    // The list was edited in place, so this stores the same object back under
                    // Blocks.
                    dataQueryResult.put("Blocks",Blocks);
                    // Elapsed milliseconds are divided by 1000 to print seconds; for example, 1250
                    // ms prints 1.25.
                    System.out.println(   "偏移处理完成，耗时为："+ (double)Duration.between(start, Instant.now()).toMillis()/1000D   +   "偏移处理完成，偏移数据量"+Blocks.size());
                }
            }
        }
    }

    /**
     * Receives the event and does nothing.
     */
    @EventListener
    public void handleGeoServerAfterYZFXQueryEvent(GeoServerAfterYZFXQueryEvent event) {
    }

    /**
     * Receives the event and does nothing.
     */
    @EventListener
    public void handleGeoServerAfterGLCXQueryEvent(GeoServerAfterGLCXQueryEvent event) {
    }

    /**
     * Runs after the LSHS query. Only when there are results and rectifyOffset is true does it
     * gather the request's block WKT strings and attach them to each result.
     */
    @EventListener
    public void handleGeoServerAfterLSHSQueryEvent(GeoServerAfterLSHSQueryEvent event) {
        System.out.println("Received custom event - " + event);
        Instant start = Instant.now();
        List<GLHSResult> dataQueryResults = event.getDataQueryResult();
        List<TbLSHSTable> listTables = event.getListTables();
        Map<String, Object> dataQueryResult = event.getQueryFilter();

        if(dataQueryResults != null && dataQueryResults.size() > 0){
            String extension = listTables.get(0).getRender().getExtension();
            if (StringUtils.isNotBlank(extension)) {
                JSONObject  object =  JSON.parseObject(extension);
                Boolean offset = object.getBoolean("rectifyOffset");
                if(Boolean.TRUE.equals(offset)){
                    List<String> blockList = new ArrayList<>();
                    // No conversion happens here: the WKT strings are collected exactly as they
                    // are stored in the request map, in block order.
                    List<Map> Blocks = (List<Map>) dataQueryResult.get("Blocks");
                    for (Object blockt: Blocks){
                        LinkedHashMap blockJson = (LinkedHashMap)blockt;

                        // 收集请求中的 WKT，回填到每个结果的 Blocks
                        if(blockJson.containsKey("WKT") && StringUtils.isNotEmpty(blockJson.get("WKT").toString())){
                            try {
                                blockList.add(blockJson.get("WKT").toString());
                            }catch (Exception e){
                                e.printStackTrace();
                                logger.error("请求参数，正转偏失败："+e.getMessage());
                            }
                        }
                        System.out.println(blockJson.get("WKT"));
                        System.out.println(blockJson.get("GeoJSON"));

                    }
                    // toArray runs once per result, so each result gets its own array of the same
                    // strings; for example, two blocks with WKT and three results give three
                    // two-element arrays.
                    dataQueryResults.forEach(item -> {
                        item.setBlocks(blockList.toArray());
                    });
                    // Uses the same seconds calculation as above, but the count printed is the
                    // number of results, not blocks.
                    System.out.println(   "偏移处理完成，耗时为："+ (double)Duration.between(start, Instant.now()).toMillis()/1000D   +   "偏移处理完成，偏移数据量"+dataQueryResults.size());
                }
            }
        }

        // The end time is printed whether or not any results were processed.
        LocalDateTime now = LocalDateTime.now();// 获取当前本地日期时间
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");// 定义格式化器
        System.out.println("历史回溯结束时间: " + now.format(formatter));// 打印格式化后的日期时间
    }
}
