/*
 * Implements ExternalApiService against a single sign-on REST service through SSORestApiClient,
 * and is active when ExternalSystem is "3". The user list and the department tree are each cached
 * in Redis for 30 minutes under fixed keys, so every caller gets the same snapshot, and the
 * authorize argument does not narrow either query. getTree turns the nested organization JSON into
 * DepartmentServiceDTO nodes whose children mix sub-departments with bound users. queryUserInfo
 * searches the cached user list by id, and applications come from the local dictionary as in the
 * other implementation.
 */
package com.garralin.ns.sys.service.impl.exapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.sys.client.SSORestApiClient;
import com.garralin.ns.sys.dao.DictValueRepository;
import com.garralin.ns.sys.domain.DictValue;
import com.garralin.ns.sys.domain.system.SysConfig;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.AuthoritySerivceDTO;
import com.garralin.ns.sys.dto.AuthorizeServiceDTO;
import com.garralin.ns.sys.dto.DepartmentServiceDTO;
import com.garralin.ns.sys.service.ExternalApiService;
import com.garralin.ns.sys.service.impl.system.SysConfigService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(
        name = "ExternalSystem",
        havingValue = "3"
)
public class SSOServiceImpl implements ExternalApiService {

    @Autowired
    private DictValueRepository dictValueRepository;
    @Autowired
    private SSORestApiClient ssoRestApiClient;
    @Autowired
    private RedisTemplate redisTemplate;
    @Autowired
    private SysConfigService sysConfigService;

    @Override
    public List<AuthoritySerivceDTO> queryUser(AuthorizeServiceDTO authorizeService) throws Exception {
        List<JSONObject> objects = getUserList();
        List<AuthoritySerivceDTO> collect = objects.stream().map(m -> {
            return AuthoritySerivceDTO.builder()
                    .id(m.getString("id"))
                    .name(m.getString("rname"))
                    .uid(m.getString("username"))
                    .isLeaf(true)
                    .build();
        }).collect(Collectors.toList());

        return collect;
    }

    @Override
    public List<DepartmentServiceDTO> queryDepartment(AuthorizeServiceDTO authorize) throws Exception {

        // On a cache hit the stored value is cast to the DTO list without checks; it holds
        // whatever the else branch wrote.
        if (redisTemplate.hasKey("SSO_departmentTree")) {
            Object o = redisTemplate.boundValueOps("SSO_departmentTree").get();
            return (List<DepartmentServiceDTO>) o;
        } else {
            // The response's data field holds a JSON array of root organization nodes, each of
            // which may carry children and bindUsers.
            JSONObject jsonObject = ssoRestApiClient.getOrganizationTree("/ns-design/rest/org/getOrgTree");

            List<JSONObject> objects = JSON.parseArray(jsonObject.getString("data"), JSONObject.class);
            List<Object> tree = getTree(objects);
            // getTree adds only DepartmentServiceDTO objects at its top level, so this cast holds
            // for every root node.
            List<DepartmentServiceDTO> result = tree.stream().map(m -> (DepartmentServiceDTO) m).collect(Collectors.toList());
            // The tree is reused for 30 minutes, so changes at the source appear only after the
            // entry expires.
            redisTemplate.boundValueOps("SSO_departmentTree").set(result, 30L, TimeUnit.MINUTES);
            return result;
        }
    }

    @Override
    public List<AuthoritySerivceDTO> queryApplication(AuthorizeServiceDTO authorizeService) throws IOException, URISyntaxException {
        List<DictValue> applicationList = dictValueRepository.getDictValueByDictKey("applicationList");
        List<AuthoritySerivceDTO> list = applicationList.stream().map(map -> {
            AuthoritySerivceDTO authoritySerivce = new AuthoritySerivceDTO();
            authoritySerivce.setUrl(map.getJsonStr());
            authoritySerivce.setId(map.getId());
            authoritySerivce.setName(map.getItemText());
            return authoritySerivce;
        }).collect(Collectors.toList());
        return list;
    }

