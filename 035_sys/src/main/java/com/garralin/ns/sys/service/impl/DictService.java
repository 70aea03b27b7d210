package com.garralin.ns.sys.service.impl;

import com.garralin.adf.dms.config.dto.dict.DmDictValueDTO;
import com.garralin.adf.dms.config.service.DictionaryService;
import com.garralin.ns.sys.utils.RedisUtil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DictService {


    private String redisKeyPre = "Dict_";

    private long expire = 4 * 60 * 60L;

    @Autowired
    private DictionaryService dictionaryService;

    @Autowired
    private RedisUtil redisUtil;

    public String getDictValueByRedis(String dictKey, String name, String defaultValue) {
        String redisKey = redisKeyPre+dictKey+"_"+name;
        if(redisUtil.hasKey(redisKey)){
            return redisUtil.get(redisKey).toString();
        }
        String value = getDictValue(dictKey, name, defaultValue);
        redisUtil.set(redisKey,value,expire);
        return value;
    }

    public String getDictValue(String dictKey, String name, String defaultValue) {
        DmDictValueDTO dictionaryTree = dictionaryService.getDictionaryTree(dictKey);
        if (dictionaryTree == null || StringUtils.isEmpty(name) ||
                dictionaryTree.getChildren() == null || dictionaryTree.getChildren().size() == 0) {
            return defaultValue;
        }
        for (DmDictValueDTO dictValueDTO : dictionaryTree.getChildren()) {
            if (name.equalsIgnoreCase(dictValueDTO.getName())) {
                return dictValueDTO.getCode();
            }
        }
        return null;
    }

    public DmDictValueDTO getDictValue(String dictKey, String name) {
        DmDictValueDTO dictionaryTree = dictionaryService.getDictionaryTree(dictKey);
        if (dictionaryTree == null || StringUtils.isEmpty(name) ||
                dictionaryTree.getChildren() == null || dictionaryTree.getChildren().size() == 0) {
            return null;
        }
        for (DmDictValueDTO dictValueDTO : dictionaryTree.getChildren()) {
            if (name.equalsIgnoreCase(dictValueDTO.getName())) {
                return dictValueDTO;
            }
        }
        return null;
    }

    public DmDictValueDTO getDictTree(String dictKey) {
        return dictionaryService.getDictionaryTree(dictKey);
    }

    public String queryNameByDictCode(DmDictValueDTO dictValueTree, String code) {
        String result = code;
        if (dictValueTree == null || dictValueTree.getChildren() == null || dictValueTree.getChildren().size() == 0) {
            return result;
        }
        for (DmDictValueDTO dictValueDTO : dictValueTree.getChildren()) {
            if (code.equalsIgnoreCase(dictValueDTO.getCode())) {
                result = dictValueDTO.getName();
                break;
            }
        }
        //未查询到时，返回传入code
        return result;
    }
}
