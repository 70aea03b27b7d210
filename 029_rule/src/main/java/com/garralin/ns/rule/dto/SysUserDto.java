/*
 * Lombok bean holding a user's id, login name and display alias.
 */
package com.garralin.ns.rule.dto;

import lombok.Data;

/**
 * 系统用户信息（用户服务按 access_token 返回）
 */
@Data
public class SysUserDto {

    private String id;

    private String username;

    private String alisName;
}
