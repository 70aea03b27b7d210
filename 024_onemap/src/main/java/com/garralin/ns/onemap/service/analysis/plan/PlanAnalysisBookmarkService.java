/*
 * Stores and reads each user's saved plan-analysis bookmarks. Besides plain repository calls, it
 * offers a paged per-user keyword search that turns each bookmark into a display DTO. The search
 * resolves the ydlx code to a name through the enumerator dictionary held by init, and each stored
 * layer id to its latest layer name through PlanAnalysisLayerInfoService. buildFromAnalysisResult
 * and parseFromPlanAnalysisBookmark are inverses through the shared Gson instance. A built
 * bookmark is not persisted until save is called.
 */
package com.garralin.ns.onemap.service.analysis.plan;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.plananalysis.PlanAnalysisBookmarkRepository;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisBookmark;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisLayerInfo;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisResult;
import com.garralin.ns.onemap.dto.plananalysis.PlanAnalysisBookmarkDTO;
import com.garralin.ns.sys.domain.EnumeratorDomain;
import com.garralin.ns.sys.domain.EnumeratorValue;
import com.garralin.ns.sys.service.EnumeratorDomainService;
import com.garralin.ns.sys.service.EnumeratorValueService;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class PlanAnalysisBookmarkService {
    private static final Logger log = LoggerFactory.getLogger(PlanAnalysisBookmarkService.class);
    /**
     * Dictionary key looked up once in init; the value's dicno selects which enumerator domain
     * translates ydlx codes.
     */
    private static final String DIC_KEY = "DIC_GTKJGHYTFL";
    /**
     * One Gson serves both directions, so the JSON written into resultInfo is read back with the
     * same settings.
     */
    private final Gson gson = new Gson();

    @Resource
    private PlanAnalysisBookmarkRepository planAnalysisBookmarkRepository;

    @Resource
    private EnumeratorDomainService enumeratorDomainService;

    @Resource
    private EnumeratorValueService enumeratorValueService;

    @Resource
    private PlanAnalysisLayerInfoService planAnalysisLayerInfoService;

    /**
     * Set once after injection and shared by every call; dictionary changes made after startup are
     * not seen here.
     */
    private EnumeratorValue enumeratorValue;

    @PostConstruct
    public void init(){
        this.enumeratorValue = enumeratorValueService.findOneByKey(DIC_KEY);
    }

    public PlanAnalysisBookmark save(PlanAnalysisBookmark planAnalysisType) {
        return planAnalysisBookmarkRepository.save(planAnalysisType);
    }

    public PlanAnalysisBookmark findOne(String id) {
        // Gives null rather than an Optional when no row has this id.
        return planAnalysisBookmarkRepository.findById(id).orElse(null);
    }

    public PlanAnalysisBookmark findOneByUserIdAndXmbh(String userId, String xmbh) {
        return planAnalysisBookmarkRepository.findOneByUserIdAndXmbh(userId, xmbh);
    }

    public void delete(String id) {
        planAnalysisBookmarkRepository.deleteById(id);
    }

    public boolean existsByUserIdAndXmbh(String userId, String xmbh) {
        // Asks for a count instead of loading the bookmark, and treats any count above zero as
        // present.
        return planAnalysisBookmarkRepository.countByUserIdAndXmbh(userId, xmbh) > 0;
    }

    public Page<PlanAnalysisBookmark> queryByFilter(String filterParam, String sortParam, int start, int limit) {
        // start is a page index, not a row offset: start 2 with limit 10 returns rows 20 to 29 of
        // the sorted result.
        return planAnalysisBookmarkRepository.findAll(new QuerySpecification(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
    }

    public Page<PlanAnalysisBookmarkDTO> queryByUserIdAndKeyword(String keyword, String userId, int start, int limit) {
        // Filter string parsed by QuerySpecification as an exact match on userId.
        String filterParam = "Q_userId_S_EQ=" + userId;
        // Stays null when the keyword is empty, so the and() below adds no keyword condition.
        Specification<PlanAnalysisBookmark> keywordSpec = null;
        if (!StringUtils.isEmpty(keyword)) {
            // Substring match on either xmmc or xmbh; keyword "A1" matches an xmbh of "XA12".
            keywordSpec = (root, query, cb) -> cb.or(cb.like(root.get("xmmc"), "%" + keyword + "%"), cb.like(root.get("xmbh"), "%" + keyword + "%"));
        }

        // Newest bookmarks come first.
        String sortParam = "SORT_createTime_DESC";
        // Area is shown with exactly two decimals, so 1234.5 becomes "1234.50".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        Page<PlanAnalysisBookmark> planAnalysisBookmarks = planAnalysisBookmarkRepository.findAll(new QuerySpecification<PlanAnalysisBookmark>(filterParam).and(keywordSpec), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
        // Each bookmark on the page costs one dictionary lookup plus one layer lookup per stored
        // layer id.
        Page<PlanAnalysisBookmarkDTO> dtoList = planAnalysisBookmarks.map(bookmark -> {
            EnumeratorDomain domain = enumeratorDomainService.findOneByDicNoAndCode(enumeratorValue.getDicno(), bookmark.getYdlx());
            // For layerIds "a,b" the result is the two layer names joined by ";". An id with no
            // layer leaves an empty slot, giving "Roads;" when b is unresolved.
            String layerNames = Arrays.stream(bookmark.getLayerIds().split(",")).map(id -> {
                PlanAnalysisLayerInfo one = planAnalysisLayerInfoService.findLastestByLayerTypeId(id).orElse(null);
                if (one != null) {
                    return one.getLayerName();
                }
                return "";
            }).collect(Collectors.joining(";"));

            return PlanAnalysisBookmarkDTO.builder().id(bookmark.getId()).xmbh(bookmark.getXmbh()).xmmc(bookmark.getXmmc())
                    .ydlx(domain == null ? bookmark.getYdlx() : domain.getName())
                    .area(decimalFormat.format(bookmark.getArea())).layers(layerNames).build();
        });
        return dtoList;
    }

    /**
     * Returns null when the result or its baseInfo is null; otherwise a new, unsaved bookmark for
     * userId.
     */
    public PlanAnalysisBookmark buildFromAnalysisResult(PlanAnalysisResult result, String userId) {
        if (result != null && result.getBaseInfo() != null) {
            PlanAnalysisBookmark bookmark = new PlanAnalysisBookmark();
            bookmark.setUserId(userId);
            bookmark.setXmbh(result.getBaseInfo().getXmbh());
            bookmark.setXmmc(result.getBaseInfo().getName());
            bookmark.setXmwz(result.getBaseInfo().getXmwz());
            bookmark.setYdlx(result.getBaseInfo().getLandType());
            bookmark.setWkt(result.getBaseInfo().getWkt());
            bookmark.setArea(result.getBaseInfo().getArea());
            bookmark.setCreateTime(new Date());
            // Comma-joined so that queryByUserIdAndKeyword can split it back into ids.
            bookmark.setLayerIds(String.join(",", result.getBaseInfo().getLayerIds()));
            // The whole result is kept as JSON so that parseFromPlanAnalysisBookmark can rebuild
            // it later.
            bookmark.setResultInfo(gson.toJson(result));

            return bookmark;
        }

        return null;
    }

    public PlanAnalysisResult parseFromPlanAnalysisBookmark(PlanAnalysisBookmark bookmark) {
        if (bookmark == null) {
            return null;
        }

        return gson.fromJson(bookmark.getResultInfo(), PlanAnalysisResult.class);
    }
}
