/*
 * Maps the tb_share_analysisservice table, adding four columns to the service fields inherited
 * from RestServiceInfo: response time, allowed concurrent requests, cluster and extra data. Every
 * added column uses the IGNORED update strategy, so an update writes them even when null. Equality
 * and hashing first defer to the parent and then cover the four added fields, while toString shows
 * only the added fields.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@TableName("tb_share_analysisservice")
@NoArgsConstructor
@AllArgsConstructor
public class RestAnalysisService extends RestServiceInfo implements Serializable{
    /**
     * exist = false keeps MyBatis-Plus from treating this serialization version number as a
     * column.
     */
    @TableField(exist = false)
	private static final long serialVersionUID = -3541492357907804222L;

	/**
	 * With updateStrategy IGNORED the column is written on update regardless of null, so updating
	 * from an object whose field was never set clears the stored value instead of leaving it.
	 */
	@TableField(value="f_responsetime",updateStrategy=FieldStrategy.IGNORED)
    private Integer responseTime;//响应时间
	
	@TableField(value="f_concurrent",updateStrategy=FieldStrategy.IGNORED)
    private Integer concurrent;//允许并发请求次数
	
	@TableField(value="f_colony",updateStrategy=FieldStrategy.IGNORED)
    private String colony;//服务集群
	
	@TableField(value="f_involveData",updateStrategy=FieldStrategy.IGNORED)
	private String involveData; //包含其它数据
	
	public Integer getResponseTime() {
		return this.responseTime;
	}

	public Integer getConcurrent() {
		return this.concurrent;
	}

	public String getColony() {
		return this.colony;
	}

	public String getInvolveData() {
		return this.involveData;
	}

	public void setResponseTime(final Integer responseTime) {
		this.responseTime = responseTime;
	}

	public void setConcurrent(final Integer concurrent) {
		this.concurrent = concurrent;
	}

	public void setColony(final String colony) {
		this.colony = colony;
	}

	public void setInvolveData(final String involveData) {
		this.involveData = involveData;
	}

	/**
	 * Compares the state inherited from RestServiceInfo and the four fields declared here.
	 */
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof RestAnalysisService)) return false;
		final RestAnalysisService other = (RestAnalysisService) o;
		if (!other.canEqual((Object) this)) return false;
		// The parent comparison runs before the local fields, so records that differ in inherited
		// state are unequal whatever these four fields hold.
		if (!super.equals(o)) return false;
		final Object this$responseTime = this.getResponseTime();
		final Object other$responseTime = other.getResponseTime();
		if (this$responseTime == null ? other$responseTime != null : !this$responseTime.equals(other$responseTime))
			return false;
		final Object this$concurrent = this.getConcurrent();
		final Object other$concurrent = other.getConcurrent();
		if (this$concurrent == null ? other$concurrent != null : !this$concurrent.equals(other$concurrent))
			return false;
		final Object this$colony = this.getColony();
		final Object other$colony = other.getColony();
		if (this$colony == null ? other$colony != null : !this$colony.equals(other$colony)) return false;
		final Object this$involveData = this.getInvolveData();
		final Object other$involveData = other.getInvolveData();
		if (this$involveData == null ? other$involveData != null : !this$involveData.equals(other$involveData))
			return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof RestAnalysisService;
	}

	/**
	 * Hashes the same fields as equals: the inherited hash, then each of the four fields.
	 */
	public int hashCode() {
		final int PRIME = 59;
		// Starting from the parent's hash keeps inherited state in the result; with all four
		// fields null and a parent hash h, the result is h*59^4 plus 43 times (59^3+59^2+59+1),
		// wrapping on int overflow.
		int result = super.hashCode();
		final Object $responseTime = this.getResponseTime();
		result = result * PRIME + ($responseTime == null ? 43 : $responseTime.hashCode());
		final Object $concurrent = this.getConcurrent();
		result = result * PRIME + ($concurrent == null ? 43 : $concurrent.hashCode());
		final Object $colony = this.getColony();
		result = result * PRIME + ($colony == null ? 43 : $colony.hashCode());
		final Object $involveData = this.getInvolveData();
		result = result * PRIME + ($involveData == null ? 43 : $involveData.hashCode());
		return result;
	}

	public String toString() {
		// Inherited fields are left out, so two records that differ only in parent state print the
		// same text while equals tells them apart.
		return "RestAnalysisService(responseTime=" + this.getResponseTime() + ", concurrent=" + this.getConcurrent() + ", colony=" + this.getColony() + ", involveData=" + this.getInvolveData() + ")";
	}
}
