// Stand-in for the maker's class AppCatalogDao.
package com.garralin.adf.dms.catalog.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.adf.dms.catalog.entity.AppCatalog;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AppCatalogDao extends BaseMapper<AppCatalog> {
    default List<AppCatalog> selectAll() {
        return selectList(null);
    }

    default AppCatalog selectByPrimaryKey(Long id) {
        return selectById(id);
    }

    default int updateByPrimaryKey(AppCatalog record) {
        return updateById(record);
    }
}
