/*
 * Spring service that looks up one EnumeratorValue by key with a JPQL query run on the injected
 * EntityManager.
 */
package com.garralin.ns.sys.service;

import com.garralin.ns.sys.domain.EnumeratorValue;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;

/**
 * 枚举字典查询
 */
@Service
public class EnumeratorValueService {

    @PersistenceContext
    private EntityManager entityManager;

    /** key 对应的字典，无则 null */
    public EnumeratorValue findOneByKey(String key) {
        // Uses setMaxResults(1) with getResultList instead of getSingleResult, so no matches give
        // an empty list and several matches give one row. With no order by clause, which duplicate
        // comes back is left to the database.
        List<EnumeratorValue> list = entityManager.createQuery("from EnumeratorValue v where v.key = :key", EnumeratorValue.class)
                .setParameter("key", key).setMaxResults(1).getResultList();
        return list.isEmpty() ? null : list.get(0);
    }
}
