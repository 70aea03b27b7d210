/*
 * Resolves the current user from an access token and derives that user's roles, a role-id filter
 * and a per-system menu list, and also handles AWS session checks and SSO login. Every user lookup
 * funnels into userTokenService together with the auth type read from the "oauth.enable" config.
 * queryMenusByRoleIds combines getRoleIdsByToken (either "all" or a comma-joined id list) with the
 * menu repositories, rewrites the resource menu's params through queryFunctionMenu, filters the
 * result and caches it in Redis for ten minutes. Redis keys for menus and sessions start with "*",
 * the server port and "_", where the port is resolved lazily by getServerPort and kept in the port
 * field. SSO login validates a token id remotely, then issues a random UUID token that Redis maps
 * to the user id.
 */
package com.garralin.ns.sys.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.config.ServerConfig;
import com.garralin.ns.common.constants.ConstantConfig;
import com.garralin.ns.common.support.BaseTreeUtil;
import com.garralin.ns.common.support.TomcatUtil;
import com.garralin.ns.sys.config.AppSettingConfig;
import com.garralin.ns.sys.dao.system.SysFunction2RoleRepository;
import com.garralin.ns.sys.dao.system.SysFunctionRepository;
import com.garralin.ns.sys.dao.system.SysMenu2RoleRepository;
import com.garralin.ns.sys.dao.system.SysMenuRepository;
import com.garralin.ns.sys.domain.system.SimpleRole;
import com.garralin.ns.sys.domain.system.SysFunction;
import com.garralin.ns.sys.domain.system.SysFunction2Role;
import com.garralin.ns.sys.domain.system.SysMenu;
import com.garralin.ns.sys.domain.system.SysMenu2Role;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.MyLoginResponseDTO;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.entity.SysConfig;
import com.garralin.ns.sys.exception.TokenInvalidException;
import com.garralin.ns.sys.dao.system.SysUserRepository;
import com.garralin.ns.sys.utils.MyRequestUtil;
import com.garralin.ns.sys.enums.ExTypeEnum;
import com.garralin.ns.sys.service.IAwsService;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.service.IUserTokenService;
import com.garralin.ns.sys.service.system.ISysConfigService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class TokenServiceImpl implements ITokenService {

    @Resource
    private AppSettingConfig appSettingConfig;
    @Resource
    IUserTokenService userTokenService;
    @Resource
    private IAwsService iAwsService;
    @Resource
    private ConstantConfig constantConfig;
    @Resource
    private ISysConfigService iSysConfigService;
    @Resource
    private SysMenuRepository sysMenuRepository;
    @Resource
    private SysMenu2RoleRepository sysMenu2RoleRepository;
    @Resource
    private SysFunction2RoleRepository sysFunction2RoleRepository;
    @Resource
    private SysFunctionRepository sysFunctionRepository;
    @Resource
    private RedisTemplate<String,String> redisTemplate;
    @Resource
    private ServerConfig serverConfig;

    /**
     * Server port used as part of the Redis key prefix, shared by all callers of this singleton
     * bean. It stays empty until getServerPort fills it on first need, and stays set after that.
     */
    private String port = "";

    @Override
    public String getOauthEnable() throws Exception {
        SysConfig config = iSysConfigService.querySysConfigByKey("oauth.enable");
        String value=config!=null?config.getValue():"";
        return value.toLowerCase();
    }

    @Override
    public SysUser getUserByToken(HttpServletRequest request, String token) throws Exception {
        if(StrUtil.isBlank(token)){
            token=request.getHeader("access_token");
        }
        return getUserByToken(token);
    }

    @Override
    public SysUser getUserByToken(HttpServletRequest request) throws Exception {
       return getUserByToken(request.getHeader("access_token"));
    }

    @Override
    public SysUser querySysUserByToken(String token) throws Exception {
        String authType=getOauthEnable();
        SysUser sysUser=userTokenService.querySysUserByToken(token, authType);
        return sysUser;
    }

    @Override
    public SysUser querySysUserById(String token, String userId) throws Exception {
        String authType=getOauthEnable();
        SysUser sysUser=userTokenService.querySysUserById(token, authType,userId);
        return sysUser;
    }

    @Override
    public SysUser getUserByToken(String token) throws Exception {
        SysUser sysUser=querySysUserByToken(token);
        return sysUser;
    }

    @Override
    public List<SimpleRole> getRolesByToken(String token) throws Exception {
        List<SimpleRole> roleList = new ArrayList<>();
        if (StrUtil.isNotBlank(token)) {
            SysUser sysUser = getUserByToken(token);
            if (sysUser != null) {
                roleList =new ArrayList<>(sysUser.getRoles());
            }
        }
        return roleList;
    }

    @Override
    public String getRoleIdsByToken(String token) throws Exception {
        String roleIds = "";
        if (StrUtil.isNotBlank(token)) {
            SysUser sysUser = getUserByToken(token);
            if(ObjectUtil.isEmpty(sysUser)){
                throw new Exception("用户信息不存在，请联系管理员！");
            }
            // administrators and top-level roles see everything
            if("admin".equals(sysUser.getUsername())||"sysadmin".equals(sysUser.getUsername())){
                return "all";
            }
            else if(CollectionUtil.isEmpty(sysUser.getRoles())){
                throw new Exception("用户无对应的角色信息，请联系管理员！");
            }
            List<SimpleRole> simpleRoles=new ArrayList<>(sysUser.getRoles());
            // A single role with level 0 and state 1 is enough to return the "all" marker,
            // whatever the other roles are.
            long count = simpleRoles.stream().filter(simpleRole -> simpleRole.getLevel() == 0 && simpleRole.getState() == 1).count();
            if (count>0) {
                return "all";
            }
            roleIds =simpleRoles.stream().map(SimpleRole::getId).collect(Collectors.joining(","));
        }
        return roleIds;
    }

    @Override
    public List<SysMenu> queryUserMenuListByTokenAndSystem(String token, int systemId) throws Exception {
        List<SysMenu> sysMenus=new ArrayList<>();
        if(StrUtil.isNotBlank(token)){
            sysMenus = queryMenusByRoleIds(token, systemId);
        }
        return sysMenus;
    }

    @Override
    public List<Tree<String>> queryUserMenuTreeByTokenAndSystem(String token, int systemId) throws Exception {
        List<Tree<String>> trees=new ArrayList<>();
        List<SysMenu> sysMenus = queryUserMenuListByTokenAndSystem(token, systemId);
        if(ObjectUtil.isNotEmpty(sysMenus)){
            TreeNodeConfig treeNodeConfig = new TreeNodeConfig();
            treeNodeConfig.setParentIdKey("pid");
            treeNodeConfig.setWeightKey("sort");
            treeNodeConfig.setIdKey("id");
            return BaseTreeUtil.listBuildTree(sysMenus, SysMenu.class, treeNodeConfig);
        }
        return trees;
    }

    @Override
    public Map checkAwsSessionIdValidity(JSONObject jsonObject) throws Exception {
        Map result=new HashMap();
        if(ObjectUtil.isNotEmpty(jsonObject)){
            if(StrUtil.isBlank(port)){
                getServerPort();
            }
            // On a cache hit the result holds only the validate flag set to true; AWS is not
            // called.
            if(redisTemplate.hasKey("*"+port+"_"+jsonObject.getString("sid"))){
                result.put(constantConfig.getAWS_VALIDATE(),true);
                return result;
            }
            result = iAwsService.getCommonAwsMap(appSettingConfig.getAWSApiEndPoint(), appSettingConfig.getCheckAwsSessionIdValidity(), jsonObject);
            // Only a true validate flag is cached, so invalid or failed checks reach AWS every
            // time.
            if(ObjectUtil.isNotEmpty(result)&& Convert.toBool(result.get(constantConfig.getAWS_VALIDATE()),false)){
                redisTemplate.opsForValue().set("*"+port+"_"+jsonObject.getString("sid"),String.valueOf(true),5,TimeUnit.MINUTES);
            }
        }
        return result;
    }


    @Override
    public List<SysMenu> queryMenusByRoleIds(String token, int systemId) throws Exception {
        if(StrUtil.isBlank(port)){
            getServerPort();
        }
        // A cache hit returns the stored menus for up to ten minutes after they were built, so
        // role or menu changes in that window are not seen for that token and system.
        if(redisTemplate.hasKey("*"+port+"_"+token+"_"+systemId+"_menus")){
            return JSONObject.parseArray(redisTemplate.opsForValue().get("*"+port+"_"+token+"_"+systemId+"_menus"),SysMenu.class);
        }
        List<SysMenu> sysMenus = new ArrayList<>();
        String roleIds = getRoleIdsByToken(token);
        // String.split always yields at least one element, so the else-if branch runs whenever
        // roleIds is not "all"; e.g. "r1,r2" becomes [r1, r2].
        List<String> roleIdList = Arrays.asList(roleIds.split(","));
        if ("all".equals(roleIds)) {
            sysMenus = sysMenuRepository.findAllMenu(systemId);
        } else if (!roleIdList.isEmpty()) {
            List<SysMenu2Role> sysMenu2Roles = sysMenu2RoleRepository.queryByRoleIds(roleIdList);
            if (ObjectUtil.isNotEmpty(sysMenu2Roles)) {
                List<String> menuIds = sysMenu2Roles.stream().map(SysMenu2Role::getMenuId).collect(Collectors.toList());
                sysMenus = sysMenuRepository.findAllMenuByIds(menuIds, systemId);
            }
        }
        // This runs before the validity filter and changes the resource menu inside sysMenus in
        // place, so both the cached and the returned menus carry the role-filtered onemap keys.
        queryFunctionMenu(token,roleIds,sysMenus);
        List<SysMenu> menus = new ArrayList<>();
        if (ObjectUtil.isNotEmpty(sysMenus)) {
            // A menu is kept if either valid or homeValid equals 1.
            menus = sysMenus.stream().filter(sysMenu -> sysMenu.getValid() == 1
                    || sysMenu.getHomeValid() == 1).collect(Collectors.toList());
            // For system 2 the exclusion list depends on the auth mode, e.g. the AWS mode hides
            // userManage, roleManage, organizeManage and ssoRole. Any other setting, including a
            // missing one, hides organizeManage, awsRole and ssoRole. Each comparison re-reads the
            // config through getOauthEnable.
            if (systemId == 2) {
                String[] excludeMenuArray = {};
                if (ExTypeEnum.AWS.desc.equals(getOauthEnable())) {
                    excludeMenuArray = new String[]{"userManage", "roleManage", "organizeManage","ssoRole"};
                }else if (ExTypeEnum.UIS.desc.equals(getOauthEnable())){
                    excludeMenuArray = new String[]{"userManage", "roleManage", "awsRole","ssoRole"};
                }else if (ExTypeEnum.SSO.desc.equals(getOauthEnable())){
                    excludeMenuArray = new String[]{"userManage", "roleManage", "awsRole","organizeManage"};
                } else {
                    excludeMenuArray = new String[]{"organizeManage", "awsRole","ssoRole"};
                }
                List<String> excludeMenus = Arrays.asList(excludeMenuArray);
                menus = menus.stream().filter(sysMenu -> !excludeMenus.contains(sysMenu.getKey()))
                        .collect(Collectors.toList());
            }
        }
        // The cache is written even when the list is empty, so an empty result is also served from
        // Redis for ten minutes.
        redisTemplate.opsForValue().set("*"+port+"_"+token+"_"+systemId+"_menus",JSONArray.toJSONString(menus),10,TimeUnit.MINUTES);
        return menus;
    }

    @Override
    public void queryFunctionMenu(String token,String roleIds,List<SysMenu> sysMenuList) throws Exception{
        SysMenu resource = sysMenuList.stream().filter(menu -> "resource3D".equals(menu.getKey())||"resource".equals(menu.getKey())).findFirst().orElse(null);
        if(ObjectUtil.isNotNull(resource)&& StrUtil.isNotBlank(resource.getId())) {
            String params = resource.getParams();
            JSONObject oneMapKey = new JSONObject();
            // If parsing throws, the empty object stays in place and yields no onemapKey, so the
            // menu is left unchanged.
            try {
                oneMapKey = JSON.parseObject(params);
            }catch (Exception e){
                e.printStackTrace();
            }
            String oneMapString=oneMapKey!=null?oneMapKey.getString("onemapKey"):null;
            if(StrUtil.isNotBlank(oneMapString)){
                List<SysFunction2Role> sysFunction2RoleList = new ArrayList<>();
                List<SysFunction> sysFunctionList = sysFunctionRepository.findFunctionByType("onemap");
                // Grants are chosen by roleIds: "all" takes every grant on the resource menu, a
                // comma list filters by those role ids, and a blank value falls back to the roles
                // read from the token.
                if (StrUtil.isNotBlank(roleIds)) {
                    if ("all".equals(roleIds)) {
                        sysFunction2RoleList = sysFunction2RoleRepository.findFunctionRolesByMenuId(resource.getId());
                    } else {
                        List<String> roleList = Arrays.asList(roleIds.split(","));
                        sysFunction2RoleList = sysFunction2RoleRepository.findFunctionRolesByRoleIdsAndMenuId(roleList,resource.getId());
                    }
                } else if (StrUtil.isNotBlank(token)) {
                    List<SimpleRole> sysRoles = getRolesByToken(token);
                    if (ObjectUtil.isNotEmpty(sysRoles)) {
                        List<String> roleList = sysRoles.stream().map(SimpleRole::getId).collect(Collectors.toList());
                        sysFunction2RoleList = sysFunction2RoleRepository.findFunctionRolesByRoleIdsAndMenuId(roleList,resource.getId());
                    }
                }
                List<String> keys = new ArrayList<>();
                for (SysFunction2Role fun : sysFunction2RoleList) {
                    // Each grant must match one of the "onemap" functions; requireNonNull throws a
                    // NullPointerException when it does not. Keys are compared with the trimmed
                    // entries of onemapKey, and a key granted through several roles is added once
                    // per grant.
                    String key = Objects.requireNonNull(sysFunctionList.stream().filter(sysFunction -> sysFunction.getId().equals(fun.getFunctionId())).findFirst().orElse(null)).getKey();
                    if(Arrays.stream(oneMapString.split(",")).anyMatch(s -> s.trim().equals(key))) {
                        keys.add(key);
                    }
                }
                Map<String,Object> map=new HashMap<>();
                map.put("onemapKey",keys.stream().collect(Collectors.joining(",")));
                // defaultKey is the first granted key, or null when no key matched.
                map.put("defaultKey",!keys.isEmpty()?keys.get(0):null);
                // Matching is by id, so every menu in the list that shares the resource menu's id
                // receives the new params.
                sysMenuList.forEach(s->{
                    if(resource.getId().equals(s.getId())){
                        s.setParams(JSONObject.toJSONString(map));
                    }
                });

            }
        }

    }

    /**
     * Prefers the configured server port, then the static port that TomcatUtil holds after
     * getTomcatPort. If both are blank it throws and leaves port blank, so the next call tries
     * again.
     */
    private void getServerPort() throws Exception{
        port=serverConfig.getServerPort();
        if(StrUtil.isBlank(port)) {
            TomcatUtil.getTomcatPort();
            port=TomcatUtil.port;
            if(StrUtil.isBlank(port)){
                throw new Exception("tomcat的端口未成功获取，请联系管理员！");
            }
        }
    }

    @Override
    public MyLoginResponseDTO ssoLogin(String tokenId, String accessKey) throws Exception {
        MyLoginResponseDTO myLoginResponseDTO = new MyLoginResponseDTO();
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("access_key",accessKey);
            jsonObject.put("tokenId",tokenId);
            Map map=iAwsService.getCommonAwsMap(appSettingConfig.getAWSCmdEndPoint(),appSettingConfig.getCheckAwsSsoTokenIdValidity(),jsonObject);
            if(!map.isEmpty()&& Convert.toBool(map.get("validate"),false)){
                myLoginResponseDTO= getMyLoginResponseDTOByAwsUid(jsonObject, map);
            }
        }catch (Exception e){
            throw new Exception("用户信息不存在，请联系管理员！", e);
        }
        return myLoginResponseDTO;
    }

    @Override
    public MyLoginResponseDTO getMyLoginResponseDTOByAwsUid(JSONObject jsonObject, Map map) throws Exception {
        MyLoginResponseDTO myLoginResponseDTO = new MyLoginResponseDTO();
        jsonObject.put("uid", Convert.toStr(map.get("uid"),null));
        SysUser sysUser =  iAwsService.getAwsUser(appSettingConfig.getAWSApiEndPoint(), appSettingConfig.getRolesAndUserInfoByUuid(), jsonObject);
        if(sysUser!=null&&sysUser.getId()!=null) {
            int expireHours = appSettingConfig.getTokenExpire() == null ? 6 : appSettingConfig.getTokenExpire();
            String token = UUID.randomUUID().toString();
            redisTemplate.opsForValue().set(token, sysUser.getId(), expireHours, TimeUnit.HOURS);
            long currentTime = System.currentTimeMillis();
            // The final multiplication by 1000L is done in long. Example: 6 hours gives now +
            // 21,600,000 ms here and an expires_in of "21600" seconds below.
            long expireTime = currentTime + expireHours * 60 * 60 * 1000L;
            // The stored value is "id;id;id;expireMillis"; the user id fills all three leading
            // fields.
            String expireInfo = sysUser.getId() + ";" + sysUser.getId() + ";" + sysUser.getId() + ";" + expireTime;
            String key = "token:" + token;
            redisTemplate.opsForValue().set(key, expireInfo, expireHours, TimeUnit.HOURS);
            myLoginResponseDTO.setToken(token);
            myLoginResponseDTO.setExpires_in(String.valueOf(expireHours * 60 * 60));
            myLoginResponseDTO.setUserId(sysUser.getId());
            myLoginResponseDTO.setUsername(sysUser.getUsername());
            myLoginResponseDTO.setAlisname(sysUser.getAlisname());
            myLoginResponseDTO.setRegionCode(sysUser.getXzqdm());
        }
        return myLoginResponseDTO;
    }

    @Resource
    private SysUserRepository sysUserRepository;

    @Override
    public SysUser querySysUserByToken(String token, Boolean isThrowException) throws Exception {
        try {
            SysUser sysUser = querySysUserByToken(token);
            if (sysUser == null && isThrowException) {
                throw new TokenInvalidException();
            }
            return sysUser;
        } catch (Exception e) {
            if (isThrowException) {
                throw e;
            }
            return null;
        }
    }

    @Override
    public SysUser querySysUserByUserId(String token, String userId) throws Exception {
        return querySysUserById(token, userId);
    }

    @Override
    public SysUser queryCurrentSysUser() throws Exception {
        // Takes the token from the current request header and throws when no user is found.
        return querySysUserByToken(MyRequestUtil.queryAccessTokenInHeader(), Boolean.TRUE);
    }

    @Override
    public SysUser queryCurrentSysUserWithNull() throws Exception {
        String token = MyRequestUtil.queryAccessTokenInHeader();
        // A blank token returns null without a lookup; lookup failures also give null.
        return StrUtil.isBlank(token) ? null : querySysUserByToken(token, Boolean.FALSE);
    }

    @Override
    public String queryCurrentSysUserId() throws Exception {
        SysUser sysUser = queryCurrentSysUserWithNull();
        return sysUser == null ? null : sysUser.getId();
    }

    @Override
    public String queryUserIdByRequest(HttpServletRequest request) throws Exception {
        String token = MyRequestUtil.queryAccessTokenInHeader(request);
        // Same lenient lookup as queryCurrentSysUserWithNull, but it reads the header of the given
        // request.
        SysUser sysUser = StrUtil.isBlank(token) ? null : querySysUserByToken(token, Boolean.FALSE);
        return sysUser == null ? null : sysUser.getId();
    }

    @Override
    public SysUser queryGuestUserByGuestToken(String guestToken, Boolean isThrowException) throws Exception {
        // Guest tokens resolve through the same lookup as normal tokens.
        return querySysUserByToken(guestToken, isThrowException);
    }

    @Override
    public List<SysUserDTO> getUserList(String token) throws Exception {
        List<SysUserDTO> users = new ArrayList<>();
        sysUserRepository.findAll().forEach(users::add);
        return users;
    }

    @Override
    public boolean isAdminRole(String role) {
        return "all".equals(role);
    }

    @Override
    public Boolean isCheckerByToken(String token) throws Exception {
        // Passing TRUE means an unknown token throws instead of yielding false.
        return isChecker(querySysUserByToken(token, Boolean.TRUE));
    }

    @Override
    public Boolean isChecker(SysUserDTO sysUser) throws Exception {
        // A null user or a null role list gives false. Otherwise the user is a checker when any
        // role name contains "审核员".
        if (sysUser == null || sysUser.getRoles() == null) {
            return false;
        }
        return sysUser.getRoles().stream()
                .anyMatch(role -> role.getRolename() != null && role.getRolename().contains("审核员"));
    }
}
