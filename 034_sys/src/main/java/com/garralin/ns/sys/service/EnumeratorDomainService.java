/*
 * Spring service that looks up a single enumerator dictionary item by dictionary number and code
 * through the repository.
 */
package com.garralin.ns.sys.service;

import com.garralin.ns.sys.dao.EnumeratorDomainRepository;
import com.garralin.ns.sys.domain.EnumeratorDomain;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 枚举字典值项查询
 */
@Service
public class EnumeratorDomainService {

    @Resource
    private EnumeratorDomainRepository enumeratorDomainRepository;

    /** 字典号与编码对应的值项，无则 null */
    public EnumeratorDomain findOneByDicNoAndCode(Long dicno, String code) {
        // findFirst returns the first matching row, so duplicate code entries never raise an
        // error.
        return enumeratorDomainRepository.findFirstByDicnoAndCode(dicno, code);
    }
}
