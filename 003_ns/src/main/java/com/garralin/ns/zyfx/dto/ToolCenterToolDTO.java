/*
 * Builds one flat tool record for the tool center API from two domain objects. The static from
 * method copies catalog values from a ZyfxObject and call details such as method, url and
 * parameter texts from a ZyfxToolset into a new instance. Either source may be null, and then its
 * group of fields keeps its starting value. All other methods are plain accessors plus equals,
 * hashCode and toString. Those three read every field through its getter in one fixed order, so
 * two instances are equal only when every field matches.
 */
package com.garralin.ns.zyfx.dto;

import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.domain.ZyfxToolset;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

/**
 * <p>
 * 工具中心－工具 DTO
 * </p>
 */
@ApiModel("工具中心工具DTO")
public class ToolCenterToolDTO {
    /**
     * This field and the fourteen after it, through acount, are filled by from from the object
     * argument. They stay null when that argument is null.
     */
    @ApiModelProperty("工具ID")
    private String id;

    @ApiModelProperty("工具名称")
    private String name;

    @ApiModelProperty("工具别名")
    private String alias;

    @ApiModelProperty("工具简称")
    private String shortname;

    /**
     * Copied as given from the object argument; nothing in this class checks it for uniqueness or
     * format.
     */
    @ApiModelProperty("标识码")
    private String bsm;

    @ApiModelProperty("关键字")
    private String keyword;

    @ApiModelProperty("摘要")
    private String abstractZ;

    @ApiModelProperty("工具类别")
    private String lb;

    @ApiModelProperty("业务类别")
    private String ywlb;

    /**
     * Held as a single String; no splitting or parsing of separate labels happens here.
     */
    @ApiModelProperty("标签")
    private String labels;

    @ApiModelProperty("图片ID")
    private String imgid;

    /**
     * The setter stores this Date reference and the getter returns it unchanged. Changing the Date
     * afterwards therefore also changes what equals, hashCode and toString report for this DTO.
     */
    @ApiModelProperty("创建时间")
    private Date createtime;

    /**
     * Same handling as createtime: the Date reference is passed through, and null is kept as null.
     */
    @ApiModelProperty("发布时间")
    private Date fbsj;

    /**
     * Boxed, so a missing status stays null instead of becoming zero. In equals, null matches only
     * null, and in hashCode null adds the constant 43 rather than zero.
     */
    @ApiModelProperty("状态")
    private Integer status;

    /**
     * Taken as is from the object argument. This class never counts or increments it.
     */
    @ApiModelProperty("访问次数")
    private Long acount;

    /**
     * This field and the thirteen after it, through isapplication, come from the toolset argument
     * in from. They stay null when that argument is null.
     */
    @ApiModelProperty("支持的方法类型")
    private String method;

    @ApiModelProperty("服务地址")
    private String url;

    /**
     * Held as one opaque String. The parameter, example and extension texts below are likewise
     * passed through exactly as the toolset returns them, without parsing.
     */
    @ApiModelProperty("输入参数")
    private String inputparams;

    @ApiModelProperty("输出参数")
    private String outputparams;

    @ApiModelProperty("内部参数")
    private String innerparams;

    @ApiModelProperty("请求样例")
    private String requestexample;

    @ApiModelProperty("响应样例")
    private String reponseexample;

    @ApiModelProperty("应用场景")
    private String yycj;

    @ApiModelProperty("扩展参数")
    private String otherparams;

    /**
     * The annotation lists 0 and 1, but the setter accepts any Integer, including null, and from
     * copies whatever the toolset returns.
     */
    @ApiModelProperty("是否属于应用空间(0否 1是)")
    private Integer inyykj;

    /**
     * As with inyykj, the values named in the annotation are not enforced anywhere in this class.
     */
    @ApiModelProperty("打开方式(0内部 1外部)")
    private Integer openmode;

    @ApiModelProperty("地图模式(0否 1是)")
    private Integer mapmode;

    /**
     * Copied from the toolset, while id comes from the object. The two identifiers are set on
     * their own and never compared with each other here.
     */
    @ApiModelProperty("工具唯一标识码")
    private String toolkey;

