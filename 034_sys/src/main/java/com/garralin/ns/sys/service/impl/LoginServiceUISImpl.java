/*
 * Implements login, token refresh, logout, permission checks and menu lookups against an external
 * UIS identity service. The value of IUISConfigService.getVersion() decides which client to call
 * and which reply format to read. Password and CA logins post an OAuth-style form to the UIS
 * accesstokenFromPlatform endpoint, then use ITokenService to load the local SysUser for the new
 * token. Password login also writes the password and token data to Redis. Menu methods get the
 * user's role or organization ids from UIS, load SysMenu rows from the local repositories, and
 * filter them by system id and validity. For system 1 they also trim each menu's onemap params to
 * the granted functions before the tree is built.
 */
package com.garralin.ns.sys.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.common.exception.PermissionException;
import com.garralin.ns.common.exception.TokenInvalidException;
import com.garralin.ns.common.support.Md5Utils;
import com.garralin.ns.common.support.http.HttpConnectionUtil;
import com.garralin.ns.sys.dao.system.SysFunction2RoleRepository;
import com.garralin.ns.sys.dao.system.SysFunctionRepository;
import com.garralin.ns.sys.dao.system.SysMenu2RoleRepository;
import com.garralin.ns.sys.dao.system.SysMenuRepository;
import com.garralin.ns.sys.dao.system.SysRoleRepository;
import com.garralin.ns.sys.dao.system.SysUser2RoleRepository;
import com.garralin.ns.sys.dao.system.SysUserRepository;
import com.garralin.ns.sys.domain.system.SimpleRole;
import com.garralin.ns.sys.domain.system.SimpleUser;
import com.garralin.ns.sys.domain.system.SysFunction;
import com.garralin.ns.sys.domain.system.SysFunction2Role;
import com.garralin.ns.sys.domain.system.SysMenu;
import com.garralin.ns.sys.domain.system.SysMenu2Role;
import com.garralin.ns.sys.domain.system.SysRole;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.MyLoginResponseDTO;
import com.garralin.ns.sys.service.ILoginServiceUIS;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.service.IUISConfigService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Spring singleton whose fields are all injected collaborators or settings, so per-login data
 * lives only in the returned DTOs and in Redis.
 */
@Service
public class LoginServiceUISImpl extends BaseService implements ILoginServiceUIS {
    /**
     * Lifetime in hours of the Redis token entries written by checkLogin; when the property
     * resolves to null, 2 hours is used.
     */
    @Value("${token.expire}")
    protected Integer tokenExpire;
    @Autowired
    SysUserRepository sysUserDao;
    @Autowired
    SysMenuRepository sysMenuDao;
    @Autowired
    SysRoleRepository sysRoleDao;
    /**
     * Links menus to role ids; queryUserMenuByToken queries it with UIS organization ids, which it
     * treats as role ids.
     */
    @Autowired
    SysMenu2RoleRepository sysMenu2RoleDao;

    /**
     * Client for the older UIS REST API. It serves user info when the version is not "2.0", and it
     * is also the only client used for password changes and the user list.
     */
    @Autowired
    @Qualifier("uisRestAPIServiceImpl")
    UISRestAPIServiceImpl uisRestAPIServiceImpl;

    /**
     * Client for UIS 2.0, used for user info lookups only when getVersion() returns "2.0".
     */
    @Autowired
    @Qualifier("uisRestAPIServiceV2Impl")
    UISRestAPIServiceV2Impl uisRestAPIServiceV2Impl;
    /**
     * Holds string pairs: cached passwords keyed by username, the token mapped to the user id, and
     * "token:"-prefixed expiry records.
     */
    @Resource
    RedisTemplate<String, String> redisTemplate;
    /**
     * Run mode; the value "debug" in any case, together with one fixed typed code, lets checkLogin
     * skip the captcha comparison.
     */
    @Value("${project.model}")
    String mode;

    /**
     * Supplies the UIS base URL, appkey, appsecret, X-service header value and API version; the
     * version string "2.0" selects the newer client and reply shapes throughout this class.
     */
    @Autowired
    IUISConfigService uisConfigServiceImpl;

    @Autowired
    SysUser2RoleRepository sysUser2RoleDao;

    /**
     * Role-to-function links that also carry a menu id; queryFunctionMenu reads them to decide
     * which onemap keys each menu keeps.
     */
    @Autowired
    SysFunction2RoleRepository sysFunction2RoleDao;

    /**
     * Source of the functions of type "onemap", whose keys are matched against the onemapKey list
     * in menu params.
     */
    @Autowired
    SysFunctionRepository sysFunctionDao;
    /**
     * Resolves a UIS access token to the local SysUser, whose region code and display name fill
     * the login responses.
     */
    @Autowired
    ITokenService tokenService;

