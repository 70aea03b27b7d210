/*
 * Holds one row of table tb_zyfx_object as a MyBatis-Plus entity, and its annotations also drive
 * the Swagger model description and how dates are bound from forms and written as JSON. Fields
 * with a column annotation are read and written through the mapper. Fields marked exist = false
 * live only in memory, so per-request values can be attached to query results without touching the
 * table. Defaults set in field initializers reach the database on insert because non-null fields
 * are written. equals, hashCode and toString all read through the getters and cover every instance
 * field, mapped or not.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * The table name here and the explicit f_-prefixed column names on each field replace
 * MyBatis-Plus's name mapping, so renaming a Java field does not change SQL, but renaming a column
 * string does. Under MyBatis-Plus's default NOT_NULL field strategy, null fields are left out of
 * insert and update-by-id statements. Only fbsj and tbsj override this with their own update
 * strategy.
 */
@TableName("tb_zyfx_object")
public class ZyfxObject implements Serializable {
	/**
	 * The serialization version is fixed at 1, so serialized instances stay readable across builds
	 * only while this value stays unchanged. Being static, the field is not part of the column
	 * set, and exist = false states that explicitly.
	 */
	@TableField(exist = false)
	private static final long serialVersionUID = 1L;

	/**
	 * ASSIGN_ID makes MyBatis-Plus generate the key on insert when id is still null. The generated
	 * number is stored as a string in f_id. A caller that sets id first keeps its own value.
	 */
	@TableId(value = "f_id", type = IdType.ASSIGN_ID)
	@ApiModelProperty(value = "id", example = "", required = false)
	private String id;

	/**
	 * A plain column with no generation or check. relatedId at f_relatedid carries the same API
	 * description, and the two are stored and compared independently.
	 */
	@TableField("f_oid")
	@ApiModelProperty(value = "原始数据id", example = "", required = false)
	private String oid;

	/**
	 * 名称
	 */
	@TableField("f_name")
	@ApiModelProperty(value = "数据集名称", example = "", required = true)
	private String name;

	/**
	 * 别名
	 */
	@TableField("f_alias")
	@ApiModelProperty(value = "数据集别名", example = "", required = false)
	private String alias;
	

	/**
	 * 简称
	 */
	@TableField("f_shortname")
	@ApiModelProperty(value = "数据集简称", example = "", required = false)
	private String shortname;


	/**
	 * 标识码
	 */
	@TableField("f_bsm")
	@ApiModelProperty(value = "标识码", example = "", required = true)
	private String bsm;

	/**
	 * 关键字，建议中间用;隔开
	 */
	@TableField("f_keyword")
	@ApiModelProperty(value = "键字，建议中间用;隔开", example = "", required = true)
	private String keyword;
	
	/**
	 * 版本
	 */
	@TableField("f_version")
	@ApiModelProperty(value = "版本", example = "", required = false)
	private String version;

	/**
	 * 摘要
	 */
	@TableField("f_abstract")
	@ApiModelProperty(value = "摘要", example = "", required = false)
	private String abstractZ;
	