    @ApiModelProperty("是否是应用集(0否 1是)")
    private Integer isapplication;

    /**
     * This field and the three after it are filled from the object argument, not the toolset, even
     * though they are declared after the toolset fields.
     */
    @ApiModelProperty(value="安全级别(1.公开 2机密 3绝密）",example="")
    private String aqjb;

    /**
     * Starts at 1 for every new instance, so a DTO built only with the constructor reports 1.
     * Whenever the object argument to from is non-null, from replaces it with the object's value,
     * even when that value is null.
     */
    @ApiModelProperty(value="共享类型（1.无条件共享 2.有条件共享 3 暂不共享）",example="1")
    private Integer gxlx = 1;

    @ApiModelProperty(value="获取方式",example="")
    private String hqfs;

    @ApiModelProperty(value = "来源类型",example = "")
    private String lylx;

    /**
     * Creates a new DTO on each call and fills it in two independent blocks, one per argument, so
     * a null argument skips only its own block. Example: from(null, toolset) gives a DTO whose
     * toolset fields are set, whose identity and catalog fields are null, and whose gxlx is still
     * 1.
     */
    public static ToolCenterToolDTO from(ZyfxObject object, ZyfxToolset toolset) {
        ToolCenterToolDTO dto = new ToolCenterToolDTO();
        // Guards against a null object, so no getter is called on it. Without this check, passing
        // only a toolset would throw a NullPointerException.
        if (object != null) {
            dto.setId(object.getId());
            dto.setName(object.getName());
            dto.setAlias(object.getAlias());
            dto.setShortname(object.getShortname());
            dto.setBsm(object.getBsm());
            dto.setKeyword(object.getKeyword());
            dto.setAbstractZ(object.getAbstractZ());
            dto.setLb(object.getLb());
            dto.setYwlb(object.getYwlb());
            dto.setLabels(object.getLabels());
            dto.setImgid(object.getImgid());
            dto.setCreatetime(object.getCreatetime());
            dto.setFbsj(object.getFbsj());
            dto.setStatus(object.getStatus());
            dto.setAcount(object.getAcount());
            dto.setAqjb(object.getAqjb());
            // Overwrites the default of 1 without a null check. If the object's getGxlx returns
            // null, the DTO's gxlx becomes null as well.
            dto.setGxlx(object.getGxlx());
            dto.setHqfs(object.getHqfs());
            dto.setLylx(object.getLylx());
        }
        // Checked separately from the object block, so a missing toolset leaves the call fields
        // null while the object fields are still copied.
        if (toolset != null) {
            dto.setMethod(toolset.getMethod());
            dto.setUrl(toolset.getUrl());
            dto.setInputparams(toolset.getInputparams());
            dto.setOutputparams(toolset.getOutputparams());
            dto.setInnerparams(toolset.getInnerparams());
            dto.setRequestexample(toolset.getRequestexample());
            dto.setReponseexample(toolset.getReponseexample());
            dto.setYycj(toolset.getYycj());
            dto.setOtherparams(toolset.getOtherparams());
            dto.setInyykj(toolset.getInyykj());
            dto.setOpenmode(toolset.getOpenmode());
            dto.setMapmode(toolset.getMapmode());
            dto.setToolkey(toolset.getToolkey());
            dto.setIsapplication(toolset.getIsapplication());
        }
        // Always returns a non-null DTO, even when both arguments are null.
        return dto;
    }

    /**
     * Getters return the stored values directly. equals, hashCode and toString go through these
     * getters rather than the fields, so a subclass that overrides a getter also changes equality,
     * hashing and the printed form.
     */
    public String getId() {
        return this.id;
    }
    public String getName() {
        return this.name;
    }
    public String getAlias() {
        return this.alias;
    }
    public String getShortname() {
        return this.shortname;
    }
    public String getBsm() {
        return this.bsm;
    }
    public String getKeyword() {
        return this.keyword;
    }
    public String getAbstractZ() {
        return this.abstractZ;
    }
    public String getLb() {
        return this.lb;
    }
    public String getYwlb() {
        return this.ywlb;
    }
    public String getLabels() {
        return this.labels;
    }
    public String getImgid() {
        return this.imgid;
    }
    public Date getCreatetime() {
        return this.createtime;
    }
    public Date getFbsj() {
        return this.fbsj;
    }
    public Integer getStatus() {
        return this.status;
    }
    public Long getAcount() {
        return this.acount;
    }

