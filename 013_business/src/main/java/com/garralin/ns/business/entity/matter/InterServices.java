/*
 * Maps one row of table tb_matter_inter_services as a MyBatis-Plus entity; Lombok generates the
 * accessors, a builder and both constructors, and the class is serializable.
 */
package com.garralin.ns.business.entity.matter;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@ApiModel("tb_matter_inter_services")
@TableName("tb_matter_inter_services")
public class InterServices implements Serializable {
    /**
     * When id is null at insert, MyBatis-Plus fills it with a generated UUID string, so callers
     * need not set it.
     */
    @TableId(value="id",type = IdType.ASSIGN_UUID)
    private String id;
    private String serviceId;
    private String serviceItemName;
    private String serviceOrgProperty;
    private Integer serviceTimeLimit;
    private String chargeDesc;
    private String approveId;
    private String serviceExplain;
    /**
     * Jackson reads and writes this value with this pattern in GMT+8, and Spring request binding
     * parses the same pattern.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    private Date lastUpdateTime;
    private String modFlag;
    private String remark1;
    private String remark2;
    private String remark3;
    private String remark4;
    private String remark5;
    private String isDelete;
    private String source;

    /**
     * A fixed version number keeps serialized instances compatible for as long as it stays
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

}
