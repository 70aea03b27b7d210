/*
 * Holds one hidden-danger-point row of the yhd_record table for MyBatis-Plus reads and writes and
 * for Swagger API docs, with a getter and setter per field. Every field except xzqhmc maps to a
 * column of the same name. xzqhmc is marked as absent from the table, so it only carries a value
 * that calling code sets. Several attributes come as a pair of columns, one documented as the
 * dictionary code and one as its display name, and nothing in the class keeps each pair
 * consistent.
 */
package com.garralin.ns.sx.biz.dzzh.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import org.springframework.data.annotation.Transient;

/**
 * Row identity is zhdwybh alone, but there is no equals or hashCode override, so two instances
 * with the same id compare unequal and hash apart in sets and maps.
 */
@ApiModel(value = "隐患点数据")
@TableName(value = "yhd_record")
public class YhdRecord implements Serializable {
    /**
     *隐患点编号.
     */
    @TableId(value = "zhdwybh", type = IdType.ASSIGN_UUID)
    @ApiModelProperty(value = "隐患点编号")
    private String zhdwybh;
    /**
     * 名称.
     */
    @TableField(value = "zhdmc")
    @ApiModelProperty(value = "名称")
    private String zhdmc;
    /**
     * 区划代码.
     */
    @TableField(value = "xzqh")
    @ApiModelProperty(value = "区划代码")
    private String xzqh;
    /**
     * 区划名称
     */
    @Transient
    @TableField(exist = false)
    @ApiModelProperty(value = "区划名称")
    private String xzqhmc;
    /**
     * 类型-字典.
     */
    @TableField("zhlx")
    @ApiModelProperty(value = "类型-字典")
    private String zhlx;
    /**
     * 类型-名称.
     */
    @TableField(value = "zhlxdic")
    @ApiModelProperty(value = "类型-名称")
    private String zhlxdic;
    /**
     * 地理位置.
     */
    @TableField(value = "dlwz")
    @ApiModelProperty(value = "地理位置")
    private String dlwz;
    /**
     * 规模等级-字典.
     */
    @TableField(value = "gmdj")
    @ApiModelProperty(value = "规模等级-字典")
    private String gmdj;
    /**
     * 规模等级-名称.
     */
    @TableField(value = "gmdjdic")
    @ApiModelProperty(value = "规模等级-名称")
    private String gmdjdic;
    /**
     * 威胁人数.
     */
    @TableField(value = "wxrk")
    @ApiModelProperty(value = "威胁人数")
    private Double wxrk;
    /**
     * 威胁财产.
     */
    @TableField(value = "wxcc")
    @ApiModelProperty(value = "威胁财产")
    private Double wxcc;
    /**
     * 险情等级-字典.
     */
    @TableField(value = "xqdj")
    @ApiModelProperty(value = "险情等级-字典")
    private String xqdj;
    /**
     * 险情等级-名称.
     */
    @TableField(value = "xqdjdic")
    @ApiModelProperty(value = "险情等级-名称")
    private String xqdjdic;
    /**
     * 经度.
     */
    @TableField(value = "jd")
    @ApiModelProperty(value = "经度")
    private Double jd;
    /**
     * 纬度.
     */
    @TableField(value = "wd")
    @ApiModelProperty(value = "纬度")
    private Double wd;
    /**
     * 现状.
     */
    @TableField(value = "mqwdcd")
    @ApiModelProperty(value = "现状")
    private String mqwdcd;
    /**
     * 发展趋势.
     */
    @TableField(value = "jhbhqs")
    @ApiModelProperty(value = "发展趋势")
    private String jhbhqs;
    /**
     * 监测运维单位.
     */
    @TableField(value = "jcywdw")
    @ApiModelProperty(value = "监测运维单位")
    private String jcywdw;
    /**
     * 诱发因素.
     */
    @TableField(value = "yfys")
    @ApiModelProperty(value = "诱发因素")
    private String yfys;
    /**
     * Stored as a String with an empty Swagger label, separate from the Double-typed wxrk column;
     * nothing in this class converts between the two.
     */
    @TableField(value = "wxrkn")
    @ApiModelProperty(value = "")
    private String wxrkn;
    /**
     * Text column beside the Double wxcc, likewise with an empty label.
     */
    @TableField(value = "wxccn")
    @ApiModelProperty(value = "")
    private String wxccn;

    /**
     * Null on a new object until MyBatis-Plus fills it on insert: ASSIGN_UUID generates a string
     * id only when this field is still null, so a value set beforehand is the one written.
     */
    public String getZhdwybh() {
        return zhdwybh;
    }

    public void setZhdwybh(String zhdwybh) {
        this.zhdwybh = zhdwybh;
    }

