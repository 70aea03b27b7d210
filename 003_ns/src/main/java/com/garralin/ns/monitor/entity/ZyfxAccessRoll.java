/*
 * Maps one row of tb_proxy_access_roll: an IP linked to a resource and an authorizer, with a roll
 * value, block and expiry times stored as Long numbers, a reason, a source and a status.
 */
package com.garralin.ns.monitor.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("tb_proxy_access_roll")
public class ZyfxAccessRoll implements Serializable {

  @TableField(exist = false)
  private static final long serialVersionUID = 1636898094246174766L;

  /**
   * With ASSIGN_UUID, MyBatis-Plus fills a null id with a generated UUID string on insert.
   */
  @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
  private String id;
  @TableField(value = "f_resourceid")
  private String resourceId;
  @TableField(value = "f_authorizerid")
  private String authorizerId;
  @TableField(value = "f_roll")
  private Integer roll;

  @TableField(value = "f_ip")
  private String ip;
  @TableField(value = "f_blockedat")
  private Long blockedAt;
  @TableField(value = "f_expiresat")
  private Long expiresAt;

  @TableField(value = "f_reason")
  private String reason;
  @TableField(value = "f_source")
  private String source;
  @TableField(value = "f_status")
  private Integer status;
}
