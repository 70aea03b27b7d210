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
                .eq(districtId != null, "f_district_id", districtId)
                .eq(levelIndex != null, "f_level_index", levelIndex);
        if (parentCode != null) {
            wrapper.apply("f_pid in (select f_id from tbdm_district_item where f_code = {0})", parentCode);
        }
        return selectList(wrapper.orderByAsc("f_order"));
    }

    default List<DmDistrictItem> selectByDistrictId(Long districtId, String parentCode) {
        return selectByPId(districtId, null, parentCode);
    }

    default List<DmDistrictItem> selectByCodes(Long districtId, List<String> codes) {
        return selectList(new QueryWrapper<DmDistrictItem>().eq("f_district_id", districtId).in("f_code", codes));
    }

    default DmDistrictItem selectByPrimaryKey(Long id) {
        return selectById(id);
    }

    default int updateByPrimaryKey(DmDistrictItem record) {
        return updateById(record);
    }
}
