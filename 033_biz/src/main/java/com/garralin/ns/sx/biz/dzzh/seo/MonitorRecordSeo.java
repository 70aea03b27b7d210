/*
 * Carries paging values and the annotated filters for querying monitor records: region code, point
 * number, scale grade, type, danger level and name. All of them are set and read through plain
 * accessors.
 */
package com.garralin.ns.sx.biz.dzzh.seo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("监测点MonitorRecordSeo")
public class MonitorRecordSeo {

    /**
     * pageNum, pageSize and startRow carry no API annotation and are independent fields, since
     * none is computed from the others. A caller using a row offset must set startRow itself; with
     * a zero-based offset, page 3 of 20 rows would need 40.
     */
    private Integer pageNum;

    private Integer pageSize;

    /**
     * startRow is a Long while the two page fields are Integer, so an offset computed from them in
     * int arithmetic must be widened before it is set.
     */
    private Long startRow;

    @ApiModelProperty("区划代码")
    private String xzqh;

    @ApiModelProperty("隐患点编号")
    private String zhdwybh;

    @ApiModelProperty("规模等级")
    private String gmdj;

    @ApiModelProperty("类型")
    private String hiddenpointtype;

    @ApiModelProperty("险情等级")
    private String xqdj;

    @ApiModelProperty("名称")
    private String hiddenpointname;

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Long getStartRow() {
        return startRow;
    }

    public void setStartRow(Long startRow) {
        this.startRow = startRow;
    }

    public String getXzqh() {
        return xzqh;
    }

    public void setXzqh(String xzqh) {
        this.xzqh = xzqh;
    }

    public String getZhdwybh() {
        return zhdwybh;
    }

    public void setZhdwybh(String zhdwybh) {
        this.zhdwybh = zhdwybh;
    }

    public String getGmdj() {
        return gmdj;
    }

    public void setGmdj(String gmdj) {
        this.gmdj = gmdj;
    }

    public String getHiddenpointtype() {
        return hiddenpointtype;
    }

    public void setHiddenpointtype(String hiddenpointtype) {
        this.hiddenpointtype = hiddenpointtype;
    }

    public String getXqdj() {
        return xqdj;
    }

    public void setXqdj(String xqdj) {
        this.xqdj = xqdj;
    }

    public String getHiddenpointname() {
        return hiddenpointname;
    }

    public void setHiddenpointname(String hiddenpointname) {
        this.hiddenpointname = hiddenpointname;
    }
}
