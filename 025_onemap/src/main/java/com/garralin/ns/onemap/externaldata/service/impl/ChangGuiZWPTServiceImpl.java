/*
 * Synchronizes departments and users from an external platform into the directory behind
 * IUserService, and fetches per-user tokens from that platform. Each remote call reads its URLs
 * and credentials from one JSON system parameter through getCgzhptConfig, then obtains a
 * client-credentials bearer token with getChangguiOauthToken. syncChangguiInfo runs the
 * organization pass before the user pass. In the organization pass, getOrganizationTree pages
 * through departments and links them into a tree, and putOrganization creates the missing ones top
 * down. In the user pass, syncChangguiUser pages through users and hands each page to addUser,
 * which resolves organizations and roles and then saves the account.
 */
package com.garralin.ns.onemap.externaldata.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.onemap.externaldata.service.IUserService;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ChangGuiZWPTServiceImpl {

    @Resource
    private SysParamsService sysParamsService;

    @Resource
    private IUserService userService;

    /**
     * Fetches the value that addUser stores as the phone number. It posts a JSON array holding
     * only the id and reads the reply as an object keyed by that id: for id u1 the body is ["u1"],
     * and the value under u1 is returned, or null if that key is absent.
     */
    public String getUserTel(String url, String token, String userid){
        JSONArray userArray = new JSONArray();
        userArray.add(userid);
        String responseString = HttpRequest.post(url)
                .body(userArray.toJSONString()).header("Authorization",token).execute().body();
        JSONObject responseJSON = JSONObject.parseObject(responseString);
        return responseJSON.getString(userid);
    }

    /**
     * 更具用户的id去外部接口r获取token
     */
    public String getCgzhptToken(String id){
        // The directory record must hold params.uuid, which is the external user id that addUser
        // stores; without it the request is refused before any external call.
        JSONObject userInfoById = userService.getUserInfoById(id);
        if(userInfoById == null || !userInfoById.containsKey("params")
                || !userInfoById.getJSONObject("params").containsKey("uuid")){
            throw new RuntimeException("用户没有该权限");
        }else{
            String userId = userInfoById.getJSONObject("params").getString("uuid");
            JSONObject configJson = getCgzhptConfig();

            String userTokenUrl = configJson.getString("userTokenUrl");
            JSONArray jsonArray = configJson.getJSONArray("configData");
            // All four values must be present before any network call is made.
            if(jsonArray == null || jsonArray.size() == 0
                    || StringUtils.isBlank(userTokenUrl)
                    ||StringUtils.isBlank(configJson.getString("openDetail"))){
                throw new RuntimeException("缺少请求参数");
            }
            String baseUrl = jsonArray.getJSONObject(0).getString("baseUrl");

            // A fresh client-credentials token is requested on every call; nothing is cached.
            String accessToken = getChangguiOauthToken(configJson);
            // For example, baseUrl A, userTokenUrl /t and uuid 42 give A/t/42.
            String url = baseUrl + userTokenUrl + "/" + userId;
            String responseString = HttpRequest.get(url)
                    .header("Authorization",accessToken).execute().body();
            // The raw response body is itself the token; only an empty body is treated as failure.
            if(StringUtils.isEmpty(responseString)){
                throw new RuntimeException("获取token失败");
            }
            return responseString;
        }

    }


    /**
     * Reads group hnSys, key cgzhptConfig, and parses it. The keys read across this class are
     * configData (baseUrl and Authorization from its first entry), tokenUrl, userTokenUrl,
     * openDetail, departUrl, userListUrl, userPhoneUrl, syncTime, unitIds and roleIds.
     */
    public JSONObject getCgzhptConfig (){
        SysParamDTO sysParamDTO = sysParamsService.getDetail("hnSys","cgzhptConfig");
        return JSONObject.parseObject(sysParamDTO.getValue());
    }

    /**
     * Only the first configData entry is used. tokenUrl and that entry's Authorization must be
     * non-blank, while baseUrl is prepended as is.
     */
    public String getChangguiOauthToken(JSONObject configJson) {
        JSONArray jsonArray = configJson.getJSONArray("configData");
        if(jsonArray == null || jsonArray.size() == 0){
            throw new RuntimeException("缺少请求参数");
        }
        String tokenUrl = configJson.getString("tokenUrl");
        String baseUrl = jsonArray.getJSONObject(0).getString("baseUrl");
        String Authorization = jsonArray.getJSONObject(0).getString("Authorization");
        if(StringUtils.isBlank(tokenUrl)||StringUtils.isBlank(Authorization)){
            throw new RuntimeException("缺少请求参数");
        }
        return  getChangguiOauthToken(baseUrl + tokenUrl,Authorization);
    }

    /**
     * Posts a client-credentials grant with the configured Authorization header and returns the
     * token prefixed for use as a header value, so access_token abc becomes Bearer abc; a missing
     * or empty token throws.
     */
    public String getChangguiOauthToken(String tokenUrl, String Authorization) {
        String url = tokenUrl +"?grant_type=client_credentials";
        String responseString = HttpRequest.post(url).header("Authorization",Authorization).execute().body();
        // 将responseString转换为 JSON 对象

        JSONObject responseJSON = JSONObject.parseObject(responseString);

        // 获取 access_token 的值
        String access_token = responseJSON.getString("access_token");
        if(StringUtils.isEmpty(access_token)){
            throw new RuntimeException("获取token失败");
        }
        return "Bearer " + access_token;

    }

    /**
     * Organizations go first because addUser links each account to the organizations it finds by
     * department code and name, which the organization pass creates when they are missing.
     */
    public void syncChangguiInfo() {

        syncOrganization();
        syncChangguiUser();

    }

    public void syncOrganization(){
        JSONArray orgJson = getOrganizationTree();
        putOrganization(orgJson);
    }

    /**
     * Walks the tree depth first, parents before children, so a child's parent lookup can find an
     * organization created earlier in the same run. An organization that already matches both code
     * and name is left unchanged.
     */
    public void putOrganization(JSONArray orgJson) {
        for (int i = 0; i < orgJson.size(); i++) {
            JSONObject org = orgJson.getJSONObject(i);

            //获取数据
            String parentDeptId = org.getString("parentDeptId");
            String parentDeptName = org.getString("parentDeptName");
            String deptId = org.getString("deptId");
            String deptName = org.getString("deptName");
            String simpleDeptName = org.getString("simpleDeptName");

            JSONArray queryOrganization = userService.queryOrganization("Q_code_S_EQ=" + deptId + ";Q_name_S_EQ=" + deptName + ";");
            if(queryOrganization.size() == 0){
                // Root departments are saved with pid "0" and level "0".
                if("-1".equals(org.getString("parentDeptId"))){
                    userService.saveOrganization(null,deptName,simpleDeptName,deptId,"","0","0");
                }else{
                    // The parent is matched by code and name. If none is found, this node is not
                    // created, but its children are still visited, and they then look up this same
                    // missing parent.
                    JSONArray parentOrg = userService.queryOrganization("Q_code_S_EQ=" + parentDeptId + ";Q_name_S_EQ=" + parentDeptName + ";");
                    if(parentOrg.size() > 0){
                        // desc receives the external parent id, pid receives the parent's
                        // directory id, and level is one more than the parent's: a parent at level
                        // 2 gives "3".
                        userService.saveOrganization(null,deptName,simpleDeptName,deptId,parentDeptId,
                                parentOrg.getJSONObject(0).getString("id"), parentOrg.getJSONObject(0).getInteger("level")+1 + "");
                    }
                }
            }
            // Every node built by getOrganizationTree has a children array, possibly empty, and an
            // empty array ends the recursion.
            putOrganization(org.getJSONArray("children"));
        }
    }

    /**
     * Only departUrl is checked; the other configuration values are used as read.
     */
    public JSONArray getOrganizationTree() {
        JSONObject configJson = getCgzhptConfig();
        if(configJson == null || StringUtils.isBlank(configJson.getString("departUrl"))){
            throw new RuntimeException("缺少请求参数");
        }
        String token = getChangguiOauthToken(configJson);
        String departUrl = configJson.getString("departUrl");
        String syncTime = configJson.getString("syncTime");
        String unitIds = configJson.getString("unitIds");
        String baseUrl = configJson.getJSONArray("configData").getJSONObject(0).getString("baseUrl");
        JSONArray jsonArray = new JSONArray();

        // Page 1 reports the page count in pages. For example, pages 3 triggers requests for pages
        // 2 and 3, each asking for 1000 records.
        Integer pageSize = 1000;
        JSONObject deptResponseJSON = getUserDepartApi(baseUrl + departUrl,token,syncTime,pageSize,1,unitIds);
        Integer totalPage = deptResponseJSON.getInteger("pages");
        JSONArray records = deptResponseJSON.getJSONArray("records");
        if(records != null && records.size() > 0){
            jsonArray.addAll(records);
        }
        if(totalPage>1){
            for(int i = 2;i<=totalPage;i++){
                deptResponseJSON = getUserDepartApi(baseUrl + departUrl,token,syncTime,pageSize,i,unitIds);
                records = deptResponseJSON.getJSONArray("records");
                if(records != null && records.size() > 0){
                    jsonArray.addAll(records);
                }
            }
        }

        JSONObject jsonObject = new JSONObject();
        JSONArray resuleJsonArray = new JSONArray();

        // The first pass indexes every department by deptId and gives it an empty children list.
        // This lets the second pass attach children whatever their order in the flat list. If a
        // deptId repeats, only the last node is kept in the index.
        for(int i = 0; i < jsonArray.size(); i++){
            JSONObject node = jsonArray.getJSONObject(i);
            node.put("children",new JSONArray());
            jsonObject.put(node.getString("deptId"), node);
        }

        for(int i = 0; i < jsonArray.size(); i++){
            JSONObject node = jsonArray.getJSONObject(i);
            // Nodes with parentDeptId -1 become roots. A node whose parent id is absent from the
            // fetched set is attached nowhere, so putOrganization never sees it.
            if(!("-1".equals(node.getString("parentDeptId"))) && jsonObject.containsKey(node.getString("parentDeptId"))){
                jsonObject.getJSONObject(node.getString("parentDeptId")).getJSONArray("children").add(node);
            }else if("-1".equals(node.getString("parentDeptId"))){
                resuleJsonArray.add(node);
            }
        }
        return resuleJsonArray;
    }

    /**
     * One token is fetched for the whole run and reused for every page and every phone lookup;
     * roleIds holds the default roles given to each account.
     */
    public void syncChangguiUser() {
        JSONObject configJson = getCgzhptConfig();
        String userListUrl = configJson.getString("userListUrl");
        String userPhoneUrl = configJson.getString("userPhoneUrl");
        String unitIds = configJson.getString("unitIds");
        String syncTime = configJson.getString("syncTime");
        String roleIds = configJson.getString("roleIds");
        String baseUrl = configJson.getJSONArray("configData").getJSONObject(0).getString("baseUrl");
        String token = getChangguiOauthToken(configJson);
        Integer pageSize = 1000;
        JSONObject userResponseJSON = getUserDepartApi(baseUrl + userListUrl,token,syncTime,pageSize,1,unitIds);
        Integer totalPage = userResponseJSON.getInteger("pages");
        addUser(userResponseJSON,roleIds,baseUrl + userPhoneUrl,token);
        if(totalPage > 1){
            for(int i = 2;i<=totalPage;i++){
                userResponseJSON = getUserDepartApi(baseUrl + userListUrl,token,syncTime,pageSize,i,unitIds);
                addUser(userResponseJSON,roleIds,baseUrl + userPhoneUrl,token);
            }
        }

    }

    /**
     * Handles one page of users, and the role list is fetched once per page. A record is skipped
     * when its department name is empty or when several directory users share its account. A new
     * account is created when no directory user has it.
     */
    public void addUser(JSONObject userResponseJSON, String defaultRoleIds, String baseUrl,String token){
        JSONArray records = userResponseJSON.getJSONArray("records");
        if(records == null){
            return;
        }

        JSONArray role = userService.queryRoleList("");

        for(int i = 0;i < records.size();i++){
            JSONObject jsonObject = records.getJSONObject(i);
            if(StringUtils.isEmpty(jsonObject.getString("deptName"))){
                continue;
            }

            String filterParam = "Q_accout_S_EQ="+jsonObject.getString("accountId");
            JSONArray sysUserList = userService.queryUser(filterParam);
            // Null or several matches cannot be resolved to a single account, so the record is
            // skipped.
            if(sysUserList == null || sysUserList.size() > 1){
                continue;
            }
            // An empty object yields a null id below, which savaUser sends for a new account; a
            // single match supplies the existing record's id instead.
            JSONObject sysUser = sysUserList.size() == 0 ? new JSONObject() : sysUserList.getJSONObject(0);

            String userId = jsonObject.getString("userId");
            String accountId = jsonObject.getString("accountId");
            String userName = jsonObject.getString("userName");
            String deptId = jsonObject.getString("deptId");
            String deptName = jsonObject.getString("deptName");
            String postInfo = jsonObject.getString("postInfo");
            JSONObject otherParams = new JSONObject();

            // Every directory organization matching the department's code and name is linked.
            JSONArray org1 = userService.queryOrganization("Q_code_S_EQ=" + deptId + ";Q_name_S_EQ=" + deptName + ";");
            JSONArray orgList = new JSONArray();
            for(int j = 0;j< org1.size();j++){
                orgList.add(org1.getJSONObject(j).get("id"));
            }
            otherParams.put("organizations",orgList);

            JSONArray roleList = new JSONArray();
            // Roles whose name equals the department name are added first, then each
            // comma-separated default id; for example, roleIds r1,r2 appends r1 and r2.
            for(int j =0;j< role.size();j++){
                if(deptName.equals(role.getJSONObject(j).getString("name"))){
                    roleList.add(role.getJSONObject(j).get("id"));
                }
            }
            for(int j =0;j< defaultRoleIds.split(",").length;j++){
                roleList.add(defaultRoleIds.split(",")[j]);
            }

            otherParams.put("roles",roleList);

            // params keeps the external userId as uuid, which getCgzhptToken later reads back to
            // request a per-user token.
            JSONObject params = new JSONObject();
            params.put("uuid",userId);
            params.put("postInfo",postInfo);
            // Makes one extra HTTP call per user; a null result is stored as --.
            String tel = getUserTel(baseUrl, token, jsonObject.getString("userId"));
            userService.savaUser(
                    sysUser.getString("id"),
                    userName,
                    accountId,
                    StringUtils.defaultString(tel, "--"),
                    params.toJSONString(),
                    otherParams.toJSONString()
            );

        }
    }

    /**
     * Builds a paged GET: for example, pageSize 1000 and pageIndex 2 give
     * ?syncTime=...&pageSize=1000&pageIndex=2&unitIds=... appended to getUrl. It returns the
     * parsed body, whose pages and records fields the callers read.
     */
    public JSONObject getUserDepartApi(String getUrl, String token, String syncTime, Integer pageSize, Integer pageIndex, String unitIds){
        String url = getUrl +"?syncTime="+syncTime+"&pageSize="+pageSize+"&pageIndex="+pageIndex+"&unitIds="+unitIds;
        String responseString = HttpRequest.get(url).header("Authorization",token).execute().body();
        return JSONObject.parseObject(responseString);
    }
}
