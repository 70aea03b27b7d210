/*
 * Holds one row of the tb_zyfx_toolset table as a MyBatis-Plus entity, with a String, Long or
 * Integer property for each column plus an isTempUrl flag that is never stored. Plain getters and
 * setters move values in and out, and Swagger annotations describe most columns for the API docs.
 * Equality, hashing and the text form all read every instance field through its getter, including
 * isTempUrl. So two objects built from the same row stop being equal once only one of them has
 * that flag changed.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * MyBatis-Plus maps the class to tb_zyfx_toolset, and each persisted property names its f_ column
 * explicitly. Renaming a Java field therefore leaves the column it reads and writes unchanged.
 */
@TableName(value = "tb_zyfx_toolset")
public class ZyfxToolset implements Serializable {

    /**
     * With ASSIGN_ID, MyBatis-Plus generates a value for id on insert when it is still null, and
     * keeps a value the caller set beforehand. Because the field is a String, the generated number
     * is held as text.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 支持的方法类型（1.get 2.post 3.put 4.delete)
     */
    @TableField(value = "f_method")
    @ApiModelProperty(value = "支持的方法类型（1.get 2.post 3.put 4.delete)",example = "")
    private String method;

    /**
     * 服务地址
     */
    @TableField(value = "f_url")
    @ApiModelProperty(value = "服务地址",example = "")
    private String url;

    /**
     * 输入参数
     */
    @TableField(value = "f_inputparams")
    @ApiModelProperty(value = "输入参数",example = "")
    private String inputparams;

    /**
     * 输出参数
     */
    @TableField(value = "f_outputparams")
    @ApiModelProperty(value = "输出参数",example = "")
    private String outputparams;

    /**
     * 内部参数
     */
    @TableField(value = "f_innerparams")
    @ApiModelProperty(value = "内部参数",example = "")
    private String innerparams;

    /**
     * 请求样例
     */
    @TableField(value = "f_requestexample")
    @ApiModelProperty(value = "请求样例",example = "")
    private String requestexample;

    /**
     * 响应参数
     */
    @TableField(value = "f_reponseexample")
    @ApiModelProperty(value = "响应参数",example = "")
    private String reponseexample;

    /**
     * 关联服务id
     */
    @TableField(value = "f_relsvrids")
    @ApiModelProperty(value = "关联服务id",example = "")
    private Long relsvrids;

    /**
     * 应用场景（文本描述）
     */
    @TableField(value = "f_yycj")
    @ApiModelProperty(value = "应用场景（文本描述）",example = "")
    private String yycj;

    /**
     * 扩展参数(json 存储）
     */
    @TableField(value = "f_otherparams")
    @ApiModelProperty(value = "扩展参数(json 存储）",example = "")
    private String otherparams;

    /**
     * 是否属于应用空间（0 不属 1属于)
     */
    @TableField(value = "f_inyykj")
    @ApiModelProperty(value = "是否属于应用空间（0 不属 1属于)",example = "0")
    private Integer inyykj = 0;

    /**
     * 打开方式（0.内部打开 1外部打开）
     */
    @TableField(value = "f_openmode")
    @ApiModelProperty(value = "打开方式（0.内部打开 1外部打开）",example = "0")
    private Integer openmode = 0;

    /**
     * 0.否  1.是）
     */
    @TableField(value = "f_mapmode")
    @ApiModelProperty(value = "0.否  1.是）",example = "0")
    private Integer mapmode = 0;

    /**
     * 工具唯一标识码
     */
    @TableField(value = "f_toolkey")
    @ApiModelProperty(value = "工具唯一标识码",example = "")
    private String toolkey;

    /**
     * 是否是应用集：0否（代表普通工具）1是（代表应用，包含数据）
     */
    @TableField(value = "f_isapplication")
    @ApiModelProperty(value = "是否是应用集：0否（代表普通工具）1是（代表应用，包含数据）",example = "0")
    private Integer isapplication = 0;

