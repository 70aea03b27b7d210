/*
 * Holds a fixed set of string keys, URL names and status words as fields of a Spring bean. The
 * fields are instance fields, not static, so other code reads them through the getters that
 * Lombok's @Data generates (for example getSUCCESS()) on an injected instance.
 */
package com.garralin.ns.share.constant;

import lombok.Data;

import org.springframework.stereotype.Component;

@Component
@Data
public class MethodNameConstant {

    private String ANALYSIS_ENGINE_SOURCE_REQUEST = "analysisEngineSourceRequest";

    private String KEY_DATA_EXTRACTION_URL = "dataExtractionUrl";

    private String KEY_APPLICATION_GUID="ApplicationGUID";

    private String KEY_PROGRESS_CALLBACK="progressCallback";

    private String KEY_STATUS_CALLBACK="statusCallback";

    private String QUERY_JOB_LOGS_BY_IDS="queryJobLogsByIds";

    private String QUERY_REGION_GROUP_TREE_URL = "queryRegionGroupTreeUrl";

    private String QUERY_REGION_BY_CODE = "queryRegionByCode";

    private String QUERY_REGION_BY_PCODE = "queryRegionByPCode";

    private String SUCCESS = "success";

    private String RUNNING = "running";

    private String QUERY_ALL_REGION_TREE_BY_GROUP = "queryAllRegionTreeByGroup";


    /**命名规则要注意 没有下划线 如getDataExtractionByXzqUrl*/
    private String GET_DATA_EXTRACTION_BY_XZQ_URL = "getDataExtractionByXzqUrl";

    private String GET_DATA_EXTRACTION_URL = "getDataExtractionUrl";

    private String GET_DATA_EXACTION_DOWNLOAD_URL = "getDataExactionDownloadUrl";

    private String DEPARTMENT = "department";

    private String USERNAME = "userName";

    private String REGION = "region";

    /**
     * Unlike the other values, this one contains a hyphen.
     */
    private String UPLOAD_FILE_DIR = "uploadFile-dir";

    private String MINIO_CLIENT = "MinioClient";

    private String MINIO_ACCESS_KEY = "MINIO_ACCESS_KEY";

    private String MINIO_SECRET_KEY = "MINIO_SECRET_KEY";

    private String FILE_RESOURCE = "fileResource";

    /**
     * The value is "ok", not the field's name.
     */
    private String AWS_STATUS = "ok";

    private String AWS_RESULT ="result";

    private String AWS_DATA ="data";

    private String AWS_USER_INFO ="userInfo";

    private String AWS_REGION_CODE = "regionCode";

    private String AWS_PERMISSION_IDS ="permissionIds";

    private String AWS_ROLES ="roles";

    private String AWS ="aws";

    private String UIS ="uis";

    private String AWS_DEPARTMENTS="departments";

    /**
     * Holds the same value as AWS_ALLAPPINFO, so both getters return "allAppInfo".
     */
    private String AWS_COMPANYID="allAppInfo";

    private String READ_MESSAGE = "read";

    private String UNREAD_MESSAGE = "unRead";

    private String DJFX_STAT_URL = "DjfxAndStat";

    private String AWS_VALIDATE = "validate";

    private String AWS_ALLAPPINFO = "allAppInfo";

}
