// Stand-in for the maker's class DsDataStoreDao.
package com.garralin.adf.dms.datasource.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.adf.dms.datasource.entity.DsDataStore;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DsDataStoreDao extends BaseMapper<DsDataStore> {
    default DsDataStore selectByPrimaryKey(String id) {
        return selectById(id);
    }

    default int updateByPrimaryKey(DsDataStore record) {
        return updateById(record);
    }
}
