/*
 * Maps one row of table tb_zyfx_serviceset_api to a Java object through MyBatis-Plus. The same
 * class serves as the JSON shape through the Jackson annotations and as the Swagger model through
 * ApiModelProperty. Each stored field is bound to its f_-prefixed column by TableId or TableField,
 * while isTempUrl lives only in memory. Values go in and out only through the plain getters and
 * setters. equals, hashCode and toString read the same twelve instance fields through those
 * getters, including the non-column flag.
 */
package com.garralin.ns.proxy.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.time.LocalDateTime;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Implements Serializable so whole instances can be written out. serialVersionUID below pins the
 * class's serialization version.
 */
@TableName("tb_zyfx_serviceset_api")
public class SimpleZyfxServicesetApi implements Serializable {


    /**
     *                         接口id
     */
    @TableId(value="f_id",type= IdType.ASSIGN_ID)
    private String id;

    /**
     *                         服务资源id
     */
    @TableField("f_objectid")
    @ApiModelProperty(value="服务资源id")
    private String obejctid;

    /**
     *                         接口中文名称
     */
    @TableField("f_name")
    @ApiModelProperty(value="接口中文名称",example = "")
    private String name;

    /**
     *                         接口地址
     */
    @TableField("f_url")
    @ApiModelProperty(value="接口地址",example = "")
    private String url;

    /**
     *                         虚拟地址
     */
    @TableField("f_virtualurl")
    @ApiModelProperty(value="虚拟地址",example = "")
    private String virtualUrl;


    /**
     *                         创建时间
     */
    @TableField("f_createtime")
    @ApiModelProperty(value="创建时间",example = "")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime createtime;

    /**
     *                         更新时间
     */
    @TableField("f_updatetime")
    @ApiModelProperty(value="更新时间",example = "")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime updatetime;

    /**
     *                         排序
     */
    @TableField("f_order")
    @ApiModelProperty(value="排序",example = "")
    private Integer order;

    /**
     *                         服务类型二级类
     */
    @TableField("f_servicetype")
    @ApiModelProperty(value="服务类型二级类",example = "")
    private String servicetype;

    /**
     *                         接口来源：1手动注册；2自动获取；
     */
    @TableField("f_source")
    @ApiModelProperty(value="接口来源：1手动注册；2自动获取；",example = "")
    private Integer source;

    /**
     *                         istest
     */
    @TableField("f_istest")
    @ApiModelProperty(value="istest",example = "")
    private String istest;


    /**
     * Marked exist=false, so MyBatis-Plus leaves it out of generated SQL and it starts as false on
     * every new or loaded object. Because equals and hashCode include it, two objects read from
     * the same row compare unequal once one of them has this flag set to true.
     */
    @TableField(exist=false)
    private Boolean isTempUrl=false;

    /**
     * Fixes the serialization version at 1 instead of letting the JVM compute one from the class
     * shape. Being static, it is not per-object state and equals does not compare it.
     */
    @TableField(exist=false)
    private static final long serialVersionUID=1L;

    /**
     * Holds the key. With IdType.ASSIGN_ID, MyBatis-Plus fills it on insert when it is still null,
     * so it can be null before the first save.
     */
    public String getId() {
        return this.id;
    }

