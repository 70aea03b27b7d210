// Stand-in for the maker's class SysParamDao.
package com.garralin.adf.dms.config.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.adf.dms.config.entity.SysParam;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysParamDao extends BaseMapper<SysParam> {
    default List<SysParam> selectAll() {
        return selectList(null);
    }

    default SysParam selectByPrimaryKey(Long id) {
        return selectById(id);
    }

    default int updateByPrimaryKey(SysParam record) {
        return updateById(record);
    }
}
