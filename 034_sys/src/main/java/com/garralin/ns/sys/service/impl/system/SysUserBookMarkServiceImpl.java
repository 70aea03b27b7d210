/*
 * Implements ISysUserBookMarkService over SysUserBookMarkRepository, with unsorted filtered
 * paging, save, an owner-checked delete and a name check per user.
 */
package com.garralin.ns.sys.service.impl.system;

import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.sys.dao.system.SysUserBookMarkRepository;
import com.garralin.ns.sys.domain.system.SysUserBookMark;
import com.garralin.ns.sys.service.system.ISysUserBookMarkService;

import javax.annotation.Resource;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class SysUserBookMarkServiceImpl implements ISysUserBookMarkService {

    @Resource
    private SysUserBookMarkRepository bookMarkRepository;

    @Override
    public Page<SysUserBookMark> queryByFilter(String filterParam, int start, int limit) {
        // start is a zero-based page index, and limit is the page size.
        return bookMarkRepository.findAll(new QuerySpecification(filterParam), PageRequest.of(start, limit));
    }

    @Override
    public SysUserBookMark save(SysUserBookMark bookMark) {
        return bookMarkRepository.save(bookMark);
    }

    @Override
    public void delete(String id, String userId) {
        // Deletes only when the id exists and its userId equals the given one. Otherwise
        // orElseThrow throws NoSuchElementException and nothing is removed. userId must not be
        // null.
        bookMarkRepository.delete(bookMarkRepository.findById(id).filter(bookMark -> userId.equals(bookMark.getUserId())).orElseThrow());
    }

    @Override
    public Boolean checkIsExit(String name, String userId) {
        // True when the user already has at least one bookmark with this name.
        return bookMarkRepository.countByNameAndUserId(name, userId) > 0;
    }
}
