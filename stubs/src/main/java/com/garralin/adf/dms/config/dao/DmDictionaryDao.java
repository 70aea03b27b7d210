// Stand-in for the maker's class DmDictionaryDao.
package com.garralin.adf.dms.config.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.adf.dms.config.entity.DmDictionary;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DmDictionaryDao extends BaseMapper<DmDictionary> {
    default DmDictionary selectByKey(String dictionaryKey) {
        return selectOne(new QueryWrapper<DmDictionary>().eq("dictionary_key", dictionaryKey));
    }

    default DmDictionary selectByPrimaryKey(Long id) {
        return selectById(id);
    }

    default int updateByPrimaryKey(DmDictionary record) {
        return updateById(record);
    }
}
