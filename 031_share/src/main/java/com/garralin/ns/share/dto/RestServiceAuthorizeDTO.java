/*
 * Carries an authorization request: the granting user, applying users, target service ids, an int
 * type, an authorized-party code, an end time and two text limits.
 */
package com.garralin.ns.share.dto;

import com.baomidou.mybatisplus.annotation.TableField;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.garralin.ns.sys.domain.system.SysUser;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.format.annotation.DateTimeFormat;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RestServiceAuthorizeDTO {
    private SysUser auther;
    private List<SysUser> applyers;
    private List<String> serviceIds;
    private int type;
    /**
     * Codes here are the value fields of EnumAuthorizerType.
     */
    private int authorizerType;//授权对象类型  0 用户 1 部门  2 应用
    /**
     * JSON reads and writes the end time as yyyy-MM-dd HH:mm:ss in GMT+8, and form binding uses
     * the same pattern.
     */
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date serviceEndTime;
    /**
     * exist = false keeps these fields out of MyBatis-Plus column mapping.
     */
    @TableField(exist = false)
    private String ipScope;
    @TableField(exist = false)
    private String frequency;
}
