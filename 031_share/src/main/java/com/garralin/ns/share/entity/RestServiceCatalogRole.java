/*
 * Maps a row of tb_share_service_catalog_role by adding the f_type and f_isrole columns to those
 * of CatalogRoleInfo. equals and hashCode fold in the inherited state first and then the two own
 * fields, but toString prints only the two. The class itself declares neither Serializable nor a
 * serialVersionUID.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiParam;

@TableName(value = "tb_share_service_catalog_role")
public class RestServiceCatalogRole extends CatalogRoleInfo {

	@ApiParam(name = "type", value = "服务类型（4 数据  5 分析）")
	@TableField(value = "f_type")
	private Integer type;

	@ApiParam(name = "type", value = "服务类型（4 数据  5 分析）")
	@TableField(value = "f_isrole")
	private Integer isRole;

	public Integer getType() {
		return type;
	}

	public Integer getIsRole() {
		return isRole;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setIsRole(Integer isRole) {
		this.isRole = isRole;
	}

	/**
	 * Compares the fields from CatalogRoleInfo, then type and isRole.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof RestServiceCatalogRole))
			return false;
		RestServiceCatalogRole other = (RestServiceCatalogRole) o;
		// The reverse canEqual check keeps equality symmetric with any subclass that narrows
		// canEqual. After it, super.equals must pass before type and isRole are compared.
		if (!other.canEqual((Object) this))
			return false;
		if (!super.equals(o))
			return false;
		Object this$type = this.getType(), other$type = other.getType();
		if (this$type == null ? other$type != null : !this$type.equals(other$type))
			return false;
		Object this$isRole = this.getIsRole(), other$isRole = other.getIsRole();
		if (this$isRole == null ? other$isRole != null : !this$isRole.equals(other$isRole))
			return false;
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof RestServiceCatalogRole;
	}

	/**
	 * Starts from the inherited hash. Keep the fields here in step with equals.
	 */
	@Override
	public int hashCode() {
		// With an inherited hash h and both fields null, the result is (h*59+43)*59+43.
		int PRIME = 59;
		int result = super.hashCode();
		Object $type = this.getType();
		result = result * PRIME + ($type == null ? 43 : $type.hashCode());
		Object $isRole = this.getIsRole();
		result = result * PRIME + ($isRole == null ? 43 : $isRole.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Inherited fields are left out, so roles that differ only in CatalogRoleInfo state print
		// identically.
		return "RestServiceCatalogRole(type=" + this.getType() + ", isRole=" + this.getIsRole() + ")";
	}

}
