/*
 * Maps one row of the tb_matter_organization table as a MyBatis-Plus entity, with Lombok
 * generating accessors, equals, hashCode, toString and a builder. Instances come either from the
 * builder, which calls the all-arguments constructor, or from the no-argument constructor followed
 * by setters.
 */
package com.garralin.ns.business.entity.matter;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Data;

@ApiModel(value = "tb_matter_organization")
@TableName("tb_matter_organization")
@Data
@Builder
public class Organization implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * On insert, MyBatis-Plus fills a null id with a generated identifier in string form, so
     * callers may leave it unset; a value already set is kept.
     */
    @TableId(value ="id",type = IdType.ASSIGN_ID)
    private String id;


    @ApiModelProperty("实施主体统一社会信用代码")
    private String deptCode;

    @ApiModelProperty("区域编码")
    private String areaCode;

    @ApiModelProperty("记录唯一标识码")
    private String rowGuid;

    @ApiModelProperty("机构ID")
    private String orgId;

    @ApiModelProperty("机构名称")
    private String orgName;

    @ApiModelProperty("机构显示名称")
    private String orgShowName;

    @ApiModelProperty("机构父ID")
    private String parentId;

    @ApiModelProperty("排序号")
    private Integer orderNum;

    @ApiModelProperty("数据同步时间")
    private LocalDateTime lastUpdateTime;

    /**
     * Stored as a single-letter string; this class does not check it against the listed codes.
     */
    @ApiModelProperty("同步类型：I-插入，U-更新，D-删除")
    private String cdOperation;

    @ApiModelProperty("每次交换应唯一，用于数据对账")
    private String cdBatch;

    /**
     * Despite the generic name, this field carries the display flag as the strings '1' or '0', not
     * as a boolean.
     */
    @ApiModelProperty("省网厅是否展示（‘1’展示，‘0’不展示）")
    private String remark1;

    @ApiModelProperty("备用字段2")
    private String remark2;

    @ApiModelProperty("备用字段3")
    private String remark3;

    @ApiModelProperty("备用字段4")
    private String remark4;

    @ApiModelProperty("备用字段5")
    private String remark5;

    @ApiModelProperty("来源")
    private String source;

    @ApiModelProperty("对应平台组织机构ID")
    private String ptOrgId;

    public Organization(String id, String deptCode, String areaCode, String rowGuid, String orgId, String orgName, String orgShowName, String parentId, Integer orderNum, LocalDateTime lastUpdateTime, String cdOperation, String cdBatch, String remark1, String remark2, String remark3, String remark4, String remark5, String source, String ptOrgId) {
        this.id = id;
        this.deptCode = deptCode;
        this.areaCode = areaCode;
        this.rowGuid = rowGuid;
        this.orgId = orgId;
        this.orgName = orgName;
        this.orgShowName = orgShowName;
        this.parentId = parentId;
        this.orderNum = orderNum;
        this.lastUpdateTime = lastUpdateTime;
        this.cdOperation = cdOperation;
        this.cdBatch = cdBatch;
        this.remark1 = remark1;
        this.remark2 = remark2;
        this.remark3 = remark3;
        this.remark4 = remark4;
        this.remark5 = remark5;
        this.source = source;
        this.ptOrgId = ptOrgId;
    }

    /**
     * Declared explicitly because the all-arguments constructor removes the implicit one, and
     * result mapping that creates an empty object before calling setters needs it.
     */
    public Organization() {

    }
}
