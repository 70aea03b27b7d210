/*
 * Report export: two builders take the same query DTO, service item list and vector map JSON and
 * return a String, while down writes to an HttpServletResponse given a path, the DTO and a type.
 */
package com.garralin.ns.smart.znts.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.smart.znts.dto.CloudQueryDTO;
import com.garralin.ns.smart.znts.entity.CloudQueryItemSj;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface IExportCloudDOCService {
    String getCloudComplianceReports(CloudQueryDTO cloudQuery, List<CloudQueryItemSj> serviceMap, JSONObject vectormap) throws Exception;

    String getCloudComplianceReportsMerge(CloudQueryDTO cloudQuery, List<CloudQueryItemSj> serviceMap, JSONObject vectormap) throws Exception;


    void down(HttpServletResponse response, String path, CloudQueryDTO cloudQueryDTO, String type);
}
