package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

@TableName("tb_share_service")
public class RestService extends RestServiceInfo implements Serializable {
	@TableField(exist = false)
	private static final long serialVersionUID = -5038367833873643174L;

	/**
	 * No fields are declared here and no inherited ones are compared, so any two RestService
	 * objects are equal. hashCode is always 1 to match.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof RestService))
			return false;
		RestService other = (RestService) o;
		if (!other.canEqual((Object) this))
			return false;
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof RestService;
	}

	@Override
	public int hashCode() {
		int result = 1;
		return result;
	}

	@Override
	public String toString() {
		return "RestService()";
	}
}
