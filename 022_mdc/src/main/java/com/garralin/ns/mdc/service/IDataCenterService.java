package com.garralin.ns.mdc.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO;
import com.garralin.adf.dms.datasource.dto.edit.DataBatchDeleteDTO;
import com.garralin.adf.dms.datasource.dto.edit.GeoDataEditDTO;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.ns.sys.dto.DataResponse;

import org.springframework.web.multipart.MultipartFile;

public interface IDataCenterService {
    /**
     * The other methods address data by namespace together with tablename. objectId is typed as Object, so
     * any id type is accepted.
     */
    DataResponse uploadFile(String namespace, MultipartFile file) throws Exception;

    void addData(String namespace, JSONObject jsonObject) throws Exception;

    void addData(String namespace, String tablename, JSONObject data) throws Exception;

    DataQueryResult queryData(String namespace, String tablename, FeatureQueryFilterDTO queryDTO, Boolean fieldConvert);

    DataQueryResult queryByObjectId(String namespace, String tablename, Object objectId, Boolean fieldConvert);

    Boolean deleteByObjectId(String namespace, String tablename, Object objectId);

    Long deleteByFiter(String namespace, String tablename, DataBatchDeleteDTO deleteDTO);

    boolean updateData(String namespace, String tablename, GeoDataEditDTO editDTO);

    /**
     * The four updateTo methods and sort all take the same namespace, tablename and objectId arguments and
     * report the result as a primitive boolean.
     */
    boolean updateToFirst(String namespace, String tablename, Object objectId);

    boolean updateToLast(String namespace, String tablename, Object objectId);

    boolean updateToPre(String namespace, String tablename, Object objectId);

    boolean updateToSuffix(String namespace, String tablename, Object objectId);

    boolean sort(String namespace, String tablename, Object objectId, Long sortNumber);
}
