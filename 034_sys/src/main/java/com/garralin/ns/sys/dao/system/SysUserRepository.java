package com.garralin.ns.sys.dao.system;

import com.garralin.ns.sys.domain.system.SysUser;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface SysUserRepository extends CrudRepository<SysUser, String>,
        JpaSpecificationExecutor<SysUser> {
}
