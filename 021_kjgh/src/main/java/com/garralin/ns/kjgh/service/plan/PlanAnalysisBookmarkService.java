/*
 * Stores and queries per-user bookmarks of plan analysis results through MyBatis-Plus. The whole
 * analysis result is kept as a JSON string in the resultInfo column. buildFromAnalysisResult
 * copies the result's base info into a bookmark and serialises the result with the shared Gson
 * instance. addFromAnalysisResult saves that bookmark, and parseFromPlanAnalysisBookmark turns the
 * JSON back into a result. Lookups go by id, by user plus xmbh, or by an analysisId text match
 * inside the stored JSON, while the keyword page query turns bookmarks into DTOs with layer names
 * and land type names filled in.
 */
package com.garralin.ns.kjgh.service.plan;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.config.dto.dict.DmDictValueDTO;
import com.garralin.ns.kjgh.domain.plananalysis.PlanAnalysisResult;
import com.garralin.ns.kjgh.dto.plananalysis.PlanAnalysisBookmarkDTO;
import com.garralin.ns.kjgh.entity.db.GdbFeatureClass;
import com.garralin.ns.kjgh.entity.plananalysis.PlanAnalysisBookmark;
import com.garralin.ns.kjgh.mapper.plananalysis.PlanAnalysisBookmarkMapper;
import com.garralin.ns.kjgh.service.db.GdbFeatureClassService;
import com.garralin.ns.sys.service.impl.DictService;
import com.garralin.ns.sys.utils.MyBatisQueryMapperUtil;
import com.google.gson.Gson;

