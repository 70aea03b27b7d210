/*
 * MyBatis-Plus read model of one user's application for a map service, holding its state and
 * expiry. BizMapService carries one of these in its apply field.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户对地图服务的申请：视图 tb_biz_service_apply 取自申请表 tb_biz_serviceapply，服务与用户列名为 svrid、userid
 */
@Data
@NoArgsConstructor
@TableName("tb_biz_service_apply")
public class ServiceApply {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    /**
     * svrId and userId map to column names without the f_ prefix, so any condition written as a
     * string must use svrid and userid.
     */
    @TableField("svrid")
    private String svrId;
    @TableField("userid")
    private String userId;
    @TableField("f_state")
    private Integer state;
    /**
     * The expiry is a Date, and it is null when the application row has no expiry set.
     */
    @TableField("f_expiretime")
    private Date expireTime;
}