    public String getZhdmc() {
        return zhdmc;
    }

    public void setZhdmc(String zhdmc) {
        this.zhdmc = zhdmc;
    }

    public String getXzqh() {
        return xzqh;
    }

    public void setXzqh(String xzqh) {
        this.xzqh = xzqh;
    }

    public String getZhlx() {
        return zhlx;
    }

    public void setZhlx(String zhlx) {
        this.zhlx = zhlx;
    }

    public String getZhlxdic() {
        return zhlxdic;
    }

    public void setZhlxdic(String zhlxdic) {
        this.zhlxdic = zhlxdic;
    }

    public String getDlwz() {
        return dlwz;
    }

    public void setDlwz(String dlwz) {
        this.dlwz = dlwz;
    }

    public String getGmdj() {
        return gmdj;
    }

    public void setGmdj(String gmdj) {
        this.gmdj = gmdj;
    }

    public String getGmdjdic() {
        return gmdjdic;
    }

    public void setGmdjdic(String gmdjdic) {
        this.gmdjdic = gmdjdic;
    }

    /**
     * Boxed Double, so a row with a null wxrk column yields null here, and unboxing that result to
     * double throws NullPointerException.
     */
    public Double getWxrk() {
        return wxrk;
    }

    public void setWxrk(Double wxrk) {
        this.wxrk = wxrk;
    }

    public Double getWxcc() {
        return wxcc;
    }

    public void setWxcc(Double wxcc) {
        this.wxcc = wxcc;
    }

    public String getXqdj() {
        return xqdj;
    }

    public void setXqdj(String xqdj) {
        this.xqdj = xqdj;
    }

    public String getXqdjdic() {
        return xqdjdic;
    }

    public void setXqdjdic(String xqdjdic) {
        this.xqdjdic = xqdjdic;
    }

    /**
     * Longitude and latitude are separate nullable Doubles, so a caller building a point must
     * check both for null.
     */
    public Double getJd() {
        return jd;
    }

    public void setJd(Double jd) {
        this.jd = jd;
    }

    public Double getWd() {
        return wd;
    }

    public void setWd(Double wd) {
        this.wd = wd;
    }

    public String getMqwdcd() {
        return mqwdcd;
    }

    public void setMqwdcd(String mqwdcd) {
        this.mqwdcd = mqwdcd;
    }

    public String getJhbhqs() {
        return jhbhqs;
    }

    public void setJhbhqs(String jhbhqs) {
        this.jhbhqs = jhbhqs;
    }

    public String getJcywdw() {
        return jcywdw;
    }

    public void setJcywdw(String jcywdw) {
        this.jcywdw = jcywdw;
    }

    public String getYfys() {
        return yfys;
    }

    public void setYfys(String yfys) {
        this.yfys = yfys;
    }

    public String getWxrkn() {
        return wxrkn;
    }

    public void setWxrkn(String wxrkn) {
        this.wxrkn = wxrkn;
    }

    public String getWxccn() {
        return wxccn;
    }

    public void setWxccn(String wxccn) {
        this.wxccn = wxccn;
    }

    /**
     * After a MyBatis-Plus generated entity query this stays null unless other code sets it,
     * because the field maps to no column.
     */
    public String getXzqhmc() {
        return xzqhmc;
    }

    /**
     * Setting it changes nothing written to yhd_record.
     */
    public void setXzqhmc(String xzqhmc) {
        this.xzqhmc = xzqhmc;
    }

    @Override
    public String toString() {
        // Lists all twenty column fields but leaves out xzqhmc; String values are wrapped in
        // single quotes and Doubles are not, so a null String prints as 'null' and a null Double
        // as null.
        return "YhdRecord{" +
                "zhdwybh='" + zhdwybh + '\'' +
                ", zhdmc='" + zhdmc + '\'' +
                ", xzqh='" + xzqh + '\'' +
                ", zhlx='" + zhlx + '\'' +
                ", zhlxdic='" + zhlxdic + '\'' +
                ", dlwz='" + dlwz + '\'' +
                ", gmdj='" + gmdj + '\'' +
                ", gmdjdic='" + gmdjdic + '\'' +
                ", wxrk=" + wxrk +
                ", wxcc=" + wxcc +
                ", xqdj='" + xqdj + '\'' +
                ", xqdjdic='" + xqdjdic + '\'' +
                ", jd=" + jd +
                ", wd=" + wd +
                ", mqwdcd='" + mqwdcd + '\'' +
                ", jhbhqs='" + jhbhqs + '\'' +
                ", jcywdw='" + jcywdw + '\'' +
                ", yfys='" + yfys + '\'' +
                ", wxrkn='" + wxrkn + '\'' +
                ", wxccn='" + wxccn + '\'' +
                '}';
    }
}
