/*
 * Maps rows of tb_smart_update_business_item, each tying a business id to an update service id and
 * a content field. Lombok supplies accessors, a builder and both constructors.
 */
package com.garralin.ns.smart.update.entity;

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
@TableName(value = "tb_smart_update_business_item")
public class TbUpdateBusinessItem implements Serializable {

    /**
     * When id is null on insert, MyBatis-Plus fills it with a generated UUID string.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField(value = "f_business_id")
    private String businessId;

    @TableField(value = "f_update_service_id")
    private String updateServiceId;

    @TableField(value = "f_content_field")
    private String contentField;

    @TableField(value = "f_bz")
    private String bz;

}
