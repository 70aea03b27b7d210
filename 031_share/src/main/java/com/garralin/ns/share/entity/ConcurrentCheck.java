/*
 * Holds one review record for a data submission task and maps it to the tb_biz_concurrent_check
 * table through MyBatis-Plus, with each field bound to an f_-prefixed column. Instances come from
 * the builder, the no-argument constructor or the all-arguments constructor, and are then read and
 * changed only through the plain getters and setters, which do no checking. The two Date fields
 * are written and read as JSON text in the yyyy-MM-dd HH:mm:ss pattern in the GMT+8 zone. The
 * equals, hashCode and toString methods all cover the same eleven instance fields, so any field
 * added later has to be added to all three.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiParam;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 数据汇交审核实体类
 */

@TableName("tb_biz_concurrent_check")
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConcurrentCheck implements Serializable {
    /**
     * Fixed version number for Java serialization, so serialized instances are matched to this
     * class by this value rather than by a computed one; exist = false tells MyBatis-Plus that no
     * column backs it.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 4728506260467495447L;
    /**
     * id
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    /**
     * 汇交任务id
     */
    @ApiParam(name = "taskId", value = "\u6c47\u4ea4\u4efb\u52a1id")
    @TableField("f_taskid")
    private String taskId;

    /**
     * 任务接收人
     */
    @ApiParam(name = "taskReceiver", value = "\u4efb\u52a1\u63a5\u6536\u4eba")
    @TableField("f_taskreceiver")
    private String taskReceiver;

    /**
     * 任务接收人id
     */
    @ApiParam(name = "taskReceiverId", value = "\u4efb\u52a1\u63a5\u6536\u4ebaid")
    @TableField("f_taskreceiverid")
    private String taskReceiverId;


    /**
     * 审批状态：1 通过 0 驳回
     */
    @ApiParam(name = "checkStatus", value = "\u5ba1\u6279\u72b6\u6001\uff1a1 \u901a\u8fc7 0 \u9a73\u56de")
    @TableField("f_checkstatus")
    private Integer checkStatus;

    /**
     * 审批意见
     */
    @ApiParam(name = "approvalOpinion", value = "\u5ba1\u6279\u610f\u89c1")
    @TableField("f_approvalopinion")
    private String approvalOpinion;

    /**
     * 审批日期
     */
    @ApiParam(name = "checkDate", value = "\u5ba1\u6279\u65e5\u671f")
    @TableField("f_checkdate")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date checkDate;

    /**
     * 数据汇交操作时间
     */
    @ApiParam(name = "concurrentTime", value = "\u6570\u636e\u6c47\u4ea4\u65f6\u95f4")
    @TableField("f_concurrenttime")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date concurrentTime;

    /**
     * 数据汇交提交次数
     */
    @ApiParam(name = "concurrentCount", value = "\u6570\u636e\u6c47\u4ea4\u6b21\u6570")
    @TableField("f_concurrentcount")
    @Builder.Default
    private Integer concurrentCount = 0;

    /**
     * 汇交数据上传到服务器的url
     */
    @ApiParam(name = "concurrentDataUrl", value = "\u6c47\u4ea4\u6570\u636e\u4e0a\u4f20\u5230\u670d\u52a1\u5668\u7684url")
    @TableField("f_concurrentdataurl")
    private String concurrentDataUrl;

    /**
     * 汇交数据目录结构树
     */
    @ApiParam(name = "concurrentDataStructureTree", value = "\u6c47\u4ea4\u6570\u636e\u76ee\u5f55\u7ed3\u6784\u6811")
    @TableField("f_concurrentdatastructuretree")
    private String concurrentDataStructureTree;

    /**
     * Null until set by a caller or filled on insert: the ASSIGN_UUID id type lets MyBatis-Plus
     * generate a UUID-based string id when the entity is inserted with a null id.
     */
    public String getId() {
        return this.id;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public String getTaskReceiver() {
        return this.taskReceiver;
    }

    public String getTaskReceiverId() {
        return this.taskReceiverId;
    }

    /**
     * Per the field comment, 1 means passed and 0 means rejected; the setter accepts any Integer,
     * including null, without checking that range.
     */
    public Integer getCheckStatus() {
        return this.checkStatus;
    }

    public String getApprovalOpinion() {
        return this.approvalOpinion;
    }

    public Date getCheckDate() {
        return this.checkDate;
    }

    public Date getConcurrentTime() {
        return this.concurrentTime;
    }

    /**
     * Builder-made instances start at 0 through the Builder.Default initializer; nothing in this
     * class increments it, so it changes only through the setter or the all-arguments constructor.
     */
    public Integer getConcurrentCount() {
        return this.concurrentCount;
    }

    /**
     * Stored and returned as given; no method here checks the URL's form or parses the structure
     * tree string.
     */
    public String getConcurrentDataUrl() {
        return this.concurrentDataUrl;
    }

    public String getConcurrentDataStructureTree() {
        return this.concurrentDataStructureTree;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskReceiver(String taskReceiver) {
        this.taskReceiver = taskReceiver;
    }

    public void setTaskReceiverId(String taskReceiverId) {
        this.taskReceiverId = taskReceiverId;
    }

    public void setCheckStatus(Integer checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setApprovalOpinion(String approvalOpinion) {
        this.approvalOpinion = approvalOpinion;
    }

    /**
     * The JsonFormat here governs how Jackson reads JSON into this setter: the text must follow
     * yyyy-MM-dd HH:mm:ss and is read as GMT+8 wall-clock time, so the same text read with another
     * zone would give a different instant.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
    public void setCheckDate(Date checkDate) {
        this.checkDate = checkDate;
    }

    /**
     * Same parsing rule as setCheckDate, so both timestamps are read in one zone and can be
     * compared directly.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
    public void setConcurrentTime(Date concurrentTime) {
        this.concurrentTime = concurrentTime;
    }

    /**
     * Accepts null, which replaces the builder default of 0; equals and hashCode then treat null
     * as a distinct value.
     */
    public void setConcurrentCount(Integer concurrentCount) {
        this.concurrentCount = concurrentCount;
    }

    public void setConcurrentDataUrl(String concurrentDataUrl) {
        this.concurrentDataUrl = concurrentDataUrl;
    }

    public void setConcurrentDataStructureTree(String concurrentDataStructureTree) {
        this.concurrentDataStructureTree = concurrentDataStructureTree;
    }

    /**
     * Two records are equal only when all eleven fields match, the id included, so two unsaved
     * copies with null ids and the same content are equal, while a saved copy and its unsaved twin
     * are not.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ConcurrentCheck)) return false;
        final ConcurrentCheck other = (ConcurrentCheck) o;
        // Asking the other object's canEqual keeps equality symmetric if a subclass overrides
        // canEqual to refuse plain ConcurrentCheck instances.
        if (!other.canEqual((Object) this)) return false;
        final Object this$checkStatus = this.getCheckStatus();
        final Object other$checkStatus = other.getCheckStatus();
        // Null-safe test repeated for each field: two nulls match, a null against a value fails,
        // and otherwise the field's own equals decides.
        if (this$checkStatus == null ? other$checkStatus != null : !this$checkStatus.equals(other$checkStatus))
            return false;
        final Object this$concurrentCount = this.getConcurrentCount();
        final Object other$concurrentCount = other.getConcurrentCount();
        if (this$concurrentCount == null ? other$concurrentCount != null : !this$concurrentCount.equals(other$concurrentCount))
            return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$taskId = this.getTaskId();
        final Object other$taskId = other.getTaskId();
        if (this$taskId == null ? other$taskId != null : !this$taskId.equals(other$taskId)) return false;
        final Object this$taskReceiver = this.getTaskReceiver();
        final Object other$taskReceiver = other.getTaskReceiver();
        if (this$taskReceiver == null ? other$taskReceiver != null : !this$taskReceiver.equals(other$taskReceiver))
            return false;
        final Object this$taskReceiverId = this.getTaskReceiverId();
        final Object other$taskReceiverId = other.getTaskReceiverId();
        if (this$taskReceiverId == null ? other$taskReceiverId != null : !this$taskReceiverId.equals(other$taskReceiverId))
            return false;
        final Object this$approvalOpinion = this.getApprovalOpinion();
        final Object other$approvalOpinion = other.getApprovalOpinion();
        if (this$approvalOpinion == null ? other$approvalOpinion != null : !this$approvalOpinion.equals(other$approvalOpinion))
            return false;
        final Object this$checkDate = this.getCheckDate();
        final Object other$checkDate = other.getCheckDate();
        // Date.equals compares millisecond instants, so two dates that print the same to the
        // second but differ in milliseconds make the records unequal.
        if (this$checkDate == null ? other$checkDate != null : !this$checkDate.equals(other$checkDate)) return false;
        final Object this$concurrentTime = this.getConcurrentTime();
        final Object other$concurrentTime = other.getConcurrentTime();
        if (this$concurrentTime == null ? other$concurrentTime != null : !this$concurrentTime.equals(other$concurrentTime))
            return false;
        final Object this$concurrentDataUrl = this.getConcurrentDataUrl();
        final Object other$concurrentDataUrl = other.getConcurrentDataUrl();
        if (this$concurrentDataUrl == null ? other$concurrentDataUrl != null : !this$concurrentDataUrl.equals(other$concurrentDataUrl))
            return false;
        final Object this$concurrentDataStructureTree = this.getConcurrentDataStructureTree();
        final Object other$concurrentDataStructureTree = other.getConcurrentDataStructureTree();
        if (this$concurrentDataStructureTree == null ? other$concurrentDataStructureTree != null : !this$concurrentDataStructureTree.equals(other$concurrentDataStructureTree))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ConcurrentCheck;
    }

    /**
     * Hashes the same fields as equals, so equal records hash alike; changing any field while the
     * record sits in a hash-based set or map changes its hash and can make it unfindable.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $checkStatus = this.getCheckStatus();
        // Each step multiplies by 59 and adds the field's hash, or 43 for null; with every field
        // null the first two steps give 1*59+43 = 102 and 102*59+43 = 6061, and later steps wrap
        // on int overflow without error.
        result = result * PRIME + ($checkStatus == null ? 43 : $checkStatus.hashCode());
        final Object $concurrentCount = this.getConcurrentCount();
        result = result * PRIME + ($concurrentCount == null ? 43 : $concurrentCount.hashCode());
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $taskId = this.getTaskId();
        result = result * PRIME + ($taskId == null ? 43 : $taskId.hashCode());
        final Object $taskReceiver = this.getTaskReceiver();
        result = result * PRIME + ($taskReceiver == null ? 43 : $taskReceiver.hashCode());
        final Object $taskReceiverId = this.getTaskReceiverId();
        result = result * PRIME + ($taskReceiverId == null ? 43 : $taskReceiverId.hashCode());
        final Object $approvalOpinion = this.getApprovalOpinion();
        result = result * PRIME + ($approvalOpinion == null ? 43 : $approvalOpinion.hashCode());
        final Object $checkDate = this.getCheckDate();
        result = result * PRIME + ($checkDate == null ? 43 : $checkDate.hashCode());
        final Object $concurrentTime = this.getConcurrentTime();
        result = result * PRIME + ($concurrentTime == null ? 43 : $concurrentTime.hashCode());
        final Object $concurrentDataUrl = this.getConcurrentDataUrl();
        result = result * PRIME + ($concurrentDataUrl == null ? 43 : $concurrentDataUrl.hashCode());
        final Object $concurrentDataStructureTree = this.getConcurrentDataStructureTree();
        result = result * PRIME + ($concurrentDataStructureTree == null ? 43 : $concurrentDataStructureTree.hashCode());
        return result;
    }

    public String toString() {
        // Prints every field, including the possibly long opinion and structure tree strings;
        // dates appear in Date.toString form, not the JSON pattern.
        return "ConcurrentCheck(id=" + this.getId() + ", taskId=" + this.getTaskId() + ", taskReceiver=" + this.getTaskReceiver() + ", taskReceiverId=" + this.getTaskReceiverId() + ", checkStatus=" + this.getCheckStatus() + ", approvalOpinion=" + this.getApprovalOpinion() + ", checkDate=" + this.getCheckDate() + ", concurrentTime=" + this.getConcurrentTime() + ", concurrentCount=" + this.getConcurrentCount() + ", concurrentDataUrl=" + this.getConcurrentDataUrl() + ", concurrentDataStructureTree=" + this.getConcurrentDataStructureTree() + ")";
    }
}
