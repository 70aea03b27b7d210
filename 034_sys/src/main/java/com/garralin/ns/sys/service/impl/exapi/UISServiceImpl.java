/*
 * Answers the external-system queries from a remote user service when ExternalSystem is "2", while
 * applications still come from the local "applicationList" dictionary. For user calls, the
 * "access_token" header of the HTTP request being served is forwarded to UISRestAPIServiceImpl,
 * and the JSON it returns is unwrapped and mapped onto AuthoritySerivceDTO or SysUser. Nothing is
 * cached, so each call reaches the remote service again.
 */
package com.garralin.ns.sys.service.impl.exapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.sys.dao.DictValueRepository;
import com.garralin.ns.sys.domain.DictValue;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.AuthoritySerivceDTO;
import com.garralin.ns.sys.dto.AuthorizeServiceDTO;
import com.garralin.ns.sys.dto.DepartmentServiceDTO;
import com.garralin.ns.sys.service.ExternalApiService;
import com.garralin.ns.sys.service.impl.UISRestAPIServiceImpl;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(name = "ExternalSystem", havingValue = "2")
public class UISServiceImpl implements ExternalApiService {




    @Autowired
    private UISRestAPIServiceImpl uisRestAPIService;


    @Autowired
    private DictValueRepository dictValueRepository;

    /**
     * Gives access to the headers of the HTTP request currently being handled, which is where the
     * caller's token is read from.
     */
    @Resource
    private HttpServletRequest request;



    @Override
    public List<AuthoritySerivceDTO> queryUser(AuthorizeServiceDTO authorizeService) throws Exception {
        // getHeader returns null when the header is absent, and that null is passed unchanged to
        // the remote call.
        String token = request.getHeader("access_token");
        JSONObject userList = uisRestAPIService.getUserList(token);
        // The user array is expected two levels deep, at data.data; fastjson returns null for a
        // missing key, so a reply without that nesting fails at the next call.
        JSONArray jsonArray = userList.getJSONObject("data").getJSONArray("data");
        List<JSONObject> list = jsonArray.toJavaList(JSONObject.class);
        List<AuthoritySerivceDTO> collect = list.stream().map(m->{
            AuthoritySerivceDTO dto = new AuthoritySerivceDTO();
            dto.setId(m.getString("id"));
            // Only id and the remote "rname" are copied; uid, url and isChildren stay unset here,
            // unlike the database-backed implementation.
            dto.setName(m.getString("rname"));
            return dto;
        }).collect(Collectors.toList());
        return collect;
    }

    @Override
    public List<DepartmentServiceDTO> queryDepartment(AuthorizeServiceDTO authorizeService) throws Exception {
        return null;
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
        String token = request.getHeader("access_token");
        // The reply is read at its top level for id, name and rname, unlike the user list, which
        // is unwrapped twice.
        JSONObject userById = uisRestAPIService.getUserById(token, authorize.getId());

        SysUser user = new SysUser();
        user.setId(userById.getString("id"));
        // Remote "name" becomes the username and "rname" the alias, matching how the local
        // implementation uses alisname as the display name.
        user.setUsername(userById.getString("name"));
        user.setAlisname(userById.getString("rname"));

        return user;
    }

    /**
     * Maps a department JSON array to DTOs, copying id, name and pid as strings; each element must
     * carry a "children" array, because that array's size sets the leaf flag.
     */
    private List<DepartmentServiceDTO> changeDepartment( JSONArray array){
        List<JSONObject> list = array.toJavaList(JSONObject.class);
        List<DepartmentServiceDTO> result = list.stream().map(m->{
            DepartmentServiceDTO dto = new DepartmentServiceDTO();
            dto.setId(m.getString("id"));
            dto.setName(m.getString("name"));
            dto.setPid(m.getString("pid"));
            if(m.getJSONArray("children").size()>0){
                dto.setLeaf("true");
            }else {
                dto.setLeaf("false");
            }
            return dto;
        }).collect(Collectors.toList());
        return result;
    }
}
