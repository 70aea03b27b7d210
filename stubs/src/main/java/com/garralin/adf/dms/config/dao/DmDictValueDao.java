// Stand-in for the maker's class DmDictValueDao.
package com.garralin.adf.dms.config.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.adf.dms.config.entity.DmDictValue;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DmDictValueDao extends BaseMapper<DmDictValue> {
    default List<DmDictValue> queryAllDictValue(Long dictionaryId) {
        return selectList(new QueryWrapper<DmDictValue>().eq("f_dicno", dictionaryId).orderByAsc("f_corder"));
    }

    default DmDictValue selectByPrimaryKey(Long id) {
        return selectById(id);
    }

    default int updateByPrimaryKey(DmDictValue record) {
        return updateById(record);
    }
}
