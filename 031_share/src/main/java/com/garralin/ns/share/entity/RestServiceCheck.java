/*
 * Maps rows of tb_share_service_check onto fields inherited from RestServiceCheckInfo and declares
 * no fields of its own. Its equals, canEqual and hashCode defer to the superclass, so two
 * instances compare by that inherited state alone.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

@TableName("tb_share_service_check")
public class RestServiceCheck extends RestServiceCheckInfo implements Serializable {

    /**
     * exist = false tells MyBatis-Plus this constant is not a column.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = -2473087132409822092L;

    @Override
    public String toString() {
        // Prints no field values, not even inherited ones.
        return "RestServiceCheck()";
    }

    /**
     * No fields are declared here, so equality rests on the inherited ones.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RestServiceCheck)) return false;
        final RestServiceCheck other = (RestServiceCheck) o;
        // The other object's canEqual must accept this one as well, so a subclass that narrows
        // canEqual never equals a plain RestServiceCheck, which keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        return super.equals(o);
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof RestServiceCheck;
    }

    /**
     * Hashes the inherited fields, to stay consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        return result;
    }
}
