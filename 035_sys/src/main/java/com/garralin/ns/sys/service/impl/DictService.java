/*
 * Looks up dictionary entries in two ways. One is direct JPA queries over the dict and dict-value
 * entities. The other is DictionaryService's dictionary trees, where a value is a direct child of
 * the root matched by name or code. getDictValueByRedis puts a Redis cache in front of the
 * name-to-code lookup.
 */
package com.garralin.ns.sys.service.impl;

import com.garralin.adf.dms.config.dto.dict.DmDictValueDTO;
import com.garralin.adf.dms.config.service.DictionaryService;
import com.garralin.ns.sys.domain.Dict2Values;
import com.garralin.ns.sys.domain.DictValue;
import com.garralin.ns.sys.utils.RedisUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DictService {


    /**
     * Prefix for cache keys, which take the form prefix + dictKey + "_" + name.
     */
    private String redisKeyPre = "Dict_";

    /**
     * 4 * 60 * 60 = 14400, passed as the expiry to RedisUtil.set.
     */
    private long expire = 4 * 60 * 60L;

    @Autowired
    private DictionaryService dictionaryService;

    @Autowired
    private RedisUtil redisUtil;

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * 字典 key 下值或名称为 subKey 的字典值（tb_cfg_dict / tb_cfg_dict_value），无则 null
     */
    public DictValue findDictValueByDictKey(String key, String subKey) {
        // A value matches on either its item value or its item text. When several match, the one
        // with the lowest sort comes first and only that one is fetched.
        List<DictValue> values = entityManager.createQuery("select v from DictValue v, Dict2Values d where v.dictId = d.id"
                        + " and d.key = :key and (v.itemValue = :subKey or v.itemText = :subKey) order by v.sort", DictValue.class)
                .setParameter("key", key).setParameter("subKey", subKey).setMaxResults(1).getResultList();
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * 逗号分隔的字典 key 的字典，各带该层级的字典值
     */
    public List<Dict2Values> queryDictValuesByDictKeys(String keys, Integer level) {
        // Keys are split on commas into the IN list. Each result is rebuilt as a new Dict2Values
        // holding only values whose level equals the given level by Objects.equals, so a null
        // level keeps only values with a null level.
        return entityManager.createQuery("select d from Dict2Values d where d.key in :keys", Dict2Values.class)
                .setParameter("keys", Arrays.asList(keys.split(","))).getResultList().stream()
                .map(d -> new Dict2Values(d.getKey(), d.getDictValues().stream()
                        .filter(v -> Objects.equals(v.getLevel(), level)).collect(Collectors.toList()), d.getId()))
                .collect(Collectors.toList());
    }

    public String getDictValueByRedis(String dictKey, String name, String defaultValue) {
        String redisKey = redisKeyPre+dictKey+"_"+name;
        // A cached entry wins even if it was stored under a different defaultValue, because the
        // default is cached too when no name matched.
        if(redisUtil.hasKey(redisKey)){
            return redisUtil.get(redisKey).toString();
        }
        String value = getDictValue(dictKey, name, defaultValue);
        redisUtil.set(redisKey,value,expire);
        return value;
    }

    public String getDictValue(String dictKey, String name, String defaultValue) {
        DmDictValueDTO dictionaryTree = dictionaryService.getDictionaryTree(dictKey);
        // Only the direct children of the root are searched, and names compare case-insensitively.
        // A missing tree, an empty name or a childless root returns the default.
        if (dictionaryTree == null || StringUtils.isEmpty(name) ||
                dictionaryTree.getChildren() == null || dictionaryTree.getChildren().size() == 0) {
            return defaultValue;
        }
        for (DmDictValueDTO dictValueDTO : dictionaryTree.getChildren()) {
            if (name.equalsIgnoreCase(dictValueDTO.getName())) {
                return dictValueDTO.getCode();
            }
        }
        return defaultValue;
    }

    /**
     * Same search as the three-argument overload, but returns the matching node itself, or null.
     */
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
        // The first child whose code matches case-insensitively supplies the name.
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
