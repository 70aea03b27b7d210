package com.garralin.ns.mdc.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.mdc.domain.MdcApplicationApi;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 接口信息Mapper
 */
@Mapper
public interface MdcApplicationApiMapper extends BaseMapper<MdcApplicationApi> {
    /**
     * 根据命名空间查询API列表
     *
     * @param namespace 命名空间
     * @return API列表
     */
    List<MdcApplicationApi> findByNamespace(String namespace);
    
    /**
     * 根据命名空间和API名称查询API列表
     *
     * @param namespace 命名空间
     * @param apiname API名称
     * @return API列表
     */
    List<MdcApplicationApi> findByNamespaceAndApiname(String namespace, String apiname);
}
