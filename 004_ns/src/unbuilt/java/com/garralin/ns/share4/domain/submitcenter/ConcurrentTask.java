/*
 * MyBatis-Plus maps this entity to table tb_share4_concurrent_task, and Lombok generates its
 * accessors, builder and both constructors. Fields with exist = false are never read from or
 * written to the table; they only carry request or response values in memory. Both date fields use
 * the pattern yyyy-MM-dd HH:mm:ss for JSON and for request binding.
 */
package com.garralin.ns.share4.domain.submitcenter;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiParam;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

//汇交任务
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@TableName("tb_share4_concurrent_task")
public class ConcurrentTask implements Serializable {
	@TableField(exist = false)
    private static final long serialVersionUID = 2789351321968448656L;

	/**
	 * MyBatis-Plus fills this key with a generated UUID string on insert when it is null, so
	 * callers normally leave it unset.
	 */
	@ApiParam(name = "id", value = "汇交任务id")
	@TableId(type = IdType.ASSIGN_UUID, value = "f_id")
	private String id;

	@ApiParam(name = "templatesId", value = "汇交模板id")
	@TableField(value = "f_templatesid")
	private String templatesId;

	@ApiParam(name = "dataReceiver", value = "数据接收人")
	@TableField(value = "f_datareceiver")
	private String dataReceiver;

	@ApiParam(name = "dataReceiverId", value = "数据接收人id")
	@TableField(value = "f_datareceiverid")
	private String dataReceiverId;

	@ApiParam(name = "dataReceivingUnit", value = "数据接收单位")
	@TableField(value = "f_datareceivingunit")
	private String dataReceivingUnit;

	@ApiParam(name = "telephone", value = "联系电话")
	@TableField(value = "f_telephone")
	private String telephone;

	@ApiParam(name = "email", value = "邮箱")
	@TableField(value = "f_email")
	private String email;

	/**
	 * Integer rather than int, so a task read or built without this value holds null, not 0, which
	 * here would mean offline.
	 */
	@ApiParam(name = "concurrentMode", value = "汇交模式：1 线上汇交 0 线下汇交")
	@TableField(value = "f_concurrentmode")
	private Integer concurrentMode;

	@ApiParam(name = "concurrentType", value = "汇交类型：0 主动申请 1 被动提交")
	@TableField(value = "f_concurrenttype")
	private Integer concurrentType;

	@ApiParam(name = "taskPublisher", value = "汇交任务发布人")
	@TableField(value = "f_taskpublisher")
	private String taskPublisher;

	@ApiParam(name = "taskPublisherId", value = "汇交任务发布人Id")
	@TableField(value = "f_taskpublisherid")
	private String taskPublisherId;

	@ApiParam(name = "note", value = "备注")
	@TableField(value = "f_note")
	private String note;

	@ApiParam(name = "name", value = "汇交任务名称")
	@TableField(value = "f_name")
	private String name;

	/**
	 * Only the JSON side pins the time zone to GMT+8; request binding via DateTimeFormat parses
	 * without an explicit zone.
	 */
	@ApiParam(name = "deadline", value = "汇交截止日期")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	@DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
	@TableField(value = "f_deadline")
	private Date deadline;

	@ApiParam(name = "createTime", value = "汇交任务创建时间")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	@DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
	@TableField(value = "f_createtime")
	private Date createTime;

	/**
	 * Receivers arrive as one unparsed string and have no column here, so whatever is sent is lost
	 * unless other code parses and stores it.
	 */
	@ApiParam(name = "taskReceiverList", value = "汇交任务接收人：数据格式为'[{taskReceiver:张三,taskReceiverId:zhangsan},{taskReceiver:李四,taskReceiverId:lisi}]'")
	@TableField(exist = false)
	private String taskReceiverList;

	/**
	 * This field and the ones below are hidden from the Swagger parameter docs and are not mapped
	 * to columns, so each stays null after a database read.
	 */
	@ApiParam(hidden = true)
	@TableField(exist = false)
	private List<ConcurrentCheck> concurrentCheckList;

	/**
	 * The two counts are boxed, so null means not computed rather than zero.
	 */
	@ApiParam(hidden = true)
	@TableField(exist = false)
	private Integer taskTotalCount;

	@ApiParam(hidden = true)
	@TableField(exist = false)
	private Integer taskSuccessCount;

	@ApiParam(hidden = true)
	@TableField(exist = false)
	private String concurrentDataUrl;

	@ApiParam(hidden = true)
	@TableField(exist = false)
	private String concurrentDataStructureTree;

}
