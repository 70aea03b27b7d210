package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.onemap.entity.DataClassify;
import com.garralin.ns.onemap.vo.BizMapServiceVO;
import com.garralin.ns.onemap.vo.DataClassifyVO;
import com.garralin.ns.onemap.vo.SimpleServiceApplyVO;
import com.garralin.ns.sys.dto.BizMapServiceDTO;
import com.garralin.ns.sys.dto.DataClassifyDTO;
import com.garralin.ns.sys.dto.SimpleServiceApplyDTO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 获取分类信息
 */
@Mapper
@Component("DataClassifyMapper")
public interface DataClassifyMapper extends BaseMapper<DataClassify> {

    /**
     * 获取分类信息
     */
    IPage<DataClassifyVO> listDataClassify(Page<DataClassifyVO> page,@Param("dataClassifyDTO") DataClassifyDTO dataClassifyDTO);
    /**
     * 获取分类信息图
     */
    IPage<DataClassify> getDepotMap(Page<DataClassify> page,@Param("dataClassifyDTO") DataClassifyDTO dataClassifyDTO);
    /**
     *  获取子节点
     */
    List<String> getDataClassifyIdListByPid(@Param("id") String id);
    /**
     * 多条件查询地图服务接口
     */
    List<SimpleServiceApplyVO> getSimpleServiceAppliesByIds(@Param("simpleServiceApplyDTO") SimpleServiceApplyDTO simpleServiceApplyDTO);


    /**
     * 多条件查询信息化地图服务接口
     */
    List<BizMapServiceVO> getBizMapServicesByIds(@Param("bizMapServiceDTO") BizMapServiceDTO bizMapServiceDTO);
}
