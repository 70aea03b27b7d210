// Stand-in for the maker's class DictionaryService.
package com.garralin.adf.dms.config.service;

import com.garralin.adf.dms.config.dao.DmDictValueDao;
import com.garralin.adf.dms.config.dao.DmDictionaryDao;
import com.garralin.adf.dms.config.dto.dict.DmDictValueDTO;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garralin.adf.dms.config.entity.DmDictValue;
import com.garralin.adf.dms.config.entity.DmDictionary;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DictionaryService {

    @Autowired
    private DmDictionaryDao dictionaryDao;

    @Autowired
    private DmDictValueDao dictValueDao;

    public List<DmDictionary> list(String keyword) {
        return dictionaryDao.selectList(new QueryWrapper<DmDictionary>()
                .like(keyword != null && !keyword.isEmpty(), "dictionary_key", keyword));
    }

    /** The dictionary's values as a tree under a root node named after the dictionary. */
    public DmDictValueDTO getDictionaryTree(String dictionaryKey) {
        DmDictionary dictionary = dictionaryDao.selectOne(new QueryWrapper<DmDictionary>().eq("dictionary_key", dictionaryKey));
        if (dictionary == null) {
            return null;
        }
        List<DmDictValue> values = dictValueDao.selectList(new QueryWrapper<DmDictValue>()
                .eq("f_dicno", dictionary.getDictionaryId()).orderByAsc("f_corder"));
        Map<Long, DmDictValueDTO> byId = new HashMap<>();
        for (DmDictValue value : values) {
            DmDictValueDTO dto = new DmDictValueDTO();
            dto.setId(value.getId());
            dto.setCode(value.getCode());
            dto.setName(value.getName());
            dto.setRemark(value.getRemark());
            dto.setFatherId(value.getFatherId());
            dto.setChildren(new ArrayList<>());
            byId.put(value.getId(), dto);
        }
        DmDictValueDTO root = new DmDictValueDTO();
        root.setCode(dictionary.getDictionaryKey());
        root.setName(dictionary.getName());
        root.setChildren(new ArrayList<>());
        for (DmDictValue value : values) {
            DmDictValueDTO parent = value.getFatherId() == null ? null : byId.get(value.getFatherId());
            Objects.requireNonNullElse(parent, root).getChildren().add(byId.get(value.getId()));
        }
        return root;
    }
}
