// Stand-in for the maker's class CmColorSchemeDao.
package com.garralin.adf.dms.config.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.adf.dms.config.entity.CmColorScheme;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CmColorSchemeDao extends BaseMapper<CmColorScheme> {
    default CmColorScheme selectByPrimaryKey(Long id) {
        return selectById(id);
    }

    default int updateByPrimaryKey(CmColorScheme record) {
        return updateById(record);
    }
}
