/*
 * Holds one row of table tb_zyfx_serviceset_api, an interface entry linked to a service resource,
 * mapped column by column through MyBatis-Plus @TableField annotations and described for Swagger
 * with @ApiModelProperty. Each persisted column is a private field with a plain getter and setter,
 * while isTempUrl lives only in memory. equals and hashCode walk the same nineteen fields in the
 * same order, the id included, so two instances count as equal only when every field matches.
 * toString prints every field, the JSON text columns included.
 */
package com.garralin.ns.zyfx.domain;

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
 * The key is a String in column f_id; with IdType.ASSIGN_ID, MyBatis-Plus fills it from its
 * identifier generator on insert when it is still null, so new rows can be saved without setting
 * it.
 */
@TableName("tb_zyfx_serviceset_api")
public class ZyfxServicesetApi implements Serializable {

    /**
     * ID
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * Links this interface to its service resource; the column is f_objectid while the Java
     * property is obejctid, so wrappers built from property names and SQL written against columns
     * use different spellings.
     */
    @TableField("f_objectid")
    @ApiModelProperty("服务资源id")
    private String obejctid;

    /**
     * A plain String: the codes listed in the description are neither parsed nor checked here, so
     * a value such as "1,2" is stored exactly as given, and null is allowed.
     */
    @TableField("f_method")
    @ApiModelProperty(value = "支持的方法类型,多个用逗号隔开（1.get 2.post 3.put 4.delete)", example = "")
    private String method;

    /**
     * Like outputparams, requestexample, reponseexample and otherparams, this holds JSON as raw
     * text; nothing in this class parses it, so malformed JSON is persisted unchanged.
     */
    @TableField("f_inputparams")
    @ApiModelProperty(value = "接口参数(json存储）", example = "")
    private String inputparams;

    @TableField("f_outputparams")
    @ApiModelProperty(value = "输出参数(json存储）", example = "")
    private String outputparams;

    @TableField("f_requestexample")
    @ApiModelProperty(value = "请求示例(json存储）", example = "")
    private String requestexample;

    @TableField("f_reponseexample")
    @ApiModelProperty(value = "返回示例(json存储）", example = "")
    private String reponseexample;

    @TableField("f_name")
    @ApiModelProperty(value = "接口中文名称", example = "")
    private String name;

    @TableField("f_url")
    @ApiModelProperty(value = "接口地址", example = "")
    private String url;

    @TableField("f_otherparams")
    @ApiModelProperty(value = "预留扩展参数(json 存储）", example = "")
    private String otherparams;

    /**
     * Stored in its own column f_virtualurl; this class never derives it from url or url from it,
     * so the two can be set independently.
     */
    @TableField("f_virtualurl")
    @ApiModelProperty(value = "虚拟地址", example = "")
    private String virtualUrl;

    @TableField("f_createtime")
    @ApiModelProperty(value = "创建时间", example = "")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime createtime;

    /**
     * Like createtime, this is only set through its setter; no code in this class refreshes it
     * when other fields change.
     */
    @TableField("f_updatetime")
    @ApiModelProperty(value = "更新时间", example = "")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime updatetime;

    @TableField("f_order")
    @ApiModelProperty(value = "排序", example = "")
    private Integer order;

    @TableField("f_servicetype")
    @ApiModelProperty(value = "服务类型二级类", example = "")
    private String servicetype;

    /**
     * Integer code as the description gives (1 or 2); no other value is rejected here, and null is
     * accepted.
     */
    @TableField("f_source")
    @ApiModelProperty(value = "接口来源：1手动注册；2自动获取；", example = "")
    private Integer source;

    @TableField("f_desc")
    @ApiModelProperty(value = "接口中文描述", example = "")
    private String desc;

    /**
     * Kept as a String, not a Boolean, so any text is accepted and stored as given.
     */
    @TableField("f_istest")
    @ApiModelProperty(value = "istest", example = "")
    private String istest;

    /**
     * exist = false keeps this flag out of every MyBatis-Plus statement, so it never reaches the
     * table and each row read back starts at false; it still takes part in equals, hashCode and
     * toString.
     */
    @TableField(exist = false)
    private Boolean isTempUrl = false;


    /**
     * Static, so neither the row mapping nor Java serialization treats it as instance data; it
     * only fixes the serialized class version.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * Getters hand back the stored references; String, Integer and LocalDateTime are immutable, so
     * callers cannot change this object through the returned values.
     */
    public String getId() {
        return id;
    }

    public String getObejctid() {
        return obejctid;
    }

    public String getMethod() {
        return method;
    }

    public String getInputparams() {
        return inputparams;
    }

    public String getOutputparams() {
        return outputparams;
    }

    public String getRequestexample() {
        return requestexample;
    }

