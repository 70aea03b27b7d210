/*
 * Maps one row of tb_share_dataservice onto RestServiceInfo plus sixteen columns: a bounding box
 * in x and y, year, region code and name, spatial reference, production time and unit, secret
 * level, source database and table, service type and a parameter string. Every column carries
 * updateStrategy IGNORED, so a MyBatis-Plus update from this entity writes a null field as NULL
 * instead of skipping it. Set every field before updating a loaded row. equals and hashCode
 * combine the inherited state with the own fields in the same order, while toString prints only
 * the own fields.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 数据服务基本信息表
 */
@TableName("tb_share_dataservice")
public class RestDataService extends RestServiceInfo implements Serializable {
	/**
	 * Marked as no column so MyBatis-Plus does not look for it in the table; Java serialization
	 * uses it as the class version.
	 */
	@TableField(exist = false)
	private static final long serialVersionUID = 5277452821240627286L;
	// 数据范围最大x
	@TableField(value = "f_xmax", updateStrategy = FieldStrategy.IGNORED)
	public Double xmax;
	
	// 数据范围最小x
	@TableField(value = "f_xmin", updateStrategy = FieldStrategy.IGNORED)
	public Double xmin;

	// 数据范围最大y
	@TableField(value = "f_ymax", updateStrategy = FieldStrategy.IGNORED)
	public Double ymax;
	
	// 数据范围最小y
	@TableField(value = "f_ymin", updateStrategy = FieldStrategy.IGNORED)
	public Double ymin;

	// 数据年度
	@TableField(value = "f_year", updateStrategy = FieldStrategy.IGNORED)
	public String year;

	// 行政区划
	@TableField(value = "f_xzq", updateStrategy = FieldStrategy.IGNORED)
	public String xzq;
	
	// 行政区划名称
	@TableField(value = "f_xzqname", updateStrategy = FieldStrategy.IGNORED)
	public String xzqName;

	// 空间参考
	@TableField(value = "f_srs", updateStrategy = FieldStrategy.IGNORED)
	public String srs;

	// 数据生产、更新时间
	@TableField(value = "f_producetime", updateStrategy = FieldStrategy.IGNORED)
	@JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	@DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
	public Date produceTime;

	// 数据生产单位
	@TableField(value = "f_produceunit", updateStrategy = FieldStrategy.IGNORED)
	public String produceUnit;

	// 密级
	@TableField(value = "f_secret", updateStrategy = FieldStrategy.IGNORED)
	public Integer secret;

	// 数据库ID
	@TableField(value = "f_databaseid", updateStrategy = FieldStrategy.IGNORED)
	public String databaseId;

	// 图层ID
	@TableField(value = "f_tableid", updateStrategy = FieldStrategy.IGNORED)
	public String tableId;
	
	// 图层名称
	@TableField(value = "f_tablename", updateStrategy = FieldStrategy.IGNORED)
	public String tableName;

	// 数据服务类型
	@TableField(value = "f_dataservicetype", updateStrategy = FieldStrategy.IGNORED)
	public Integer dataServiceType;

	// 参数列表
	@TableField(value = "f_params", updateStrategy = FieldStrategy.IGNORED)
	public String params;

	/**
	 * The fields are public as well, so callers can bypass these accessors. The accessors add no
	 * checks, and equals, hashCode and toString all read through them.
	 */
	public Double getXmax() {
		return xmax;
	}

	public Double getXmin() {
		return xmin;
	}

	public Double getYmax() {
		return ymax;
	}

	public Double getYmin() {
		return ymin;
	}

	public String getYear() {
		return year;
	}

	public String getXzq() {
		return xzq;
	}

	public String getXzqName() {
		return xzqName;
	}

	public String getSrs() {
		return srs;
	}

	public Date getProduceTime() {
		return produceTime;
	}

	public String getProduceUnit() {
		return produceUnit;
	}

	public Integer getSecret() {
		return secret;
	}

	public String getDatabaseId() {
		return databaseId;
	}

	public String getTableId() {
		return tableId;
	}

	public String getTableName() {
		return tableName;
	}

	public Integer getDataServiceType() {
		return dataServiceType;
	}

	public String getParams() {
		return params;
	}

	/**
	 * Setters accept any value, including null. Because of the IGNORED update strategy, a null set
	 * here clears the column on the next update by entity.
	 */
	public void setXmax(Double xmax) {
		this.xmax = xmax;
	}

	public void setXmin(Double xmin) {
		this.xmin = xmin;
	}

	public void setYmax(Double ymax) {
		this.ymax = ymax;
	}

