/*
 * Carries an application row from tb_share_service_apply, the same table RestServiceApply maps,
 * plus four values that are not columns: one extract record, a list of them, a task and a
 * service-years string. Code outside this class must fill all four after loading. Jackson skips
 * any property named handler. equals and hashCode look only at those four values and never at the
 * inherited columns.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garralin.ns.task.entity.Task;

import java.io.Serializable;
import java.util.List;

@TableName("tb_share_service_apply")
@JsonIgnoreProperties(value = "handler")
public class RestDataServiceApply extends RestServiceApply implements Serializable {
	@TableField(exist = false)
	private static final long serialVersionUID = 107251989176875108L;
	/**
	 * exist = false keeps these values out of every MyBatis-Plus select, insert and update, so
	 * they are null after a plain load.
	 */
	@TableField(exist = false)
	private RestDataExtractInfo extractInfo;
	@TableField(exist = false)
	private List<RestDataExtractInfo> extractInfos;
	@TableField(exist = false)
	private Task taskInfo;
	@TableField(exist = false)
	private String serviceYears;

	public RestDataExtractInfo getExtractInfo() {
		return extractInfo;
	}

	public List<RestDataExtractInfo> getExtractInfos() {
		return extractInfos;
	}

	public Task getTaskInfo() {
		return taskInfo;
	}

	public String getServiceYears() {
		return serviceYears;
	}

	public void setExtractInfo(RestDataExtractInfo extractInfo) {
		this.extractInfo = extractInfo;
	}

	public void setExtractInfos(List<RestDataExtractInfo> extractInfos) {
		this.extractInfos = extractInfos;
	}

	public void setTaskInfo(Task taskInfo) {
		this.taskInfo = taskInfo;
	}

	public void setServiceYears(String serviceYears) {
		this.serviceYears = serviceYears;
	}

	/**
	 * Omits inherited fields, so the printed text shows nothing of the stored application itself.
	 */
	@Override
	public String toString() {
		return "RestDataServiceApply(extractInfo=" + this.getExtractInfo() + ", extractInfos=" + this.getExtractInfos()
				+ ", taskInfo=" + this.getTaskInfo() + ", serviceYears=" + this.getServiceYears() + ")";
	}

	public RestDataServiceApply() {
	}

	public RestDataServiceApply(RestDataExtractInfo extractInfo, List<RestDataExtractInfo> extractInfos, Task taskInfo,
			String serviceYears) {
		this.extractInfo = extractInfo;
		this.extractInfos = extractInfos;
		this.taskInfo = taskInfo;
		this.serviceYears = serviceYears;
	}

	/**
	 * super.equals is never called, so two applications with different inherited columns are equal
	 * whenever these four values match. For example, any two instances whose four values are all
	 * null compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof RestDataServiceApply))
			return false;
		RestDataServiceApply other = (RestDataServiceApply) o;
		if (!other.canEqual((Object) this))
			return false;
		Object this$extractInfo = this.getExtractInfo(), other$extractInfo = other.getExtractInfo();
		if (this$extractInfo == null ? other$extractInfo != null : !this$extractInfo.equals(other$extractInfo))
			return false;
		Object this$extractInfos = this.getExtractInfos(), other$extractInfos = other.getExtractInfos();
		// List.equals compares element by element in order, so the same extract records in another
		// order make the objects unequal.
		if (this$extractInfos == null ? other$extractInfos != null : !this$extractInfos.equals(other$extractInfos))
			return false;
		Object this$taskInfo = this.getTaskInfo(), other$taskInfo = other.getTaskInfo();
		if (this$taskInfo == null ? other$taskInfo != null : !this$taskInfo.equals(other$taskInfo))
			return false;
		Object this$serviceYears = this.getServiceYears(), other$serviceYears = other.getServiceYears();
		if (this$serviceYears == null ? other$serviceYears != null : !this$serviceYears.equals(other$serviceYears))
			return false;
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof RestDataServiceApply;
	}

	@Override
	public int hashCode() {
		int PRIME = 59;
		// Starts at 1 instead of the inherited hash. With all four values null, the steps give
		// 102, 6061, 357642 and finally 21100921.
		int result = 1;
		Object $extractInfo = this.getExtractInfo();
		result = result * PRIME + ($extractInfo == null ? 43 : $extractInfo.hashCode());
		Object $extractInfos = this.getExtractInfos();
		result = result * PRIME + ($extractInfos == null ? 43 : $extractInfos.hashCode());
		Object $taskInfo = this.getTaskInfo();
		result = result * PRIME + ($taskInfo == null ? 43 : $taskInfo.hashCode());
		Object $serviceYears = this.getServiceYears();
		result = result * PRIME + ($serviceYears == null ? 43 : $serviceYears.hashCode());
		return result;
	}
}
