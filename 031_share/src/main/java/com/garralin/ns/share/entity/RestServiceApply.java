/*
 * Maps tb_share_service_apply rows with only the columns inherited from RestServiceApplyInfo,
 * adding nothing but the serialization version.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

@TableName("tb_share_service_apply")
public class RestServiceApply extends RestServiceApplyInfo implements Serializable {
	@TableField(exist = false)
	private static final long serialVersionUID = -4994334764415783189L;
}
