package com.garralin.ns.monitor.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.monitor.entity.AuthorizeToken;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public interface AuthorizeTokenService extends IService<AuthorizeToken> {

    IPage<AuthorizeToken> listFilter(String filterParams, Integer page, Integer size) throws Exception;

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
     * @param token        权限令牌
     * @param resourceId   权限资源id
     */
    @Transactional(rollbackFor = Exception.class)
    void removeAuthorizeToken(String token, String resourceId);

    /**
     * 保存多个权限
     *
     * @param params       权限信息json数组
     * @param request      请求
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    void saveAuthorizeTokenList(String params, HttpServletRequest request) throws Exception;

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
     * 根据id 、type和url获取token或生成token
     *
     * @param id
     * @param type
     * @param url
     * @return
     */
    public String getTemporaryToken(String id, Integer type, String url) throws Exception;

    void updateStatus(String token, Integer status);

    /**
     * 根据serviceId查询有权限的用户
     * @param serviceName
     * @param serviceId
     * @param serviceType
     * @param authorizeType
     * @return
     */
    List getAuthorizerByService(String serviceName, String serviceId,Integer serviceType, Integer authorizeType);

    void updateResourceInfo(String resourceId,String url, String name, String sourceType, String groupType);
}
