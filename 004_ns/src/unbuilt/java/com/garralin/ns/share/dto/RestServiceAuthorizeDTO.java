/*
 * Carries one authorization: the granting user, the applying users and the service ids they get,
 * plus type codes, an end time and limits; Lombok adds accessors, a builder and both constructors.
 */
package com.garralin.ns.share.dto;

import com.baomidou.mybatisplus.annotation.TableField;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.garralin.ns.sys.dto.SysUserDTO;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 服务授权信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RestServiceAuthorizeDTO {
    /**
     * 授权者信息
     */
    private SysUserDTO auther;
    /**
     * 申请者信息
     */
    private List<SysUserDTO> applyers;
    /**
     * 授权的服务列表
     */
    private List<String>serviceIds;

    /**
     * 0：永久授权，1：期限授权，2：租户个数授权
     */
    private int type;
    /**
     * 1：个人；2：行业管理员；3：超级管理员
     */
    private int authorizerType;

    /**
     * Jackson reads and writes this as yyyy-MM-dd HH:mm:ss in GMT+8; Spring binds form values with
     * the same pattern.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date serviceEndTime;

    /**
     * Kept out of MyBatis-Plus column mapping, as frequency below is.
     */
    @TableField(exist = false)
    private String ipScope;

    //调用频次
    @TableField(exist = false)
    private String frequency;
}
