// Stand-in for the maker's class CmBaseMapDao.
package com.garralin.adf.dms.config.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.adf.dms.config.entity.CmBaseMap;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CmBaseMapDao extends BaseMapper<CmBaseMap> {
    default List<CmBaseMap> selectByTypes(List<Integer> types) {
        return selectList(new QueryWrapper<CmBaseMap>().in("\"type\"", types));
    }

    default CmBaseMap selectByPrimaryKey(Long id) {
        return selectById(id);
    }

    default int updateByPrimaryKey(CmBaseMap record) {
        return updateById(record);
    }
}
