/*
 * Answers the external-system queries from the local database when the property ExternalSystem is
 * "0". Users come from the SysUser repository and applications from the dictionary key
 * "applicationList", and both are mapped onto AuthoritySerivceDTO; a single user is fetched by
 * primary key. The AuthorizeServiceDTO argument is read only by queryUserInfo, so the list queries
 * always return everything stored.
 */
package com.garralin.ns.sys.service.impl.exapi;

import com.garralin.ns.sys.dao.DictValueRepository;
import com.garralin.ns.sys.dao.system.SysUserRepository;
import com.garralin.ns.sys.domain.DictValue;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.AuthoritySerivceDTO;
import com.garralin.ns.sys.dto.AuthorizeServiceDTO;
import com.garralin.ns.sys.dto.DepartmentServiceDTO;
import com.garralin.ns.sys.service.ExternalApiService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Spring creates this bean only when ExternalSystem equals "0"; UISServiceImpl in the same package
 * is selected by "2" and implements the same interface.
 */
@Service
@ConditionalOnProperty(name = "ExternalSystem", havingValue = "0")
public class SYSServiceImpl implements ExternalApiService {



    @Autowired
    private SysUserRepository sysUserDao;

    @Autowired
    private DictValueRepository dictValueRepository;
    @Override
    public List<AuthoritySerivceDTO> queryUser(AuthorizeServiceDTO authorizeService) {
        List<AuthoritySerivceDTO> list = new ArrayList<>();

        // The whole user table is loaded with no filter or paging, and every row becomes one entry
        // in the result in the repository's iteration order.
        Iterable<SysUser> all = sysUserDao.findAll();
        all.forEach(item->{
            AuthoritySerivceDTO auth = new AuthoritySerivceDTO();
            auth.setId(item.getId());
            // The login name goes into uid and the alisname value becomes the display name, so the
            // entry is labelled differently from its uid.
            auth.setUid(item.getUsername());
            auth.setName(item.getAlisname());
            // The flag is the string "false" rather than a boolean, and it is set the same way on
            // every user entry.
            auth.setIsChildren("false");
            list.add(auth);
        });
        return list;
    }

    @Override
    public List<DepartmentServiceDTO> queryDepartment(AuthorizeServiceDTO authorizeService) throws Exception {
        return null;
    }

    @Override
    public List<AuthoritySerivceDTO> queryApplication(AuthorizeServiceDTO authorizeService) throws IOException, URISyntaxException {
        // Each dictionary value under "applicationList" is one application; its jsonStr is used as
        // the URL and its itemText as the display name.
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
    public SysUser queryUserInfo(AuthorizeServiceDTO authorize) {
        // An unknown id yields null instead of an exception, so callers must check the result.
        return sysUserDao.findById(authorize.getId()).orElse(null);
    }
}
