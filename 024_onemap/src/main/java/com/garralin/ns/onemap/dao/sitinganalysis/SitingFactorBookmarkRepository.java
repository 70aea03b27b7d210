/*
 * Spring Data repository for SitingFactorBookmark entities, adding two lookups by user id and
 * bookmark name to the CRUD and specification queries.
 */
package com.garralin.ns.onemap.dao.sitinganalysis;

import com.garralin.ns.onemap.domain.sitinganalysis.SitingFactorBookmark;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface SitingFactorBookmarkRepository extends CrudRepository<SitingFactorBookmark,String>, JpaSpecificationExecutor<SitingFactorBookmark> {
    /**
     * Counts bookmarks with this exact user and name pair; a result above zero means the name is
     * already taken for that user.
     */
    @Query("select count(t) from SitingFactorBookmark t where t.userId = ?1 and t.name = ?2")
    int countByUserIdAndName(String userId, String name);

    /**
     * Returns null when nothing matches, and throws an exception if several rows share the user
     * and name.
     */
    @Query("select t from SitingFactorBookmark t where t.userId = ?1 and t.name = ?2")
    SitingFactorBookmark findOneByUserIdAndName(String userId, String name);
}
