package com.garralin.ns.monitor.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.monitor.entity.AuthorizeToken;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.transaction.annotation.Transactional;

public interface AuthorizeTokenService extends IService<AuthorizeToken> {

    IPage<AuthorizeToken> listFilter(String s, Integer pageNum, Integer pageSize) throws Exception;

    /**
     * 保存授权访问令牌
     * @param authorizeToken
     * @return
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    public String saveOrUpdateAuthorizeToken(AuthorizeToken authorizeToken) throws Exception;

    @Transactional(rollbackFor = Exception.class)
    public void removeAuthorizeToken(String token, String authorizerId);

    @Transactional(rollbackFor = Exception.class)
    public void saveAuthorizeTokenList(String authorizerId, HttpServletRequest request) throws Exception;


    @Transactional(rollbackFor = Exception.class)
    public void updateAuthorizeToken(AuthorizeToken authorizeToken) throws Exception;

    AuthorizeToken findByToken(String token) throws Exception;

    @Transactional(rollbackFor = Exception.class)
    void updateUrl(String token, String url);

    String getTemporaryToken(String authorizerId, Integer validity, String serviceId) throws Exception;

    void updateStatus(String token, Integer status);

    /**
     * Raw List, so the element type is not fixed by this signature and callers must know it.
     */
    List getAuthorizerByService(String resourceId, String authorizerName, Integer pageNum, Integer pageSize);

    /**
     * Also not transactional. All resource fields are passed as String, including resourceType.
     */
    void updateResourceInfo(String token, String resourceId, String resourceType, String resourceName, String resourceUrl);
}
