/*
 * Maps tb_share_service rows using only the columns inherited from RestServiceInfo. Equality needs
 * both sides to be RestService instances accepted by canEqual and then the inherited comparison,
 * and the hash is the inherited hash unchanged.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

@TableName("tb_share_service")
public class RestService extends RestServiceInfo implements Serializable {
	@TableField(exist = false)
	private static final long serialVersionUID = -5038367833873643174L;

	/**
	 * No fields are declared here, so equality and hash code rest on the inherited ones.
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
		return super.equals(o);
	}

	protected boolean canEqual(Object other) {
		return other instanceof RestService;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		return result;
	}

	@Override
	public String toString() {
		// Prints fixed text with no field values.
		return "RestService()";
	}
}
