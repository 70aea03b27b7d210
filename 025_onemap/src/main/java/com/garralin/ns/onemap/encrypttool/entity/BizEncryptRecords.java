/*
 * Holds one row of table tb_biz_encrypt_records, mapped column by column through MyBatis-Plus
 * annotations. The row describes a processing task: the uploaded and result files, a numeric
 * state, progress markers, geometry text before and after an offset, a task type and a result. The
 * primary key id maps to f_id with IdType.ASSIGN_ID, so MyBatis-Plus fills in a generated id on
 * insert when none was set. Swagger annotations describe each field for the API docs, while
 * Jackson and Spring formatting control how the upload date is written to JSON and bound from
 * requests. equals, hashCode and toString all read the twelve mapped fields through their getters.
 */
package com.garralin.ns.onemap.encrypttool.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

@TableName("tb_biz_encrypt_records")
public class BizEncryptRecords implements Serializable {

    /**
     * Marked exist = false so MyBatis-Plus does not look for a column for this constant when it
     * builds the table mapping.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * 主键ID
     */

    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @ApiModelProperty(value = "文件名", example = "")
    @TableField(value = "f_name")
    private String name;

    @ApiModelProperty(value = "上传文件", example = "")
    @TableField(value = "f_sourcefile")
    private String sourcefile;

    @ApiModelProperty(value = "成果文件", example = "")
    @TableField(value = "f_resultfile")
    private String resultfile;

    /**
     * Only the codes 0 failed, 1 running, 2 paused and 3 finished are given meaning in the
     * annotation. Nothing in this class checks the value, and it can be null since the type is
     * Integer.
     */
    @ApiModelProperty(value = "处理状态(0: 失败 1:进行中 2:暂停 3:完成)", example = "")
    @TableField(value = "f_state")
    private Integer state;

    /**
     * Free text listing the ids of data already handled; its format is neither defined nor parsed
     * in this class.
     */
    @ApiModelProperty(value = "完成进度(记录已处理的数据id)", example = "")
    @TableField(value = "f_completed")
    private String completed;

    /**
     * Only the day part survives. JSON output renders the date in GMT+8 as year-month-day and
     * drops the time of day, and Spring binds request parameters written in the same yyyy-MM-dd
     * form.
     */
    @ApiModelProperty(value = "上传时间", example = "")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd")
    @TableField(value = "f_uploadtime")
    private Date uploadtime;

    /**
     * A percentage for the front end to display, stored as Long. No range check is made here, so
     * keeping it between 0 and 100 is up to whoever sets it.
     */
    @ApiModelProperty(value = "分析进度(前端显示百分百)", example = "")
    @TableField(value = "f_progress")
    private Long progress;

    /**
     * Geometry as WKT text before the offset is applied; paired with newwkt it lets a caller
     * compare input and output shapes.
     */
    @ApiModelProperty(value = "偏移前数据", example = "")
    @TableField(value = "f_oldwkt")
    private String oldwkt;

    @ApiModelProperty(value = "偏移后数据", example = "")
    @TableField(value = "f_newwkt")
    private String newwkt;

    @ApiModelProperty(value = "任务类型", example = "")
    @TableField(value = "f_tasktype")
    private String tasktype;

    @ApiModelProperty(value = "处理结果", example = "")
    @TableField(value = "f_result")
    private String result;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSourcefile() {
        return sourcefile;
    }

    public String getResultfile() {
        return resultfile;
    }

    public Integer getState() {
        return state;
    }

    public String getCompleted() {
        return completed;
    }

    public Date getUploadtime() {
        return uploadtime;
    }

    public Long getProgress() {
        return progress;
    }

    public String getOldwkt() {
        return oldwkt;
    }

    public String getNewwkt() {
        return newwkt;
    }

    public String getTasktype() {
        return tasktype;
    }

