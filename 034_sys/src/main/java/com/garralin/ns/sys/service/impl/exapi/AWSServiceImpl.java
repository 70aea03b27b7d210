/*
 * Adapts an external organization service, reached through IAwsService, to the ExternalApiService
 * contract, and is active only when the ExternalSystem property equals "1". The user and
 * department queries both fetch one level of the same organization tree, using the endpoint and
 * path from AppSettingConfig with the caller's id as parentDepartmentId, then map each SysRole
 * node into a different DTO. Applications come from the local dictionary under the key
 * "applicationList", and user details are fetched by uuid.
 */
package com.garralin.ns.sys.service.impl.exapi;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.support.StringUtils;
import com.garralin.ns.sys.config.AppSettingConfig;
import com.garralin.ns.sys.dao.DictValueRepository;
import com.garralin.ns.sys.domain.DictValue;
import com.garralin.ns.sys.domain.system.SysRole;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.AuthoritySerivceDTO;
import com.garralin.ns.sys.dto.AuthorizeServiceDTO;
import com.garralin.ns.sys.dto.DepartmentServiceDTO;
import com.garralin.ns.sys.service.ExternalApiService;
import com.garralin.ns.sys.service.IAwsService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(
        name = "ExternalSystem",
        havingValue = "1"
)
public class AWSServiceImpl implements ExternalApiService {
    @Autowired
    private DictValueRepository dictValueRepository;
    @Autowired
    private IAwsService awsService;
    @Autowired
    private AppSettingConfig appSettingConfig;

    @Override
    public List<AuthoritySerivceDTO> queryUser(AuthorizeServiceDTO authorizeService) throws Exception {
        String id = authorizeService.getId();
        // A null id becomes an empty string so the request always carries parentDepartmentId; what
        // an empty parent returns is up to the remote API.
        if (id == null) {
            id = "";
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("parentDepartmentId", id);
        List<SysRole> list = awsService.getOrganizationTree(appSettingConfig.getAWSApiEndPoint(), appSettingConfig.getOrganizationTree(), jsonObject);

        // SysRole fields are reused for people: rolename becomes the display name, userId the uid
        // and hasChildren the child flag.
        List<AuthoritySerivceDTO> rlist = list.stream().map(map -> {
            AuthoritySerivceDTO authoritySerivceDTO = new AuthoritySerivceDTO();
            authoritySerivceDTO.setId(map.getId());
            authoritySerivceDTO.setUid(map.getUserId());
            authoritySerivceDTO.setName(map.getRolename());
            authoritySerivceDTO.setIsChildren(map.getHasChildren());
            return authoritySerivceDTO;
        }).collect(Collectors.toList());
        return rlist;
    }

    @Override
    public List<DepartmentServiceDTO> queryDepartment(AuthorizeServiceDTO authorizeService) throws Exception {
        String id = authorizeService.getId();
        if (id == null) {
            id = "";
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("parentDepartmentId", id);

        List<SysRole> list = awsService.getOrganizationTree(appSettingConfig.getAWSApiEndPoint(), appSettingConfig.getOrganizationTree(), jsonObject);

        List<DepartmentServiceDTO> result = list.stream().map(m -> {
            DepartmentServiceDTO department = new DepartmentServiceDTO();
            department.setName(m.getRolename());
            department.setId(m.getId());
            // A null or empty hasChildren is reported as leaf "true"; any other value is copied
            // into leaf unchanged.
            if (StringUtils.isEmpty(m.getHasChildren())) {
                department.setLeaf("true");
            } else {
                department.setLeaf(m.getHasChildren());
            }
            return department;
        }).collect(Collectors.toList());
        return result;
    }

    @Override
    public List<AuthoritySerivceDTO> queryApplication(AuthorizeServiceDTO authorizeService) throws IOException, URISyntaxException {
        // Each dictionary value becomes one application entry: jsonStr becomes the url and
        // itemText the name.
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
        JSONObject jsonObject = new JSONObject();
        // String.valueOf turns a null id into the text "null", so the remote call is still made
        // instead of failing here.
        jsonObject.put("uuid", String.valueOf(authorize.getId()));
        SysUser sysUser = awsService.getAwsUser(appSettingConfig.getAWSApiEndPoint(), appSettingConfig.getRolesAndUserInfoByUuid(), jsonObject);
        return sysUser;
    }
}