import jakarta.annotation.PostConstruct;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class PlanAnalysisBookmarkService extends ServiceImpl<PlanAnalysisBookmarkMapper, PlanAnalysisBookmark> {

    @Autowired
    GdbFeatureClassService gdbFeatureClassService;
    @Autowired
    DictService dictService;

    /**
     * Created in init after construction, so building and parsing bookmarks depend on the
     * container having run init.
     */
    private Gson gson;

    /**
     * Dictionary code used to load the land type tree; configurable through hgsc.key, with the
     * shown default used when the property is absent.
     */
    @Value("${hgsc.key:DIC_GTKJGHJSYDYTFL}")
    protected String key;

    @PostConstruct
    public void init(){
        gson = new Gson();
    }


    public PlanAnalysisBookmark findOne(String id) {
        return getById(id);
    }

    public PlanAnalysisBookmark findOneByUserIdAndXmbh(String userId, String xmbh) {
        LambdaQueryWrapper<PlanAnalysisBookmark> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(PlanAnalysisBookmark::getUserId, userId);
        queryWrapper.eq(PlanAnalysisBookmark::getXmbh, xmbh);
        // limit 1 keeps getOne from failing when several bookmarks share the same user and xmbh;
        // which one comes back then depends on the database.
        queryWrapper.last(" limit 1");
        return getOne(queryWrapper);
    }

    public PlanAnalysisBookmark findOneByUserIdAndAnalysisId(String userId, String analysisId) {
        // Pattern for the Gson-serialised resultInfo, matching the text "analysisId":"<id>" in the
        // compact form Gson writes, with no spaces.
        String like="%\"analysisId\":\""+analysisId+"\"%";
        LambdaQueryWrapper<PlanAnalysisBookmark> queryWrapper = Wrappers.lambdaQuery();
        // A blank userId drops the user filter, so the search then runs across the bookmarks of
        // all users.
        if(StringUtils.isNotBlank(userId)){
            queryWrapper.eq(PlanAnalysisBookmark::getUserId, userId);
        }
        queryWrapper.like(PlanAnalysisBookmark::getResultInfo, like);
        queryWrapper.last(" limit 1");
        return getOne(queryWrapper);
    }

    public void delete(String id) {
        removeById(id);
    }

    public boolean existsByUserIdAndXmbh(String userId, String xmbh) {
        LambdaQueryWrapper<PlanAnalysisBookmark> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(PlanAnalysisBookmark::getUserId, userId);
        queryWrapper.eq(PlanAnalysisBookmark::getXmbh, xmbh);
        return count(queryWrapper) > 0;
    }

    /**
     * Filter and sort strings are turned into a QueryWrapper by MyBatisQueryMapperUtil; start is
     * passed to Page as the current page number, not as a row offset.
     */
    public Page<PlanAnalysisBookmark> queryByFilter(String filterParam, String sortParam, int start, int limit) throws Exception {
        MyBatisQueryMapperUtil<PlanAnalysisBookmark> qmu = new MyBatisQueryMapperUtil();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, sortParam, PlanAnalysisBookmark.class);
        Page<PlanAnalysisBookmark> pages = new Page<>(start, limit);
        return page(pages, queryWrapper);
    }

    public Page<PlanAnalysisBookmarkDTO> queryByUserIdAndKeyword(String keyword,String userId, int start, int limit) throws Exception {
        LambdaQueryWrapper<PlanAnalysisBookmark> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(PlanAnalysisBookmark::getUserId, userId);
        if(StringUtils.isNotBlank(keyword)){
            // The keyword test is wrapped in and(...) so the OR between name and number stays
            // grouped under the user filter.
            queryWrapper.and(w -> w.like(PlanAnalysisBookmark::getXmmc, "%"+keyword+"%")
                    .or()
                    .like(PlanAnalysisBookmark::getXmbh, "%"+keyword+"%"));
        }
        queryWrapper.orderByDesc(PlanAnalysisBookmark::getCreateTime);

        Page<PlanAnalysisBookmark> pages = new Page<>(start, limit);
        Page<PlanAnalysisBookmark> planAnalysisBookmarks = page(pages, queryWrapper);
        // The dictionary tree is loaded once per call and reused for the land type lookup of every
        // record on the page.
        DmDictValueDTO dictValueTree = dictService.getDictTree(key);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        List<PlanAnalysisBookmarkDTO> dtoList = planAnalysisBookmarks.getRecords().stream().map(x -> {
            // layerIds is a comma-separated list looked up one id at a time; an unknown id gives
            // an empty name, and names are joined with ";", e.g. "a,b" with only a found gives
            // "NameA;".
            String layerNames = Arrays.stream(x.getLayerIds().split(",")).map(id ->{
                GdbFeatureClass one = gdbFeatureClassService.findOne(id);
                if(one!=null){
                    return one.getName();
                }
                return "";
            }).collect(Collectors.joining(";"));
            String ydlxName = dictService.queryNameByDictCode(dictValueTree, x.getYdlx());
            // Area is formatted with the pattern 0.00, so 3.1 becomes "3.10".
            return PlanAnalysisBookmarkDTO.builder()
                    .id(x.getId())
                    .xmbh(x.getXmbh())
                    .xmmc(x.getXmmc()).ydlx(ydlxName)
                    .area(decimalFormat.format(x.getArea()))
                    .layers(layerNames).build();
        }).collect(Collectors.toList());
        // The mapped records and the total of the queried page are set on the returned page.
        Page<PlanAnalysisBookmarkDTO> pageDTOs = new Page<>(start, limit);
        pageDTOs.setRecords(dtoList);
        pageDTOs.setTotal(planAnalysisBookmarks.getTotal());
        return pageDTOs;
    }

    /**
     * 从分析结果构建书签
     * @param result 分析结果
     * @return 书签
     */
    public PlanAnalysisBookmark buildFromAnalysisResult(PlanAnalysisResult result,String userId) {
        // Returns null when the result or its base info is missing; otherwise each field is filled
        // from base info.
        if(result!=null && result.getBaseInfo()!=null){
            PlanAnalysisBookmark bookmark = new PlanAnalysisBookmark();
            bookmark.setUserId(userId);
            bookmark.setXmbh(result.getBaseInfo().getXmbh());
            bookmark.setXmmc(result.getBaseInfo().getName());
            bookmark.setXmwz(result.getBaseInfo().getXmwz());
            bookmark.setYdlx(result.getBaseInfo().getLandType());
            bookmark.setWkt(result.getBaseInfo().getWkt());
            bookmark.setArea(result.getBaseInfo().getArea());
            // The keyword query sorts on this creation time, newest first.
            bookmark.setCreateTime(new Date());
            // Layer ids are stored comma-joined, the form queryByUserIdAndKeyword splits again.
            bookmark.setLayerIds(String.join(",", result.getBaseInfo().getLayerIds()));
            // This JSON is the text findOneByUserIdAndAnalysisId searches and
            // parseFromPlanAnalysisBookmark reads back.
            bookmark.setResultInfo(gson.toJson(result));
            return bookmark;
        }
        return null;
    }

    /**
     * 从分析结果创建书签
     * @param result 分析结果
     * @return 书签
     */
    public PlanAnalysisBookmark addFromAnalysisResult(PlanAnalysisResult result,String userId) {
        PlanAnalysisBookmark bookmark = buildFromAnalysisResult(result,userId);
        this.save(bookmark);
        return bookmark;
    }

    /**
     * 从书签中解析成分析结果
     * @param bookmark 书签
     */
    public PlanAnalysisResult parseFromPlanAnalysisBookmark(PlanAnalysisBookmark bookmark) {
        if(bookmark==null){
            return null;
        }
        // Gson returns null for a null resultInfo, so a bookmark without stored JSON also yields
        // null.
        PlanAnalysisResult result = gson.fromJson(bookmark.getResultInfo(), PlanAnalysisResult.class);
        return result;
    }

    /**
     * Only direct children of the tree are searched, and the first whose code matches ignoring
     * case supplies the name; a null or empty tree or no match returns the code itself.
     */
    private String queryNameByDictCode(DmDictValueDTO dictValueTree, String code) {
        String result = code;
        if (dictValueTree == null || dictValueTree.getChildren() == null || dictValueTree.getChildren().size() == 0) {
            return result;
        } else {
            for (DmDictValueDTO dictValueDTO : dictValueTree.getChildren()) {
                if (code.equalsIgnoreCase(dictValueDTO.getCode())) {
                    result = dictValueDTO.getName();
                    break;
                }
            }
            return result;
        }
    }
}
