/*
 * MyBatis-Plus row for one FAQ entry of a matter, stored in tb_matter_approve_faq and linked
 * through approveId.
 */
package com.garralin.ns.business.entity.matter;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 常见问题
 */
@Data
@ApiModel("tb_matter_approve_faq")
@TableName("tb_matter_approve_faq")
public class ApproveFaq implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key column is faq_id, not id, so generic code that assumes an "id" column does not apply
     * here.
     */
    @TableId(value = "faq_id", type = IdType.ASSIGN_ID)
    @ApiModelProperty("主键id")
    private String faqId;

    @ApiModelProperty("事项ID")
    private String approveId;

    @ApiModelProperty("问题名称")
    private String faqTitle;

    @ApiModelProperty("问题内容")
    private String faqContent;

    @ApiModelProperty("回复内容")
    private String replyContent;

    @ApiModelProperty("排序号")
    private Integer orderNum;
}
