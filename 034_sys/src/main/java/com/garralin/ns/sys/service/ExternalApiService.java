/*
 * Contract for querying the external sign-in system. Three list queries take an
 * AuthorizeServiceDTO id and return user or application nodes (AuthoritySerivceDTO) or department
 * nodes. queryUserInfo turns the same query into a SysUser.
 */
package com.garralin.ns.sys.service;

import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.AuthoritySerivceDTO;
import com.garralin.ns.sys.dto.AuthorizeServiceDTO;
import com.garralin.ns.sys.dto.DepartmentServiceDTO;

import java.util.List;

/**
 * Users, departments and applications of the outside sign-in system named by ExternalSystem.
 */
public interface ExternalApiService {

    List<AuthoritySerivceDTO> queryUser(AuthorizeServiceDTO authorizeService) throws Exception;

    List<DepartmentServiceDTO> queryDepartment(AuthorizeServiceDTO authorizeService) throws Exception;

    List<AuthoritySerivceDTO> queryApplication(AuthorizeServiceDTO authorizeService) throws Exception;

    /**
     * Returns the local SysUser entity type, not an external node DTO.
     */
    SysUser queryUserInfo(AuthorizeServiceDTO authorize) throws Exception;
}
