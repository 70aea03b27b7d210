/*
 * A MyBatis-Plus entity for table tb_proxy_access_roll, where each row holds one IP on a list,
 * with its resource, authorizer, list type, block and expiry times, reason, source and status.
 * Instances are built through the all-args constructor, the nested builder or the setters, and
 * MyBatis-Plus fills in a UUID string id on insert when id is unset. equals and hashCode are
 * value-based over all ten fields. Because the object is mutable, changing a field after it is
 * placed in a hash-based collection makes it unfindable there.
 */
package com.garralin.ns.proxy.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 名单记录信息
 *
 */
@TableName("tb_proxy_access_roll")
public class AccessRoll implements Serializable {

    /**
     * Marked as not existing in the table, so MyBatis-Plus never maps it to a column.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1636898094246174766L;

    /**
     * id
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    /**
     * 资源ID
     */
    @TableField("f_resourceid")
    private String resourceId;

    /**
     * 授权者ID
     */
    @TableField("f_authorizerid")
    private String authorizerId;

    /**
     * 名单类型
     */
    @TableField("f_roll")
    private Integer roll;

    /**
     * IP地址
     */
    @TableField("f_ip")
    private String ip;

    /**
     * 拉入名单时间
     */
    @TableField("f_blockedat")
    private Long blockedAt;

    /**
     * 过期时间
     */
    @TableField("f_expiresat")
    private Long expiresAt;

    /**
     * 拉入名单原因
     */
    @TableField("f_reason")
    private String reason;

    /**
     * 拉入名单来源类型
     */
    @TableField("f_source")
    private String source;

    /**
     * 状态
     */
    @TableField("f_status")
    private Integer status;

    @Override
    public String toString() {
        // Prints only ip, the two times, and reason, under the label BlacklistRecord. The times
        // are treated as epoch milliseconds and rendered through Date.toString in the JVM default
        // time zone. A null time prints as null rather than failing.
        return String.format("BlacklistRecord{ip='%s', blockedAt=%s, expiresAt=%s, reason='%s'}",
                ip, blockedAt == null ? null : new Date(blockedAt),
                expiresAt == null ? null : new Date(expiresAt), reason);
    }

    /**
     * Each call returns a fresh builder whose fields all start as null.
     */
    public static AccessRollBuilder builder() {
        return new AccessRollBuilder();
    }

    public String getId() {
        return this.id;
    }

    public String getResourceId() {
        return this.resourceId;
    }

    public String getAuthorizerId() {
        return this.authorizerId;
    }

    /**
     * Boxed type, so it may be null on records that were never set. equals and hashCode handle
     * that.
     */
    public Integer getRoll() {
        return this.roll;
    }

    public String getIp() {
        return this.ip;
    }

    /**
     * Epoch milliseconds, as assumed by toString.
     */
    public Long getBlockedAt() {
        return this.blockedAt;
    }

    public Long getExpiresAt() {
        return this.expiresAt;
    }

    public String getReason() {
        return this.reason;
    }

    public String getSource() {
        return this.source;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setAuthorizerId(String authorizerId) {
        this.authorizerId = authorizerId;
    }

    public void setRoll(Integer roll) {
        this.roll = roll;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setBlockedAt(Long blockedAt) {
        this.blockedAt = blockedAt;
    }

    public void setExpiresAt(Long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Two records are equal only when all ten fields match. Each comparison is null-safe: two
     * nulls count as equal, and one null against a value does not.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AccessRoll)) return false;
        final AccessRoll other = (AccessRoll) o;
        // Asks the other object whether it accepts this one, so a subclass that overrides canEqual
        // can refuse equality with a plain AccessRoll and keep equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$roll = this.getRoll();
        final Object other$roll = other.getRoll();
        if (this$roll == null ? other$roll != null : !this$roll.equals(other$roll)) return false;
        final Object this$blockedAt = this.getBlockedAt();
        final Object other$blockedAt = other.getBlockedAt();
        if (this$blockedAt == null ? other$blockedAt != null : !this$blockedAt.equals(other$blockedAt))
            return false;
        final Object this$expiresAt = this.getExpiresAt();
        final Object other$expiresAt = other.getExpiresAt();
        if (this$expiresAt == null ? other$expiresAt != null : !this$expiresAt.equals(other$expiresAt))
            return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$resourceId = this.getResourceId();
        final Object other$resourceId = other.getResourceId();
        if (this$resourceId == null ? other$resourceId != null : !this$resourceId.equals(other$resourceId))
            return false;
        final Object this$authorizerId = this.getAuthorizerId();
        final Object other$authorizerId = other.getAuthorizerId();
        if (this$authorizerId == null ? other$authorizerId != null : !this$authorizerId.equals(other$authorizerId))
            return false;
        final Object this$ip = this.getIp();
        final Object other$ip = other.getIp();
        if (this$ip == null ? other$ip != null : !this$ip.equals(other$ip)) return false;
        final Object this$reason = this.getReason();
        final Object other$reason = other.getReason();
        if (this$reason == null ? other$reason != null : !this$reason.equals(other$reason)) return false;
        final Object this$source = this.getSource();
        final Object other$source = other.getSource();
        if (this$source == null ? other$source != null : !this$source.equals(other$source)) return false;
        return true;
    }

