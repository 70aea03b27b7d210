// Stand-in for the maker's class CmBaseLayerMapDao.
package com.garralin.adf.dms.config.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.adf.dms.config.entity.CmBaseLayerMap;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CmBaseLayerMapDao extends BaseMapper<CmBaseLayerMap> {
    default List<CmBaseLayerMap> selectByTypes(List<Integer> types) {
        return selectList(new QueryWrapper<CmBaseLayerMap>().in("\"type\"", types));
    }

    default CmBaseLayerMap selectByPrimaryKey(Long id) {
        return selectById(id);
    }

    default int updateByPrimaryKey(CmBaseLayerMap record) {
        return updateById(record);
    }
}
