/*
 * Copies one data source's connection settings to a remote engine over HTTP. addDatabase first
 * asks the engine whether it keeps separate data sources and stops with true if not; otherwise it
 * loads the data source by key, fetches any record the engine already holds for that key,
 * overwrites its name, type codes and connection info, and posts it back. Every remote call reads
 * the base URL and access key from the config service and sends the key in an access-token header.
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.ns.geoserver3.constant.CommonConstant;
import com.garralin.ns.geoserver3.dto.BaseResponseData;
import com.garralin.ns.geoserver3.dto.DatabaseDTO;
import com.garralin.ns.geoserver3.service.IDatabaseService;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DatabaseServiceImpl implements IDatabaseService {
    private static final Logger log = LoggerFactory.getLogger(DatabaseServiceImpl.class);
    /**
     * Path prefix shared by the three remote endpoints below.
     */
    private String RequestMapping = "/rest/manage/dbManager";

    @Autowired
    private DataSourceService dataSourceService;

    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    /**
     * Returns true both when syncing is skipped and when the save succeeds; errors the engine
     * reports surface as RuntimeException from the helpers.
     */
    @Override
    public boolean addDatabase(String adfDbKey) {
        // 判断是否启用独立数据源
        if (!this.useSeparateDatasource()) {
            System.out.println("分析引擎未使用独立数据源，无需同步adf数据源");
            return true;
        }

        DataSourceDTO dataSourceDTO = dataSourceService.getDataSourceDetail(adfDbKey);
        return this.addDatabase(dataSourceDTO);
    }

    private boolean addDatabase(DataSourceDTO dataSourceDTO) {
        // 根据key检测是否需要更新
        DatabaseDTO toSavedDatabase = this.getDatabaseDTO(dataSourceDTO.getKey());
        // Reusing the fetched record instead of a fresh one means fields not set below keep
        // whatever the engine returned for this key.
        if (toSavedDatabase == null) {
            toSavedDatabase = new DatabaseDTO();
        }
        toSavedDatabase.setName("一张图_" + dataSourceDTO.getName());
        toSavedDatabase.setKey(dataSourceDTO.getKey());
        toSavedDatabase.setDbtype(dataSourceDTO.getDataStoreType());
        // Maps the data-source type code to the engine's code: 0 to 3, 1 to 22, 2 to 10, 3 or 4 to
        // 20, anything else to -1.
        if (dataSourceDTO.getDataSourceType().equals(0)) {
            toSavedDatabase.setSdbtype(3);
        } else if (dataSourceDTO.getDataSourceType().equals(1)) {
            toSavedDatabase.setSdbtype(22);
        } else if (dataSourceDTO.getDataSourceType().equals(2)) {
            toSavedDatabase.setSdbtype(10);
        } else if (dataSourceDTO.getDataSourceType().equals(3) || dataSourceDTO.getDataSourceType().equals(4)) {
            toSavedDatabase.setSdbtype(20);
        } else {
            toSavedDatabase.setSdbtype(-1);
        }
        DatabaseDTO.ConnectInfo connectInfo = new DatabaseDTO.ConnectInfo();
        // Expects the form host:port/dbName; e.g. "dbhost:5432/gis" gives dbName "gis", ip
        // "dbhost" and port "5432". A url lacking either separator fails with an index exception.
        String dbUrl = dataSourceDTO.getUrl();
        String[] dbUrlSplits = dbUrl.split("/");
        connectInfo.setDbName(dbUrlSplits[1]);
        String[] ipAndPort = dbUrlSplits[0].split(":");
        connectInfo.setIp(ipAndPort[0]);
        connectInfo.setPort(ipAndPort[1]);
        connectInfo.setUsername(dataSourceDTO.getUserName());
        connectInfo.setPassword(dataSourceDTO.getPassword());

        toSavedDatabase.setConnectInfo(connectInfo);
        return this.saveDatabase(toSavedDatabase);
    }

    /**
     * Asks the engine whether separate data sources are enabled; an empty response body counts as
     * enabled, so the sync then proceeds.
     */
    private boolean useSeparateDatasource() {
        String url = geoserver3ConfigService.getUrl();
        String accessKey = geoserver3ConfigService.getAccessKey();
        String findUrl = url + RequestMapping + "/useSeparateDatasource";
        String responseStr = HttpRequest.get(findUrl).header("access-token", accessKey).execute().body();

        if (StringUtils.isEmpty(responseStr)) {
            return true;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        return responseObj.getBoolean("Results");
    }

    private DatabaseDTO getDatabaseDTO(String dbKey) {
        String url = geoserver3ConfigService.getUrl();
        String accessKey = geoserver3ConfigService.getAccessKey();
        String findUrl = url + RequestMapping + "/findDatabaseByKey?key=" + dbKey + "&hidePwd=false";
        String responseStr = HttpRequest.post(findUrl).header("access-token", accessKey).execute().body();

        // An empty body or empty Results means no record exists for the key, so the caller builds
        // a new one; a non-success StatusCode is logged and thrown with the engine's message.
        if (StringUtils.isEmpty(responseStr)) {
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if (StringUtils.isEmpty(resultStr)) {
                return null;
            }
            return JSON.parseObject(resultStr, DatabaseDTO.class);
        } else {
            log.error(responseObj.getString("Message"));
            throw new RuntimeException(responseObj.getString("Message"));
        }

    }

    /**
     * Posts the record as JSON; an empty body returns false, success or the engine's message that
     * a database with the same name already exists returns true, and anything else is logged and
     * thrown.
     */
    private boolean saveDatabase(DatabaseDTO databaseDTO) {
        String url = geoserver3ConfigService.getUrl();
        String accessKey = geoserver3ConfigService.getAccessKey();
        String saveUrl = url + RequestMapping + "/saveDatabase";
        // Serialized with fastjson 1 although responses in this class are parsed with fastjson2.
        String paramMapStr = com.alibaba.fastjson.JSON.toJSONString(databaseDTO);
        String resultStr = HttpRequest.post(saveUrl).header("access-token", accessKey).body(paramMapStr).execute().body();
        if (StringUtils.isEmpty(resultStr)) {
            return false;
        }
        BaseResponseData responseData = JSON.parseObject(resultStr, BaseResponseData.class);
        if (responseData.get("StatusCode").equals(CommonConstant.STATUS_SUCCESS) || responseData.get("Message").equals("已存在同名数据库")) {
            return true;
        } else {
            log.error((String) responseData.get("Message"));
            throw new RuntimeException((String) responseData.get("Message"));
        }
    }
}
