/*
 * Paged filtered listing, saving, deletion by id and owner, and a name check per user for
 * bookmarks. SysUserBookMarkServiceImpl returns true from checkIsExit when that user already has
 * the name.
 */
package com.garralin.ns.sys.service.system;

import com.garralin.ns.sys.domain.system.SysUserBookMark;

import org.springframework.data.domain.Page;

/**
 * The bookmarks of the users.
 */
public interface ISysUserBookMarkService {

    Page<SysUserBookMark> queryByFilter(String filterParam, int start, int limit);

    SysUserBookMark save(SysUserBookMark bookMark);

    void delete(String id, String userId);

    Boolean checkIsExit(String name, String userId);
}
