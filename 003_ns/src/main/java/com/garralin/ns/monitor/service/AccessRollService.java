/*
 * Declares roll-record operations on top of MyBatis-Plus IService. They cover a filtered and
 * sorted entity page, a plain page of RollResultDTO, add-or-update that returns a String, and
 * delete by id.
 */
package com.garralin.ns.monitor.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.monitor.dto.result.RollResultDTO;
import com.garralin.ns.monitor.entity.ZyfxAccessRoll;

public interface AccessRollService extends IService<ZyfxAccessRoll> {
    IPage<ZyfxAccessRoll> queryPageByFilter(String filterParam, String sort, int pageNum, int pageSize) throws Exception;

    /**
     * Takes boxed Integer page values, unlike queryPageByFilter's int, so callers can pass null
     * here.
     */
    IPage<RollResultDTO> list(Integer pageNum, Integer pageSize);
    /**
     * A single call covers both insert and update, and the String result is handed back to the
     * caller.
     */
    String addOrUpdateRoll(ZyfxAccessRoll roll) throws Exception;
    void delete(String id);
}
