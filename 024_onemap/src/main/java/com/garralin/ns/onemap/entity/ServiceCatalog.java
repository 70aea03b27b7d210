/*
 * MyBatis-Plus entity for tb_biz_service_catalog. Each row is a catalog node that points to its
 * parent through pid and carries a catalog type, a sort value, a service id and a name.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("tb_biz_service_catalog")
public class ServiceCatalog {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    /**
     * catalogType is a String here, while OneMapCatalogScheme stores its catalogType as an
     * Integer.
     */
    @TableField("f_catalogtype")
    private String catalogType;
    @TableField("f_pid")
    private String pid;
    /**
     * The sort value is an Integer, so nodes without one load as null and must be handled before
     * comparing.
     */
    @TableField("f_sort")
    private Integer sort;
    @TableField("f_serviceid")
    private String serviceId;
    @TableField("f_name")
    private String name;
}
