/*
 * Manages per-user siting factor bookmarks stored as SitingFactorBookmark rows. Lookups by user id
 * and name serve both duplicate checks and fetching a single bookmark. queryByUserIdAndKeyword
 * pages through one user's bookmarks, newest first, and turns each into a
 * SitingAnalysisBookmarkDTO whose ydlx holds the name looked up in the DIC_KEY dictionary.
 * parseFromSitingFactorBookmark builds the detail DTO, which keeps the raw ydlx code instead.
 * DictService is the only collaborator, and it is asked for the dictionary tree once per listing
 * call.
 */
package com.garralin.ns.kjgh.service.siting;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.config.dto.dict.DmDictValueDTO;
import com.garralin.ns.kjgh.dto.sitingAnalysis.SitingAnalysisBookmarkDTO;
import com.garralin.ns.kjgh.dto.sitingAnalysis.SitingFactorBookmarkDetailDTO;
import com.garralin.ns.kjgh.entity.sitinganalysis.SitingFactorBookmark;
import com.garralin.ns.kjgh.mapper.sitinganalysis.SitingFactorBookmarkMapper;
import com.garralin.ns.sys.service.impl.DictService;
import com.garralin.ns.sys.utils.MyBatisQueryMapperUtil;
import com.google.gson.Gson;

import jakarta.annotation.PostConstruct;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
/**
 * 服务实现类
 *
 */
@RequiredArgsConstructor
@Slf4j
public class SitingAnalysisBookmarkService extends ServiceImpl<SitingFactorBookmarkMapper, SitingFactorBookmark> {
    /**
     * Key of the dictionary used to turn a bookmark's ydlx code into a display name.
     */
    private final static String DIC_KEY = "DIC_GTKJGHYTFL";
    private final Gson gson = new Gson();
    @Autowired
    DictService dictService;


    @PostConstruct
    public void init() {

    }

    public SitingFactorBookmark saveOne(SitingFactorBookmark planAnalysisType) {
        saveOrUpdate(planAnalysisType);
        return planAnalysisType;
    }

    public SitingFactorBookmark findOne(String id) {
        return getById(id);
    }

    public SitingFactorBookmark findOneByUserIdAndName(String userId, String name) {
        LambdaQueryWrapper<SitingFactorBookmark> queryWrapper = Wrappers.<SitingFactorBookmark>lambdaQuery();
        queryWrapper.eq(SitingFactorBookmark::getUserId, userId);
        queryWrapper.eq(SitingFactorBookmark::getName, name);
        // limit 1 stops getOne from throwing when one user has several bookmarks with the same
        // name. No ordering is applied, so which of those rows is returned is not defined; null is
        // returned when none match.
        queryWrapper.last(" limit 1");

        return getOne(queryWrapper);
    }

    public void delete(String id) {
        removeById(id);
    }

    public boolean existsByUserIdAndName(String userId, String name) {
        LambdaQueryWrapper<SitingFactorBookmark> queryWrapper = Wrappers.<SitingFactorBookmark>lambdaQuery();
        queryWrapper.eq(SitingFactorBookmark::getUserId, userId);
        queryWrapper.eq(SitingFactorBookmark::getName, name);

        // Counts matching rows instead of loading them; one or more matches, duplicates included,
        // give true.
        return count(queryWrapper) > 0L;
    }

    public Page<SitingFactorBookmark> queryByFilter(String filterParam, String sortParam, int start, int limit) throws Exception {
        MyBatisQueryMapperUtil<SitingFactorBookmark> qmu = new MyBatisQueryMapperUtil<>();
        QueryWrapper<SitingFactorBookmark> queryWrapper = qmu.queryMapper(
                filterParam,
                sortParam,
                SitingFactorBookmark.class
        );

        Page<SitingFactorBookmark> pages = new Page<>(start, limit);
        return page(pages, queryWrapper);
    }

    public Page<SitingAnalysisBookmarkDTO> queryByUserIdAndKeyword(String keyword, String userId, int start, int limit) throws Exception {
        // Builds the filter string that queryByFilter hands to the query util. For userId "u1" and
        // keyword "park" it becomes "Q_userId_S_EQ=u1;Q_name_S_LK=park"; an empty or null keyword
        // leaves only the user condition.
        String filterParam = "Q_userId_S_EQ=" + userId;
        if (!StringUtils.isEmpty(keyword)) {
            filterParam += ";Q_name_S_LK=" + keyword;
        }
        // Orders results by creation time, newest bookmark first.
        String sortParam = "SORT_createTime_DESC";

        Page<SitingFactorBookmark> planAnalysisBookmarks = queryByFilter(filterParam, sortParam, start, limit);
        // Loaded once per call and reused for every record on the page, rather than fetched for
        // each bookmark.
        DmDictValueDTO dictValueTree = dictService.getDictTree(DIC_KEY);

        List<SitingAnalysisBookmarkDTO> dtoList = planAnalysisBookmarks.getRecords().stream().map(bookmark -> {
            // In the DTO, ydlx carries the dictionary name instead of the stored code, which is
            // what the detail DTO keeps.
            String ydlxName = dictService.queryNameByDictCode(dictValueTree, bookmark.getYdlx());

            return SitingAnalysisBookmarkDTO.builder()
                    .ydlx(ydlxName)
                    .id(bookmark.getId())
                    .name(bookmark.getName())
                    .factors(bookmark.getFactorInfo())
                    .build();
        }).collect(Collectors.toList());

        // The returned page holds the mapped records plus start, limit and the total from the
        // query.
        Page<SitingAnalysisBookmarkDTO> pages = new Page<>(start, limit, planAnalysisBookmarks.getTotal());
        pages.setRecords(dtoList);

        return pages;
    }


    /**
     * Returns null for null input. Otherwise it copies only ydlx, still as the raw code, and
     * factorInfo, leaving out id and name.
     */
    public SitingFactorBookmarkDetailDTO parseFromSitingFactorBookmark(SitingFactorBookmark sitingFactorBookmark) {
        if (sitingFactorBookmark == null) {
            return null;
        }

        return SitingFactorBookmarkDetailDTO.builder()
                .ydlx(sitingFactorBookmark.getYdlx())
                .factorInfo(sitingFactorBookmark.getFactorInfo())
                .build();
    }

}
