/*
 * Declares the lifecycle of authorization tokens on top of IService: a filtered page, save or
 * update, removal, bulk save from a request, lookup by token, URL and status updates, temporary
 * token issue, and queries of authorizers per service. The methods that write are marked
 * @Transactional(rollbackFor = Exception.class), while lookups and updateStatus are not.
 */
package com.garralin.ns.monitor.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.monitor.entity.AuthorizeToken;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.transaction.annotation.Transactional;

public interface AuthorizeTokenService extends IService<AuthorizeToken> {

    /**
     * filterParams is a single String carrying all filter criteria, and the result is a
     * MyBatis-Plus page.
     */
    IPage<AuthorizeToken> listFilter(String filterParams, Integer pageNum, Integer pageSize) throws Exception;

    /**
     * 保存授权访问令牌
     * @param authorizeToken
     * @return
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    public String saveOrUpdateAuthorizeToken(AuthorizeToken authorizeToken) throws Exception;

    /**
     * rollbackFor = Exception.class makes checked exceptions roll the transaction back too,
     * whereas Spring's default rolls back only on unchecked ones.
     */
    @Transactional(rollbackFor = Exception.class)
    public void removeAuthorizeToken(String token, String sid);

    /**
     * Reads its input both from the params String and from the servlet request, so it can only be
     * called within an HTTP request.
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveAuthorizeTokenList(String params, HttpServletRequest request) throws Exception;


    @Transactional(rollbackFor = Exception.class)
    public void updateAuthorizeToken(AuthorizeToken authorizeToken) throws Exception;

    /**
     * Returns a single token record by token value rather than by id.
     */
    AuthorizeToken findByToken(String token) throws Exception;

    /**
     * Declared without a throws clause, unlike the other transactional methods here, so it can
     * surface only unchecked exceptions.
     */
    @Transactional(rollbackFor = Exception.class)
    void updateUrl(String id, String url);

    /**
     * Returns the issued token as a String for the given id, type and url.
     */
    String getTemporaryToken(String id, Integer type, String url) throws Exception;

    void updateStatus(String token, Integer status);

    /**
     * Returns a raw List, so the element type is not fixed by this signature and callers must
     * cast.
     */
    List getAuthorizerByService(String serviceName, String serviceId, Integer serviceType, Integer authorizeType);

    /**
     * Also not transactional. All resource fields are passed as String, including sourceType.
     */
    void updateResourceInfo(String resourceId, String url, String name, String sourceType, String groupType);
}