	public void setYmin(Double ymin) {
		this.ymin = ymin;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setXzq(String xzq) {
		this.xzq = xzq;
	}

	public void setXzqName(String xzqName) {
		this.xzqName = xzqName;
	}

	public void setSrs(String srs) {
		this.srs = srs;
	}

	/**
	 * Gives Jackson the same pattern and GMT+8 zone when it sets the field through this setter, so
	 * incoming text must match yyyy-MM-dd HH:mm:ss exactly or parsing fails.
	 */
	@JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	public void setProduceTime(Date produceTime) {
		this.produceTime = produceTime;
	}

	public void setProduceUnit(String produceUnit) {
		this.produceUnit = produceUnit;
	}

	public void setSecret(Integer secret) {
		this.secret = secret;
	}

	public void setDatabaseId(String databaseId) {
		this.databaseId = databaseId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setDataServiceType(Integer dataServiceType) {
		this.dataServiceType = dataServiceType;
	}

	public void setParams(String params) {
		this.params = params;
	}

	/**
	 * Compares the inherited RestServiceInfo fields and the sixteen fields declared here.
	 */
	@Override
	public boolean equals(Object o) {
		// Checks run from cheapest to costliest: identity, type, the reverse canEqual, the
		// inherited state, then each own field. The first mismatch returns false.
		if (o == this)
			return true;
		if (!(o instanceof RestDataService))
			return false;
		RestDataService other = (RestDataService) o;
		// Asks the other object whether it accepts this one. A subclass whose canEqual demands its
		// own type then refuses equality with a plain RestDataService, so a.equals(b) keeps the
		// same answer as b.equals(a).
		if (!other.canEqual((Object) this))
			return false;
		// Passes the same argument on to RestServiceInfo.equals. Any difference there ends the
		// comparison before the own fields are read.
		if (!super.equals(o))
			return false;
		// Each field is compared with nulls handled: two nulls match, and one null against a value
		// fails. Double.equals compares bit patterns, so 0.0 and -0.0 differ while two NaN values
		// match.
		Object this$xmax = this.getXmax(), other$xmax = other.getXmax();
		if (this$xmax == null ? other$xmax != null : !this$xmax.equals(other$xmax))
			return false;
		Object this$xmin = this.getXmin(), other$xmin = other.getXmin();
		if (this$xmin == null ? other$xmin != null : !this$xmin.equals(other$xmin))
			return false;
		Object this$ymax = this.getYmax(), other$ymax = other.getYmax();
		if (this$ymax == null ? other$ymax != null : !this$ymax.equals(other$ymax))
			return false;
		Object this$ymin = this.getYmin(), other$ymin = other.getYmin();
		if (this$ymin == null ? other$ymin != null : !this$ymin.equals(other$ymin))
			return false;
		Object this$secret = this.getSecret(), other$secret = other.getSecret();
		if (this$secret == null ? other$secret != null : !this$secret.equals(other$secret))
			return false;
		Object this$dataServiceType = this.getDataServiceType(), other$dataServiceType = other.getDataServiceType();
		if (this$dataServiceType == null ? other$dataServiceType != null
				: !this$dataServiceType.equals(other$dataServiceType))
			return false;
		Object this$year = this.getYear(), other$year = other.getYear();
		if (this$year == null ? other$year != null : !this$year.equals(other$year))
			return false;
		Object this$xzq = this.getXzq(), other$xzq = other.getXzq();
		if (this$xzq == null ? other$xzq != null : !this$xzq.equals(other$xzq))
			return false;
		Object this$xzqName = this.getXzqName(), other$xzqName = other.getXzqName();
		if (this$xzqName == null ? other$xzqName != null : !this$xzqName.equals(other$xzqName))
			return false;
		Object this$srs = this.getSrs(), other$srs = other.getSrs();
		if (this$srs == null ? other$srs != null : !this$srs.equals(other$srs))
			return false;
		// Date.equals compares millisecond values, so two times that print alike in yyyy-MM-dd
		// HH:mm:ss but differ in milliseconds are unequal.
		Object this$produceTime = this.getProduceTime(), other$produceTime = other.getProduceTime();
		if (this$produceTime == null ? other$produceTime != null : !this$produceTime.equals(other$produceTime))
			return false;
		Object this$produceUnit = this.getProduceUnit(), other$produceUnit = other.getProduceUnit();
		if (this$produceUnit == null ? other$produceUnit != null : !this$produceUnit.equals(other$produceUnit))
			return false;
		Object this$databaseId = this.getDatabaseId(), other$databaseId = other.getDatabaseId();
		if (this$databaseId == null ? other$databaseId != null : !this$databaseId.equals(other$databaseId))
			return false;
		Object this$tableId = this.getTableId(), other$tableId = other.getTableId();
		if (this$tableId == null ? other$tableId != null : !this$tableId.equals(other$tableId))
			return false;
		Object this$tableName = this.getTableName(), other$tableName = other.getTableName();
		if (this$tableName == null ? other$tableName != null : !this$tableName.equals(other$tableName))
			return false;
		Object this$params = this.getParams(), other$params = other.getParams();
		if (this$params == null ? other$params != null : !this$params.equals(other$params))
			return false;
		return true;
	}

	/**
	 * A subclass that adds fields can override this to refuse plain instances; equals calls it on
	 * the other object to keep comparisons symmetric.
	 */
	protected boolean canEqual(Object other) {
		return other instanceof RestDataService;
	}

	@Override
	public int hashCode() {
		// Starts from the inherited hash and folds in each own field in the order equals checks
		// them, multiplying by 59 and adding the field's hash, or 43 for null. With an inherited
		// hash h and xmax null, the first step gives h*59+43. Overflow wraps silently. Any field
		// added to equals must also be added here so that equal objects keep equal hashes.
		int PRIME = 59;
		int result = super.hashCode();
		Object $xmax = this.getXmax();
		result = result * PRIME + ($xmax == null ? 43 : $xmax.hashCode());
		Object $xmin = this.getXmin();
		result = result * PRIME + ($xmin == null ? 43 : $xmin.hashCode());
		Object $ymax = this.getYmax();
		result = result * PRIME + ($ymax == null ? 43 : $ymax.hashCode());
		Object $ymin = this.getYmin();
		result = result * PRIME + ($ymin == null ? 43 : $ymin.hashCode());
		Object $secret = this.getSecret();
		result = result * PRIME + ($secret == null ? 43 : $secret.hashCode());
		Object $dataServiceType = this.getDataServiceType();
		result = result * PRIME + ($dataServiceType == null ? 43 : $dataServiceType.hashCode());
		Object $year = this.getYear();
		result = result * PRIME + ($year == null ? 43 : $year.hashCode());
		Object $xzq = this.getXzq();
		result = result * PRIME + ($xzq == null ? 43 : $xzq.hashCode());
		Object $xzqName = this.getXzqName();
		result = result * PRIME + ($xzqName == null ? 43 : $xzqName.hashCode());
		Object $srs = this.getSrs();
		result = result * PRIME + ($srs == null ? 43 : $srs.hashCode());
		Object $produceTime = this.getProduceTime();
		result = result * PRIME + ($produceTime == null ? 43 : $produceTime.hashCode());
		Object $produceUnit = this.getProduceUnit();
		result = result * PRIME + ($produceUnit == null ? 43 : $produceUnit.hashCode());
		Object $databaseId = this.getDatabaseId();
		result = result * PRIME + ($databaseId == null ? 43 : $databaseId.hashCode());
		Object $tableId = this.getTableId();
		result = result * PRIME + ($tableId == null ? 43 : $tableId.hashCode());
		Object $tableName = this.getTableName();
		result = result * PRIME + ($tableName == null ? 43 : $tableName.hashCode());
		Object $params = this.getParams();
		result = result * PRIME + ($params == null ? 43 : $params.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Prints only the fields declared here, so two objects that differ only in inherited
		// fields print the same text. produceTime appears through Date.toString, not the JSON
		// pattern.
		return "RestDataService(xmax=" + this.getXmax() + ", xmin=" + this.getXmin() + ", ymax=" + this.getYmax()
				+ ", ymin=" + this.getYmin() + ", year=" + this.getYear() + ", xzq=" + this.getXzq() + ", xzqName="
				+ this.getXzqName() + ", srs=" + this.getSrs() + ", produceTime=" + this.getProduceTime()
				+ ", produceUnit=" + this.getProduceUnit() + ", secret=" + this.getSecret() + ", databaseId="
				+ this.getDatabaseId() + ", tableId=" + this.getTableId() + ", tableName=" + this.getTableName()
				+ ", dataServiceType=" + this.getDataServiceType() + ", params=" + this.getParams() + ")";
	}

	/**
	 * Needed for instantiation by reflection, as Jackson does by default when no creator is
	 * marked. Both inherited and own fields start null.
	 */
	public RestDataService() {
	}

	/**
	 * Sets only the fields declared here and leaves inherited ones at their defaults. The first
	 * four parameters are all Double, so swapping xmax and xmin, or the x and y bounds, compiles
	 * without complaint.
	 */
	public RestDataService(Double xmax, Double xmin, Double ymax, Double ymin, String year, String xzq, String xzqName,
			String srs, Date produceTime, String produceUnit, Integer secret, String databaseId, String tableId,
			String tableName, Integer dataServiceType, String params) {
		this.xmax = xmax;
		this.xmin = xmin;
		this.ymax = ymax;
		this.ymin = ymin;
		this.year = year;
		this.xzq = xzq;
		this.xzqName = xzqName;
		this.srs = srs;
		this.produceTime = produceTime;
		this.produceUnit = produceUnit;
		this.secret = secret;
		this.databaseId = databaseId;
		this.tableId = tableId;
		this.tableName = tableName;
		this.dataServiceType = dataServiceType;
		this.params = params;
	}

}