    public String getReponseexample() {
        return reponseexample;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getOtherparams() {
        return otherparams;
    }

    public String getVirtualUrl() {
        return virtualUrl;
    }

    public LocalDateTime getCreatetime() {
        return createtime;
    }

    public LocalDateTime getUpdatetime() {
        return updatetime;
    }

    public Integer getOrder() {
        return order;
    }

    public String getServicetype() {
        return servicetype;
    }

    public Integer getSource() {
        return source;
    }

    public String getDesc() {
        return desc;
    }

    public String getIstest() {
        return istest;
    }

    /**
     * Returns the wrapper, which is null after setIsTempUrl(null); unboxing such a result into a
     * boolean throws NullPointerException.
     */
    public Boolean getIsTempUrl() {
        return isTempUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setObejctid(String obejctid) {
        this.obejctid = obejctid;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setInputparams(String inputparams) {
        this.inputparams = inputparams;
    }

    public void setOutputparams(String outputparams) {
        this.outputparams = outputparams;
    }

    public void setRequestexample(String requestexample) {
        this.requestexample = requestexample;
    }

    public void setReponseexample(String reponseexample) {
        this.reponseexample = reponseexample;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOtherparams(String otherparams) {
        this.otherparams = otherparams;
    }

    public void setVirtualUrl(String virtualUrl) {
        this.virtualUrl = virtualUrl;
    }

    /**
     * Repeats the field's pattern on the setter so that JSON read through this setter expects the
     * same yyyy-MM-dd HH:mm:ss form the getter side writes.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    public void setCreatetime(LocalDateTime createtime) {
        this.createtime = createtime;
    }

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

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIstest(String istest) {
        this.istest = istest;
    }

    /**
     * Accepts null, which replaces the default false and is then treated by equals and hashCode as
     * a distinct value from false.
     */
    public void setIsTempUrl(Boolean isTempUrl) {
        this.isTempUrl = isTempUrl;
    }

    /**
     * Compares all nineteen fields one by one and returns false at the first difference: order,
     * source and isTempUrl first, then the rest in declaration order.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ZyfxServicesetApi)) return false;
        final ZyfxServicesetApi other = (ZyfxServicesetApi) o;
        // Asking the other object's canEqual rather than only this class's check lets a subclass
        // that overrides canEqual refuse equality with plain instances, so a.equals(b) and
        // b.equals(a) give the same answer.
        if (!other.canEqual((Object) this)) return false;
        final Object this$order = this.getOrder();
        final Object other$order = other.getOrder();
        // Null-safe test repeated for every field: null matches only null; otherwise
        // Integer.equals compares values, so two separately boxed 100s are equal.
        if (this$order == null ? other$order != null : !this$order.equals(other$order)) return false;
        final Object this$source = this.getSource();
        final Object other$source = other.getSource();
        if (this$source == null ? other$source != null : !this$source.equals(other$source)) return false;
        final Object this$isTempUrl = this.getIsTempUrl();
        final Object other$isTempUrl = other.getIsTempUrl();
        if (this$isTempUrl == null ? other$isTempUrl != null : !this$isTempUrl.equals(other$isTempUrl)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Two rows with the same id but any other differing field are unequal here, so this is a
        // full-value comparison, not an identity by key.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$obejctid = this.getObejctid();
        final Object other$obejctid = other.getObejctid();
        if (this$obejctid == null ? other$obejctid != null : !this$obejctid.equals(other$obejctid)) return false;
        final Object this$method = this.getMethod();
        final Object other$method = other.getMethod();
        if (this$method == null ? other$method != null : !this$method.equals(other$method)) return false;
        final Object this$inputparams = this.getInputparams();
        final Object other$inputparams = other.getInputparams();
        if (this$inputparams == null ? other$inputparams != null : !this$inputparams.equals(other$inputparams))
            return false;
        final Object this$outputparams = this.getOutputparams();
        final Object other$outputparams = other.getOutputparams();
        if (this$outputparams == null ? other$outputparams != null : !this$outputparams.equals(other$outputparams))
            return false;
        final Object this$requestexample = this.getRequestexample();
        final Object other$requestexample = other.getRequestexample();
        if (this$requestexample == null ? other$requestexample != null : !this$requestexample.equals(other$requestexample))
            return false;
        final Object this$reponseexample = this.getReponseexample();
        final Object other$reponseexample = other.getReponseexample();
        if (this$reponseexample == null ? other$reponseexample != null : !this$reponseexample.equals(other$reponseexample))
            return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$url = this.getUrl();
        final Object other$url = other.getUrl();
        if (this$url == null ? other$url != null : !this$url.equals(other$url)) return false;
        final Object this$otherparams = this.getOtherparams();
        final Object other$otherparams = other.getOtherparams();
        if (this$otherparams == null ? other$otherparams != null : !this$otherparams.equals(other$otherparams))
            return false;
        final Object this$virtualUrl = this.getVirtualUrl();
        final Object other$virtualUrl = other.getVirtualUrl();
        if (this$virtualUrl == null ? other$virtualUrl != null : !this$virtualUrl.equals(other$virtualUrl))
            return false;
        final Object this$createtime = this.getCreatetime();
        final Object other$createtime = other.getCreatetime();
        // LocalDateTime.equals compares down to the nanosecond, so two times that print alike
        // under the JSON pattern can still make this return false.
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
        final Object this$desc = this.getDesc();
        final Object other$desc = other.getDesc();
        if (this$desc == null ? other$desc != null : !this$desc.equals(other$desc)) return false;
        final Object this$istest = this.getIstest();
        final Object other$istest = other.getIstest();
        if (this$istest == null ? other$istest != null : !this$istest.equals(other$istest)) return false;
        // Reached only when all nineteen pairs matched, including pairs where both sides were
        // null.
        return true;
    }

    /**
     * Subclasses that add fields can override this to return false for plain instances, keeping
     * equality symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof ZyfxServicesetApi;
    }

    @Override
    public int hashCode() {
        // Folds fields in the same order as equals, multiplying by 59 each step. Example with
        // order and source null and isTempUrl false: 1*59+43 = 102, then 102*59+43 = 6061, then
        // 6061*59+1237 = 358836, where 1237 is Boolean.FALSE.hashCode(); later steps overflow int
        // and wrap without error.
        final int PRIME = 59;
        int result = 1;
        final Object $order = this.getOrder();
        // A null field adds the fixed 43, so nulls still shift the result by position and equal
        // objects with the same nulls hash alike.
        result = result * PRIME + ($order == null ? 43 : $order.hashCode());
        final Object $source = this.getSource();
        result = result * PRIME + ($source == null ? 43 : $source.hashCode());
        final Object $isTempUrl = this.getIsTempUrl();
        result = result * PRIME + ($isTempUrl == null ? 43 : $isTempUrl.hashCode());
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $obejctid = this.getObejctid();
        result = result * PRIME + ($obejctid == null ? 43 : $obejctid.hashCode());
        final Object $method = this.getMethod();
        result = result * PRIME + ($method == null ? 43 : $method.hashCode());
        final Object $inputparams = this.getInputparams();
        result = result * PRIME + ($inputparams == null ? 43 : $inputparams.hashCode());
        final Object $outputparams = this.getOutputparams();
        result = result * PRIME + ($outputparams == null ? 43 : $outputparams.hashCode());
        final Object $requestexample = this.getRequestexample();
        result = result * PRIME + ($requestexample == null ? 43 : $requestexample.hashCode());
        final Object $reponseexample = this.getReponseexample();
        result = result * PRIME + ($reponseexample == null ? 43 : $reponseexample.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $url = this.getUrl();
        result = result * PRIME + ($url == null ? 43 : $url.hashCode());
        final Object $otherparams = this.getOtherparams();
        result = result * PRIME + ($otherparams == null ? 43 : $otherparams.hashCode());
        final Object $virtualUrl = this.getVirtualUrl();
        result = result * PRIME + ($virtualUrl == null ? 43 : $virtualUrl.hashCode());
        final Object $createtime = this.getCreatetime();
        result = result * PRIME + ($createtime == null ? 43 : $createtime.hashCode());
        final Object $updatetime = this.getUpdatetime();
        result = result * PRIME + ($updatetime == null ? 43 : $updatetime.hashCode());
        final Object $servicetype = this.getServicetype();
        result = result * PRIME + ($servicetype == null ? 43 : $servicetype.hashCode());
        final Object $desc = this.getDesc();
        result = result * PRIME + ($desc == null ? 43 : $desc.hashCode());
        final Object $istest = this.getIstest();
        result = result * PRIME + ($istest == null ? 43 : $istest.hashCode());
        // Built from the same fields as equals, so equal objects give equal hashes; changing any
        // field, including isTempUrl, after the object is used as a HashMap key or HashSet element
        // leaves it filed under its old hash.
        return result;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order, printing null fields as the text null;
        // the raw JSON columns are included whole, so the output can be long.
        return "ZyfxServicesetApi(id=" + this.getId() + ", obejctid=" + this.getObejctid() + ", method=" + this.getMethod() + ", inputparams=" + this.getInputparams() + ", outputparams=" + this.getOutputparams() + ", requestexample=" + this.getRequestexample() + ", reponseexample=" + this.getReponseexample() + ", name=" + this.getName() + ", url=" + this.getUrl() + ", otherparams=" + this.getOtherparams() + ", virtualUrl=" + this.getVirtualUrl() + ", createtime=" + this.getCreatetime() + ", updatetime=" + this.getUpdatetime() + ", order=" + this.getOrder() + ", servicetype=" + this.getServicetype() + ", source=" + this.getSource() + ", desc=" + this.getDesc() + ", istest=" + this.getIstest() + ", isTempUrl=" + this.getIsTempUrl() + ")";
    }
}
