/*
 * Stores and lists users' siting-factor bookmarks and turns them into DTOs for display. At startup
 * it loads one enumerator value by a fixed key. When a user's bookmarks are listed, that value's
 * dictionary number is used to turn each bookmark's ydlx code into a readable name. The listing
 * pages one user's bookmarks newest first, optionally narrowed by a name keyword. The other
 * methods delegate straight to the repository inside a transaction that rolls back on any
 * exception.
 */
package com.garralin.ns.onemap.service.analysis.siting;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.sitinganalysis.SitingFactorBookmarkRepository;
import com.garralin.ns.onemap.domain.sitinganalysis.SitingFactorBookmark;
import com.garralin.ns.onemap.dto.sitingAnalysis.SitingAnalysisBookmarkDTO;
import com.garralin.ns.onemap.dto.sitingAnalysis.SitingFactorBookmarkDetailDTO;
import com.garralin.ns.sys.domain.EnumeratorDomain;
import com.garralin.ns.sys.domain.EnumeratorValue;
import com.garralin.ns.sys.service.EnumeratorDomainService;
import com.garralin.ns.sys.service.EnumeratorValueService;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class SitingAnalysisBookmarkService {

    private static final Logger log = LoggerFactory.getLogger(SitingAnalysisBookmarkService.class);

    private static final String DIC_KEY = "DIC_GTKJGHYTFL";

    @Resource
    private SitingFactorBookmarkRepository sitingFactorBookmarkRepository;

    @Resource
    private EnumeratorDomainService enumeratorDomainService;

    @Resource
    private EnumeratorValueService enumeratorValueService;

    /**
     * Set once in init and shared by every listing call, so a change to that enumerator value is
     * not seen until the bean is created again.
     */
    private EnumeratorValue enumeratorValue;

    @PostConstruct
    public void init(){
          enumeratorValue = enumeratorValueService.findOneByKey(DIC_KEY);
    }



    public SitingFactorBookmark save(SitingFactorBookmark sitingFactorBookmark){
        return sitingFactorBookmarkRepository.save(sitingFactorBookmark);
    }



    public SitingFactorBookmark findOne(String id){
        return sitingFactorBookmarkRepository.findById(id).orElse(null);
    }
    /**
     * 根据用户id和名称获取书签
     * @param userId
     * @param name
     * @return
     */
    public SitingFactorBookmark findOneByUserIdAndName(String userId,String name){
        return sitingFactorBookmarkRepository.findOneByUserIdAndName(userId, name);
    }

    public void delete(String id){
        sitingFactorBookmarkRepository.deleteById(id);
    }

    /**
     * Counts rather than loads, so several matching bookmarks report true just as a single one
     * does.
     */
    public boolean existsByUserIdAndName(String userId,String name){
        return sitingFactorBookmarkRepository.countByUserIdAndName(userId, name) > 0;
    }

    public Page<SitingFactorBookmark> queryByFilter(String filterParam, String sortParam, int start, int limit) {
        return sitingFactorBookmarkRepository.findAll(new QuerySpecification<>(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
    }

    public Page<SitingAnalysisBookmarkDTO> queryByUserIdAndKeyword(String keyword, String userId,int start,int limit) {
        // The user is a filter condition (Q_userId_S_EQ=u1); the keyword is a like condition of its own, so it stays a value.
        String filterParam = "Q_userId_S_EQ=" + userId;
        // Stays null when the keyword is blank, so only the user filter applies; otherwise a name
        // containing the keyword anywhere matches, e.g. keyword "park" matches "Old park site".
        Specification<SitingFactorBookmark> keywordSpec = null;
        if(StrUtil.isNotBlank(keyword)){
            keywordSpec = (root, query, cb) -> cb.like(root.get("name"), "%" + keyword + "%");
        }
        // Fixed newest-first order; callers of this method cannot choose another sort.
        String sortParam = "SORT_createTime_DESC";

        // As in queryByFilter, start is a zero-based page number handed to PageRequest, not a row
        // offset.
        Page<SitingFactorBookmark> sitingFactorBookmarkPage = sitingFactorBookmarkRepository.findAll(new QuerySpecification<SitingFactorBookmark>(filterParam).and(keywordSpec), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));

        return sitingFactorBookmarkPage.map((sitingFactorBookmark)-> {
            // One dictionary lookup per bookmark on the page, so a page of 20 bookmarks makes 20
            // lookups.
            EnumeratorDomain enumeratorDomain = enumeratorDomainService.findOneByDicNoAndCode(enumeratorValue.getDicno(), sitingFactorBookmark.getYdlx());
            // When no dictionary entry matches, the raw ydlx code is shown instead of a name, so a
            // bookmark with an unknown code is still listed.
            return SitingAnalysisBookmarkDTO.builder()
                    .ydlx(ObjectUtil.isEmpty(enumeratorDomain) ? sitingFactorBookmark.getYdlx() : enumeratorDomain.getName())
                    .id(sitingFactorBookmark.getId())
                    .name(sitingFactorBookmark.getName())
                    .factors(sitingFactorBookmark.getFactorInfo())
                    .build();

        });

    }

    /**
     * Returns null for a null bookmark; otherwise copies only ydlx and factorInfo, and ydlx stays
     * the raw code rather than being translated as in the listing.
     */
    public SitingFactorBookmarkDetailDTO parseFromSitingFactorBookmark(SitingFactorBookmark sitingFactorBookmark){
        if(sitingFactorBookmark == null){
            return null;
        }
        return SitingFactorBookmarkDetailDTO.builder()
                .ydlx(sitingFactorBookmark.getYdlx())
                .factorInfo(sitingFactorBookmark.getFactorInfo())
                .build();
    }

}
