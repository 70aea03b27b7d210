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
     * The other methods address data by fileId together with code. objectId is typed as Object, so
     * any id type is accepted.
     */
    DataResponse uploadFile(String id, MultipartFile file) throws Exception;

    void addData(String fileId, JSONObject jsonObject) throws Exception;

    void addData(String fileId, String code, JSONObject data) throws Exception;

    DataQueryResult queryData(String fileId, String code, FeatureQueryFilterDTO queryDTO, Boolean isSearchCount);

    DataQueryResult queryByObjectId(String fileId, String code, Object objectId, Boolean isSearchCount);

    Boolean deleteByObjectId(String fileId, String code, Object objectId);

    Long deleteByFiter(String fileId, String code, DataBatchDeleteDTO deleteDTO);

    boolean updateData(String fileId, String code, GeoDataEditDTO editDTO);

    /**
     * The four updateTo methods and sort all take the same fileId, code and objectId arguments and
     * report the result as a primitive boolean.
     */
    boolean updateToFirst(String fileId, String code, Object objectId);

    boolean updateToLast(String fileId, String code, Object objectId);

    boolean updateToPre(String fileId, String code, Object objectId);

    boolean updateToSuffix(String fileId, String code, Object objectId);

    boolean sort(String fileId, String code, Object objectId, Long sortNumber);
}
