// Stand-in for the maker's class DmDistrictDao.
package com.garralin.adf.dms.datasource.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.adf.dms.datasource.entity.DmDistrict;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DmDistrictDao extends BaseMapper<DmDistrict> {
    default List<DmDistrict> queryDefault() {
        return selectList(new QueryWrapper<DmDistrict>().eq("f_is_default", true));
    }

    default List<DmDistrict> queryByKeyword(String keyword) {
        return selectList(new QueryWrapper<DmDistrict>().like(keyword != null && !keyword.isEmpty(), "f_name", keyword));
    }

    default List<DmDistrict> queryByName(String name) {
        return selectList(new QueryWrapper<DmDistrict>().eq("f_name", name));
    }

    default DmDistrict selectByPrimaryKey(Long id) {
        return selectById(id);
    }

    default int updateByPrimaryKey(DmDistrict record) {
        return updateById(record);
    }
}