    /**
     * Returns the value of column f_objectid. The property name obejctid, as spelled here, is also
     * the name used in JSON and in toString.
     */
    public String getObejctid() {
        return this.obejctid;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVirtualUrl() {
        return this.virtualUrl;
    }

    public LocalDateTime getCreatetime() {
        return this.createtime;
    }

    public LocalDateTime getUpdatetime() {
        return this.updatetime;
    }

    /**
     * Boxed Integer, so this is null when the column is null; hashCode then counts it as 43.
     */
    public Integer getOrder() {
        return this.order;
    }

    public String getServicetype() {
        return this.servicetype;
    }

    public Integer getSource() {
        return this.source;
    }

    public String getIstest() {
        return this.istest;
    }

    /**
     * Returns null if setIsTempUrl(null) was called, despite the false default. Unboxing that
     * result to a primitive boolean throws NullPointerException.
     */
    public Boolean getIsTempUrl() {
        return this.isTempUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setObejctid(String obejctid) {
        this.obejctid = obejctid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVirtualUrl(String virtualUrl) {
        this.virtualUrl = virtualUrl;
    }

    /**
     * Jackson uses this annotation when building the object from JSON, so the incoming text must
     * be year-month-day hour:minute:second with no fraction, or deserialization fails.
     * DateTimeFormat on the field covers request parameters and form binding instead.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    public void setCreatetime(LocalDateTime createtime) {
        this.createtime = createtime;
    }

    /**
     * Uses the same layout as setCreatetime. No TableField fill setting is declared, so neither
     * timestamp is filled in here automatically.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    public void setUpdatetime(LocalDateTime updatetime) {
        this.updatetime = updatetime;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setServicetype(String servicetype) {
        this.servicetype = servicetype;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public void setIstest(String istest) {
        this.istest = istest;
    }

    /**
     * The only way to change the in-memory flag. It is never written to the table, so the value is
     * gone once the row is read again.
     */
    public void setIsTempUrl(Boolean isTempUrl) {
        this.isTempUrl = isTempUrl;
    }

    /**
     * Reads every field through its getter and returns false at the first difference. Each
     * comparison is null-safe: two nulls count as equal, and null against a value counts as
     * different.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // instanceof also admits subclasses. The canEqual call on the next step lets a subclass
        // that overrides canEqual refuse the match, which keeps equals symmetric.
        if (!(o instanceof SimpleZyfxServicesetApi)) return false;
        final SimpleZyfxServicesetApi other = (SimpleZyfxServicesetApi) o;
        // Asks the other object whether it accepts this one, so a subclass with extra state can
        // decline even after the instanceof test passed.
        if (!other.canEqual((Object) this)) return false;
        final Object this$order = this.getOrder();
        final Object other$order = other.getOrder();
        // The numeric and flag fields are compared first, then the strings and timestamps. The
        // order only affects how early a mismatch returns.
        if (this$order == null ? other$order != null : !this$order.equals(other$order)) return false;
        final Object this$source = this.getSource();
        final Object other$source = other.getSource();
        if (this$source == null ? other$source != null : !this$source.equals(other$source)) return false;
        final Object this$isTempUrl = this.getIsTempUrl();
        final Object other$isTempUrl = other.getIsTempUrl();
        if (this$isTempUrl == null ? other$isTempUrl != null : !this$isTempUrl.equals(other$isTempUrl)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$obejctid = this.getObejctid();
        final Object other$obejctid = other.getObejctid();
        if (this$obejctid == null ? other$obejctid != null : !this$obejctid.equals(other$obejctid)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$url = this.getUrl();
        final Object other$url = other.getUrl();
        if (this$url == null ? other$url != null : !this$url.equals(other$url)) return false;
        final Object this$virtualUrl = this.getVirtualUrl();
        final Object other$virtualUrl = other.getVirtualUrl();
        if (this$virtualUrl == null ? other$virtualUrl != null : !this$virtualUrl.equals(other$virtualUrl))
            return false;
        final Object this$createtime = this.getCreatetime();
        final Object other$createtime = other.getCreatetime();
        if (this$createtime == null ? other$createtime != null : !this$createtime.equals(other$createtime))
            return false;
        final Object this$updatetime = this.getUpdatetime();
        final Object other$updatetime = other.getUpdatetime();
        if (this$updatetime == null ? other$updatetime != null : !this$updatetime.equals(other$updatetime))
            return false;
        final Object this$servicetype = this.getServicetype();
        final Object other$servicetype = other.getServicetype();
        if (this$servicetype == null ? other$servicetype != null : !this$servicetype.equals(other$servicetype))
            return false;
        final Object this$istest = this.getIstest();
        final Object other$istest = other.getIstest();
        if (this$istest == null ? other$istest != null : !this$istest.equals(other$istest)) return false;
        return true;
    }

    /**
     * Protected so subclasses can narrow it. As written, it accepts any instance of this class or
     * a subclass.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SimpleZyfxServicesetApi;
    }

    /**
     * Combines the same twelve fields that equals compares, so equal objects always get equal
     * hashes. Each step multiplies the running value by 59 and adds the field's hash, or 43 for
     * null.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $order = this.getOrder();
        // Example: with order null the running value becomes 1*59+43 = 102, and with source also
        // null it becomes 102*59+43 = 6061. Larger values wrap around within int, which does not
        // matter for hashing.
        result = result * PRIME + ($order == null ? 43 : $order.hashCode());
        final Object $source = this.getSource();
        result = result * PRIME + ($source == null ? 43 : $source.hashCode());
        final Object $isTempUrl = this.getIsTempUrl();
        result = result * PRIME + ($isTempUrl == null ? 43 : $isTempUrl.hashCode());
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $obejctid = this.getObejctid();
        result = result * PRIME + ($obejctid == null ? 43 : $obejctid.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $url = this.getUrl();
        result = result * PRIME + ($url == null ? 43 : $url.hashCode());
        final Object $virtualUrl = this.getVirtualUrl();
        result = result * PRIME + ($virtualUrl == null ? 43 : $virtualUrl.hashCode());
        final Object $createtime = this.getCreatetime();
        result = result * PRIME + ($createtime == null ? 43 : $createtime.hashCode());
        final Object $updatetime = this.getUpdatetime();
        result = result * PRIME + ($updatetime == null ? 43 : $updatetime.hashCode());
        final Object $servicetype = this.getServicetype();
        result = result * PRIME + ($servicetype == null ? 43 : $servicetype.hashCode());
        final Object $istest = this.getIstest();
        result = result * PRIME + ($istest == null ? 43 : $istest.hashCode());
        return result;
    }

    /**
     * Prints all twelve instance fields in declaration order. Null fields appear as the text null,
     * and timestamps use LocalDateTime's own toString rather than the JSON pattern.
     */
    public String toString() {
        return "SimpleZyfxServicesetApi(id=" + this.getId() + ", obejctid=" + this.getObejctid() + ", name=" + this.getName() + ", url=" + this.getUrl() + ", virtualUrl=" + this.getVirtualUrl() + ", createtime=" + this.getCreatetime() + ", updatetime=" + this.getUpdatetime() + ", order=" + this.getOrder() + ", servicetype=" + this.getServicetype() + ", source=" + this.getSource() + ", istest=" + this.getIstest() + ", isTempUrl=" + this.getIsTempUrl() + ")";
    }
}
