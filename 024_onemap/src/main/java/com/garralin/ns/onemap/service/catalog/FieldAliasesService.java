/*
 * Manages field-alias rows grouped under a parent id (pid) through a JPA repository driven by
 * filter and sort strings. New rows are placed after their siblings on save. sort() moves one row
 * to the top, up, down or bottom by rewriting every sibling's sort value and saving them together.
 * Queries return pages, lists or a name-to-alias map, and the pids in use can be resolved to
 * catalog rows. All methods share the class-level transaction.
 */
package com.garralin.ns.onemap.service.catalog;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.catalog.FieldAliasesRepository;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogRepository;
import com.garralin.ns.onemap.domain.catalog.FieldAliases;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FieldAliasesService {
    private final Logger logger = LoggerFactory.getLogger(FieldAliasesService.class);

    @Autowired
    FieldAliasesRepository fieldAliasesDao;

    @Autowired
    OneMapCatalogRepository oneMapCatalogDao;

    /**
     * Only a row with a blank id gets a new sort value, one above the largest under its pid.
     * Siblings with max sort 4 give 5, and a pid with no rows gives 1. Rows that already have an
     * id keep the sort they carry.
     */
    public FieldAliases save(FieldAliases fieldAliases) throws Exception {
        if(StringUtils.isBlank(fieldAliases.getId())) {
            Integer maxSort = fieldAliasesDao.queryMaxSortByParentId(fieldAliases.getPid());
            if(maxSort==null) maxSort = 0;
            fieldAliases.setSort(maxSort+1);
        }
        FieldAliases newFieldAliases = fieldAliasesDao.save(fieldAliases);

        return newFieldAliases;
    }

    public FieldAliases findOne(String id) {
        return fieldAliasesDao.findById(id).orElse(null);
    }

    public void deleteOne(String id) {
         fieldAliasesDao.deleteById(id);
    }

    /**
     * 根据查询条件查询分页数据
     */
    public Page<FieldAliases> queryByFilter(String filterParam, String sortParam, int start, int limit) {
        // start is the zero-based page number for PageRequest.of, not a row offset, so start=2 and
        // limit=20 return rows 40 to 59.
        Page<FieldAliases> results = fieldAliasesDao.findAll(new QuerySpecification<FieldAliases>(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));

        return results;
    }

    public Map queryForMapByFilter(String filterParam, String sortParam) {
        Map mapResult = new HashMap();
        List<FieldAliases> results = fieldAliasesDao.findAll(new QuerySpecification<FieldAliases>(filterParam), QueryParamUtil.parseSortParams(sortParam));
        // The HashMap is keyed by name, so a later row with the same name overwrites the earlier
        // row's alias.
        for(FieldAliases field : results) {
            mapResult.put(field.getName(), field.getAliases());
        }

        return mapResult;
    }

    public List<FieldAliases> queryAll(String filterParam, String sortParam) {
        List<FieldAliases> results = fieldAliasesDao.findAll(new QuerySpecification<FieldAliases>(filterParam), QueryParamUtil.parseSortParams(sortParam));

        return results;
    }

    public List<String> queryPidList(){
        List<String> results = fieldAliasesDao.findPidList();
        return results;
    }

    public List<OneMapCatalog> queryExistsCatalogLayers(){
        List<String> catalogIds = fieldAliasesDao.findPidList();
        List<OneMapCatalog> catalogs =  oneMapCatalogDao.queryCatalogByArray(catalogIds);
        return catalogs;
    }

    public void saveFieldAliases(List<FieldAliases> fieldAliases) throws Exception {
        for(FieldAliases fldAlias : fieldAliases){
            // existFlag is true when no row has this pid and alias, so only new aliases are saved
            // and the others are skipped without error.
            boolean existFlag = fieldAliasesDao.queryExist(fldAlias.getPid(),fldAlias.getAliases())==0;
            if(existFlag){
                save(fldAlias);
            }
        }
    }
    public Page<FieldAliases> queryByNameOrAliases(String filterParam, int start, int limit){
        Pageable pages = PageRequest.of(start, limit);
        Page<FieldAliases> results = fieldAliasesDao.findFieldByFilter(filterParam,pages);
        return results;
    }
    public void deleteBatch(String[] ids) {
        for (String id : ids) {
            fieldAliasesDao.deleteById(id);
        }
    }
    /**
     * sortType 0 is top, 1 is up, 2 is down, and any other value takes the bottom branch. The row
     * is located among its pid's siblings, ordered by ascending sort, with indexOf, so the lookup
     * relies on FieldAliases equality.
     */
    public void sort(String id, int sortType) {
        FieldAliases fldAliase = fieldAliasesDao.findById(id).orElse(null);

        String filterParam = "Q_pid_S_EQ="+fldAliase.getPid();
        List<FieldAliases> sortFlds = queryAll(filterParam,"SORT_sort_ASC");
        if(null==sortFlds) return;

        int index = sortFlds.indexOf(fldAliase);
        if(-1 == index) return;

        int size = sortFlds.size();
        int icount =0;

        for (FieldAliases sortFld : sortFlds) {
            icount+=1;
            sortFld.setSort(icount);
        }
        // 上移、置顶，首行禁用
        if (index == 0 && (sortType == 0 || sortType == 1)) {
            // The first row can't go up or to the top, and the last row can't go down or to the
            // bottom, so these calls return before saveAll.
            return;
        }
        // 下移、置底，尾行禁用
        if (index == size - 1 && (sortType == 3 || sortType == 2)) {
            return;
        }
        if (0 == sortType) {// 置顶
            int sortIndex = 0;
            fldAliase.setSort(sortIndex++);
            for (int i = 0; i < size; i++) {
                if (i != index){
                    FieldAliases sortFld = sortFlds.get(i);
                    sortFld.setSort(sortIndex++);
                }
            }
        }else if(1 == sortType){ // 上移
            // Example [A,B,C] with B at index 1: A gets 0, then B takes index-1=0 and A is
            // rewritten to 1, and C gets 2, giving B,A,C.
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                FieldAliases sortFld = sortFlds.get(i);
                if(i == index){
                    sortFld.setSort(sortIndex-1);
                    sortFld = sortFlds.get(i-1);
                }
                sortFld.setSort(sortIndex++);

            }
        }else if(2 == sortType){ // 下移
            // Example [A,B,C,D] with B at index 1: A=0, then sortIndex skips ahead so B=2. C at
            // index+1 takes sortIndex-2=1 without incrementing, and D=3, giving A,C,B,D.
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                FieldAliases sortFld = sortFlds.get(i);
                if(i == index){
                    sortIndex++;
                }else if(i == index+1){
                    sortFld.setSort(sortIndex-2);
                    continue;
                }
                sortFld.setSort(sortIndex++);
            }
        }else{// 置底
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                if (i != index){
                    FieldAliases sortFld = sortFlds.get(i);
                    sortFld.setSort(sortIndex++);
                }

            }
            fldAliase.setSort(sortIndex++);
        }

        fieldAliasesDao.saveAll(sortFlds);
    }


}
