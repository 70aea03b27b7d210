// Stand-in for the maker's class CmColorItemDao.
package com.garralin.adf.dms.config.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.adf.dms.config.entity.CmColorItem;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CmColorItemDao extends BaseMapper<CmColorItem> {
    default CmColorItem selectByPrimaryKey(Long id) {
        return selectById(id);
    }

    default int updateByPrimaryKey(CmColorItem record) {
        return updateById(record);
    }
}
