/*
 * Resolves the caller's user from an access token and derives role, checker and user-id answers
 * from that user. querySysUserByToken is the hub. It refuses while the circuit breaker is open,
 * then serves from the token cache, and otherwise asks UserClient for the current user. It caches
 * that result and reports success or failure to the breaker. Because the remote call takes no
 * token, a token other than the request's own resolves only through the cache. convertToSysUser
 * maps each remote user into SysUserDTO.
 */
package com.garralin.ns.sys.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.sys.dto.SimpleRole;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.exception.TokenInvalidException;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.service.IUISConfigService;
import com.garralin.ns.sys.service.UserCacheService;
import com.garralin.ns.sys.service.UserServiceCircuitBreaker;
import com.garralin.ns.sys.utils.MyRequestUtil;
import com.garralin.ns.sys.utils.TokenUtil;
import com.garralin.sso.client.client.UserClient;
import com.garralin.sso.client.rpc.RpcSysOrganization;
import com.garralin.sso.client.rpc.RpcSysRegion;
import com.garralin.sso.client.rpc.RpcSysRole;
import com.garralin.sso.client.rpc.RpcSysUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TokenServiceImpl implements ITokenService {

    private static final Logger log = LoggerFactory.getLogger(TokenServiceImpl.class);

    @Autowired
    IUISConfigService uisConfigService;

    /**
     * 访客 token 前缀
     */
    @Value("${security.token-prefix:'Garralin'}")
    private String guestTokenPrefix;

    /**
     * 访客用户 id
     */
    @Value("${security.guest-userid:guest}")
    private String guestUserid;

    /**
     * 访客是否可以访问
     */
    @Value("${security.guest-visit:false}")
    private Boolean guestVisit;

    /**
     * Remote user service; every remote lookup in this class goes through it.
     */
    @Autowired
    UserClient userClient;

    /**
     * Token-keyed cache, consulted before any remote call and filled after a successful one.
     */
    @Autowired
    private UserCacheService userCacheService;

    /**
     * Shared breaker: querySysUserByToken checks it first and records each remote outcome into it.
     */
    @Autowired
    private UserServiceCircuitBreaker circuitBreaker;

    @Override
    public SysUserDTO queryCurrentSysUser() throws Exception {
        String token = MyRequestUtil.queryAccessTokenInHeader();
        // With the throwing flag, a missing token, an open breaker, a token mismatch or a remote
        // failure all surface as exceptions rather than null.
        return querySysUserByToken(token, Boolean.TRUE);
    }

    @Override
    public SysUserDTO queryCurrentSysUserWithNull() throws Exception {
        String token = MyRequestUtil.queryAccessTokenInHeader();
        // Unlike queryCurrentSysUser, a null or whitespace token returns null here before any
        // cache or remote work.
        if (StrUtil.isBlank(token)) {
            return null;
        }
        return querySysUserByToken(token, Boolean.FALSE);
    }

    @Override
    public String queryCurrentSysUserId() throws Exception {
        String token = MyRequestUtil.queryAccessTokenInHeader();
        if (StrUtil.isBlank(token)) {
            return null;
        }
        // Non-throwing lookup, so an open breaker or a remote failure yields a null id rather than
        // an exception.
        SysUserDTO userDTO = querySysUserByToken(token);
        return userDTO == null ? null : userDTO.getId();
    }

    @Override
    public SysUserDTO querySysUserByUserId(String token, String userId) throws Exception {
        // Only null is rejected; the user is then fetched remotely by id, bypassing both the cache
        // and the circuit breaker.
        if (token == null) {
            throw new TokenInvalidException();
        }
        SysUserDTO sysUser = queryUISSysUserByUserId(userId);
        return sysUser;
    }

    @Override
    public SysUserDTO querySysUserByToken(String token) throws Exception {
        return querySysUserByToken(token, Boolean.FALSE);
    }

    @Override
    public SysUserDTO querySysUserByToken(String token, Boolean isThrowException) throws Exception {
        if (token == null) {
            if (isThrowException) {
                throw new TokenInvalidException();
            }
            return null;
        }

        // 检查熔断状态
        if (circuitBreaker.isCircuitOpen()) {
            log.warn("UserClient服务熔断器开启，拒绝请求");
            if (isThrowException) {
                // A plain Exception rather than TokenInvalidException, so an outage can be told
                // apart from a bad token.
                throw new Exception("用户服务暂时不可用，请稍后重试");
            }
            return null;
        }

        // 根据token在缓存中查找用户信息
        SysUserDTO cachedUser = userCacheService.getCachedUserByToken(token);
        // A cache hit returns without touching the breaker's counters.
        if (cachedUser != null) {
            log.debug("从缓存获取用户信息成功: userId={}", cachedUser.getId());
            return cachedUser;
        }

        // 缓存中没有找到，从远程服务获取
        // The remote lookup only answers for the current request's token.
        if (!token.equals(MyRequestUtil.queryAccessTokenInHeader())) {
            if (isThrowException) {
                throw new TokenInvalidException();
            }
            return null;
        }
        try {
            SysUserDTO sysUser = queryUISSysUserByToken();
            // A null remote user is returned uncached and is recorded neither as a success nor as
            // a failure.
            if (sysUser != null) {
                // 缓存用户信息
                userCacheService.cacheUserByToken(token, sysUser);
                circuitBreaker.recordSuccess();
                log.debug("从远程服务获取用户信息成功并缓存: userId={}", sysUser.getId());
            }
            return sysUser;
        } catch (Exception e) {
            log.error("从远程服务获取用户信息失败: {}", e.getMessage());
            // Every remote exception counts as a breaker failure, whether it is rethrown or
            // swallowed.
            circuitBreaker.recordFailure();
            if (isThrowException) {
                throw e;
            }
            return null;
        }
    }

    @Override
    public String getRoleIdsByToken(String token) throws Exception {
        // Stays empty for a blank token, so that case returns "" rather than throwing.
        String roleIds = "";
        if (StrUtil.isNotBlank(token)) {
            // Throwing lookup: breaker, mismatch and remote failures propagate to the caller.
            SysUserDTO sysUser = querySysUserByToken(token, true);
            if (ObjectUtil.isEmpty(sysUser) || StrUtil.isBlank(sysUser.getId())) {
                throw new Exception("用户信息不存在,或者是token有误、过期，请重新登入或联系管理员！");
            }
            // The usernames admin and sysadmin get "all" regardless of their roles.
            if ("admin".equals(sysUser.getUsername()) || "sysadmin".equals(sysUser.getUsername())) {
                return "all";
            }
            if (CollectionUtil.isEmpty(sysUser.getRoles())) {
                throw new Exception("用户无对应的角色信息，请联系管理员！");
            }
            List<SimpleRole> simpleRoles = new ArrayList<>(sysUser.getRoles());
            // Any role of level 0 and state 1 grants "all". Roles built by convertToSysUser always
            // have level 1.
            long count = simpleRoles.stream().filter(simpleRole -> simpleRole.getLevel() == 0 && simpleRole.getState() == 1).count();
            if (count > 0) {
                return "all";
            }
            // Roles built by convertToSysUser sit in a HashSet, so the joined order is not fixed;
            // roles r1 and r2 give "r1,r2" or "r2,r1".
            roleIds = simpleRoles.stream().map(SimpleRole::getId).collect(Collectors.joining(","));
        }
        return roleIds;
    }

    /**
     * 获取全部用户
     *
     * @param token
     * @return 用户集合
     */
    @Override
    public List<SysUserDTO> getUserList(String token) throws Exception {
        List<RpcSysUser> userList = userClient.getUserList(null);
        List<SysUserDTO> users = new ArrayList<>();
        if (userList != null && userList.size() > 0) {
            // Each entry is mapped through convertToSysUser; a null or empty remote list gives an
            // empty list, never null.
            userList.forEach(user -> users.add(convertToSysUser(user)));
        }
        return users;
    }

    @Override
    public boolean isAdminRole(String role) {
        // Matches the "all" marker that getRoleIdsByToken returns for full-access users.
        return role.equals("all");
    }

    /**
     * 根据请求中的 token 查询用户 id
     *
     * @param request
     * @return
     */
    @Override
    public String queryUserIdByRequest(HttpServletRequest request) throws Exception {
        String token = MyRequestUtil.queryAccessTokenInHeader(request);
        String userId = null;
        // A blank token or the literal token gtest gives a null id without any lookup.
        if (StrUtil.isNotBlank(token) && !"gtest".equals(token)) {
            SysUserDTO sysUser = querySysUserByToken(token);
            if (sysUser != null) {
                userId = sysUser.getId();
            }
        }
        return userId;
    }

    /**
     * 判断用户是否为审核员
     */
    @Override
    public Boolean isCheckerByToken(String token) throws Exception {
        // Throwing lookup, so a null token raises TokenInvalidException before the role check.
        SysUserDTO sysUserDTO = querySysUserByToken(token, true);
        return isChecker(sysUserDTO);
    }

    /**
     * 判断用户是否为审核员
     */
    @Override
    public Boolean isChecker(SysUserDTO sysUser) throws Exception {
        // 判断用户是否为审核员
        if (sysUser == null || sysUser.getRoles() == null) {
            return false;
        }

        // Role names come from the remote role name in convertToSysUser, so any name containing
        // the substring matches.
        return sysUser.getRoles().stream()
                .anyMatch(role -> role.getRolename() != null && role.getRolename().contains("审核员"));
    }

    /**
     * 通过 token 查询游客登录用户
     */
    @Override
    public SysUserDTO queryGuestUserByGuestToken(String guestToken, Boolean isThrowException) throws Exception {
        // The token must pass TokenUtil.validate against the configured prefix. Every valid guest
        // token then resolves to the same configured guest account, fetched remotely.
        if (guestToken == null || !TokenUtil.validate(guestToken, guestTokenPrefix)) {
            throw new TokenInvalidException();
        }
        return convertToSysUser(userClient.getUserInfo(guestUserid));
    }


    /**
     * 远程查询当前登录用户信息
     *
     * @return
     * @throws Exception
     */
    private SysUserDTO queryUISSysUserByToken() throws Exception {
        try {
            // No token is passed here; querySysUserByToken calls this only after checking that its
            // token equals the request header token.
            RpcSysUser rpcSimpleUserDTO = userClient.getCurrentUserInfo();
            SysUserDTO result = convertToSysUser(rpcSimpleUserDTO);
            log.debug("远程调用获取用户信息成功");
            return result;
        } catch (Exception e) {
            log.error("远程调用UserClient.getCurrentUserInfo失败: {}", e.getMessage());
            // 重新抛出异常，让上层处理
            throw e;
        }
    }

    /**
     * 根据用户id查询用户详情
     *
     * @param userId
     * @return
     * @throws Exception
     */
    private SysUserDTO queryUISSysUserByUserId(String userId) throws Exception {
        // A null remote result converts to null, so callers see null for an unknown id.
        return convertToSysUser(userClient.getUserInfo(userId));
    }


    /**
     * Returns the entries whose level equals mLevel, stepping mLevel down by one until some entry
     * matches. With entries at levels 1 and 2 and mLevel 4, levels 4 and 3 find nothing and the
     * level-2 entries are returned. If nothing matches down to level 1, the result is an empty
     * array.
     */
    private JSONArray getLeafOrg(JSONArray data, int mLevel) {
        JSONArray result = new JSONArray();
        if (mLevel < 1) {
            return result;
        }
        for (int i = 0; i < data.size(); i++) {
            JSONObject item = data.getJSONObject(i);
            if (item.getInteger("level") == mLevel) {
                result.add(data.getJSONObject(i));
            }
        }
        if (result.size() == 0) {
            return getLeafOrg(data, mLevel - 1);
        }
        return result;
    }


    /**
     * Copies same-named properties first, then sets the fields whose names or types differ between
     * the remote user and the DTO; a null source gives null.
     */
    public static SysUserDTO convertToSysUser(RpcSysUser source) {
        if (source == null){
            return  null;
        }
        SysUserDTO target = new SysUserDTO();
        BeanUtils.copyProperties(source, target);
        target.setTel(source.getTel());
        target.setWorkTel(source.getWorktel());
        target.setAlisname(source.getAname());
        target.setUsername(source.getName());
        target.setCreateTime(source.getCreatetime());
        target.setUserLevel(source.getCatalog());
        target.setId(source.getId());
        // This deptName is replaced by the organization names below whenever organizations are
        // present.
        if (ObjectUtil.isNotEmpty(source.getOrgNames())) {
            target.setDeptName(String.join(",", source.getOrgNames()));
        }
        target.setImgId(source.getImgid());
        target.setEmail(source.getEmail());

        // 如果源对象有角色，转换角色信息
        Set<SimpleRole> roles = new HashSet<>();
        if (source.getRoles() != null && source.getRoles().size() > 0) {
            for (int i = 0; i < source.getRoles().size(); i++) {
                RpcSysRole rpcSysRole = source.getRoles().get(i);
                SimpleRole simpleRole = new SimpleRole();
                simpleRole.setId(rpcSysRole.getId());
                simpleRole.setRolename(rpcSysRole.getName());
                simpleRole.setLevel(1);
                simpleRole.setState(1);
                roles.add(simpleRole);
            }
        }
        target.setRoles(roles);

        // 如果源对象有区域信息，转换区域信息
        if (source.getRegions() != null && source.getRegions().size() > 0) {
            // Region codes are joined with commas, so codes A and B give "A,B"; with no regions,
            // xzqdm stays as copyProperties left it.
            String userXZQH = source.getRegions().stream().map(RpcSysRegion::getCode).collect(Collectors.joining(","));
            target.setXzqdm(userXZQH);
        }

        // 如果源对象有组织信息，转换组织信息
        if (source.getOrganizations() != null && source.getOrganizations().size() > 0) {
            // Ids and names are joined in the same list order, so the nth id pairs with the nth
            // name.
            String orgIds = source.getOrganizations().stream().map(RpcSysOrganization::getId).collect(Collectors.joining(","));
            target.setDeptId(orgIds);

            String orgNames = source.getOrganizations().stream().map(RpcSysOrganization::getName).collect(Collectors.joining(","));
            target.setDeptId(orgIds);
            target.setDeptName(orgNames);

        }

        target.setSex(source.getSex());
        return target;
    }

}
