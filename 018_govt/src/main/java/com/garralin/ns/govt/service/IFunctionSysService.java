package com.garralin.ns.govt.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.govt.entity.FunctionSys;

import java.util.List;

public interface IFunctionSysService extends IService<FunctionSys> {

    void saveOrUp(FunctionSys functionSys) throws Exception;

    void deleteFunctionSys(String id,Integer sort,String appid) throws Exception;

    IPage<FunctionSys> queryFunctionSys(String params, Integer page, Integer size,String appId,String superiorId,String roleId) throws Exception;

    IPage<FunctionSys> queryTree(String params, Integer page, Integer size) throws Exception;

    void upSort(String id,String superiorId,String appId,Integer sort, Integer sort1) throws Exception;

    List<String> queryIds();

    void deleteByappId(String appId);
}
