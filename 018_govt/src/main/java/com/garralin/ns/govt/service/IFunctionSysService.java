/*
 * Service contract for function records: saving, deleting with sort and parent context, paged and
 * tree queries, moving a function's sort position, listing ids, and bulk deletion by app id.
 * ApplicationSysServiceImpl calls deleteByappId when an application is removed and the inherited
 * update when an app id changes.
 */
package com.garralin.ns.govt.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.govt.entity.FunctionSys;

import java.util.List;

public interface IFunctionSysService extends IService<FunctionSys> {

    void saveOrUp(FunctionSys functionSys) throws Exception;

    void deleteFunctionSys(String id,Integer sort,String pid) throws Exception;

    IPage<FunctionSys> queryFunctionSys(String params, Integer page, Integer size,String uid,String userId,String token) throws Exception;

    IPage<FunctionSys> queryTree(String params, Integer page, Integer size) throws Exception;

    void upSort(String appId,String id,String pid,Integer sort, Integer flag) throws Exception;

    List<String> queryIds();

    void deleteByappId(String appId);
}