    /**
     * 判断是否启用UIS
     *
     * @return
     */
    @Override
    public boolean isUISEnable() {
        return uisConfigServiceImpl.isUISEnable();
    }

    /**
     * Checks the captcha, swaps username and password for a UIS access token, and fills the
     * response from the local SysUser tied to that token. vCode is the expected captcha and code
     * is the one the user typed. A blank vCode gives failure 301 and a case-insensitive mismatch
     * gives 302. Any exception, including a missing field in the UIS reply, becomes failure 303
     * with its message. validateType is set to "uis" on every path that reaches the end, but the
     * two early captcha returns leave it unset.
     */
    @Override
    public MyLoginResponseDTO checkLogin(String username, String password, String vCode, String code) {

        MyLoginResponseDTO loginResponse = new MyLoginResponseDTO();
        try {

            // code.equals runs only in debug mode, so a null code throws there and ends as failure
            // 303. Outside debug mode the && stops first, and a null code then fails the
            // comparison below with 302.
            boolean skipValidate = ("debug".equalsIgnoreCase(mode) && code.equals("4567"));
            if (!skipValidate) {
                if (StringUtils.isBlank(vCode)) {
                    loginResponse.addFailure(301, "验证码已过期");
                    return loginResponse;
                }
                if (!vCode.equalsIgnoreCase(code)) {
                    loginResponse.addFailure(302, "验证码不正确");
                    return loginResponse;
                }
            }

            // The same endpoint and form fields serve password login, freshToken and CA login;
            // only grant_type and the credential fields differ.
            String url = uisConfigServiceImpl.getUISURL() + "/manager/Oauth/accesstokenFromPlatform";
            String appkey = uisConfigServiceImpl.getAppkey();
            String appsecret = uisConfigServiceImpl.getAppsecret();

            Map<Object, Object> formParams = new HashMap<Object, Object>();
            formParams.put("appkey", appkey);
            formParams.put("appsecret", appsecret);
            formParams.put("grant_type", "password");
            formParams.put("username", username);
            formParams.put("password", password);

            Map<Object, Object> headerParams = new HashMap<Object, Object>();
            //v2版需要添加X-service
            if (uisConfigServiceImpl.getVersion().equals("2.0")) {
                String XService = uisConfigServiceImpl.getXservice();
                headerParams.put("X-service", XService);
            }

            // The reply must be a JSON object with a status field; a body that cannot be parsed,
            // or lacks data on an OK status, ends in the catch as failure 303.
            String result = HttpConnectionUtil.doPostOKHttp(url, formParams, headerParams);
            JSONObject jsonObject = JSONObject.parseObject(result);
            String status = jsonObject.getString("status");
            String token = "";
            String rname = "";
            if ("OK".equalsIgnoreCase(status)) {
                token = jsonObject.getJSONObject("data").getString("access_token");
                loginResponse.setToken(token);
                if (uisConfigServiceImpl.getVersion().equals("2.0")) {
                    rname = username;
                } else {
                    rname = jsonObject.getJSONObject("data").getString("rname");
                }

                loginResponse.setUsername(username);
                loginResponse.setExpires_in(jsonObject.getJSONObject("data").getString("expires_in"));
                loginResponse.setUserId(jsonObject.getJSONObject("data").getString("userid"));
                // regionCode, rname and alisname come from the SysUser that ITokenService returns
                // for the new token, not from this reply; rname is filled with alisname.
                SysUser sysUser = tokenService.querySysUserByToken(token);
                loginResponse.setRegionCode(sysUser.getXzqdm());
                loginResponse.setRname(sysUser.getAlisname());
                loginResponse.setAlisname(sysUser.getAlisname());
                //token续约设置用户密码
                this.redisTemplate.opsForValue().set(sysUser.getUsername(), password, 6, TimeUnit.HOURS);

                //正常的token
                long currentTime = System.currentTimeMillis();
                // Example: tokenExpire 8 gives expireTime = now + 8*60*60*1000 = now + 28,800,000
                // ms; the final long literal makes the multiplication long.
                int expireHours = (tokenExpire == null ? 2 : tokenExpire);
                long expireTime = currentTime + (expireHours * 60 * 60 * 1000L);

                //uis返回的时间
                long uisExpireTime = currentTime + 3600000;
                // Semicolon-separated record: id, username, an empty field, local expiry ms, UIS
                // expiry ms. Example: id u1 and user bob give
                // "u1;bob;;<expireTime>;<uisExpireTime>".
                String expireInfo = sysUser.getId() + ";" + sysUser.getUsername() + ";;" + expireTime + ";" + uisExpireTime;
                String key = "token:" + token;
                // Both entries share the same lifetime. The bare token maps to the user id, and
                // "token:"+token maps to the expiry record.
                this.redisTemplate.opsForValue().set(token, sysUser.getId(), expireHours, TimeUnit.HOURS);

                this.redisTemplate.opsForValue().set(key, expireInfo, expireHours, TimeUnit.HOURS);
            } else {

                //                    结果示例
                //                   {
                //                       "status":"ERROR",
                //                            "errorCode":"400059",
                //                            "errorMessage":"验证失败，请检查用户密码是否正确，帐号是否已删除"
                //                   }
                int errorCode = 403;
                // errorCode takes precedence over code, and message over errorMessage. With
                // neither present, 403 and the generic message are used. A code that is not
                // numeric makes parseInt throw, and the result becomes failure 303 instead.
                if (jsonObject.containsKey("errorCode")) {
                    errorCode = Integer.parseInt(jsonObject.getString("errorCode"));
                } else if (jsonObject.containsKey("code")) {
                    errorCode = Integer.parseInt(jsonObject.getString("code"));
                }

                String errorMessage = "登录失败，请联系管理员";
                if (jsonObject.containsKey("message")) {
                    errorMessage = jsonObject.getString("message");
                } else if (jsonObject.containsKey("errorMessage")) {
                    errorMessage = jsonObject.getString("errorMessage");
                }
                loginResponse.addFailure(errorCode, errorMessage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            loginResponse.addFailure(303, ex.getMessage());
        }
        loginResponse.setValidateType("uis");
        return loginResponse;
    }

    /**
     * Gets a fresh UIS token for username by replaying the password that checkLogin cached, and
     * writes nothing to Redis. A missing or empty cached password, for example after its 6-hour
     * lifetime, gives failure code 1. A UIS error always maps to code 403, with message preferred
     * over errorMessage. Exceptions map to 303.
     */
    @Override
    public MyLoginResponseDTO freshToken(String username) {
        MyLoginResponseDTO loginResponse = new MyLoginResponseDTO();
        String password = this.redisTemplate.opsForValue().get(username);
        if (password != null && !password.equals("")) {
            try {
                String url = uisConfigServiceImpl.getUISURL() + "/manager/Oauth/accesstokenFromPlatform";
                String appkey = uisConfigServiceImpl.getAppkey();
                String appsecret = uisConfigServiceImpl.getAppsecret();

                Map<Object, Object> formParams = new HashMap<Object, Object>();
                formParams.put("appkey", appkey);
                formParams.put("appsecret", appsecret);
                formParams.put("grant_type", "password");
                formParams.put("username", username);
                formParams.put("password", password);

                Map<Object, Object> headerParams = new HashMap<Object, Object>();
                //v2版需要添加X-service
                if (uisConfigServiceImpl.getVersion().equals("2.0")) {
                    String XService = uisConfigServiceImpl.getXservice();
                    headerParams.put("X-service", XService);
                }

                String result = HttpConnectionUtil.doPostOKHttp(url, formParams, headerParams);
                JSONObject jsonObject = JSONObject.parseObject(result);
                if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                    loginResponse.setToken(jsonObject.getJSONObject("data").getString("access_token"));
                    loginResponse.setExpires_in(jsonObject.getJSONObject("data").getString("expires_in"));
                    loginResponse.setUsername(username);
                } else {
                    String errorMessage = jsonObject.containsKey("message") ? jsonObject.getString("message") : jsonObject.getString("errorMessage");
                    loginResponse.addFailure(403, errorMessage);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                loginResponse.addFailure(303, ex.getMessage());
            }
        } else {
            loginResponse.addFailure(1, "用户密码不存在");
        }
        return loginResponse;
    }


    /**
     * Logs in with a CA certificate serial number via grant_type ca_sn. It then posts the token
     * and username to the /SSO/accesstoken path under the callback_url returned by UIS. Unlike
     * checkLogin, it writes nothing to Redis and leaves validateType unset. On a non-OK status it
     * reads only errorCode and errorMessage; a missing or non-numeric errorCode makes parseInt
     * throw, giving failure 303.
     */
    @Override
    public MyLoginResponseDTO checkLoginByCA(String sn) {
        MyLoginResponseDTO loginResponse = new MyLoginResponseDTO();
        try {
            String url = uisConfigServiceImpl.getUISURL() + "/manager/Oauth/accesstokenFromPlatform";
            String appkey = uisConfigServiceImpl.getAppkey();
            String appsecret = uisConfigServiceImpl.getAppsecret();

            Map<Object, Object> formParams = new HashMap<Object, Object>();
            formParams.put("appkey", appkey);
            formParams.put("appsecret", appsecret);
            formParams.put("grant_type", "ca_sn");
            formParams.put("ca_sn", sn);

            Map<Object, Object> headerParams = new HashMap<Object, Object>();
            //v2版需要添加X-service
            if (uisConfigServiceImpl.getVersion().equals("2.0")) {
                headerParams.put("X-service", uisConfigServiceImpl.getXservice());
            }
            String result = HttpConnectionUtil.doPostOKHttp(url, formParams, headerParams);
            JSONObject jsonObject = JSONObject.parseObject(result);
            String status = jsonObject.getString("status");
            String token = "";
            String username = "";
            String rname = "";
            String callbackUrl = "";
            if ("OK".equalsIgnoreCase(status)) {
                token = jsonObject.getJSONObject("data").getString("access_token");
                username = jsonObject.getJSONObject("data").getString("username");
                if (uisConfigServiceImpl.getVersion().equals("2.0")) {
                    rname = username;
                } else {
                    rname = jsonObject.getJSONObject("data").getString("rname");
                }
                loginResponse.setRname(rname);
                loginResponse.setToken(token);
                loginResponse.setUsername(username);
                SysUser sysUser = tokenService.querySysUserByToken(token);
                loginResponse.setRegionCode(sysUser.getXzqdm());

                // The callback runs after token, username, rname and region are set. If it throws,
                // the response keeps those fields and also carries failure 303.
                callbackUrl = jsonObject.getJSONObject("data").getString("callback_url");
                callbackUrl += "/SSO/accesstoken";
                JSONObject callBackJson = new JSONObject();
                callBackJson.put("access_token", token);
                callBackJson.put("username", username);
                HttpConnectionUtil.postForJSON(callbackUrl, callBackJson);

            } else {
                // 结果示例
                //            {
                //                "status":"ERROR",
                //                    "errorCode":"400059",
                //                    "errorMessage":"验证失败，请检查用户密码是否正确，帐号是否已删除"
                //            }
                int errorCode = Integer.parseInt(jsonObject.getString("errorCode"));
                String errorMessage = jsonObject.getString("errorMessage");
                loginResponse.addFailure(errorCode, errorMessage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            loginResponse.addFailure(303, ex.getMessage());
        }
        return loginResponse;
    }

    /**
     * Requests the UIS sessionLogout URL built from the base path followed by the token and the
     * appkey. The reply is only parsed, so a body that is not valid JSON throws to the caller.
     * Nothing is returned and no Redis entry is removed here.
     */
    @Override
    public void logOut(String token) {
        String url = uisConfigServiceImpl.getUISURL() + "/manager/Oauth/sessionLogout";
        String appkey = uisConfigServiceImpl.getAppkey();

        url = String.format("%s/%s%s", url, token, appkey);

        String result = HttpConnectionUtil.AccessUrl(url, null);
        JSONObject.parseObject(result);
    }

    /**
     * The keys userManage and roleManage pass without any lookup. Any other key must equal the key
     * of a menu in the user's filtered list for systemId, or PermissionException is thrown. Those
     * two keys are removed from that list, so the early return is the only way they pass.
     */
    @Override
    public void validPermission(String token, String key, int systemId) throws Exception {

        if ("userManage".equals(key) || "roleManage".equals(key)) {

            return;
        }
        List<SysMenu> menus = queryUserMenuByToken(token, systemId);
        boolean flag = false;
        for (SysMenu menu : menus) {

            if (menu.getKey().equals(key)) {
                flag = true;
                break;
            }
        }
        if (flag) {
            System.out.println("具有权限");
        } else {
            System.out.println("无权限");
            throw new PermissionException();
        }
    }


    /**
     * Returns the user's id, username, rname and region code from UIS user info; systemId is not
     * read and no menus are loaded. UIS failures are returned in the response, never thrown.
     */
    @Override
    public MyLoginResponseDTO queryUserMenusByToken(String token, int systemId) {
        MyLoginResponseDTO loginResponse = new MyLoginResponseDTO();
        try {

            // 2.0 replies carry data as one object; older replies carry data as an array whose
            // first element is the user.
            if (uisConfigServiceImpl.getVersion().equals("2.0")) {
                JSONObject userJSON = uisRestAPIServiceV2Impl.getUserInfo(token);
                //                {
                //                    "status": "OK",
                //                        "message": null,
                //                        "data": {
                //                    "id": "968ce5ef7d61584c6fc126dcacd5ac24",
                //                            "name": "admin",
                //                            "code": "",
                //                            "phone": "",
                //                            "rname": "管理员",
                //                            "manager": true,
                //                            "origin": "local",
                //                            "orgid": "10e29cfcd0063374986c309ab20a3ba6",
                //                            "roles": [{
                //                        "id": "020d157363c464df213d1d5fd1e71782",
                //                                "name": "区县信息中心",
                //                                "code": "",
                //                                "origin": "local"
                //                    }]
                //                }
                //                }
                if (!"OK".equals(userJSON.getString("status"))) {
                    System.out.println(userJSON);
                    int errCode = userJSON.getIntValue("errorCode");
                    // message is preferred over errorMessage; a missing errorCode makes
                    // getIntValue return 0.
                    String errMsg = userJSON.getString("message") != null ? userJSON.getString("message") : userJSON.getString("errorMessage");
                    loginResponse.addFailure(errCode, errMsg);
                    return loginResponse;
                }

                JSONObject userObj = userJSON.getJSONObject("data");
                // For 2.0 the region comes straight from data.regioncode, and alisname is set to
                // the login name rather than rname.
                String userXZQH = userObj.getString("regioncode");
                String phonework = userObj.getString("phonework");
                String username = userObj.getString("name");
                String rname = userObj.getString("rname");
                String userId = userObj.getString("id");

                loginResponse.setUserId(userId);
                loginResponse.setUsername(username);
                loginResponse.setAlisname(username);
                loginResponse.setRname(rname);
                loginResponse.setRegionCode(userXZQH);
                return loginResponse;
            } else {
                JSONObject userJSON = uisRestAPIServiceImpl.getUserInfo(token);
                if (!"OK".equals(userJSON.getString("status"))) {
                    int errCode = userJSON.getIntValue("errorCode");
                    String errMsg = userJSON.getString("errorMessage");
                    loginResponse.addFailure(errCode, errMsg);
                    return loginResponse;
                }

                JSONObject userObj = userJSON.getJSONArray("data").getJSONObject(0);
                String username = userObj.getString("username");
                String rname = userObj.getString("rname");
                String regionCode = userObj.getString("regioncode");

                // When regioncode is empty, the loop assigns the code of the last entry in
                // regions. For example, regions [{code:A},{code:B}] give B. An empty regions array
                // leaves regionCode empty.
                JSONArray regionArray = userObj.getJSONArray("regions");
                String userXZQH = null;
                for (int i = 0; i < regionArray.size(); i++) {
                    String xzqhdm = regionArray.getJSONObject(i).getString("code");
                    if (StringUtils.isEmpty(userXZQH)) {
                        userXZQH = xzqhdm;
                    } else {
                        userXZQH = userXZQH + "," + xzqhdm;
                    }
                    if (StringUtils.isEmpty(regionCode) && (i == regionArray.size() - 1)) {
                        regionCode = xzqhdm;
                    }
                }
                loginResponse.setUserId(userObj.getString("id"));
                loginResponse.setUsername(username);
                loginResponse.setAlisname(username);
                loginResponse.setRname(rname);
                loginResponse.setRegionCode(regionCode);
                return loginResponse;
            }
        } catch (Exception ex) {
            // Any exception, such as a missing data array or regions list, becomes failure 303
            // instead of being thrown.
            loginResponse.addFailure(303, ex.getMessage());
            return loginResponse;
        }
    }

    /**
     * Sorts the filtered menus by SysMenu's natural order before the tree is built, so both the
     * roots and each children list keep that order. For systemId 1 the menus are first copied,
     * with their onemap params limited to the user's granted functions.
     */
    @Override
    public List<SysMenu> queryUserMenuTreeByTokenAndSystem(String token, int systemId) throws Exception {
        List<SysMenu> menuTrees = new ArrayList<SysMenu>();
        List<SysMenu> menus = queryUserMenuByToken(token, systemId);
        Collections.sort(menus);

        if (systemId == 1) {
            List<SysMenu> menuList = queryFunctionMenu(token, menus);
            //  构造树
            menuTrees = constructMenuTree(menuList);
        } else {
            menuTrees = constructMenuTree(menus);
        }

        return menuTrees;
    }

    @Override
    public JSONObject modifyUserPwd(String token, String uderName, String userid, String password) throws Exception {
        // Sends the UTF-8 MD5 hash of the new password, while changeUserPwd forwards the given
        // value unchanged; both go through the older UIS client.
        String mdwPwd = Md5Utils.getMD5Str(password, "utf-8");
        JSONObject resultJson = uisRestAPIServiceImpl.modifyUserPwd(uderName, userid, mdwPwd, token);
        return resultJson;
    }

    @Override
    public JSONObject changeUserPwd(String token, String uderName, String userid, String password) throws Exception {
        JSONObject resultJson = uisRestAPIServiceImpl.modifyUserPwd(uderName, userid, password, token);
        return resultJson;
    }


    /**
     * Collects candidate menus, then keeps those of systemId that are valid or home-valid,
     * dropping userManage and roleManage. With UIS 2.0 every stored menu is a candidate and the
     * token is not consulted. Otherwise a non-OK user info throws an Exception carrying the UIS
     * errorMessage. The users admin and sysadmin get every menu. Other users get the menus linked
     * through SysMenu2Role to their deepest-level organizations.
     */
    private List<SysMenu> queryUserMenuByToken(String token, int systemId) throws Exception {

        List<SysMenu> lstMenus = new ArrayList<>();
        if (uisConfigServiceImpl.getVersion().equals("2.0")) {
            lstMenus = Lists.newArrayList(sysMenuDao.findAll());
        } else {
            JSONObject userJSON = uisRestAPIServiceImpl.getUserInfo(token);
            if (!"OK".equals(userJSON.getString("status"))) {
                int errCode = userJSON.getIntValue("errorCode");
                String errMsg = userJSON.getString("errorMessage");
                throw new Exception(errMsg);
            }
            SysUser sysUser = tokenService.querySysUserByToken(token);

            JSONObject userObj = userJSON.getJSONArray("data").getJSONObject(0);
            String username = userJSON.getJSONArray("data").getJSONObject(0).getString("username");
            lstMenus = Lists.newArrayList(sysMenuDao.findAll());

            if ("admin".equals(username) || "sysadmin".equals(username)) {
                lstMenus = Lists.newArrayList(sysMenuDao.findAll());
            } else {
                // Only organizations at the deepest level found, searching from 4 downward, are
                // used; with levels 2 and 3 present, only the level-3 ones count.
                JSONArray orgArray = getLeafOrg(userObj.getJSONArray("organizations"), 4);
                // The contains check keeps menuIds free of duplicates, so each menu id is
                // requested once even when several organizations grant it.
                List<String> menuIds = new ArrayList<>();
                for (int i = 0; i < orgArray.size(); i++) {
                    JSONObject orgObj = orgArray.getJSONObject(i);
                    String orgId = orgObj.getString("id");
                    List<SysMenu2Role> lstMenu2Role = sysMenu2RoleDao.queryByRoleId(orgId);
                    for (SysMenu2Role menu2Role : lstMenu2Role) {
                        if (!menuIds.contains(menu2Role.getMenuId())) {
                            menuIds.add(menu2Role.getMenuId());
                        }
                    }
                }

                lstMenus = Lists.newArrayList(sysMenuDao.findAllById(menuIds));
            }
        }

        List<SysMenu> lstSystemMenus = new ArrayList<>();
        for (SysMenu menu : lstMenus) {

            if (menu.getSystemId() == systemId) {
                if (("userManage".equals(menu.getKey()) || "roleManage".equals(menu.getKey()))) {
                    continue;
                }

                // A menu stays if either flag equals exactly 1; any other value in both drops it.
                if (menu.getValid() == 1 || menu.getHomeValid() == 1) {
                    lstSystemMenus.add(menu);
                }
            }
        }
        return lstSystemMenus;
    }

    /**
     * Returns the entries of data whose level equals mLevel. It steps mLevel down by one until
     * some entry matches, or returns an empty array once mLevel drops below 1. Example: levels
     * [1,2,2] with mLevel 4 check 4 and 3, then return both level-2 entries. Each entry must carry
     * an integer level, since a missing one throws when unboxed in the comparison.
     */
    private JSONArray getLeafOrg(JSONArray data, int mLevel) {
        JSONArray result = new JSONArray();
        if (mLevel < 1) {
            return result;
        } else {
            for (int i = 0; i < data.size(); i++) {
                JSONObject item = data.getJSONObject(i);
                if (item.getInteger("level") == mLevel) {
                    result.add(data.getJSONObject(i));
                }
            }
            if (result.size() == 0) {
                return getLeafOrg(data, --mLevel);
            } else {
                return result;
            }
        }
    }

    private List<SysMenu> queryUserMenuByUser(SysUser user, int systemId) {
        Set<SimpleRole> roles = user.getRoles();
        List<SysMenu> menus = new ArrayList<>();
        SysRole sysRole = null;
        Set<SysMenu> subMenuSet = null;
        Set<SysMenu> menuSets = new HashSet<SysMenu>();
        for (SimpleRole role : roles) {
            //如果等级为0认为是admin角色
            if (role.getLevel() != 0) {
                sysRole = sysRoleDao.findById(role.getId()).orElse(null);
                subMenuSet = sysRole.getMenus();
                if (subMenuSet != null)
                    menuSets.addAll(subMenuSet);
            } else {
                Iterable<SysMenu> itMenu = sysMenuDao.findAll();
                for (SysMenu menu : itMenu) {
                    menuSets.add(menu);
                }

                break;
            }
        }

        //得到实际的菜单集合
        for (SysMenu menu : menuSets) {
            if (menu.getSystemId() == systemId) {
                if (menu.getValid() == 1 || menu.getHomeValid() == 1)
                    menus.add(menu);
            }
        }

        Collections.sort(menus); //按比较规则排序
        return menus;
    }

    /**
     * Links menus in place. Menus are grouped by pid, skipping empty pids and "-1". Each menu
     * whose id has a group receives that group as its children. Only menus at the smallest level
     * in the list are returned as roots. Example: A (id a, level 1) and B (pid a, level 2) give
     * [A] with A.children [B]. An empty list gives an empty result.
     */
    private List<SysMenu> constructMenuTree(List<SysMenu> menuSets) {
        int minLevel = 99;
        Map<String, List<SysMenu>> mapParam = new HashMap<>();
        for (SysMenu menu : menuSets) {
            String key = menu.getPid();
            if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(menu);
                } else {
                    List<SysMenu> initMenus = new ArrayList<>();
                    initMenus.add(menu);
                    mapParam.put(key, initMenus);
                }
            }

            if (menu.getLevel() < minLevel) {
                minLevel = menu.getLevel();
            }
        }

        for (String key : mapParam.keySet()) {
            List<SysMenu> childMenuSets = mapParam.get(key);
        }
        List<SysMenu> results = new ArrayList<>();
        //设置子节点
        for (SysMenu menu : menuSets) {
            String key = menu.getId();
            if (!StringUtils.isEmpty(key)) {
                if (mapParam.containsKey(key)) {
                    menu.setChildren(mapParam.get(key));
                }
            }
        }

        // A menu above the minimum level is reachable only as a child of a parent present in the
        // same list.
        for (SysMenu menu : menuSets) {
            if (menu.getLevel().intValue() == minLevel) {
                results.add(menu);
            }
        }

        return results;
    }

    private String getUserXZQH(String token, String username) throws Exception {
        JSONObject userJSON = uisRestAPIServiceImpl.getSimpleUserInfo(token, username);
        if (!"OK".equals(userJSON.getString("status"))) {
            throw new TokenInvalidException();
        }

        JSONObject userObj = userJSON.getJSONObject("data");

        JSONArray regionArray = userObj.getJSONArray("regions");
        String userXZQH = null;
        for (int i = 0; i < regionArray.size(); i++) {
            String xzqhdm = regionArray.getJSONObject(i).getString("code");
            if (StringUtils.isEmpty(userXZQH)) {
                userXZQH = xzqhdm;
            } else {
                userXZQH = userXZQH + "," + xzqhdm;
            }
        }

        return userXZQH;
    }

    /**
     * Maps each entry of data.data in the older UIS user list to a SimpleUser, using rname as
     * alisname and phone as tel. A non-OK status throws TokenInvalidException.
     */
    @Override
    public List<SimpleUser> getUserList(String token) throws Exception {
        List<SimpleUser> lstUser = new ArrayList<>();
        JSONObject resultObj = uisRestAPIServiceImpl.getUserList(token);
        if (!"OK".equals(resultObj.getString("status"))) {
            throw new TokenInvalidException();
        }

        JSONArray userArray = resultObj.getJSONObject("data").getJSONArray("data");
        for (int i = 0; i < userArray.size(); i++) {
            JSONObject userObj = userArray.getJSONObject(i);
            SimpleUser simpleUser = new SimpleUser();
            simpleUser.setId(userObj.getString("id"));
            simpleUser.setAlisname(userObj.getString("rname"));
            simpleUser.setEmail(userObj.getString("email"));
            simpleUser.setTel(userObj.getString("phone"));
            simpleUser.setUsername(userObj.getString("name"));
            lstUser.add(simpleUser);
        }

        return lstUser;
    }

    /**
     * 菜单增加功能权限
     *
     * @param token
     * @param menuList
     * @return
     * @throws Exception
     */
    private List<SysMenu> queryFunctionMenu(String token, List<SysMenu> menuList) throws Exception {

        // Returns one entry per input menu. With a blank token they are the original menus,
        // unchanged. Otherwise they are copies whose params keep only the onemap keys granted to
        // the user's roles for that menu.
        List<SysMenu> menus = new ArrayList<>();
        List<SysFunction2Role> functionList = null;
        List<SysFunction> dictList = null;
        // Role ids come from queryRoleIdsByToken. With none, functionList stays null, so every
        // copied menu has its params cleared.
        if (!StringUtils.isBlank(token)) {
            List<String> roleIds = this.queryRoleIdsByToken(token);
            if (roleIds != null && roleIds.size() > 0) {
                functionList = sysFunction2RoleDao.findFunctionRolesByRoleIds(roleIds);
                dictList = sysFunctionDao.findFunctionByType("onemap");
            }
        }

        for (SysMenu menu : menuList) {
            if (!StringUtils.isBlank(token)) {
                SysMenu newMenu = new SysMenu(menu);
                List<String> paramList = new ArrayList<>();
                if (functionList != null && functionList.size() > 0) {
                    // Each role-function link on this menu adds the key of its matching onemap
                    // function; a function granted by several roles adds its key once per link,
                    // and the contains checks below accept repeats.
                    for (SysFunction2Role fun : functionList) {
                        if (menu.getId().equals(fun.getMenuId())) {
                            if (dictList != null && dictList.size() > 0) {
                                for (SysFunction dict : dictList) {
                                    if (fun.getFunctionId().equals(dict.getId())) {
                                        paramList.add(dict.getKey());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // A menu with no granted onemap function has its params cleared. Params that are
                // empty, or that lack a non-empty onemapKey, are kept as they are.
                if (paramList != null && paramList.size() > 0) {
                    String params = newMenu.getParams();
                    if (!StringUtils.isEmpty(params)) {
                        if (params.indexOf("onemapKey") > -1) {
                            JSONObject jsonObject = JSONObject.parseObject(params);
                            String newOnemapKey = jsonObject.getString("onemapKey");
                            String defaultKey = jsonObject.getString("defaultKey");
                            if (!StringUtils.isEmpty(newOnemapKey)) {
                                List<String> keys = new ArrayList<>();
                                // Example: onemapKey "a,b,c" with defaultKey "c" and granted keys
                                // [a,b] becomes onemapKey "a,b"; since c is not granted,
                                // defaultKey becomes "a".
                                String[] newKeys = newOnemapKey.split(",");
                                if (newKeys.length > 0) {
                                    for (int j = 0; j < newKeys.length; j++) {
                                        if (paramList.contains(newKeys[j])) {
                                            keys.add(newKeys[j]);
                                        }
                                    }
                                }
                                if (keys != null && keys.size() > 0) {
                                    newOnemapKey = StringUtils.join(keys, ",");
                                    // defaultKey is kept when it is among the granted keys;
                                    // otherwise it becomes the first kept key.
                                    if (!paramList.contains(defaultKey)) {
                                        defaultKey = keys.get(0);
                                    }
                                    Map<String, String> obj = new HashMap<>();
                                    obj.put("onemapKey", newOnemapKey);
                                    obj.put("defaultKey", defaultKey);
                                    newMenu.setParams(JSONObject.toJSONString(obj));
                                } else {
                                    // None of the menu's configured keys is granted, so its params
                                    // are cleared.
                                    newMenu.setParams(null);
                                }
                            }
                        }
                    }
                } else {
                    newMenu.setParams(null);
                }
                menus.add(newMenu);
            } else {
                // With a blank token the original menu object is added, params unchanged.
                menus.add(menu);
            }
        }

        return menus;
    }

    /**
     * 根据token获取用户信息中的角色信息
     *
     * @param token
     * @return
     * @throws Exception
     */
    @Override
    public List<String> queryRoleIdsByToken(String token) throws Exception {
        if (token == null) {
            throw new TokenInvalidException();
        }
        List<String> result = new ArrayList<>();
        JSONObject userJSON = null;
        if (uisConfigServiceImpl.getVersion().equals("2.0")) {
            userJSON = uisRestAPIServiceV2Impl.getUserInfo(token);
        } else {
            userJSON = uisRestAPIServiceImpl.getUserInfo(token);
        }

        if (uisConfigServiceImpl.getVersion().equals("2.0")) {
            if (!"OK".equals(userJSON.getString("status"))) {
                System.out.println(userJSON);
                throw new TokenInvalidException();
            }
            JSONObject userObj = userJSON.getJSONObject("data");
            //将用户信息的角色信息放到result数组里
            JSONArray rolesArry = userObj.getJSONArray("roles");
            // Ids are added in UIS order; a user with an empty roles array yields an empty list.
            for (int i = 0; i < rolesArry.size(); i++) {
                SimpleRole item = new SimpleRole();
                JSONObject roleObj = rolesArry.getJSONObject(i);
                result.add(roleObj.getString("id"));
            }
            return result;
        } else {
            if (!"OK".equals(userJSON.getString("status"))) {
                System.out.println(userJSON);
                throw new TokenInvalidException();
            }
            // Unlike queryUserMenuByToken, every organization is included here, not only those at
            // the deepest level.
            JSONObject userObj = userJSON.getJSONArray("data").getJSONObject(0);
            //将用户信息的组织信息放到result数组里
            JSONArray orgArray = userObj.getJSONArray("organizations");
            for (int i = 0; i < orgArray.size(); i++) {
                JSONObject orgObj = orgArray.getJSONObject(i);
                result.add(orgObj.getString("id"));
            }
            return result;
        }
    }

}
