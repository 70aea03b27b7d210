/*
 * Maps a row of tb_proxy_access_roll that links a resource id and an authorized user id to an
 * integer roll value; the id is assigned as a UUID on insert, and Lombok generates accessors, a
 * builder and constructors.
 */
package com.garralin.ns.proxy.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Data
@TableName("tb_proxy_access_roll")
public class AccessRoll implements Serializable {

    /**
     * Marked as not a table column so the mapper does not look for it.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1636898094246174766L;

    /**
     *
     * @Description 记录id
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    /**
     *
     * @Description 服务记录id
     */
    @TableField(value = "f_resourceid")
    private String resourceId;

    /**
     *
     * @Description 被授权用户id
     */
    @TableField(value = "f_authorizerid")
    private String authorizerId;

    /**
     *
     * @Description 权限
     */
    @TableField(value = "f_roll")
    private Integer roll;

}
