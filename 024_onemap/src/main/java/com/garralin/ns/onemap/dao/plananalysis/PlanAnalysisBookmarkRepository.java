/*
 * Stores plan-analysis bookmarks keyed by a String id, with two JPQL lookups on the pair of user
 * id and xmbh: one counts matches and one loads the match.
 */
package com.garralin.ns.onemap.dao.plananalysis;

import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisBookmark;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface PlanAnalysisBookmarkRepository extends CrudRepository<PlanAnalysisBookmark, String>,
        JpaSpecificationExecutor<PlanAnalysisBookmark> {

    /**
     * A result above zero means the user already has a bookmark for that xmbh.
     */
    @Query("select count(t) from PlanAnalysisBookmark t where t.userId = ?1 and t.xmbh = ?2")
    int countByUserIdAndXmbh(String userId, String xmbh);

    /**
     * Returns null when nothing matches, and fails if more than one row matches.
     */
    @Query("select t from PlanAnalysisBookmark t where t.userId = ?1 and t.xmbh = ?2")
    PlanAnalysisBookmark findOneByUserIdAndXmbh(String userId, String xmbh);
}
