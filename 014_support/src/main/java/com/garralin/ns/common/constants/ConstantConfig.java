/*
 * Spring bean whose fields are fixed string names set by field initializers rather than read from
 * configuration. Lombok @Data generates accessors from the upper-case field names, for example
 * getKEY_APPLICATION_GUID(). It also generates setters, so a setter call changes the value for
 * every user of the shared bean.
 */
package com.garralin.ns.common.constants;

import lombok.Data;

import org.springframework.stereotype.Component;

/**
 * Names of the analysis-engine dictionary keys, request types and reply values (as 004's MethodNameConstant).
 */
@Component
@Data
public class ConstantConfig {

    private String ANALYSIS_ENGINE_SOURCE_REQUEST = "analysisEngineSourceRequest";

    private String KEY_DATA_EXTRACTION_URL = "dataExtractionUrl";

    private String KEY_APPLICATION_GUID = "ApplicationGUID";

    private String KEY_PROGRESS_CALLBACK = "progressCallback";

    private String KEY_STATUS_CALLBACK = "statusCallback";

    private String QUERY_JOB_LOGS_BY_IDS = "queryJobLogsByIds";

    private String QUERY_REGION_GROUP_TREE_URL = "queryRegionGroupTreeUrl";

    private String QUERY_REGION_BY_CODE = "queryRegionByCode";

    private String QUERY_REGION_BY_PCODE = "queryRegionByPCode";

    private String QUERY_ALL_REGION_TREE_BY_GROUP = "queryAllRegionTreeByGroup";

    private String GET_DATA_EXTRACTION_BY_XZQ_URL = "getDataExtractionByXzqUrl";

    private String GET_DATA_EXTRACTION_URL = "getDataExtractionUrl";

    private String GET_DATA_EXACTION_DOWNLOAD_URL = "getDataExactionDownloadUrl";

    private String DJFX_STAT_URL = "DjfxAndStat";

    private String SUCCESS = "success";

    private String RUNNING = "running";

    private String DEPARTMENT = "department";

    private String USERNAME = "userName";

    private String REGION = "region";

    private String AWS_VALIDATE = "validate";
}
