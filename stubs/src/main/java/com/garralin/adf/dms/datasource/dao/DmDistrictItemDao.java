// Stand-in for the maker's class DmDistrictItemDao.
package com.garralin.adf.dms.datasource.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.adf.dms.datasource.entity.DmDistrictItem;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DmDistrictItemDao extends BaseMapper<DmDistrictItem> {
    /** Items under a district, a level and a parent code; a null argument does not filter. */
    default List<DmDistrictItem> selectByPId(Long districtId, Short levelIndex, String parentCode) {
        QueryWrapper<DmDistrictItem> wrapper = new QueryWrapper<DmDistrictItem>()
                .eq(districtId != null, "district_id", districtId)
                .eq(levelIndex != null, "level_index", levelIndex);
        if (parentCode != null) {
            wrapper.apply("pid in (select id from dm_district_item where code = {0})", parentCode);
        }
        return selectList(wrapper.orderByAsc("\"order\""));
    }

    default List<DmDistrictItem> selectByDistrictId(Long districtId, String parentCode) {
        return selectByPId(districtId, null, parentCode);
    }

    default List<DmDistrictItem> selectByCodes(Long districtId, List<String> codes) {
        return selectList(new QueryWrapper<DmDistrictItem>().eq("district_id", districtId).in("code", codes));
    }

    default DmDistrictItem selectByPrimaryKey(Long id) {
        return selectById(id);
    }

    default int updateByPrimaryKey(DmDistrictItem record) {
        return updateById(record);
    }
}
