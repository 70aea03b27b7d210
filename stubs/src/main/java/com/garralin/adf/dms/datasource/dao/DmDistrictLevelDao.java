// Stand-in for the maker's class DmDistrictLevelDao.
package com.garralin.adf.dms.datasource.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.adf.dms.datasource.entity.DmDistrictLevel;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DmDistrictLevelDao extends BaseMapper<DmDistrictLevel> {
    default DmDistrictLevel selectByPrimaryKey(Long districtId, short index) {
        return selectOne(new QueryWrapper<DmDistrictLevel>().eq("f_district_id", districtId).eq("f_index", index));
    }

    default List<DmDistrictLevel> selectByDistrictId(Long districtId) {
        return selectList(new QueryWrapper<DmDistrictLevel>().eq("f_district_id", districtId).orderByAsc("f_index"));
    }

    default int updateByPrimaryKey(DmDistrictLevel level) {
        return update(level, new QueryWrapper<DmDistrictLevel>().eq("f_district_id", level.getDistrictId()).eq("f_index", level.getIndex()));
    }
}
