package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share.entity.MetaData;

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
public interface MetaDataMapper extends BaseMapper<MetaData> {
    /**
     * 查询全部元数据信息
     *
     * @param metaData
     * @return
     */
    List<MetaData> queryAllMetaData(@Param("metaData") MetaData metaData);
    /**
     * 通过pid查询下级元数据信息
     *
     * @param metaData
     * @return
     */
    List<MetaData> getMetaDataListByPid(@Param("metaData") MetaData metaData);

    /**
     * 根据dataTpye，查询不同类型数据
     *
     * @param dataType
     * @return
     */
    List<MetaData> getMetaDataListByDataType(@Param("dataType") String dataType);
}
