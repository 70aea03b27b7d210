/*
 * Holds filters for querying hidden-danger point records (area code, point number, scale, type and
 * danger level names, and point name) plus paging values.
 */
package com.garralin.ns.sx.biz.dzzh.seo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("隐患点YhdRecordSeo")
public class YhdRecordSeo {


    @ApiModelProperty("区划代码")
    private String xzqh;

    @ApiModelProperty("隐患点编号")
    private String zhdwybh;


    /**
     * The three fields ending in dic hold display names, not codes.
     */
    @ApiModelProperty("规模等级-名称")
    private String gmdjdic;


    @ApiModelProperty("类型-名称")
    private String zhlxdic;


    @ApiModelProperty("险情等级-名称")
    private String xqdjdic;

    @ApiModelProperty("名称")
    private String zhdmc;


    /**
     * The three paging fields are set separately and none is derived from another here, so a
     * caller that sets pageNum and pageSize must compute startRow itself when it is needed; for
     * example, page 3 of size 10 starts at row 20 when rows count from zero.
     */
    private Integer pageNum;
    private Integer pageSize;
    private Long startRow;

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

    public String getGmdjdic() {
        return gmdjdic;
    }

    public void setGmdjdic(String gmdjdic) {
        this.gmdjdic = gmdjdic;
    }

    public String getZhlxdic() {
        return zhlxdic;
    }

    public void setZhlxdic(String zhlxdic) {
        this.zhlxdic = zhlxdic;
    }

    public String getXqdjdic() {
        return xqdjdic;
    }

    public void setXqdjdic(String xqdjdic) {
        this.xqdjdic = xqdjdic;
    }

    public String getZhdmc() {
        return zhdmc;
    }

    public void setZhdmc(String zhdmc) {
        this.zhdmc = zhdmc;
    }
}
