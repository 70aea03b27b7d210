/*
 * Holds a review row of tb_share_service_check together with four values that are not columns: one
 * extract record, a list of them, a task and a service-years string. These stay null after a plain
 * load until other code fills them. Only these four values take part in equals, hashCode and
 * toString, and all three ignore the inherited columns.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garralin.ns.task.entity.Task;

import java.io.Serializable;
import java.util.List;

@TableName("tb_share_service_check")
public class RestDataServiceCheck extends RestServiceCheck implements Serializable {
	@TableField(exist = false)
	private static final long serialVersionUID = 8729254506931732525L;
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

	/**
	 * Overrides the accessor pair declared in a supertype, so code holding the parent type reads
	 * and writes this class's list. equals and hashCode use the same list.
	 */
	@Override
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

	@Override
	public void setExtractInfos(List<RestDataExtractInfo> extractInfos) {
		this.extractInfos = extractInfos;
	}

	public void setTaskInfo(Task taskInfo) {
		this.taskInfo = taskInfo;
	}

	public void setServiceYears(String serviceYears) {
		this.serviceYears = serviceYears;
	}

	@Override
	public String toString() {
		return "RestDataServiceCheck(extractInfo=" + this.getExtractInfo() + ", extractInfos=" + this.getExtractInfos()
				+ ", taskInfo=" + this.getTaskInfo() + ", serviceYears=" + this.getServiceYears() + ")";
	}

	public RestDataServiceCheck() {
	}

	/**
	 * Sets only the four extra values; inherited columns start at their defaults.
	 */
	public RestDataServiceCheck(RestDataExtractInfo extractInfo, List<RestDataExtractInfo> extractInfos, Task taskInfo,
			String serviceYears) {
		this.extractInfo = extractInfo;
		this.extractInfos = extractInfos;
		this.taskInfo = taskInfo;
		this.serviceYears = serviceYears;
	}

	/**
	 * Because super.equals is not called, two checks that differ only in inherited columns compare
	 * equal, and a HashSet keeps just one of them.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof RestDataServiceCheck))
			return false;
		RestDataServiceCheck other = (RestDataServiceCheck) o;
		if (!other.canEqual((Object) this))
			return false;
		// Each value is compared with nulls handled: two nulls match, and one null against a set
		// value fails.
		Object this$extractInfo = this.getExtractInfo(), other$extractInfo = other.getExtractInfo();
		if (this$extractInfo == null ? other$extractInfo != null : !this$extractInfo.equals(other$extractInfo))
			return false;
		Object this$extractInfos = this.getExtractInfos(), other$extractInfos = other.getExtractInfos();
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
		return other instanceof RestDataServiceCheck;
	}

	@Override
	public int hashCode() {
		int PRIME = 59;
		// Starts at 1 rather than the inherited hash, so objects with equal extra values hash
		// alike whatever their inherited columns hold. When all four values are null, the result
		// is 21100921.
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
