/*
 * Looks up enumerator domain entries, either all entries under a key by joining through
 * EnumeratorValue on dicno, or one entry by dicno and code.
 */
package com.garralin.ns.sys.dao;

import com.garralin.ns.sys.domain.EnumeratorDomain;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface EnumeratorDomainRepository extends JpaRepository<EnumeratorDomain, Long> {

    /** 字典 key 下的全部值项，按编码排序 */
    @Query("select d from EnumeratorDomain d, EnumeratorValue v where d.dicno = v.dicno and v.key = ?1 order by d.code")
    List<EnumeratorDomain> findAllByKey(String key);

    /**
     * Derived query; returns null when nothing matches and the first row when several share dicno
     * and code.
     */
    EnumeratorDomain findFirstByDicnoAndCode(Long dicno, String code);
}