    public String getResult() {
        return result;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSourcefile(String sourcefile) {
        this.sourcefile = sourcefile;
    }

    public void setResultfile(String resultfile) {
        this.resultfile = resultfile;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    /**
     * The setter repeats the field's pattern and zone so that Jackson applies the same yyyy-MM-dd,
     * GMT+8 rule when it deserialises through this setter.
     */
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    public void setUploadtime(Date uploadtime) {
        this.uploadtime = uploadtime;
    }

    public void setProgress(Long progress) {
        this.progress = progress;
    }

    public void setOldwkt(String oldwkt) {
        this.oldwkt = oldwkt;
    }

    public void setNewwkt(String newwkt) {
        this.newwkt = newwkt;
    }

    public void setTasktype(String tasktype) {
        this.tasktype = tasktype;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @java.lang.Override
    public boolean equals(final java.lang.Object o) {
        // The same reference returns true at once. Anything that is not a BizEncryptRecords,
        // including null, fails the instanceof test on the next line.
        if (o == this) return true;
        if (!(o instanceof BizEncryptRecords)) return false;
        final BizEncryptRecords other = (BizEncryptRecords) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass overrides
        // canEqual to refuse plain instances.
        if (!other.canEqual((java.lang.Object) this)) return false;
        // Each field is compared null-safely, with two nulls counting as equal. State and progress
        // are checked first, then the rest, and the first mismatch returns false.
        final java.lang.Object this$state = this.getState();
        final java.lang.Object other$state = other.getState();
        if (this$state == null ? other$state != null : !this$state.equals(other$state)) return false;
        final java.lang.Object this$progress = this.getProgress();
        final java.lang.Object other$progress = other.getProgress();
        if (this$progress == null ? other$progress != null : !this$progress.equals(other$progress)) return false;
        final java.lang.Object this$id = this.getId();
        final java.lang.Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final java.lang.Object this$name = this.getName();
        final java.lang.Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final java.lang.Object this$sourcefile = this.getSourcefile();
        final java.lang.Object other$sourcefile = other.getSourcefile();
        if (this$sourcefile == null ? other$sourcefile != null : !this$sourcefile.equals(other$sourcefile))
            return false;
        final java.lang.Object this$resultfile = this.getResultfile();
        final java.lang.Object other$resultfile = other.getResultfile();
        if (this$resultfile == null ? other$resultfile != null : !this$resultfile.equals(other$resultfile))
            return false;
        final java.lang.Object this$completed = this.getCompleted();
        final java.lang.Object other$completed = other.getCompleted();
        if (this$completed == null ? other$completed != null : !this$completed.equals(other$completed)) return false;
        final java.lang.Object this$uploadtime = this.getUploadtime();
        final java.lang.Object other$uploadtime = other.getUploadtime();
        if (this$uploadtime == null ? other$uploadtime != null : !this$uploadtime.equals(other$uploadtime))
            return false;
        final java.lang.Object this$oldwkt = this.getOldwkt();
        final java.lang.Object other$oldwkt = other.getOldwkt();
        if (this$oldwkt == null ? other$oldwkt != null : !this$oldwkt.equals(other$oldwkt)) return false;
        final java.lang.Object this$newwkt = this.getNewwkt();
        final java.lang.Object other$newwkt = other.getNewwkt();
        if (this$newwkt == null ? other$newwkt != null : !this$newwkt.equals(other$newwkt)) return false;
        final java.lang.Object this$tasktype = this.getTasktype();
        final java.lang.Object other$tasktype = other.getTasktype();
        if (this$tasktype == null ? other$tasktype != null : !this$tasktype.equals(other$tasktype)) return false;
        final java.lang.Object this$result = this.getResult();
        final java.lang.Object other$result = other.getResult();
        if (this$result == null ? other$result != null : !this$result.equals(other$result)) return false;
        return true;
    }

    /**
     * A subclass that adds fields can override this to reject plain instances; equals calls it on
     * the other object.
     */
    protected boolean canEqual(final java.lang.Object other) {
        return other instanceof BizEncryptRecords;
    }

    @java.lang.Override
    public int hashCode() {
        // Folds the same fields as equals, so equal records hash alike. Each step multiplies by 59
        // and adds the field's hash, or 43 for null. With every field null, the first two steps
        // give 1*59+43=102 and 102*59+43=6061, and later steps wrap around on int overflow.
        final int PRIME = 59;
        int result = 1;
        // Every mutable field feeds the hash. Changing a record after putting it in a HashSet, or
        // after using it as a HashMap key, makes it unreachable there.
        final java.lang.Object $state = this.getState();
        result = result * PRIME + ($state == null ? 43 : $state.hashCode());
        final java.lang.Object $progress = this.getProgress();
        result = result * PRIME + ($progress == null ? 43 : $progress.hashCode());
        final java.lang.Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final java.lang.Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final java.lang.Object $sourcefile = this.getSourcefile();
        result = result * PRIME + ($sourcefile == null ? 43 : $sourcefile.hashCode());
        final java.lang.Object $resultfile = this.getResultfile();
        result = result * PRIME + ($resultfile == null ? 43 : $resultfile.hashCode());
        final java.lang.Object $completed = this.getCompleted();
        result = result * PRIME + ($completed == null ? 43 : $completed.hashCode());
        final java.lang.Object $uploadtime = this.getUploadtime();
        result = result * PRIME + ($uploadtime == null ? 43 : $uploadtime.hashCode());
        final java.lang.Object $oldwkt = this.getOldwkt();
        result = result * PRIME + ($oldwkt == null ? 43 : $oldwkt.hashCode());
        final java.lang.Object $newwkt = this.getNewwkt();
        result = result * PRIME + ($newwkt == null ? 43 : $newwkt.hashCode());
        final java.lang.Object $tasktype = this.getTasktype();
        result = result * PRIME + ($tasktype == null ? 43 : $tasktype.hashCode());
        final java.lang.Object $result = this.getResult();
        result = result * PRIME + ($result == null ? 43 : $result.hashCode());
        return result;
    }

    @java.lang.Override
    public java.lang.String toString() {
        // Prints every field, including both WKT strings in full, so the text grows as long as the
        // geometries.
        return "BizEncryptRecords(id=" + this.getId() + ", name=" + this.getName() + ", sourcefile=" + this.getSourcefile() + ", resultfile=" + this.getResultfile() + ", state=" + this.getState() + ", completed=" + this.getCompleted() + ", uploadtime=" + this.getUploadtime() + ", progress=" + this.getProgress() + ", oldwkt=" + this.getOldwkt() + ", newwkt=" + this.getNewwkt() + ", tasktype=" + this.getTasktype() + ", result=" + this.getResult() + ")";
    }
}
