// Stand-in for the maker's SSO client library (com.garralin.sso): plain sign-in client, written from its callers.
package com.garralin.sso.client.rpc;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class RpcSysUser {
    private String id;
    private String name;
    private String aname;
    private String tel;
    private String worktel;
    private String email;
    private String params;
    private Date createtime;
    private Integer catalog;
    private String imgid;
    private Integer sex;
    private List<String> orgNames;
    private List<RpcSysRole> roles;
    private List<RpcSysRegion> regions;
    private List<RpcSysOrganization> organizations;
}