    public String getMethod() {
        return this.method;
    }
    public String getUrl() {
        return this.url;
    }
    public String getInputparams() {
        return this.inputparams;
    }
    public String getOutputparams() {
        return this.outputparams;
    }
    public String getInnerparams() {
        return this.innerparams;
    }
    public String getRequestexample() {
        return this.requestexample;
    }
    public String getReponseexample() {
        return this.reponseexample;
    }
    public String getYycj() {
        return this.yycj;
    }
    public String getOtherparams() {
        return this.otherparams;
    }
    public Integer getInyykj() {
        return this.inyykj;
    }
    public Integer getOpenmode() {
        return this.openmode;
    }
    public Integer getMapmode() {
        return this.mapmode;
    }
    public String getToolkey() {
        return this.toolkey;
    }
    public Integer getIsapplication() {
        return this.isapplication;
    }
    public String getAqjb() {
        return this.aqjb;
    }
    public Integer getGxlx() {
        return this.gxlx;
    }
    public String getHqfs() {
        return this.hqfs;
    }
    public String getLylx() {
        return this.lylx;
    }
    /**
     * Setters assign without checks. Null and any value are accepted, and nothing else in the
     * object is updated as a side effect.
     */
    public void setId(String id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }
    public void setShortname(String shortname) {
        this.shortname = shortname;
    }
    public void setBsm(String bsm) {
        this.bsm = bsm;
    }
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    public void setAbstractZ(String abstractZ) {
        this.abstractZ = abstractZ;
    }
    public void setLb(String lb) {
        this.lb = lb;
    }
    public void setYwlb(String ywlb) {
        this.ywlb = ywlb;
    }
    public void setLabels(String labels) {
        this.labels = labels;
    }
    public void setImgid(String imgid) {
        this.imgid = imgid;
    }
    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
    public void setFbsj(Date fbsj) {
        this.fbsj = fbsj;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    public void setAcount(Long acount) {
        this.acount = acount;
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
    public void setYycj(String yycj) {
        this.yycj = yycj;
    }
    public void setOtherparams(String otherparams) {
        this.otherparams = otherparams;
    }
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
    public void setAqjb(String aqjb) {
        this.aqjb = aqjb;
    }
    public void setGxlx(Integer gxlx) {
        this.gxlx = gxlx;
    }
    public void setHqfs(String hqfs) {
        this.hqfs = hqfs;
    }
    public void setLylx(String lylx) {
        this.lylx = lylx;
    }
    @Override
    public boolean equals(Object o) {
        // Identity short cut: the same instance is always equal to itself without reading any
        // field.
        if (o == this) return true;
        // Rejects null and objects of unrelated types, since instanceof is false for null.
        if (!(o instanceof ToolCenterToolDTO)) return false;
        final ToolCenterToolDTO other = (ToolCenterToolDTO) o;
        // Asks the other instance whether it accepts this one. A subclass that narrows canEqual
        // then makes equality fail in both directions, which keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        // The boxed number fields are compared first and the String and Date fields after. The
        // first field that differs returns false at once.
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        // Null-safe comparison: two nulls match, null against a value fails, and otherwise the
        // value's own equals decides. For example, status 5 against status 5 passes, while null
        // against 5 returns false.
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        final Object this$acount = this.getAcount();
        final Object other$acount = other.getAcount();
        if (this$acount == null ? other$acount != null : !this$acount.equals(other$acount)) return false;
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
        final Object this$gxlx = this.getGxlx();
        final Object other$gxlx = other.getGxlx();
        if (this$gxlx == null ? other$gxlx != null : !this$gxlx.equals(other$gxlx)) return false;
        // From here the String fields are compared by content, so two separately built DTOs with
        // the same texts count as equal.
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$alias = this.getAlias();
        final Object other$alias = other.getAlias();
        if (this$alias == null ? other$alias != null : !this$alias.equals(other$alias)) return false;
        final Object this$shortname = this.getShortname();
        final Object other$shortname = other.getShortname();
        if (this$shortname == null ? other$shortname != null : !this$shortname.equals(other$shortname)) return false;
        final Object this$bsm = this.getBsm();
        final Object other$bsm = other.getBsm();
        if (this$bsm == null ? other$bsm != null : !this$bsm.equals(other$bsm)) return false;
        final Object this$keyword = this.getKeyword();
        final Object other$keyword = other.getKeyword();
        if (this$keyword == null ? other$keyword != null : !this$keyword.equals(other$keyword)) return false;
        final Object this$abstractZ = this.getAbstractZ();
        final Object other$abstractZ = other.getAbstractZ();
        if (this$abstractZ == null ? other$abstractZ != null : !this$abstractZ.equals(other$abstractZ)) return false;
        final Object this$lb = this.getLb();
        final Object other$lb = other.getLb();
        if (this$lb == null ? other$lb != null : !this$lb.equals(other$lb)) return false;
        final Object this$ywlb = this.getYwlb();
        final Object other$ywlb = other.getYwlb();
        if (this$ywlb == null ? other$ywlb != null : !this$ywlb.equals(other$ywlb)) return false;
        final Object this$labels = this.getLabels();
        final Object other$labels = other.getLabels();
        if (this$labels == null ? other$labels != null : !this$labels.equals(other$labels)) return false;
        final Object this$imgid = this.getImgid();
        final Object other$imgid = other.getImgid();
        if (this$imgid == null ? other$imgid != null : !this$imgid.equals(other$imgid)) return false;
        // Date equality compares the millisecond time values, so two distinct Date objects for the
        // same instant match.
        final Object this$createtime = this.getCreatetime();
        final Object other$createtime = other.getCreatetime();
        if (this$createtime == null ? other$createtime != null : !this$createtime.equals(other$createtime))
            return false;
        final Object this$fbsj = this.getFbsj();
        final Object other$fbsj = other.getFbsj();
        if (this$fbsj == null ? other$fbsj != null : !this$fbsj.equals(other$fbsj)) return false;
        // The toolset fields are checked after all the object-side dates, in the same order
        // hashCode uses.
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
        // The last three object-side fields are compared at the end, after the toolset fields,
        // matching their declaration order.
        final Object this$aqjb = this.getAqjb();
        final Object other$aqjb = other.getAqjb();
        if (this$aqjb == null ? other$aqjb != null : !this$aqjb.equals(other$aqjb)) return false;
        final Object this$hqfs = this.getHqfs();
        final Object other$hqfs = other.getHqfs();
        if (this$hqfs == null ? other$hqfs != null : !this$hqfs.equals(other$hqfs)) return false;
        final Object this$lylx = this.getLylx();
        final Object other$lylx = other.getLylx();
        if (this$lylx == null ? other$lylx != null : !this$lylx.equals(other$lylx)) return false;
        // Reached only when every one of the fields has matched.
        return true;
    }
    /**
     * Accepts any ToolCenterToolDTO, including subclasses. A subclass that adds fields can
     * override it to refuse plain instances.
     */
    protected boolean canEqual(Object other) { return other instanceof ToolCenterToolDTO; }
    @Override
    public int hashCode() {
        // Combines every field compared in equals, in the same order, so equal DTOs always get
        // equal hash codes. Each step multiplies by 59 and adds the field's hash, or 43 for null.
        // The int arithmetic wraps silently on overflow.
        final int PRIME = 59;
        int result = 1;
        final Object $status = this.getStatus();
        // Worked example with status and acount both null: the result goes from 1 to 1*59+43 =
        // 102, then 102*59+43 = 6061.
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $acount = this.getAcount();
        result = result * PRIME + ($acount == null ? 43 : $acount.hashCode());
        final Object $inyykj = this.getInyykj();
        result = result * PRIME + ($inyykj == null ? 43 : $inyykj.hashCode());
        final Object $openmode = this.getOpenmode();
        result = result * PRIME + ($openmode == null ? 43 : $openmode.hashCode());
        final Object $mapmode = this.getMapmode();
        result = result * PRIME + ($mapmode == null ? 43 : $mapmode.hashCode());
        final Object $isapplication = this.getIsapplication();
        result = result * PRIME + ($isapplication == null ? 43 : $isapplication.hashCode());
        final Object $gxlx = this.getGxlx();
        // The default gxlx of 1 contributes Integer 1's hash of 1 here, so a fresh DTO and one
        // whose gxlx was set to null hash differently.
        result = result * PRIME + ($gxlx == null ? 43 : $gxlx.hashCode());
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $alias = this.getAlias();
        result = result * PRIME + ($alias == null ? 43 : $alias.hashCode());
        final Object $shortname = this.getShortname();
        result = result * PRIME + ($shortname == null ? 43 : $shortname.hashCode());
        final Object $bsm = this.getBsm();
        result = result * PRIME + ($bsm == null ? 43 : $bsm.hashCode());
        final Object $keyword = this.getKeyword();
        result = result * PRIME + ($keyword == null ? 43 : $keyword.hashCode());
        final Object $abstractZ = this.getAbstractZ();
        result = result * PRIME + ($abstractZ == null ? 43 : $abstractZ.hashCode());
        final Object $lb = this.getLb();
        result = result * PRIME + ($lb == null ? 43 : $lb.hashCode());
        final Object $ywlb = this.getYwlb();
        result = result * PRIME + ($ywlb == null ? 43 : $ywlb.hashCode());
        final Object $labels = this.getLabels();
        result = result * PRIME + ($labels == null ? 43 : $labels.hashCode());
        final Object $imgid = this.getImgid();
        result = result * PRIME + ($imgid == null ? 43 : $imgid.hashCode());
        // Uses the Date's current time value, so changing a stored Date after the DTO is placed in
        // a hash-based collection moves it to a different bucket.
        final Object $createtime = this.getCreatetime();
        result = result * PRIME + ($createtime == null ? 43 : $createtime.hashCode());
        final Object $fbsj = this.getFbsj();
        result = result * PRIME + ($fbsj == null ? 43 : $fbsj.hashCode());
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
        final Object $aqjb = this.getAqjb();
        result = result * PRIME + ($aqjb == null ? 43 : $aqjb.hashCode());
        final Object $hqfs = this.getHqfs();
        result = result * PRIME + ($hqfs == null ? 43 : $hqfs.hashCode());
        final Object $lylx = this.getLylx();
        result = result * PRIME + ($lylx == null ? 43 : $lylx.hashCode());
        // The value depends on mutable fields, so it changes whenever any setter changes a field.
        return result;
    }
    @Override
    public String toString() {
        // Joins every field into one line in declaration order. String concatenation prints null
        // fields as the word null and Date fields in Date's default text form, and the long
        // parameter and example texts are included in full.
        return "ToolCenterToolDTO(id=" + this.getId() + ", name=" + this.getName() + ", alias=" + this.getAlias() + ", shortname=" + this.getShortname() + ", bsm=" + this.getBsm() + ", keyword=" + this.getKeyword() + ", abstractZ=" + this.getAbstractZ() + ", lb=" + this.getLb() + ", ywlb=" + this.getYwlb() + ", labels=" + this.getLabels() + ", imgid=" + this.getImgid() + ", createtime=" + this.getCreatetime() + ", fbsj=" + this.getFbsj() + ", status=" + this.getStatus() + ", acount=" + this.getAcount() + ", method=" + this.getMethod() + ", url=" + this.getUrl() + ", inputparams=" + this.getInputparams() + ", outputparams=" + this.getOutputparams() + ", innerparams=" + this.getInnerparams() + ", requestexample=" + this.getRequestexample() + ", reponseexample=" + this.getReponseexample() + ", yycj=" + this.getYycj() + ", otherparams=" + this.getOtherparams() + ", inyykj=" + this.getInyykj() + ", openmode=" + this.getOpenmode() + ", mapmode=" + this.getMapmode() + ", toolkey=" + this.getToolkey() + ", isapplication=" + this.getIsapplication() + ", aqjb=" + this.getAqjb() + ", gxlx=" + this.getGxlx() + ", hqfs=" + this.getHqfs() + ", lylx=" + this.getLylx() + ")";
    }
}
