/*
 * Service contract for SysPower on top of IService: filtered search, selectByToken by role ids and
 * user ids, paging by index and row count, lookups by id or by name, save-or-update, single and
 * multi delete, and two list queries that return column maps.
 */
package com.garralin.ns.sys.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.sys.domain.SysPower;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface SysPowerService extends IService<SysPower> {
    List<SysPower> search(String name, String type, String relationtype, String relationid);

    List<SysPower> selectByToken(String type, List<String> roleids, String userids);

    IPage<SysPower> queryPageByFilter(Integer pageIndex, Integer rows, String type, String name, String relationtype, String relationid);

    SysPower selectById(Serializable id);

    SysPower selectByName(String name);

    SysPower addOrUpdate(SysPower sysPower);

    boolean deleteById(Serializable id);

    boolean deleteMulti(String ids);

    List<Map<String, Object>> unauthorizedByGZT(String relationtype, String relationid, String name);

    List<Map<String, Object>> unauthorizedByCJZX(String relationtype, String relationid, String name);
}
