/*
 * Service for FunctionCollectSys records on top of the inherited IService CRUD: saving and
 * deleting take a FunctionCollectSys, while listing by uid returns FunctionSys entries.
 */
package com.garralin.ns.govt.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.govt.entity.FunctionCollectSys;
import com.garralin.ns.govt.entity.FunctionSys;

import java.util.List;

/**
 * <p>
 * 收藏表  服务类
 * </p>
 *
 */
public interface IFunctionCollectSysService extends IService<FunctionCollectSys> {

    void saveCollect(FunctionCollectSys functions) throws Exception;

    List<FunctionSys> queryList(String uid) throws Exception;

    /**
     * Declares no checked exception, unlike saveCollect.
     */
    void deleteCollect(FunctionCollectSys functions);
}