    /**
     * With exist = false this is not a column, so it is never selected, inserted or updated. It
     * starts as false on each new object and lives only in memory, yet equals, hashCode and
     * toString still include it.
     */
    @TableField(exist = false)
    private Boolean isTempUrl = false;

    /**
     * Fixes the Java serialization version at 1. The exist = false marker keeps it out of column
     * mapping, in the same way as isTempUrl.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * Returns null on a new object until setId is called or MyBatis-Plus assigns a generated id
     * during insert.
     */
    public String getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getInputparams() {
        return inputparams;
    }

    public String getOutputparams() {
        return outputparams;
    }

    public String getInnerparams() {
        return innerparams;
    }

    public String getRequestexample() {
        return requestexample;
    }

    public String getReponseexample() {
        return reponseexample;
    }

    /**
     * A boxed Long, so it may be null; unboxing it into a long without a check would throw
     * NullPointerException.
     */
    public Long getRelsvrids() {
        return relsvrids;
    }

    public String getYycj() {
        return yycj;
    }

    public String getOtherparams() {
        return otherparams;
    }

    /**
     * The four Integer flags start at 0 on new objects, but a null passed to a setter replaces
     * that default, so callers that unbox or compare with 0 must allow for null.
     */
    public Integer getInyykj() {
        return inyykj;
    }

    public Integer getOpenmode() {
        return openmode;
    }

    public Integer getMapmode() {
        return mapmode;
    }

    public String getToolkey() {
        return toolkey;
    }

    public Integer getIsapplication() {
        return isapplication;
    }

    /**
     * Returns the wrapper, not a primitive: after setIsTempUrl(null) this gives null, and unboxing
     * it into boolean would throw NullPointerException.
     */
    public Boolean getIsTempUrl() {
        return isTempUrl;
    }

    /**
     * Overrides any id MyBatis-Plus would otherwise generate on insert, because ASSIGN_ID only
     * fills a null id.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setInputparams(String inputparams) {
        this.inputparams = inputparams;
    }

    public void setOutputparams(String outputparams) {
        this.outputparams = outputparams;
    }

    public void setInnerparams(String innerparams) {
        this.innerparams = innerparams;
    }

    public void setRequestexample(String requestexample) {
        this.requestexample = requestexample;
    }

    public void setReponseexample(String reponseexample) {
        this.reponseexample = reponseexample;
    }

    public void setRelsvrids(Long relsvrids) {
        this.relsvrids = relsvrids;
    }

    public void setYycj(String yycj) {
        this.yycj = yycj;
    }

    public void setOtherparams(String otherparams) {
        this.otherparams = otherparams;
    }

    /**
     * Replaces the default 0. Passing null makes equals treat this object as different from one
     * that holds 0, and hashCode then adds 43 instead of 0.
     */
    public void setInyykj(Integer inyykj) {
        this.inyykj = inyykj;
    }

    public void setOpenmode(Integer openmode) {
        this.openmode = openmode;
    }

    public void setMapmode(Integer mapmode) {
        this.mapmode = mapmode;
    }

    public void setToolkey(String toolkey) {
        this.toolkey = toolkey;
    }

    public void setIsapplication(Integer isapplication) {
        this.isapplication = isapplication;
    }

    /**
     * Changes only the in-memory flag; saving the entity through MyBatis-Plus does not write it,
     * though equals and hashCode see the change at once.
     */
    public void setIsTempUrl(Boolean isTempUrl) {
        this.isTempUrl = isTempUrl;
    }

