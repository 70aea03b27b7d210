/*
 * MyBatis-Plus entity for one row of table tb_matter_force_check_info. It holds one matter record,
 * its sync metadata and five spare text columns. Lombok generates the accessors, equals/hashCode,
 * toString, a builder and both constructors. Swagger annotations document each field for API
 * consumers. The four Date fields share one text pattern for JSON output and for Spring request
 * binding.
 */
package com.garralin.ns.business.entity.matter;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
@ApiModel("tb_matter_force_check_info")
@TableName("tb_matter_force_check_info")
public class ForceCheckInfo implements Serializable {
    /**
     * Fixed at 1L, so serialized instances stay readable only while this value is unchanged;
     * changing it makes earlier serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * With ASSIGN_ID, MyBatis-Plus fills a null id at insert with a generated numeric id written
     * as a string, so callers may leave it unset; an id set before insert is kept.
     */
    @TableId(value = "id",type = IdType.ASSIGN_ID)
    private String id;
    @ApiModelProperty("实施主体统一社会信用代码")
    private String deptCode;
    @ApiModelProperty("区域编码")
    private String areaCode;
    @ApiModelProperty("事项ID")
    private String approveId;
    @ApiModelProperty("记录唯一标识")
    private String rowGuid;
    @ApiModelProperty("基本编码")
    private String rightsCode;
    @ApiModelProperty("主事项编码")
    private String approveCodeMain;
    @ApiModelProperty("事项名称")
    private String approveName;
    @ApiModelProperty("机构ID")
    private String orgId;
    @ApiModelProperty("责任处（科）室")
    private String dutyOffice;
    @ApiModelProperty("事项类型")
    private String typeCode;
    @ApiModelProperty("事项状态")
    private String approveState;
    @ApiModelProperty("实施依据超链接")
    private String settingGistHyperlink;
    @ApiModelProperty("行使层级")
    private String approveSource;
    @ApiModelProperty("业务办理项编码")
    private String taskHandleItem;
    @ApiModelProperty("实施主体性质")
    private String implementationSubject;
    @ApiModelProperty("行政相对人权利")
    private String administrativeCounterpart;
    @ApiModelProperty("强制对象(强制类才有值)")
    private String constraintObject;
    @ApiModelProperty("强制措施(强制类才有值)")
    private String constraintMeasures;
    @ApiModelProperty("强制事项(强制类才有值)")
    private String dutyApproveQz;
    @ApiModelProperty("检查对象(检查类才有值)")
    private String examineObject;
    @ApiModelProperty("检查事项(检查类才有值)")
    private String dutyApproveJc;
    @ApiModelProperty("办理流程")
    private String handingProcedures;
    @ApiModelProperty("结果名称")
    private String resultName;
    @ApiModelProperty("办结时限(强制类才有值)")
    private String commitmentLimit;
    @ApiModelProperty("办理结果送达方式")
    private String resultDelivery;
    @ApiModelProperty("咨询方式")
    private String consultTel;
    @ApiModelProperty("监督投诉方式")
    private String complaintTel;
    @ApiModelProperty("办理地址")
    private String transactAddress;
    @ApiModelProperty("办理时间")
    private String workTime;
    @ApiModelProperty("实施编码")
    private String approveCode;
    @ApiModelProperty("目录ID")
    private String rightsId;
    @ApiModelProperty("父子关系 F：父项；C：子项")
    private String fatherChild;
    @ApiModelProperty("权力来源")
    private String powerSource;
    /**
     * This field and versionNum name their columns explicitly, while the other fields rely on
     * MyBatis-Plus's default property-to-column naming.
     */
    @TableField("parent_code")
    @ApiModelProperty("父编码")
    private String parentCode;
    @ApiModelProperty("设定依据")
    private String settingGist;
    @ApiModelProperty("是否全权下放（Y:是  N:否）")
    private String isAllRight;
    /**
     * Integer rather than int, so a null versionNum means no version is recorded instead of
     * defaulting to 0.
     */
    @TableField("version_num")
    @ApiModelProperty("事项版本")
    private Integer versionNum;
    @ApiModelProperty("地方基本编码")
    private String localCatalogCode;
    @ApiModelProperty("地方实施编码")
    private String localTaskCode;
    @ApiModelProperty("委托部门")
    private String entrustName;
    /**
     * Holds only the number; its meaning depends on the unit in anticipateType, and null means no
     * statutory limit is recorded.
     */
    @ApiModelProperty("法定办结时限")
    private Integer anticipateDay;
    @ApiModelProperty("法定办结时限单位")
    private String anticipateType;
    @ApiModelProperty("法定办结时限说明")
    private String anticipateExplain;
    @ApiModelProperty("计划生效时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date planEffectiveDate;
    @ApiModelProperty("计划取消时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date planCancelDate;
    @ApiModelProperty("创建时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;
    @ApiModelProperty("数据同步时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date lastUpdateTime;
    /**
     * Kept as a free string, so nothing in this class rejects values other than the three listed.
     */
    @ApiModelProperty("同步类型：I-插入，U-更新，D-删除")
    private String cdOperation;
    /**
     * Nothing in this class enforces the uniqueness described in the label; any string is
     * accepted.
     */
    @ApiModelProperty("每次交换应唯一，用于数据对账")
    private String cdBatch;
    /**
     * The five remark fields are untyped spare columns, and this class places no rule on their
     * content.
     */
    @ApiModelProperty("备用字段1")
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
    @ApiModelProperty("行政相对人类型")
    private String administrativeType;
    @ApiModelProperty("责任事项")
    private String dutyItem;
    @ApiModelProperty("办理地址行政区代码")
    private String transactArea;
    @ApiModelProperty("办理地址行政区名称")
    private String transactAreaName;
    @ApiModelProperty("流程图")
    private String flowImg;
    @ApiModelProperty("结果名称文件")
    private String resultFile;
    @ApiModelProperty("实施机构名称")
    private String orgName;
    @ApiModelProperty("业务类型")
    private String businessType;
}