    /**
     * Subclasses that add state should override this to accept only their own type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof AccessRoll;
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals, so equal records always hash alike. A null field adds
        // 43, so with roll and blockedAt null the running value is 1*59+43=102, then
        // 102*59+43=6061.
        final int PRIME = 59;
        int result = 1;
        final Object $roll = this.getRoll();
        result = result * PRIME + ($roll == null ? 43 : $roll.hashCode());
        final Object $blockedAt = this.getBlockedAt();
        result = result * PRIME + ($blockedAt == null ? 43 : $blockedAt.hashCode());
        final Object $expiresAt = this.getExpiresAt();
        result = result * PRIME + ($expiresAt == null ? 43 : $expiresAt.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $resourceId = this.getResourceId();
        result = result * PRIME + ($resourceId == null ? 43 : $resourceId.hashCode());
        final Object $authorizerId = this.getAuthorizerId();
        result = result * PRIME + ($authorizerId == null ? 43 : $authorizerId.hashCode());
        final Object $ip = this.getIp();
        result = result * PRIME + ($ip == null ? 43 : $ip.hashCode());
        final Object $reason = this.getReason();
        result = result * PRIME + ($reason == null ? 43 : $reason.hashCode());
        final Object $source = this.getSource();
        result = result * PRIME + ($source == null ? 43 : $source.hashCode());
        return result;
    }

    /**
     * No-arg constructor for frameworks that create the entity reflectively and then fill it
     * through setters.
     */
    public AccessRoll() {
    }

    /**
     * Parameters are positional, and several share a type (String ids, Long times), so callers
     * must keep this exact order.
     */
    public AccessRoll(String id, String resourceId, String authorizerId, Integer roll, String ip, Long blockedAt, Long expiresAt, String reason, String source, Integer status) {
        this.id = id;
        this.resourceId = resourceId;
        this.authorizerId = authorizerId;
        this.roll = roll;
        this.ip = ip;
        this.blockedAt = blockedAt;
        this.expiresAt = expiresAt;
        this.reason = reason;
        this.source = source;
        this.status = status;
    }

    /**
     * Collects field values and builds a new AccessRoll on each build call, so one builder can
     * produce several independent records.
     */
    public static class AccessRollBuilder {
        private String id;
        private String resourceId;
        private String authorizerId;
        private Integer roll;
        private String ip;
        private Long blockedAt;
        private Long expiresAt;
        private String reason;
        private String source;
        private Integer status;

        /**
         * Package-private, so outside code obtains a builder only through AccessRoll.builder().
         */
        AccessRollBuilder() {
        }

        public AccessRollBuilder id(String id) {
            this.id = id;
            return this;
        }

        public AccessRollBuilder resourceId(String resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public AccessRollBuilder authorizerId(String authorizerId) {
            this.authorizerId = authorizerId;
            return this;
        }

        public AccessRollBuilder roll(Integer roll) {
            this.roll = roll;
            return this;
        }

        public AccessRollBuilder ip(String ip) {
            this.ip = ip;
            return this;
        }

        public AccessRollBuilder blockedAt(Long blockedAt) {
            this.blockedAt = blockedAt;
            return this;
        }

        public AccessRollBuilder expiresAt(Long expiresAt) {
            this.expiresAt = expiresAt;
            return this;
        }

        public AccessRollBuilder reason(String reason) {
            this.reason = reason;
            return this;
        }

        public AccessRollBuilder source(String source) {
            this.source = source;
            return this;
        }

        public AccessRollBuilder status(Integer status) {
            this.status = status;
            return this;
        }

        /**
         * Arguments follow the constructor's order; swapping blockedAt and expiresAt, both Long,
         * would still compile.
         */
        public AccessRoll build() {
            return new AccessRoll(this.id, this.resourceId, this.authorizerId, this.roll, this.ip, this.blockedAt, this.expiresAt, this.reason, this.source, this.status);
        }

        @Override
        public String toString() {
            // Unlike the entity's toString, this prints every field, and the times appear as raw
            // numbers.
            return "AccessRoll.AccessRollBuilder(id=" + this.id + ", resourceId=" + this.resourceId + ", authorizerId=" + this.authorizerId + ", roll=" + this.roll + ", ip=" + this.ip + ", blockedAt=" + this.blockedAt + ", expiresAt=" + this.expiresAt + ", reason=" + this.reason + ", source=" + this.source + ", status=" + this.status + ")";
        }
    }
}
