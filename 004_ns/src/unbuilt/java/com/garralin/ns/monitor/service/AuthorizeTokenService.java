package com.garralin.ns.monitor.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.monitor.entity.AuthorizeToken;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public interface AuthorizeTokenService extends IService<AuthorizeToken> {

    IPage<AuthorizeToken> listFilter(String keyword, Integer page, Integer size) throws Exception;

    /**
     * 添加权限
     *
     * @param authorizeToken 权限信息
     */
    @Transactional(rollbackFor = Exception.class)
    String saveOrUpdateAuthorizeToken(AuthorizeToken authorizeToken) throws Exception;

    /**
     * 删除一个权限
     *
     * @param authorizerId 权限对象id
     * @param resourceId   权限资源id
     */
    @Transactional(rollbackFor = Exception.class)
    void removeAuthorizeToken(String authorizerId, String resourceId);

    /**
     * 保存多个权限
     *
     * @param authorizerId 权限对象id
     * @param request      请求
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    void saveAuthorizeTokenList(String authorizerId, HttpServletRequest request) throws Exception;

    /**
     * 修改权限
     *
     * @param authorizeToken 权限信息
     */
    @Transactional(rollbackFor = Exception.class)
    void updateAuthorizeToken(AuthorizeToken authorizeToken) throws Exception;

    /**
     * 根据token查询token信息
     *
     * @param token
     * @return
     */
    AuthorizeToken findByToken(String token) throws Exception;

    /**
     * 根据id 修改url
     *
     * @param id
     * @param rowUrl
     */
    @Transactional(rollbackFor = Exception.class)
    void updateUrl(String id, String rowUrl);

    /**
     * 根据authorizeId 、expire和resourceId获取token或生成token
     *
     * @param authorizeId
     * @param expire
     * @param resourceId
     * @return
     */
    public String getTemporaryToken(String authorizeId, Integer expire, String resourceId) throws Exception;

    void updateStatus(String id, Integer status);

    /**
     * 根据resourceId查询有权限的用户
     * @param serviceType
     * @param resourceId
     * @param accessType
     * @param precision
     * @return
     */
    List getAuthorizerByService(String serviceType, String resourceId,Integer accessType, Integer precision);

    void updateResourceInfo(String id,String resourceId, String resourceName, String resourceType, String serviceId);
}