    @Override
    public SysUser queryUserInfo(AuthorizeServiceDTO authorize) throws Exception {
        List<JSONObject> objects = getUserList();
        // Every cached entry must carry an id for this comparison; the first match wins, and no
        // match returns null.
        JSONObject obj = objects.stream().filter(f -> f.getString("id").equals(authorize.getId())).findFirst().orElse(null);
        if (obj != null) {
            // The field names differ from SysUser: rname maps to alisname, phonework to tel and
            // phone to mobile.
            return SysUser.builder()
                    .id(obj.getString("id"))
                    .alisname(obj.getString("rname"))
                    .username(obj.getString("username"))
                    .email(obj.getString("email"))
                    .tel(obj.getString("phonework"))
                    .mobile(obj.getString("phone"))
                    .build();
        } else {
            return null;
        }

    }

    /**
     * getTree recurses into children, so nesting depth follows the JSON. A node with children
     * keeps leaf "true" from the builder, and a node without children gets leaf "false". For
     * example, a node with neither children nor bindUsers ends up with leaf "false", disabled,
     * isLeaf true and an empty children list.
     */
    private List<Object> getTree(List<JSONObject> array) {
        List<Object> result = new ArrayList<>();
        for (JSONObject object : array) {
            DepartmentServiceDTO dep = DepartmentServiceDTO.builder()
                    .id(object.getString("id"))
                    .name(object.getString("name"))
                    .pid(object.getString("pid"))
                    .leaf("true")
                    .build();
            List<Object> depList = new ArrayList<>();
            if (object.getString("children") != null) {
                String children1 = object.getString("children");
                List<JSONObject> children = JSON.parseArray(children1, JSONObject.class);
                // The recursive result replaces the empty list, so sub-departments come first and
                // bound users are appended after them.
                depList = getTree(children);
            } else {
                dep.setLeaf("false");
            }
            if (object.getString("bindUsers") != null) {
                List<JSONObject> children = JSON.parseArray(object.getString("bindUsers"), JSONObject.class);
                List<AuthoritySerivceDTO> users = children.stream().map(m -> {
                    // Bound users read their uid from "accout" and their name from "name", not
                    // from "username" and "rname" as in the user list.
                    return AuthoritySerivceDTO.builder()
                            .id(m.getString("id"))
                            .name(m.getString("name"))
                            .uid(m.getString("accout"))
                            .isLeaf(true)
                            .build();
                }).collect(Collectors.toList());
                depList.addAll(users);
            } else {
                // Only a node with no children and no users is disabled; a childless node that has
                // users stays enabled.
                if ("false".equals(dep.getLeaf())) {
                    dep.setDisabled(true);
                    dep.setIsLeaf(true);
                }
            }
            dep.setChildren(depList);

            result.add(dep);
        }
        return result;
    }

    /**
     * queryUser and queryUserInfo both read users through this method, so both share one cached
     * list.
     */
    private List getUserList() throws MalformedURLException {
        List<JSONObject> objects = new ArrayList<>();
        if (redisTemplate.hasKey("SSO_userList")) {
            Object o = redisTemplate.boundValueOps("SSO_userList").get();
            objects = (List<JSONObject>) o;
        } else {
            // The request path is built from the path part of the configured oauth.UISURL value: a
            // path of "/uis" gives "//uis/rest/user/getUserList". A value that is not a valid URL
            // throws MalformedURLException to the caller.
            SysConfig one = sysConfigService.findOne("oauth.UISURL");
            URL url = new URL(one.getValue());
            JSONObject jsonObject = ssoRestApiClient.getUserList("/" + url.getPath() + "/rest/user/getUserList");
            objects = JSON.parseArray(jsonObject.getString("data"), JSONObject.class);
            // The user list is cached for 30 minutes, so users added at the source are not found
            // by queryUserInfo until the entry expires.
            redisTemplate.boundValueOps("SSO_userList").set(objects, 30L, TimeUnit.MINUTES);
        }
        return objects;
    }

}