    /**
     * Two objects are equal only when all 17 instance fields match, with null equal only to null.
     * The Integer, Long and Boolean fields are checked first, then the Strings, and the first
     * mismatch returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ZyfxToolset)) return false;
        final ZyfxToolset other = (ZyfxToolset) o;
        // Asking the other object, which may be a subclass, whether it accepts this one keeps
        // equals symmetric. A subclass that overrides canEqual can refuse to equal a plain
        // ZyfxToolset.
        if (!other.canEqual((Object) this)) return false;
        final Object this$relsvrids = this.getRelsvrids();
        final Object other$relsvrids = other.getRelsvrids();
        // Null-safe comparison used for every field: if this side is null the other must be null
        // too, otherwise the value's own equals decides. For example, relsvrids 5L and 5L match,
        // while 5L and null do not.
        if (this$relsvrids == null ? other$relsvrids != null : !this$relsvrids.equals(other$relsvrids)) return false;
        final Object this$inyykj = this.getInyykj();
        final Object other$inyykj = other.getInyykj();
        if (this$inyykj == null ? other$inyykj != null : !this$inyykj.equals(other$inyykj)) return false;
        final Object this$openmode = this.getOpenmode();
        final Object other$openmode = other.getOpenmode();
        if (this$openmode == null ? other$openmode != null : !this$openmode.equals(other$openmode)) return false;
        final Object this$mapmode = this.getMapmode();
        final Object other$mapmode = other.getMapmode();
        if (this$mapmode == null ? other$mapmode != null : !this$mapmode.equals(other$mapmode)) return false;
        final Object this$isapplication = this.getIsapplication();
        final Object other$isapplication = other.getIsapplication();
        if (this$isapplication == null ? other$isapplication != null : !this$isapplication.equals(other$isapplication))
            return false;
        // isTempUrl takes part even though it is not a column, so two copies of the same stored
        // row differ once only one of them has the flag set to true.
        final Object this$isTempUrl = this.getIsTempUrl();
        final Object other$isTempUrl = other.getIsTempUrl();
        if (this$isTempUrl == null ? other$isTempUrl != null : !this$isTempUrl.equals(other$isTempUrl)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$method = this.getMethod();
        final Object other$method = other.getMethod();
        if (this$method == null ? other$method != null : !this$method.equals(other$method)) return false;
        final Object this$url = this.getUrl();
        final Object other$url = other.getUrl();
        if (this$url == null ? other$url != null : !this$url.equals(other$url)) return false;
        final Object this$inputparams = this.getInputparams();
        final Object other$inputparams = other.getInputparams();
        if (this$inputparams == null ? other$inputparams != null : !this$inputparams.equals(other$inputparams))
            return false;
        final Object this$outputparams = this.getOutputparams();
        final Object other$outputparams = other.getOutputparams();
        if (this$outputparams == null ? other$outputparams != null : !this$outputparams.equals(other$outputparams))
            return false;
        final Object this$innerparams = this.getInnerparams();
        final Object other$innerparams = other.getInnerparams();
        if (this$innerparams == null ? other$innerparams != null : !this$innerparams.equals(other$innerparams))
            return false;
        final Object this$requestexample = this.getRequestexample();
        final Object other$requestexample = other.getRequestexample();
        if (this$requestexample == null ? other$requestexample != null : !this$requestexample.equals(other$requestexample))
            return false;
        final Object this$reponseexample = this.getReponseexample();
        final Object other$reponseexample = other.getReponseexample();
        if (this$reponseexample == null ? other$reponseexample != null : !this$reponseexample.equals(other$reponseexample))
            return false;
        final Object this$yycj = this.getYycj();
        final Object other$yycj = other.getYycj();
        if (this$yycj == null ? other$yycj != null : !this$yycj.equals(other$yycj)) return false;
        final Object this$otherparams = this.getOtherparams();
        final Object other$otherparams = other.getOtherparams();
        if (this$otherparams == null ? other$otherparams != null : !this$otherparams.equals(other$otherparams))
            return false;
        final Object this$toolkey = this.getToolkey();
        final Object other$toolkey = other.getToolkey();
        if (this$toolkey == null ? other$toolkey != null : !this$toolkey.equals(other$toolkey)) return false;
        // Reached only when every field matched, so it stays consistent with hashCode, which reads
        // the same 17 fields.
        return true;
    }

    /**
     * Subclasses that add state can override this to return false for objects of other types.
     * Equals calls it on the other object so that both sides agree.
     */
    protected boolean canEqual(Object other) {
        return other instanceof ZyfxToolset;
    }