	/**
	 * 创建时间
	 */
	@TableField(value = "f_createtime", fill = FieldFill.INSERT)
	@ApiModelProperty(value = "提交时间", example = "", hidden = true)
	@DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME, pattern = "yyyy-MM-dd HH:mm:ss")
	private Date createtime;

	/**
	 * 资源主题
	 */
	@TableField("f_zyzt")
	@ApiModelProperty(value = "资源主题")
	private String zyzt;

	/**
	 * 共享类型
	 */
	@TableField("f_gxlx")
	@ApiModelProperty(value = "共享类型（1.无条件共享 2.有条件共享 3 暂不共享）", example = "1")
	private Integer gxlx = 1;

	/**
	 * Unlike gxlx, this has no initializer, so a new object leaves f_kflx out of the insert while
	 * kflx is null. Values outside the 1 to 3 listed in the description are not rejected here.
	 */
	@TableField("f_kflx")
	@ApiModelProperty(value = "开放类型（1.不对社会开放 2.对社会开放 3.部分对社会开放）", example = "1")
	private Integer kflx;

	/**
	 * 提交用户id
	 */
	@TableField("f_userid")
	@ApiModelProperty(value = "提交用户id", example = "1", hidden = true)
	private String userid;

	/**
	 * 图形引用id
	 */
	@TableField("f_imgid")
	@ApiModelProperty(value = "图形引用id(多个用逗号隔开）", example = "1", hidden = true)
	private String imgid;

	/**
	 * 分组类型 1.数据集节点 2.服务集节点 3.工具集节点
	 */
	@TableField("f_grouptype")
	@ApiModelProperty(value = "分组类型(1.数据集节点 2.服务集节点 3.工具集节点）", example = "1")
	private Integer grouptype;

	/**
	 * 覆盖范围，-1全球 0.全国 1.省2-表示市3-表示县..
	 */
	@TableField("f_fgfw")
	@ApiModelProperty(value = "覆盖范围（-1全球 0.全国 1.全省 2.市 3县）", example = "1")
	private Integer fgfw;

	/**
	 * 标签
	 */
	@TableField("f_labels")
	@ApiModelProperty(value = "标签", example = "")
	private String labels;

	/**
	 * 获取方式
	 */
	@TableField("f_hqfs")
	@ApiModelProperty(value = "获取方式", example = "")
	private String hqfs;

	/**
	 * 安全级别
	 */
	@TableField("f_aqjb")
	@ApiModelProperty(value = "安全级别(1.公开 2机密 3绝密）", example = "")
	private String aqjb;

	/**
	 * 联系人
	 */
	@TableField("f_lxr")
	@ApiModelProperty(value = "联系人", example = "")
	private String lxr;

	/**
	 * 联系方式
	 */
	@TableField("f_lxfs")
	@ApiModelProperty(value = "联系方式", example = "")
	private String lxfs;

	/**
	 * 来源类型
	 */
	@TableField("f_lylx")
	@ApiModelProperty(value = "来源类型", example = "")
	private String lylx;

	/**
	 * 数据服务工具类别
	 */
	@TableField("f_ywlb")
	@ApiModelProperty(value = "1.数据集类别（矢量，栅格，三维，文档，图片，视频，其他） 2. 服务集类别（查询核验，电子证照，基础底图，地图服务，地图组件，分析服务，统计服务，配号服务，系统对接，其他服务） 3.工具集类别（文档工具，图形工具，分析工具，应用工具，安全工具，演示工具，其他）", example = "")
	private String ywlb;

	/**
	 * 数据服务工具 类别
	 */
	@TableField("f_lb")
	@ApiModelProperty(value = "1.数据集类别（矢量，栅格，三维，文档，图片，视频，其他） 2. 服务集类别（查询核验，电子证照，基础底图，地图服务，地图组件，分析服务，统计服务，配号服务，系统对接，其他服务） 3.工具集类别（文档工具，图形工具，分析工具，应用工具，安全工具，演示工具，其他）", example = "")
	private String lb;

	/**
	 * 数据服务格式
	 */
	@TableField("f_gs")
	@ApiModelProperty(value = "1.数据集格式（shapfile, tif, gdb等） 2.服务集（WMTS，WMS，WFS，MapServer，XYZ，VectorTile，SkyLine，白模，倾斜模型，地质服务）", example = "")
	private String gs;

	/**
	 * 主管单位ID
	 */
	@TableField("f_zgdwid")
	@ApiModelProperty(value = "主管单位ID", example = "")
	private String zgdwid;

	/**
	 * 汇交单位ID
	 */
	@TableField("f_hjdwid")
	@ApiModelProperty(value = "汇交单位ID", example = "")
	private String hjdwid;

	/**
	 * 提交单位ID
	 */
	@TableField("f_tjdwid")
	@ApiModelProperty(value = "提交单位ID", example = "")
	private String tjdwid;

	/**
	 * 提交单位
	 */
	@TableField("f_tjdw")
	@ApiModelProperty(value = "提交单位名称", example = "")
	private String tjdw;

	/**
	 * 主管单位
	 */
	@TableField("f_zgdw")
	@ApiModelProperty(value = "主管单位名称", example = "")
	private String zgdw;

	/**
	 * 汇交单位
	 */
	@TableField("f_hjdw")
	@ApiModelProperty(value = "汇交单位", example = "")
	private String hjdw;

	/**
	 * 建设单位
	 */
	@TableField("f_jsdw")
	@ApiModelProperty(value = "建设单位", example = "")
	private String jsdw;

	/**
	 * 维护单位
	 */
	@TableField("f_whdw")
	@ApiModelProperty(value = "维护单位", example = "")
	private String whdw;

	/**
	 * （0.未发布 1.已发布 2停止）
	 */
	@TableField("f_status")
	@ApiModelProperty(value = "（0.未发布 1.已发布 2停止）", example = "")
	private Integer status = 1;

	/**
	 * 发布时间
	 */
	@TableField(value = "f_fbsj", updateStrategy = FieldStrategy.IGNORED)
	@ApiModelProperty(value = "发布时间", example = "")
    @JsonFormat(pattern = "yyyy-MM-dd",timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date fbsj;

	/**
	 * 项目名称
	 */
	@TableField("f_xmmc")
	@ApiModelProperty(value = "项目名称", example = "")
	private String xmmc;

	/**
	 * 项目编号
	 */
	@TableField("f_xmbh")
	@ApiModelProperty(value = "项目编号", example = "")
	private String xmbh;

	/**
	 * 行政区代码
	 */
	@TableField("f_xzqdm")
	@ApiModelProperty(value = "行政区代码", example = "")
	private String xzqdm;

	/**
	 * 行政区名称
	 */
	@TableField("f_xzqmc")
	@ApiModelProperty(value = "行政区名称", example = "")
	private String xzqmc;

	/**
	 * Logical delete: MyBatis-Plus turns deletes through the mapper into an update setting f_isdel
	 * to 1, and adds f_isdel = 0 to its generated selects, so deleted rows vanish from normal
	 * queries but remain in the table. The field annotation also keeps the property out of JSON in
	 * both directions.
	 */
	@TableField("f_isdel")
	@ApiModelProperty(value = "是否删除（0 未删除 1删除）", example = "", hidden = true)
	@TableLogic(value = "0", delval = "1")
	@JsonIgnore
	private Integer isDel = 0;

	/**
	 * 访问次数
	 */
	@TableField("f_acount")
	@ApiModelProperty(value = "访问次数", hidden = true)
	private Long acount = 0l;

	/**
	 * 流程状态
	 */
	@TableField("f_flowstatus")
	@ApiModelProperty(value = "流程状态", hidden = true)
	private Integer flowstatus = 0;

	/**
	 * 推荐为热门数据
	 */
	@TableField("f_hot")
	@ApiModelProperty(value = "推荐为热门数据", hidden = true)
	private Integer isHot = 0;

	/**
	 * xmin, ymin, xmax and ymax form the data's extent as four independent nullable Doubles.
	 * Nothing here checks that a minimum is below its maximum, or that all four are set together.
	 */
	@TableField("f_xmin")
	@ApiModelProperty(value = "数据范围X最小值", example = "")
	private Double xmin;

	@TableField("f_ymin")
	@ApiModelProperty(value = "数据范围Y最小值", example = "")
	private Double ymin;

	/**
	 * In equals these are compared with Double.equals, which compares bit patterns: NaN equals
	 * NaN, but 0.0 and -0.0 differ.
	 */
	@TableField("f_xmax")
	@ApiModelProperty(value = "数据范围X最大值", example = "")
	private Double xmax;

	@TableField("f_ymax")
	@ApiModelProperty(value = "数据范围Y最大值", example = "")
	private Double ymax;

	/**
	 * 共享条件
	 */
	@TableField("f_gxtj")
	@ApiModelProperty(value = "共享条件", example = "")
	private String gxtj;

	/**
	 * 开放条件
	 */
	@TableField("f_kftj")
	@ApiModelProperty(value = "开放条件", example = "")
	private String kftj;

	/**
	 * 数据级别
	 */
	@TableField("f_sjjb")
	@ApiModelProperty(value = "数据级别", example = "")
	private String sjjb;


	/**
	 * This is a non-column counter with default 0L, separate from the persisted acount at
	 * f_acount. Setting one never changes the other, so code filling a result must choose which
	 * one it reads.
	 */
	@TableField(exist = false)
	@ApiModelProperty(hidden = true)
	private Long accessCount = 0l;

	/**
	 * 是否收藏
	 */
	@TableField(exist = false)
	@ApiModelProperty(hidden = true)
	private Integer isFavorite = 0;

	/**
	 * 是否在购物车
	 */
	@TableField(exist = false)
	@ApiModelProperty(hidden = true)
	private Integer isInCart = 0;

	/**
	 * 是否已申请
	 */
	@TableField(exist = false)
	@ApiModelProperty(hidden = true)
	private Integer isApply = 0;

	/**
	 * This is a non-column Integer with no initializer, unlike the 0 defaults of isFavorite,
	 * isInCart and isApply, so it stays null until a caller sets it.
	 */
	@TableField(exist = false)
	@ApiModelProperty(hidden = true)
	private Integer inYykj;

	/**
	 * 打开方式
	 */
	@TableField(exist = false)
	@ApiModelProperty(hidden = true)
	private Integer openmode;

	/**
	 * Not mapped to any column and null until set. It takes part in equals, hashCode and toString
	 * like every other field.
	 */
	@TableField(exist = false)
	@ApiModelProperty(hidden = true)
	private String toolkey;

	/**
	 * A non-column Integer with no default, so it is null unless a caller fills it.
	 */
	@TableField(exist = false)
	@ApiModelProperty(hidden = true)
	private Integer mapmode;

	/**
	 * A non-column string. Because it is not persisted, a value set here is lost once the object
	 * is saved and read back.
	 */
	@TableField(exist = false)
	@ApiModelProperty(hidden = true)
	private String scdw;

	/**
	 * A non-column sort value defaulting to 0. Since it has no column, it cannot drive an ORDER BY
	 * through this mapping, and any ordering by it has to happen in memory.
	 */
	@TableField(exist = false)
	@ApiModelProperty(hidden = true)
	private Integer sort = 0;


	/**
	 * Stored in f_relatedid, a column separate from f_oid, even though the API description is the
	 * same text.
	 */
	@TableField("f_relatedid")
	@ApiModelProperty(value = "原始数据id", example = "", required = false)
	private String relatedId;

	/**
	 * IGNORED writes f_tbsj on every update by id, even when the value is null. An update built
	 * from a fresh object that never set tbsj therefore clears the stored value. Copy the current
	 * value in before updating if it must be kept.
	 */
	@TableField(value = "f_tbsj", updateStrategy = FieldStrategy.IGNORED)
	@ApiModelProperty(value = "同步时间", example = "")
    @JsonFormat(pattern = "yyyy-MM-dd",timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date tbsj;

	/**
	 * Typed as Object and not mapped, so it can carry any attached payload. equals and hashCode
	 * call that payload's own equals and hashCode, and toString prints its toString.
	 */
	@TableField(exist = false)
	@ApiModelProperty(hidden = true)
	private Object detail;

	/**
	 * Every getter simply returns its field. equals, hashCode and toString call the getters rather
	 * than the fields, so a subclass overriding a getter changes their results too.
	 */
	public String getId() {
		return id;
	}

	public String getOid() {
		return oid;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getShortname() {
		return shortname;
	}

	public String getBsm() {
		return bsm;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * The field is named abstractZ because abstract is a Java keyword. Jackson and Swagger take
	 * the property name from this getter, so JSON uses abstractZ while the column stays
	 * f_abstract.
	 */
	public String getAbstractZ() {
		return abstractZ;
	}

	/**
	 * The value comes from the column or from an insert-time fill. The insert fill only happens if
	 * a MyBatis-Plus meta-object handler is registered, and otherwise it stays as the caller set
	 * it. Form binding parses it with the pattern yyyy-MM-dd HH:mm:ss, which takes precedence over
	 * the ISO setting.
	 */
	public Date getCreatetime() {
		return createtime;
	}

	public String getZyzt() {
		return zyzt;
	}

	/**
	 * Defaults to 1 from the initializer, so a new object is inserted with f_gxlx = 1 unless a
	 * caller sets another value or null.
	 */
	public Integer getGxlx() {
		return gxlx;
	}

	public Integer getKflx() {
		return kflx;
	}

	public String getUserid() {
		return userid;
	}

	public String getImgid() {
		return imgid;
	}

	public Integer getGrouptype() {
		return grouptype;
	}

	public Integer getFgfw() {
		return fgfw;
	}

	public String getLabels() {
		return labels;
	}

	public String getHqfs() {
		return hqfs;
	}

	public String getAqjb() {
		return aqjb;
	}

	public String getLxr() {
		return lxr;
	}

	public String getLxfs() {
		return lxfs;
	}

	public String getLylx() {
		return lylx;
	}

	public String getYwlb() {
		return ywlb;
	}

	public String getLb() {
		return lb;
	}

	public String getGs() {
		return gs;
	}

	public String getZgdwid() {
		return zgdwid;
	}

	public String getHjdwid() {
		return hjdwid;
	}

	public String getTjdwid() {
		return tjdwid;
	}

	public String getTjdw() {
		return tjdw;
	}

	public String getZgdw() {
		return zgdw;
	}

	public String getHjdw() {
		return hjdw;
	}

	public String getJsdw() {
		return jsdw;
	}

	public String getWhdw() {
		return whdw;
	}

	/**
	 * Defaults to 1, so a new object is stored with f_status = 1 unless a caller sets it
	 * otherwise. The setter does not limit the value to the 0 to 2 range in the description.
	 */
	public Integer getStatus() {
		return status;
	}

	/**
	 * Serialized with the yyyy-MM-dd pattern in GMT+8, so JSON output drops the time of day. A
	 * value stored with a time shows only its date at that offset.
	 */
	public Date getFbsj() {
		return fbsj;
	}

	public String getXmmc() {
		return xmmc;
	}

	public String getXmbh() {
		return xmbh;
	}

	public String getXzqdm() {
		return xzqdm;
	}

	public String getXzqmc() {
		return xzqmc;
	}

	public Integer getIsDel() {
		return isDel;
	}

	/**
	 * The persisted counter starts at 0L, so a new object inserts 0 rather than leaving f_acount
	 * out.
	 */
	public Long getAcount() {
		return acount;
	}

	/**
	 * Defaults to 0 and is written on insert like the other initialized Integers.
	 */
	public Integer getFlowstatus() {
		return flowstatus;
	}

	/**
	 * Defaults to 0, so a new object is inserted with f_hot = 0.
	 */
	public Integer getIsHot() {
		return isHot;
	}

	public Double getXmin() {
		return xmin;
	}

	public Double getYmin() {
		return ymin;
	}

	public Double getXmax() {
		return xmax;
	}

	public Double getYmax() {
		return ymax;
	}

	public String getGxtj() {
		return gxtj;
	}

	public String getKftj() {
		return kftj;
	}

	public String getSjjb() {
		return sjjb;
	}

	/**
	 * Reads the in-memory counter, not the f_acount column. It is 0L unless a caller copied a
	 * value in.
	 */
	public Long getAccessCount() {
		return accessCount;
	}

	/**
	 * isFavorite, isInCart and isApply all start at 0 and are not columns, so each query result
	 * shows 0 until the code handling the request sets them.
	 */
	public Integer getIsFavorite() {
		return isFavorite;
	}

	public Integer getIsInCart() {
		return isInCart;
	}

	public Integer getIsApply() {
		return isApply;
	}

	public Integer getInYykj() {
		return inYykj;
	}

	public Integer getOpenmode() {
		return openmode;
	}

	public String getToolkey() {
		return toolkey;
	}

	public Integer getMapmode() {
		return mapmode;
	}

	public String getScdw() {
		return scdw;
	}

	public Integer getSort() {
		return sort;
	}

	public String getRelatedId() {
		return relatedId;
	}

	public Date getTbsj() {
		return tbsj;
	}

	public Object getDetail() {
		return detail;
	}

	/**
	 * Setting an id before insert stops ASSIGN_ID from generating one. Setting it to null on an
	 * existing object makes update-by-id match no row.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setOid(String oid) {
		this.oid = oid;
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

	/**
	 * The ;-separated format from the description is not enforced: the string is stored as given.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setAbstractZ(String abstractZ) {
		this.abstractZ = abstractZ;
	}

	/**
	 * Setting this before insert stores the caller's value when no fill handler is registered to
	 * supply one.
	 */
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public void setZyzt(String zyzt) {
		this.zyzt = zyzt;
	}

	/**
	 * Any Integer is accepted, including null. With null, f_gxlx is left out of inserts and
	 * updates under the default strategy.
	 */
	public void setGxlx(Integer gxlx) {
		this.gxlx = gxlx;
	}

	public void setKflx(Integer kflx) {
		this.kflx = kflx;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Stored as one string. Splitting the comma-separated ids is left to whoever reads it.
	 */
	public void setImgid(String imgid) {
		this.imgid = imgid;
	}

	public void setGrouptype(Integer grouptype) {
		this.grouptype = grouptype;
	}

	public void setFgfw(Integer fgfw) {
		this.fgfw = fgfw;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public void setHqfs(String hqfs) {
		this.hqfs = hqfs;
	}

	public void setAqjb(String aqjb) {
		this.aqjb = aqjb;
	}

	public void setLxr(String lxr) {
		this.lxr = lxr;
	}

	public void setLxfs(String lxfs) {
		this.lxfs = lxfs;
	}

	public void setLylx(String lylx) {
		this.lylx = lylx;
	}

	public void setYwlb(String ywlb) {
		this.ywlb = ywlb;
	}

	public void setLb(String lb) {
		this.lb = lb;
	}

	public void setGs(String gs) {
		this.gs = gs;
	}

	public void setZgdwid(String zgdwid) {
		this.zgdwid = zgdwid;
	}

	public void setHjdwid(String hjdwid) {
		this.hjdwid = hjdwid;
	}

	public void setTjdwid(String tjdwid) {
		this.tjdwid = tjdwid;
	}

	public void setTjdw(String tjdw) {
		this.tjdw = tjdw;
	}

	public void setZgdw(String zgdw) {
		this.zgdw = zgdw;
	}

	public void setHjdw(String hjdw) {
		this.hjdw = hjdw;
	}

	public void setJsdw(String jsdw) {
		this.jsdw = jsdw;
	}

	public void setWhdw(String whdw) {
		this.whdw = whdw;
	}

	/**
	 * Setting null here leaves f_status untouched on an update by id, because null fields are
	 * skipped.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * Jackson reads a date-only string here as midnight at GMT+8. Because of IGNORED, passing null
	 * and then updating by id clears f_fbsj in the table.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd",timezone = "GMT+8")
	public void setFbsj(Date fbsj) {
		this.fbsj = fbsj;
	}

	public void setXmmc(String xmmc) {
		this.xmmc = xmmc;
	}

	public void setXmbh(String xmbh) {
		this.xmbh = xmbh;
	}

	public void setXzqdm(String xzqdm) {
		this.xzqdm = xzqdm;
	}

	public void setXzqmc(String xzqmc) {
		this.xzqmc = xzqmc;
	}

	/**
	 * Together with the field annotation, this keeps a JSON request body from setting isDel. It
	 * can still be set from Java code.
	 */
	@JsonIgnore
	public void setIsDel(Integer isDel) {
		this.isDel = isDel;
	}

	/**
	 * This replaces the persisted counter outright. Nothing here increments it, so concurrent
	 * writers each overwrite the other's value.
	 */
	public void setAcount(Long acount) {
		this.acount = acount;
	}

	public void setFlowstatus(Integer flowstatus) {
		this.flowstatus = flowstatus;
	}

	public void setIsHot(Integer isHot) {
		this.isHot = isHot;
	}

	public void setXmin(Double xmin) {
		this.xmin = xmin;
	}

	public void setYmin(Double ymin) {
		this.ymin = ymin;
	}

	public void setXmax(Double xmax) {
		this.xmax = xmax;
	}

	public void setYmax(Double ymax) {
		this.ymax = ymax;
	}

	public void setGxtj(String gxtj) {
		this.gxtj = gxtj;
	}

	public void setKftj(String kftj) {
		this.kftj = kftj;
	}

	public void setSjjb(String sjjb) {
		this.sjjb = sjjb;
	}

	/**
	 * Changes only the in-memory counter, never f_acount.
	 */
	public void setAccessCount(Long accessCount) {
		this.accessCount = accessCount;
	}

	public void setIsFavorite(Integer isFavorite) {
		this.isFavorite = isFavorite;
	}

	public void setIsInCart(Integer isInCart) {
		this.isInCart = isInCart;
	}

	public void setIsApply(Integer isApply) {
		this.isApply = isApply;
	}

	public void setInYykj(Integer inYykj) {
		this.inYykj = inYykj;
	}

	public void setOpenmode(Integer openmode) {
		this.openmode = openmode;
	}

	public void setToolkey(String toolkey) {
		this.toolkey = toolkey;
	}

	public void setMapmode(Integer mapmode) {
		this.mapmode = mapmode;
	}

	public void setScdw(String scdw) {
		this.scdw = scdw;
	}

	/**
	 * Affects equals and hashCode even though it is never stored, so two otherwise equal rows with
	 * different sort values are unequal.
	 */
	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public void setRelatedId(String relatedId) {
		this.relatedId = relatedId;
	}

	/**
	 * Parsed like setFbsj, as a date-only string at GMT+8. A null value is also written on update
	 * because of IGNORED.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd",timezone = "GMT+8")
	public void setTbsj(Date tbsj) {
		this.tbsj = tbsj;
	}

	/**
	 * Whatever object is attached here becomes part of equality and hashing, so it should have
	 * consistent equals and hashCode of its own.
	 */
	public void setDetail(Object detail) {
		this.detail = detail;
	}

	/**
	 * Compares every field through its getter, persisted or not, so two objects loaded from the
	 * same row can be unequal once request-level flags such as isFavorite differ. Each field is
	 * null-safe: two nulls match, and a null against a value fails.
	 */
	@Override
	public boolean equals(final Object o) {
		// Same reference returns true at once, skipping all field checks.
		if (o == this) return true;
		// Non-instances and null fail here, since instanceof is false for null.
		if (!(o instanceof ZyfxObject)) return false;
		final ZyfxObject other = (ZyfxObject) o;
		// Asking the other object's canEqual keeps equality symmetric when a subclass overrides
		// canEqual to refuse plain instances.
		if (!other.canEqual((Object) this)) return false;
		// The numeric fields are checked first, so a mismatch there returns before any string
		// comparison runs.
		final Object this$gxlx = this.getGxlx();
		final Object other$gxlx = other.getGxlx();
		if (this$gxlx == null ? other$gxlx != null : !this$gxlx.equals(other$gxlx)) return false;
		final Object this$kflx = this.getKflx();
		final Object other$kflx = other.getKflx();
		if (this$kflx == null ? other$kflx != null : !this$kflx.equals(other$kflx)) return false;
		final Object this$grouptype = this.getGrouptype();
		final Object other$grouptype = other.getGrouptype();
		if (this$grouptype == null ? other$grouptype != null : !this$grouptype.equals(other$grouptype)) return false;
		final Object this$fgfw = this.getFgfw();
		final Object other$fgfw = other.getFgfw();
		if (this$fgfw == null ? other$fgfw != null : !this$fgfw.equals(other$fgfw)) return false;
		final Object this$status = this.getStatus();
		final Object other$status = other.getStatus();
		if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
		final Object this$isDel = this.getIsDel();
		final Object other$isDel = other.getIsDel();
		// isDel is compared as well, so a logically deleted copy never equals a live copy of the
		// same row.
		if (this$isDel == null ? other$isDel != null : !this$isDel.equals(other$isDel)) return false;
		final Object this$acount = this.getAcount();
		final Object other$acount = other.getAcount();
		if (this$acount == null ? other$acount != null : !this$acount.equals(other$acount)) return false;
		final Object this$flowstatus = this.getFlowstatus();
		final Object other$flowstatus = other.getFlowstatus();
		if (this$flowstatus == null ? other$flowstatus != null : !this$flowstatus.equals(other$flowstatus))
			return false;
		final Object this$isHot = this.getIsHot();
		final Object other$isHot = other.getIsHot();
		if (this$isHot == null ? other$isHot != null : !this$isHot.equals(other$isHot)) return false;
		// Extent values go through Double.equals, which compares bit patterns: NaN matches NaN,
		// but 0.0 does not match -0.0.
		final Object this$xmin = this.getXmin();
		final Object other$xmin = other.getXmin();
		if (this$xmin == null ? other$xmin != null : !this$xmin.equals(other$xmin)) return false;
		final Object this$ymin = this.getYmin();
		final Object other$ymin = other.getYmin();
		if (this$ymin == null ? other$ymin != null : !this$ymin.equals(other$ymin)) return false;
		final Object this$xmax = this.getXmax();
		final Object other$xmax = other.getXmax();
		if (this$xmax == null ? other$xmax != null : !this$xmax.equals(other$xmax)) return false;
		final Object this$ymax = this.getYmax();
		final Object other$ymax = other.getYmax();
		if (this$ymax == null ? other$ymax != null : !this$ymax.equals(other$ymax)) return false;
		final Object this$accessCount = this.getAccessCount();
		final Object other$accessCount = other.getAccessCount();
		if (this$accessCount == null ? other$accessCount != null : !this$accessCount.equals(other$accessCount))
			return false;
		final Object this$isFavorite = this.getIsFavorite();
		final Object other$isFavorite = other.getIsFavorite();
		if (this$isFavorite == null ? other$isFavorite != null : !this$isFavorite.equals(other$isFavorite))
			return false;
		final Object this$isInCart = this.getIsInCart();
		final Object other$isInCart = other.getIsInCart();
		if (this$isInCart == null ? other$isInCart != null : !this$isInCart.equals(other$isInCart)) return false;
		final Object this$isApply = this.getIsApply();
		final Object other$isApply = other.getIsApply();
		if (this$isApply == null ? other$isApply != null : !this$isApply.equals(other$isApply)) return false;
		final Object this$inYykj = this.getInYykj();
		final Object other$inYykj = other.getInYykj();
		if (this$inYykj == null ? other$inYykj != null : !this$inYykj.equals(other$inYykj)) return false;
		final Object this$openmode = this.getOpenmode();
		final Object other$openmode = other.getOpenmode();
		if (this$openmode == null ? other$openmode != null : !this$openmode.equals(other$openmode)) return false;
		final Object this$mapmode = this.getMapmode();
		final Object other$mapmode = other.getMapmode();
		if (this$mapmode == null ? other$mapmode != null : !this$mapmode.equals(other$mapmode)) return false;
		final Object this$sort = this.getSort();
		final Object other$sort = other.getSort();
		if (this$sort == null ? other$sort != null : !this$sort.equals(other$sort)) return false;
		// id is compared only after all the numeric fields, so equality is never decided by id
		// alone; two rows with the same id but different content are unequal.
		final Object this$id = this.getId();
		final Object other$id = other.getId();
		if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
		final Object this$oid = this.getOid();
		final Object other$oid = other.getOid();
		if (this$oid == null ? other$oid != null : !this$oid.equals(other$oid)) return false;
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
		final Object this$version = this.getVersion();
		final Object other$version = other.getVersion();
		if (this$version == null ? other$version != null : !this$version.equals(other$version)) return false;
		final Object this$abstractZ = this.getAbstractZ();
		final Object other$abstractZ = other.getAbstractZ();
		if (this$abstractZ == null ? other$abstractZ != null : !this$abstractZ.equals(other$abstractZ)) return false;
		// Date.equals compares millisecond values, so two times on the same second that differ in
		// milliseconds are unequal.
		final Object this$createtime = this.getCreatetime();
		final Object other$createtime = other.getCreatetime();
		if (this$createtime == null ? other$createtime != null : !this$createtime.equals(other$createtime))
			return false;
		final Object this$zyzt = this.getZyzt();
		final Object other$zyzt = other.getZyzt();
		if (this$zyzt == null ? other$zyzt != null : !this$zyzt.equals(other$zyzt)) return false;
		final Object this$userid = this.getUserid();
		final Object other$userid = other.getUserid();
		if (this$userid == null ? other$userid != null : !this$userid.equals(other$userid)) return false;
		final Object this$imgid = this.getImgid();
		final Object other$imgid = other.getImgid();
		if (this$imgid == null ? other$imgid != null : !this$imgid.equals(other$imgid)) return false;
		final Object this$labels = this.getLabels();
		final Object other$labels = other.getLabels();
		if (this$labels == null ? other$labels != null : !this$labels.equals(other$labels)) return false;
		final Object this$hqfs = this.getHqfs();
		final Object other$hqfs = other.getHqfs();
		if (this$hqfs == null ? other$hqfs != null : !this$hqfs.equals(other$hqfs)) return false;
		final Object this$aqjb = this.getAqjb();
		final Object other$aqjb = other.getAqjb();
		if (this$aqjb == null ? other$aqjb != null : !this$aqjb.equals(other$aqjb)) return false;
		final Object this$lxr = this.getLxr();
		final Object other$lxr = other.getLxr();
		if (this$lxr == null ? other$lxr != null : !this$lxr.equals(other$lxr)) return false;
		final Object this$lxfs = this.getLxfs();
		final Object other$lxfs = other.getLxfs();
		if (this$lxfs == null ? other$lxfs != null : !this$lxfs.equals(other$lxfs)) return false;
		final Object this$lylx = this.getLylx();
		final Object other$lylx = other.getLylx();
		if (this$lylx == null ? other$lylx != null : !this$lylx.equals(other$lylx)) return false;
		final Object this$ywlb = this.getYwlb();
		final Object other$ywlb = other.getYwlb();
		if (this$ywlb == null ? other$ywlb != null : !this$ywlb.equals(other$ywlb)) return false;
		final Object this$lb = this.getLb();
		final Object other$lb = other.getLb();
		if (this$lb == null ? other$lb != null : !this$lb.equals(other$lb)) return false;
		final Object this$gs = this.getGs();
		final Object other$gs = other.getGs();
		if (this$gs == null ? other$gs != null : !this$gs.equals(other$gs)) return false;
		final Object this$zgdwid = this.getZgdwid();
		final Object other$zgdwid = other.getZgdwid();
		if (this$zgdwid == null ? other$zgdwid != null : !this$zgdwid.equals(other$zgdwid)) return false;
		final Object this$hjdwid = this.getHjdwid();
		final Object other$hjdwid = other.getHjdwid();
		if (this$hjdwid == null ? other$hjdwid != null : !this$hjdwid.equals(other$hjdwid)) return false;
		final Object this$tjdwid = this.getTjdwid();
		final Object other$tjdwid = other.getTjdwid();
		if (this$tjdwid == null ? other$tjdwid != null : !this$tjdwid.equals(other$tjdwid)) return false;
		final Object this$tjdw = this.getTjdw();
		final Object other$tjdw = other.getTjdw();
		if (this$tjdw == null ? other$tjdw != null : !this$tjdw.equals(other$tjdw)) return false;
		final Object this$zgdw = this.getZgdw();
		final Object other$zgdw = other.getZgdw();
		if (this$zgdw == null ? other$zgdw != null : !this$zgdw.equals(other$zgdw)) return false;
		final Object this$hjdw = this.getHjdw();
		final Object other$hjdw = other.getHjdw();
		if (this$hjdw == null ? other$hjdw != null : !this$hjdw.equals(other$hjdw)) return false;
		final Object this$jsdw = this.getJsdw();
		final Object other$jsdw = other.getJsdw();
		if (this$jsdw == null ? other$jsdw != null : !this$jsdw.equals(other$jsdw)) return false;
		final Object this$whdw = this.getWhdw();
		final Object other$whdw = other.getWhdw();
		if (this$whdw == null ? other$whdw != null : !this$whdw.equals(other$whdw)) return false;
		// fbsj is compared as a full Date even though JSON shows only the day, so two objects
		// printing the same date can still differ here.
		final Object this$fbsj = this.getFbsj();
		final Object other$fbsj = other.getFbsj();
		if (this$fbsj == null ? other$fbsj != null : !this$fbsj.equals(other$fbsj)) return false;
		final Object this$xmmc = this.getXmmc();
		final Object other$xmmc = other.getXmmc();
		if (this$xmmc == null ? other$xmmc != null : !this$xmmc.equals(other$xmmc)) return false;
		final Object this$xmbh = this.getXmbh();
		final Object other$xmbh = other.getXmbh();
		if (this$xmbh == null ? other$xmbh != null : !this$xmbh.equals(other$xmbh)) return false;
		final Object this$xzqdm = this.getXzqdm();
		final Object other$xzqdm = other.getXzqdm();
		if (this$xzqdm == null ? other$xzqdm != null : !this$xzqdm.equals(other$xzqdm)) return false;
		final Object this$xzqmc = this.getXzqmc();
		final Object other$xzqmc = other.getXzqmc();
		if (this$xzqmc == null ? other$xzqmc != null : !this$xzqmc.equals(other$xzqmc)) return false;
		final Object this$gxtj = this.getGxtj();
		final Object other$gxtj = other.getGxtj();
		if (this$gxtj == null ? other$gxtj != null : !this$gxtj.equals(other$gxtj)) return false;
		final Object this$kftj = this.getKftj();
		final Object other$kftj = other.getKftj();
		if (this$kftj == null ? other$kftj != null : !this$kftj.equals(other$kftj)) return false;
		final Object this$sjjb = this.getSjjb();
		final Object other$sjjb = other.getSjjb();
		if (this$sjjb == null ? other$sjjb != null : !this$sjjb.equals(other$sjjb)) return false;
		final Object this$toolkey = this.getToolkey();
		final Object other$toolkey = other.getToolkey();
		if (this$toolkey == null ? other$toolkey != null : !this$toolkey.equals(other$toolkey)) return false;
		final Object this$scdw = this.getScdw();
		final Object other$scdw = other.getScdw();
		if (this$scdw == null ? other$scdw != null : !this$scdw.equals(other$scdw)) return false;
		final Object this$relatedId = this.getRelatedId();
		final Object other$relatedId = other.getRelatedId();
		if (this$relatedId == null ? other$relatedId != null : !this$relatedId.equals(other$relatedId)) return false;
		final Object this$tbsj = this.getTbsj();
		final Object other$tbsj = other.getTbsj();
		if (this$tbsj == null ? other$tbsj != null : !this$tbsj.equals(other$tbsj)) return false;
		// Delegates to the attached object's equals, so equality depends on whatever type was
		// stored in detail.
		final Object this$detail = this.getDetail();
		final Object other$detail = other.getDetail();
		if (this$detail == null ? other$detail != null : !this$detail.equals(other$detail)) return false;
		// Reached only when every field matched, in the same order that hashCode uses.
		return true;
	}

	/**
	 * Subclasses can override this to reject equality with the base type. equals calls it on the
	 * other object.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof ZyfxObject;
	}

	/**
	 * Covers exactly the fields equals compares, so equal objects get equal hashes. Because every
	 * field is mutable, changing one after the object is used as a HashMap key or put in a HashSet
	 * makes it unfindable there.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $gxlx = this.getGxlx();
		// For a new object: result starts at 1, and gxlx = 1 gives 1 * 59 + 1 = 60. kflx null then
		// gives 60 * 59 + 43 = 3583, and grouptype null gives 3583 * 59 + 43 = 211440.
		result = result * PRIME + ($gxlx == null ? 43 : $gxlx.hashCode());
		final Object $kflx = this.getKflx();
		result = result * PRIME + ($kflx == null ? 43 : $kflx.hashCode());
		final Object $grouptype = this.getGrouptype();
		result = result * PRIME + ($grouptype == null ? 43 : $grouptype.hashCode());
		final Object $fgfw = this.getFgfw();
		result = result * PRIME + ($fgfw == null ? 43 : $fgfw.hashCode());
		final Object $status = this.getStatus();
		result = result * PRIME + ($status == null ? 43 : $status.hashCode());
		// isDel is included here, matching equals, so flipping the delete flag changes the hash.
		final Object $isDel = this.getIsDel();
		result = result * PRIME + ($isDel == null ? 43 : $isDel.hashCode());
		final Object $acount = this.getAcount();
		result = result * PRIME + ($acount == null ? 43 : $acount.hashCode());
		final Object $flowstatus = this.getFlowstatus();
		result = result * PRIME + ($flowstatus == null ? 43 : $flowstatus.hashCode());
		final Object $isHot = this.getIsHot();
		result = result * PRIME + ($isHot == null ? 43 : $isHot.hashCode());
		final Object $xmin = this.getXmin();
		// Double.hashCode mixes the bit pattern, so 0.0 and -0.0 hash differently, consistent with
		// equals treating them as different.
		result = result * PRIME + ($xmin == null ? 43 : $xmin.hashCode());
		final Object $ymin = this.getYmin();
		result = result * PRIME + ($ymin == null ? 43 : $ymin.hashCode());
		final Object $xmax = this.getXmax();
		result = result * PRIME + ($xmax == null ? 43 : $xmax.hashCode());
		final Object $ymax = this.getYmax();
		result = result * PRIME + ($ymax == null ? 43 : $ymax.hashCode());
		final Object $accessCount = this.getAccessCount();
		result = result * PRIME + ($accessCount == null ? 43 : $accessCount.hashCode());
		final Object $isFavorite = this.getIsFavorite();
		result = result * PRIME + ($isFavorite == null ? 43 : $isFavorite.hashCode());
		final Object $isInCart = this.getIsInCart();
		result = result * PRIME + ($isInCart == null ? 43 : $isInCart.hashCode());
		final Object $isApply = this.getIsApply();
		result = result * PRIME + ($isApply == null ? 43 : $isApply.hashCode());
		final Object $inYykj = this.getInYykj();
		result = result * PRIME + ($inYykj == null ? 43 : $inYykj.hashCode());
		final Object $openmode = this.getOpenmode();
		result = result * PRIME + ($openmode == null ? 43 : $openmode.hashCode());
		final Object $mapmode = this.getMapmode();
		result = result * PRIME + ($mapmode == null ? 43 : $mapmode.hashCode());
		final Object $sort = this.getSort();
		result = result * PRIME + ($sort == null ? 43 : $sort.hashCode());
		final Object $id = this.getId();
		result = result * PRIME + ($id == null ? 43 : $id.hashCode());
		final Object $oid = this.getOid();
		result = result * PRIME + ($oid == null ? 43 : $oid.hashCode());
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
		final Object $version = this.getVersion();
		result = result * PRIME + ($version == null ? 43 : $version.hashCode());
		final Object $abstractZ = this.getAbstractZ();
		result = result * PRIME + ($abstractZ == null ? 43 : $abstractZ.hashCode());
		final Object $createtime = this.getCreatetime();
		result = result * PRIME + ($createtime == null ? 43 : $createtime.hashCode());
		final Object $zyzt = this.getZyzt();
		result = result * PRIME + ($zyzt == null ? 43 : $zyzt.hashCode());
		final Object $userid = this.getUserid();
		result = result * PRIME + ($userid == null ? 43 : $userid.hashCode());
		final Object $imgid = this.getImgid();
		result = result * PRIME + ($imgid == null ? 43 : $imgid.hashCode());
		final Object $labels = this.getLabels();
		result = result * PRIME + ($labels == null ? 43 : $labels.hashCode());
		final Object $hqfs = this.getHqfs();
		result = result * PRIME + ($hqfs == null ? 43 : $hqfs.hashCode());
		final Object $aqjb = this.getAqjb();
		result = result * PRIME + ($aqjb == null ? 43 : $aqjb.hashCode());
		final Object $lxr = this.getLxr();
		result = result * PRIME + ($lxr == null ? 43 : $lxr.hashCode());
		final Object $lxfs = this.getLxfs();
		result = result * PRIME + ($lxfs == null ? 43 : $lxfs.hashCode());
		final Object $lylx = this.getLylx();
		result = result * PRIME + ($lylx == null ? 43 : $lylx.hashCode());
		final Object $ywlb = this.getYwlb();
		result = result * PRIME + ($ywlb == null ? 43 : $ywlb.hashCode());
		final Object $lb = this.getLb();
		result = result * PRIME + ($lb == null ? 43 : $lb.hashCode());
		final Object $gs = this.getGs();
		result = result * PRIME + ($gs == null ? 43 : $gs.hashCode());
		final Object $zgdwid = this.getZgdwid();
		result = result * PRIME + ($zgdwid == null ? 43 : $zgdwid.hashCode());
		final Object $hjdwid = this.getHjdwid();
		result = result * PRIME + ($hjdwid == null ? 43 : $hjdwid.hashCode());
		final Object $tjdwid = this.getTjdwid();
		result = result * PRIME + ($tjdwid == null ? 43 : $tjdwid.hashCode());
		final Object $tjdw = this.getTjdw();
		result = result * PRIME + ($tjdw == null ? 43 : $tjdw.hashCode());
		final Object $zgdw = this.getZgdw();
		result = result * PRIME + ($zgdw == null ? 43 : $zgdw.hashCode());
		final Object $hjdw = this.getHjdw();
		result = result * PRIME + ($hjdw == null ? 43 : $hjdw.hashCode());
		final Object $jsdw = this.getJsdw();
		result = result * PRIME + ($jsdw == null ? 43 : $jsdw.hashCode());
		final Object $whdw = this.getWhdw();
		result = result * PRIME + ($whdw == null ? 43 : $whdw.hashCode());
		final Object $fbsj = this.getFbsj();
		result = result * PRIME + ($fbsj == null ? 43 : $fbsj.hashCode());
		final Object $xmmc = this.getXmmc();
		result = result * PRIME + ($xmmc == null ? 43 : $xmmc.hashCode());
		final Object $xmbh = this.getXmbh();
		result = result * PRIME + ($xmbh == null ? 43 : $xmbh.hashCode());
		final Object $xzqdm = this.getXzqdm();
		result = result * PRIME + ($xzqdm == null ? 43 : $xzqdm.hashCode());
		final Object $xzqmc = this.getXzqmc();
		result = result * PRIME + ($xzqmc == null ? 43 : $xzqmc.hashCode());
		final Object $gxtj = this.getGxtj();
		result = result * PRIME + ($gxtj == null ? 43 : $gxtj.hashCode());
		final Object $kftj = this.getKftj();
		result = result * PRIME + ($kftj == null ? 43 : $kftj.hashCode());
		final Object $sjjb = this.getSjjb();
		result = result * PRIME + ($sjjb == null ? 43 : $sjjb.hashCode());
		final Object $toolkey = this.getToolkey();
		result = result * PRIME + ($toolkey == null ? 43 : $toolkey.hashCode());
		final Object $scdw = this.getScdw();
		result = result * PRIME + ($scdw == null ? 43 : $scdw.hashCode());
		final Object $relatedId = this.getRelatedId();
		result = result * PRIME + ($relatedId == null ? 43 : $relatedId.hashCode());
		final Object $tbsj = this.getTbsj();
		result = result * PRIME + ($tbsj == null ? 43 : $tbsj.hashCode());
		// A detail object whose hashCode disagrees with its equals breaks this contract for the
		// whole entity.
		final Object $detail = this.getDetail();
		result = result * PRIME + ($detail == null ? 43 : $detail.hashCode());
		// The final value after all fields are folded in, in the same order that equals checks
		// them.
		return result;
	}

	/**
	 * Lists every field in declaration order by calling each getter, with null printed as "null"
	 * and detail printed through its own toString.
	 */
	@Override
	public String toString() {
		// Dates print through Date.toString in the JVM's default time zone, not the yyyy-MM-dd
		// JSON pattern, so log output and API output show fbsj and tbsj differently.
		return "ZyfxObject(id=" + this.getId() + ", oid=" + this.getOid() + ", name=" + this.getName() + ", alias=" + this.getAlias() + ", shortname=" + this.getShortname() + ", bsm=" + this.getBsm() + ", keyword=" + this.getKeyword() + ", version=" + this.getVersion() + ", abstractZ=" + this.getAbstractZ() + ", createtime=" + this.getCreatetime() + ", zyzt=" + this.getZyzt() + ", gxlx=" + this.getGxlx() + ", kflx=" + this.getKflx() + ", userid=" + this.getUserid() + ", imgid=" + this.getImgid() + ", grouptype=" + this.getGrouptype() + ", fgfw=" + this.getFgfw() + ", labels=" + this.getLabels() + ", hqfs=" + this.getHqfs() + ", aqjb=" + this.getAqjb() + ", lxr=" + this.getLxr() + ", lxfs=" + this.getLxfs() + ", lylx=" + this.getLylx() + ", ywlb=" + this.getYwlb() + ", lb=" + this.getLb() + ", gs=" + this.getGs() + ", zgdwid=" + this.getZgdwid() + ", hjdwid=" + this.getHjdwid() + ", tjdwid=" + this.getTjdwid() + ", tjdw=" + this.getTjdw() + ", zgdw=" + this.getZgdw() + ", hjdw=" + this.getHjdw() + ", jsdw=" + this.getJsdw() + ", whdw=" + this.getWhdw() + ", status=" + this.getStatus() + ", fbsj=" + this.getFbsj() + ", xmmc=" + this.getXmmc() + ", xmbh=" + this.getXmbh() + ", xzqdm=" + this.getXzqdm() + ", xzqmc=" + this.getXzqmc() + ", isDel=" + this.getIsDel() + ", acount=" + this.getAcount() + ", flowstatus=" + this.getFlowstatus() + ", isHot=" + this.getIsHot() + ", xmin=" + this.getXmin() + ", ymin=" + this.getYmin() + ", xmax=" + this.getXmax() + ", ymax=" + this.getYmax() + ", gxtj=" + this.getGxtj() + ", kftj=" + this.getKftj() + ", sjjb=" + this.getSjjb() + ", accessCount=" + this.getAccessCount() + ", isFavorite=" + this.getIsFavorite() + ", isInCart=" + this.getIsInCart() + ", isApply=" + this.getIsApply() + ", inYykj=" + this.getInYykj() + ", openmode=" + this.getOpenmode() + ", toolkey=" + this.getToolkey() + ", mapmode=" + this.getMapmode() + ", scdw=" + this.getScdw() + ", sort=" + this.getSort() + ", relatedId=" + this.getRelatedId() + ", tbsj=" + this.getTbsj() + ", detail=" + this.getDetail() + ")";
	}
}
