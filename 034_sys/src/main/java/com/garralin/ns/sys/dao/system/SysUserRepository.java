/*
 * Repository for user rows that adds two bulk updates writing columns directly, without loading an
 * entity; the interface-level transaction wraps each call.
 */
package com.garralin.ns.sys.dao.system;

import com.garralin.ns.sys.domain.system.SysUser;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface SysUserRepository extends CrudRepository<SysUser, String>,
        JpaSpecificationExecutor<SysUser> {

    /**
     * Native SQL: ?1 is the id, ?2 the new password and ?3 the old one; the row changes only when
     * the stored value equals oldPwd, with null counted as empty on both sides, so it returns 0
     * for an unknown id or a mismatch.
     */
    @Modifying
    @Query(value = "update tbsys_user set f_password = ?2 where f_id = ?1 and coalesce(f_password, '') = coalesce(?3, '')", nativeQuery = true)
    int updatePassword(String id, String passwd, String oldPwd);

    /**
     * Bulk JPQL update by id; entities already loaded in the same persistence context keep their
     * old xzqdm.
     */
    @Modifying
    @Query("update SysUser u set u.xzqdm = ?2 where u.id = ?1")
    int updateXzqdm(String id, String xzqdm);
}