    /**
     * Folds the same 17 fields that equals compares, so equal objects always get equal hash codes.
     * Changing any field, isTempUrl included, changes the hash of an object already stored in a
     * HashSet or used as a HashMap key.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Worked start: relsvrids null gives 1*59+43 = 102. Then inyykj 0, whose Integer hash is
        // 0, gives 102*59 = 6018. Then openmode 0 gives 6018*59 = 355062, and so on through the
        // fields.
        int result = 1;
        final Object $relsvrids = this.getRelsvrids();
        // The multiplication overflows int after a few fields and wraps silently, which Java
        // defines and which is harmless for hashing.
        result = result * PRIME + ($relsvrids == null ? 43 : $relsvrids.hashCode());
        final Object $inyykj = this.getInyykj();
        result = result * PRIME + ($inyykj == null ? 43 : $inyykj.hashCode());
        final Object $openmode = this.getOpenmode();
        result = result * PRIME + ($openmode == null ? 43 : $openmode.hashCode());
        final Object $mapmode = this.getMapmode();
        result = result * PRIME + ($mapmode == null ? 43 : $mapmode.hashCode());
        final Object $isapplication = this.getIsapplication();
        result = result * PRIME + ($isapplication == null ? 43 : $isapplication.hashCode());
        final Object $isTempUrl = this.getIsTempUrl();
        // Boolean.hashCode gives 1237 for false and 1231 for true, so the transient flag changes
        // the result even when every column value is the same.
        result = result * PRIME + ($isTempUrl == null ? 43 : $isTempUrl.hashCode());
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $method = this.getMethod();
        result = result * PRIME + ($method == null ? 43 : $method.hashCode());
        final Object $url = this.getUrl();
        result = result * PRIME + ($url == null ? 43 : $url.hashCode());
        final Object $inputparams = this.getInputparams();
        result = result * PRIME + ($inputparams == null ? 43 : $inputparams.hashCode());
        final Object $outputparams = this.getOutputparams();
        result = result * PRIME + ($outputparams == null ? 43 : $outputparams.hashCode());
        final Object $innerparams = this.getInnerparams();
        result = result * PRIME + ($innerparams == null ? 43 : $innerparams.hashCode());
        final Object $requestexample = this.getRequestexample();
        result = result * PRIME + ($requestexample == null ? 43 : $requestexample.hashCode());
        final Object $reponseexample = this.getReponseexample();
        result = result * PRIME + ($reponseexample == null ? 43 : $reponseexample.hashCode());
        final Object $yycj = this.getYycj();
        result = result * PRIME + ($yycj == null ? 43 : $yycj.hashCode());
        final Object $otherparams = this.getOtherparams();
        result = result * PRIME + ($otherparams == null ? 43 : $otherparams.hashCode());
        final Object $toolkey = this.getToolkey();
        result = result * PRIME + ($toolkey == null ? 43 : $toolkey.hashCode());
        return result;
    }

    /**
     * Builds the text from every field in declaration order, printing null fields as "null". The
     * parameter and example strings are copied in full, so the result can be long.
     */
    public String toString() {
        return "ZyfxToolset(id=" + this.getId() + ", method=" + this.getMethod() + ", url=" + this.getUrl() + ", inputparams=" + this.getInputparams() + ", outputparams=" + this.getOutputparams() + ", innerparams=" + this.getInnerparams() + ", requestexample=" + this.getRequestexample() + ", reponseexample=" + this.getReponseexample() + ", relsvrids=" + this.getRelsvrids() + ", yycj=" + this.getYycj() + ", otherparams=" + this.getOtherparams() + ", inyykj=" + this.getInyykj() + ", openmode=" + this.getOpenmode() + ", mapmode=" + this.getMapmode() + ", toolkey=" + this.getToolkey() + ", isapplication=" + this.getIsapplication() + ", isTempUrl=" + this.getIsTempUrl() + ")";
    }
}
