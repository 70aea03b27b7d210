/*
 * Access records for shared objects on top of IService CRUD: adds one access, counts accesses per
 * object id or for several ids, and ranks objects by access.
 */
package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxAccess;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 访问表 服务类
 * </p>
 *
 */
public interface ZyfxAccessService extends IService<ZyfxAccess> {

    void addOneAccess(String id, String userId);

    long queryAccessCountByObjectId(String objectId);

    Map<String,Long> queryAccessCountByObjectIds(List<String> objectIds);

    List<Map<String,Object>> queryMaxAccessGroupByObjectId(int type,int size);
}
