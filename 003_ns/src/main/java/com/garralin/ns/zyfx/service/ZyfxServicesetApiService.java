/*
 * Declares the service for ZyfxServicesetApi rows keyed by object id. It lists all rows for an
 * object, lists the older rows bounded by a LocalDateTime, and deletes that same bounded set.
 */
package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxServicesetApi;

import java.time.LocalDateTime;
import java.util.List;

public interface ZyfxServicesetApiService extends IService<ZyfxServicesetApi> {

    List<ZyfxServicesetApi> getListByObjectId(String objectId);

    List<ZyfxServicesetApi> getOldListByObjectId2time(String objectId, LocalDateTime noLaterDate);

    void deleteOldListByObjectId2time(String objectId, LocalDateTime noLaterDate);
}
