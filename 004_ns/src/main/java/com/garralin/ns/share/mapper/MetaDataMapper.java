package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share.entity.MetaDataShare;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 元数据Mapper 接口
 * </p>
 *
 */
@Mapper
@Component("MetaDataMapper")
public interface MetaDataMapper extends BaseMapper<MetaDataShare> {
    /**
     * 查询全部元数据信息
     *
     * @param metaData
     * @return
     */
    List<MetaDataShare> queryAllMetaData(@Param("metaData") MetaDataShare metaData);
    /**
     * 通过pid查询下级元数据信息
     *
     * @param metaData
     * @return
     */
    List<MetaDataShare> getMetaDataListByPid(@Param("metaData") MetaDataShare metaData);

    /**
     * 根据dataTpye，查询不同类型数据
     *
     * @param dataType
     * @return
     */
    List<MetaDataShare> getMetaDataListByDataType(@Param("dataType") String dataType);
}
