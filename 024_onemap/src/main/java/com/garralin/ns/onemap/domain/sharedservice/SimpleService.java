/*
 * JPA entity for one row of table tb_biz_mapservice, with one mapped field per column and
 * Lombok-generated getters and setters. Instances come from three paths: JPA or the no-argument
 * constructor, the all-argument constructor, or the nested builder, which calls that constructor.
 * The no-argument constructor and the builder both start count at 0 through defaultCount, but the
 * all-argument constructor stores whatever it is given. equals and hashCode both cover the same
 * thirty fields, so any two instances with all fields equal count as equal. createtime is read
 * from and written to JSON with the pattern yyyy-MM-dd HH:mm:ss at GMT+8.
 */
package com.garralin.ns.onemap.domain.sharedservice;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "tb_biz_mapservice")
public class SimpleService implements Serializable {

    @Transient
    private final static long serialVersionUID = -405197440845894783L;

    /**
     * Only this field is protected rather than private, so subclasses and classes in this package
     * can read or replace the raw text in column f_json without the accessor.
     */
    @Column(name = "f_json")
    @Getter
    @Setter
    protected String jsonStr;

    /**
     * 地图服务id
     **/
    @Id
    @Column(name = "f_id")
    @Getter
    @Setter
    private String id;

    /**
     * 地图服务名称
     **/
    @Column(name = "f_name")
    @Getter
    @Setter
    private String name;

    /**
     * 地图服务url
     **/
    @Column(name = "f_url")
    @Getter
    @Setter
    private String url;

    /**
     * 地图服务所数据所属大类
     **/
    @Column(name = "f_dl")
    @Getter
    @Setter
    private String dl;

    /**
     * 地图服务所数据所属小类
     **/
    @Column(name = "f_xl")
    @Getter
    @Setter
    private String xl;

    /**
     * 地图服务类型
     **/
    @Column(name = "f_type")
    @Getter
    @Setter
    private Integer type;

    /**
     * 地图服务类别
     **/
    @Column(name = "f_servicetype")
    @Getter
    @Setter
    private Integer servicetype;

    /**
     * 地图服务当前版本
     **/
    @Column(name = "f_year")
    @Getter
    @Setter
    private Integer year;

    /**
     * 地图服务srid
     **/
    @Column(name = "f_srid")
    @Getter
    @Setter
    private Integer srid;

    /**
     * 地图服务创建时间
     **/
    @Column(name = "f_createtime")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Getter
    @Setter
    private Date createtime;

    /**
     * 地图服务创建用户
     **/
    @Column(name = "f_userid")
    @Getter
    @Setter
    private Long userId;

    /**
     * 地图服务描述
     **/
    @Column(name = "f_desc")
    @Getter
    @Setter
    private String desc;

    /**
     * 行政区代码
     **/
    @Column(name = "f_xzqdm")
    @Getter
    @Setter
    private String xzqdm;

    /**
     * 行政区名称
     **/
    @Column(name = "f_xzqmc")
    @Getter
    @Setter
    private String xzqmc;

    /**
     * 地图服务被查看次数
     **/
    @Column(name = "f_count")
    @Getter
    @Setter
    private Long count;


    /**
     * 地图服务xmin
     **/
    @Column(name = "f_xmin")
    @Getter
    @Setter
    private Double xmin;

    /**
     * 地图服务xmax
     **/
    @Column(name = "f_xmax")
    @Getter
    @Setter
    private Double xmax;

    /**
     * 地图服务ymin
     **/
    @Column(name = "f_ymin")
    @Getter
    @Setter
    private Double ymin;

    /**
     * 地图服务ymax
     **/
    @Column(name = "f_ymax")
    @Getter
    @Setter
    private Double ymax;

    /**
     * 调用方式
     **/
    @Column(name = "f_method")
    @Getter
    @Setter
    private String method;

    /**
     * 保密分级
     **/
    @Column(name = "f_classification")
    @Getter
    @Setter
    private Integer classification;

    /**
     * Mapped to column f_kjck and, like every other column, compared in equals, hashed in hashCode
     * and printed in toString.
     */
    @Column(name = "f_kjck")
    @Getter
    @Setter
    private String kjck;

    /**
     * 发布人
     **/
    @Column(name = "f_fbr")
    @Getter
    @Setter
    private String fbr;

    /**
     * 发布人联系电话
     **/
    @Column(name = "f_lxdh")
    @Getter
    @Setter
    private String lxdh;

    /**
     * 所属单位
     **/
    @Column(name = "f_unit")
    @Getter
    @Setter
    private String unit;

    /**
     * 请求参数
     **/
    @Column(name = "f_requestparams")
    @Getter
    @Setter
    private String requestParams;

    /**
     * 返回参数
     **/
    @Column(name = "f_returnparams")
    @Getter
    @Setter
    private String returnParams;

    /**
     * 请求示例
     **/
    @Column(name = "f_requestexample")
    @Getter
    @Setter
    private String requestExample;

    /**
     * 返回示例
     **/
    @Column(name = "f_returnexample")
    @Getter
    @Setter
    private String returnExample;

    /**
     * JPA needs a no-argument constructor to create instances before filling them; count starts at
     * 0 so that a new entity saved without setting count stores 0 rather than null, while values
     * loaded from a row then replace it.
     */
    public SimpleService() {
        count = defaultCount();
    }

    /**
     * Single source for the starting count, shared by the no-argument constructor and
     * SimpleServiceBuilder.build, so changing it here changes both paths together.
     */
    private static Long defaultCount() {
        return 0L;
    }

    /**
     * Copies every argument as given, with no defaulting or checks, so passing null for count
     * stores null here, unlike the builder. build passes its values by position; many neighbouring
     * parameters are Strings, so reordering or inserting a parameter would silently shift values
     * into the wrong fields instead of failing to compile.
     */
    public SimpleService(String jsonStr, String id, String name, String url, String dl, String xl, Integer type, Integer servicetype, Integer year, Integer srid, Date createtime, Long userId, String desc, String xzqdm, String xzqmc, Long count, Double xmin, Double xmax, Double ymin, Double ymax, String method, Integer classification, String kjck, String fbr, String lxdh, String unit, String requestParams, String returnParams, String requestExample, String returnExample) {
        this.jsonStr = jsonStr;
        this.id = id;
        this.name = name;
        this.url = url;
        this.dl = dl;
        this.xl = xl;
        this.type = type;
        this.servicetype = servicetype;
        this.year = year;
        this.srid = srid;
        this.createtime = createtime;
        this.userId = userId;
        this.desc = desc;
        this.xzqdm = xzqdm;
        this.xzqmc = xzqmc;
        this.count = count;
        this.xmin = xmin;
        this.xmax = xmax;
        this.ymin = ymin;
        this.ymax = ymax;
        this.method = method;
        this.classification = classification;
        this.kjck = kjck;
        this.fbr = fbr;
        this.lxdh = lxdh;
        this.unit = unit;
        this.requestParams = requestParams;
        this.returnParams = returnParams;
        this.requestExample = requestExample;
        this.returnExample = returnExample;
    }

    /**
     * Entry point for the fluent builder; each call returns a fresh builder with every field
     * unset.
     */
    public static SimpleServiceBuilder builder() {
        return new SimpleServiceBuilder();
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    /**
     * Two objects are equal only if both pass the canEqual check and all thirty fields match; the
     * getters are read one by one and the first mismatch returns false at once.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SimpleService)) return false;
        final SimpleService other = (SimpleService) o;
        // Asking the other object whether it accepts this one keeps equality symmetric when a
        // subclass overrides canEqual to refuse plain SimpleService instances.
        if (!other.canEqual((Object) this)) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        // Null-safe test repeated for every field: two nulls match, a null against a value fails,
        // otherwise the value's own equals decides.
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$servicetype = this.getServicetype();
        final Object other$servicetype = other.getServicetype();
        if (this$servicetype == null ? other$servicetype != null : !this$servicetype.equals(other$servicetype))
            return false;
        final Object this$year = this.getYear();
        final Object other$year = other.getYear();
        if (this$year == null ? other$year != null : !this$year.equals(other$year)) return false;
        final Object this$srid = this.getSrid();
        final Object other$srid = other.getSrid();
        if (this$srid == null ? other$srid != null : !this$srid.equals(other$srid)) return false;
        final Object this$userId = this.getUserId();
        final Object other$userId = other.getUserId();
        if (this$userId == null ? other$userId != null : !this$userId.equals(other$userId)) return false;
        final Object this$count = this.getCount();
        final Object other$count = other.getCount();
        if (this$count == null ? other$count != null : !this$count.equals(other$count)) return false;
        // Double.equals compares bit patterns, so two NaN coordinates count as equal while 0.0 and
        // -0.0 do not.
        final Object this$xmin = this.getXmin();
        final Object other$xmin = other.getXmin();
        if (this$xmin == null ? other$xmin != null : !this$xmin.equals(other$xmin)) return false;
        final Object this$xmax = this.getXmax();
        final Object other$xmax = other.getXmax();
        if (this$xmax == null ? other$xmax != null : !this$xmax.equals(other$xmax)) return false;
        final Object this$ymin = this.getYmin();
        final Object other$ymin = other.getYmin();
        if (this$ymin == null ? other$ymin != null : !this$ymin.equals(other$ymin)) return false;
        final Object this$ymax = this.getYmax();
        final Object other$ymax = other.getYmax();
        if (this$ymax == null ? other$ymax != null : !this$ymax.equals(other$ymax)) return false;
        final Object this$classification = this.getClassification();
        final Object other$classification = other.getClassification();
        if (this$classification == null ? other$classification != null : !this$classification.equals(other$classification))
            return false;
        final Object this$jsonStr = this.getJsonStr();
        final Object other$jsonStr = other.getJsonStr();
        if (this$jsonStr == null ? other$jsonStr != null : !this$jsonStr.equals(other$jsonStr)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$url = this.getUrl();
        final Object other$url = other.getUrl();
        if (this$url == null ? other$url != null : !this$url.equals(other$url)) return false;
        final Object this$dl = this.getDl();
        final Object other$dl = other.getDl();
        if (this$dl == null ? other$dl != null : !this$dl.equals(other$dl)) return false;
        final Object this$xl = this.getXl();
        final Object other$xl = other.getXl();
        if (this$xl == null ? other$xl != null : !this$xl.equals(other$xl)) return false;
        // Date.equals compares the millisecond value, so two times that print the same at second
        // precision can still differ here.
        final Object this$createtime = this.getCreatetime();
        final Object other$createtime = other.getCreatetime();
        if (this$createtime == null ? other$createtime != null : !this$createtime.equals(other$createtime))
            return false;
        final Object this$desc = this.getDesc();
        final Object other$desc = other.getDesc();
        if (this$desc == null ? other$desc != null : !this$desc.equals(other$desc)) return false;
        final Object this$xzqdm = this.getXzqdm();
        final Object other$xzqdm = other.getXzqdm();
        if (this$xzqdm == null ? other$xzqdm != null : !this$xzqdm.equals(other$xzqdm)) return false;
        final Object this$xzqmc = this.getXzqmc();
        final Object other$xzqmc = other.getXzqmc();
        if (this$xzqmc == null ? other$xzqmc != null : !this$xzqmc.equals(other$xzqmc)) return false;
        final Object this$method = this.getMethod();
        final Object other$method = other.getMethod();
        if (this$method == null ? other$method != null : !this$method.equals(other$method)) return false;
        final Object this$kjck = this.getKjck();
        final Object other$kjck = other.getKjck();
        if (this$kjck == null ? other$kjck != null : !this$kjck.equals(other$kjck)) return false;
        final Object this$fbr = this.getFbr();
        final Object other$fbr = other.getFbr();
        if (this$fbr == null ? other$fbr != null : !this$fbr.equals(other$fbr)) return false;
        final Object this$lxdh = this.getLxdh();
        final Object other$lxdh = other.getLxdh();
        if (this$lxdh == null ? other$lxdh != null : !this$lxdh.equals(other$lxdh)) return false;
        final Object this$unit = this.getUnit();
        final Object other$unit = other.getUnit();
        if (this$unit == null ? other$unit != null : !this$unit.equals(other$unit)) return false;
        final Object this$requestParams = this.getRequestParams();
        final Object other$requestParams = other.getRequestParams();
        if (this$requestParams == null ? other$requestParams != null : !this$requestParams.equals(other$requestParams))
            return false;
        final Object this$returnParams = this.getReturnParams();
        final Object other$returnParams = other.getReturnParams();
        if (this$returnParams == null ? other$returnParams != null : !this$returnParams.equals(other$returnParams))
            return false;
        final Object this$requestExample = this.getRequestExample();
        final Object other$requestExample = other.getRequestExample();
        if (this$requestExample == null ? other$requestExample != null : !this$requestExample.equals(other$requestExample))
            return false;
        final Object this$returnExample = this.getReturnExample();
        final Object other$returnExample = other.getReturnExample();
        if (this$returnExample == null ? other$returnExample != null : !this$returnExample.equals(other$returnExample))
            return false;
        // Reached only when every one of the thirty fields has matched.
        return true;
    }

    /**
     * Returns true for any SimpleService or subclass; a subclass that adds fields would override
     * this to accept only its own type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SimpleService;
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals in the same order, using 59 as multiplier and 43 for
        // null, so equal objects always hash equally. For an object with type and servicetype
        // null, result goes 1*59+43 = 102, then 102*59+43 = 6061, and so on; int overflow simply
        // wraps.
        final int PRIME = 59;
        // Every field feeds the hash, so changing any field after putting the object in a HashSet
        // or HashMap key leaves it in the wrong bucket; remove it before changing and add it back
        // after.
        int result = 1;
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $servicetype = this.getServicetype();
        result = result * PRIME + ($servicetype == null ? 43 : $servicetype.hashCode());
        final Object $year = this.getYear();
        result = result * PRIME + ($year == null ? 43 : $year.hashCode());
        final Object $srid = this.getSrid();
        result = result * PRIME + ($srid == null ? 43 : $srid.hashCode());
        final Object $userId = this.getUserId();
        result = result * PRIME + ($userId == null ? 43 : $userId.hashCode());
        final Object $count = this.getCount();
        result = result * PRIME + ($count == null ? 43 : $count.hashCode());
        final Object $xmin = this.getXmin();
        result = result * PRIME + ($xmin == null ? 43 : $xmin.hashCode());
        final Object $xmax = this.getXmax();
        result = result * PRIME + ($xmax == null ? 43 : $xmax.hashCode());
        final Object $ymin = this.getYmin();
        result = result * PRIME + ($ymin == null ? 43 : $ymin.hashCode());
        final Object $ymax = this.getYmax();
        result = result * PRIME + ($ymax == null ? 43 : $ymax.hashCode());
        final Object $classification = this.getClassification();
        result = result * PRIME + ($classification == null ? 43 : $classification.hashCode());
        final Object $jsonStr = this.getJsonStr();
        result = result * PRIME + ($jsonStr == null ? 43 : $jsonStr.hashCode());
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $url = this.getUrl();
        result = result * PRIME + ($url == null ? 43 : $url.hashCode());
        final Object $dl = this.getDl();
        result = result * PRIME + ($dl == null ? 43 : $dl.hashCode());
        final Object $xl = this.getXl();
        result = result * PRIME + ($xl == null ? 43 : $xl.hashCode());
        final Object $createtime = this.getCreatetime();
        result = result * PRIME + ($createtime == null ? 43 : $createtime.hashCode());
        final Object $desc = this.getDesc();
        result = result * PRIME + ($desc == null ? 43 : $desc.hashCode());
        final Object $xzqdm = this.getXzqdm();
        result = result * PRIME + ($xzqdm == null ? 43 : $xzqdm.hashCode());
        final Object $xzqmc = this.getXzqmc();
        result = result * PRIME + ($xzqmc == null ? 43 : $xzqmc.hashCode());
        final Object $method = this.getMethod();
        result = result * PRIME + ($method == null ? 43 : $method.hashCode());
        final Object $kjck = this.getKjck();
        result = result * PRIME + ($kjck == null ? 43 : $kjck.hashCode());
        final Object $fbr = this.getFbr();
        result = result * PRIME + ($fbr == null ? 43 : $fbr.hashCode());
        final Object $lxdh = this.getLxdh();
        result = result * PRIME + ($lxdh == null ? 43 : $lxdh.hashCode());
        final Object $unit = this.getUnit();
        result = result * PRIME + ($unit == null ? 43 : $unit.hashCode());
        final Object $requestParams = this.getRequestParams();
        result = result * PRIME + ($requestParams == null ? 43 : $requestParams.hashCode());
        final Object $returnParams = this.getReturnParams();
        result = result * PRIME + ($returnParams == null ? 43 : $returnParams.hashCode());
        final Object $requestExample = this.getRequestExample();
        result = result * PRIME + ($requestExample == null ? 43 : $requestExample.hashCode());
        final Object $returnExample = this.getReturnExample();
        result = result * PRIME + ($returnExample == null ? 43 : $returnExample.hashCode());
        return result;
    }

    /**
     * Prints all thirty fields in declaration order, with null values shown as null; createtime is
     * printed with Date.toString, not the JSON pattern.
     */
    public String toString() {
        return "SimpleService(jsonStr=" + this.getJsonStr() + ", id=" + this.getId() + ", name=" + this.getName() + ", url=" + this.getUrl() + ", dl=" + this.getDl() + ", xl=" + this.getXl() + ", type=" + this.getType() + ", servicetype=" + this.getServicetype() + ", year=" + this.getYear() + ", srid=" + this.getSrid() + ", createtime=" + this.getCreatetime() + ", userId=" + this.getUserId() + ", desc=" + this.getDesc() + ", xzqdm=" + this.getXzqdm() + ", xzqmc=" + this.getXzqmc() + ", count=" + this.getCount() + ", xmin=" + this.getXmin() + ", xmax=" + this.getXmax() + ", ymin=" + this.getYmin() + ", ymax=" + this.getYmax() + ", method=" + this.getMethod() + ", classification=" + this.getClassification() + ", kjck=" + this.getKjck() + ", fbr=" + this.getFbr() + ", lxdh=" + this.getLxdh() + ", unit=" + this.getUnit() + ", requestParams=" + this.getRequestParams() + ", returnParams=" + this.getReturnParams() + ", requestExample=" + this.getRequestExample() + ", returnExample=" + this.getReturnExample() + ")";
    }

    /**
     * Collects values one by one and hands them to the all-argument constructor in build; it may
     * be reused, and each build call makes a new entity from its current values.
     */
    public static class SimpleServiceBuilder {
        private String jsonStr;
        private String id;
        private String name;
        private String url;
        private String dl;
        private String xl;
        private Integer type;
        private Integer servicetype;
        private Integer year;
        private Integer srid;
        private Date createtime;
        private Long userId;
        private String desc;
        private String xzqdm;
        private String xzqmc;
        /**
         * Tracks whether count was ever called, so build can tell an unset count, which becomes 0,
         * from a count explicitly set to null, which stays null.
         */
        private boolean count$set;
        private Long count$value;
        private Double xmin;
        private Double xmax;
        private Double ymin;
        private Double ymax;
        private String method;
        private Integer classification;
        private String kjck;
        private String fbr;
        private String lxdh;
        private String unit;
        private String requestParams;
        private String returnParams;
        private String requestExample;
        private String returnExample;

        /**
         * Package-private, so code outside this package gets a builder through
         * SimpleService.builder.
         */
        SimpleServiceBuilder() {
        }

        /**
         * Each setter stores its value and returns the same builder for chaining; calling one
         * twice keeps the last value.
         */
        public SimpleServiceBuilder jsonStr(final String jsonStr) {
            this.jsonStr = jsonStr;
            return this;
        }

        public SimpleServiceBuilder id(final String id) {
            this.id = id;
            return this;
        }

        public SimpleServiceBuilder name(final String name) {
            this.name = name;
            return this;
        }

        public SimpleServiceBuilder url(final String url) {
            this.url = url;
            return this;
        }

        public SimpleServiceBuilder dl(final String dl) {
            this.dl = dl;
            return this;
        }

        public SimpleServiceBuilder xl(final String xl) {
            this.xl = xl;
            return this;
        }

        public SimpleServiceBuilder type(final Integer type) {
            this.type = type;
            return this;
        }

        public SimpleServiceBuilder servicetype(final Integer servicetype) {
            this.servicetype = servicetype;
            return this;
        }

        public SimpleServiceBuilder year(final Integer year) {
            this.year = year;
            return this;
        }

        public SimpleServiceBuilder srid(final Integer srid) {
            this.srid = srid;
            return this;
        }

        /**
         * Carries the same GMT+8 date pattern as the entity setter, for any Jackson binding that
         * goes through this method.
         */
        @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
        public SimpleServiceBuilder createtime(final Date createtime) {
            this.createtime = createtime;
            return this;
        }

        public SimpleServiceBuilder userId(final Long userId) {
            this.userId = userId;
            return this;
        }

        public SimpleServiceBuilder desc(final String desc) {
            this.desc = desc;
            return this;
        }

        public SimpleServiceBuilder xzqdm(final String xzqdm) {
            this.xzqdm = xzqdm;
            return this;
        }

        public SimpleServiceBuilder xzqmc(final String xzqmc) {
            this.xzqmc = xzqmc;
            return this;
        }

        /**
         * Marks count as set even when the value is null, which makes build keep that null instead
         * of substituting 0.
         */
        public SimpleServiceBuilder count(final Long count) {
            this.count$value = count;
            this.count$set = true;
            return this;
        }

        public SimpleServiceBuilder xmin(final Double xmin) {
            this.xmin = xmin;
            return this;
        }

        public SimpleServiceBuilder xmax(final Double xmax) {
            this.xmax = xmax;
            return this;
        }

        public SimpleServiceBuilder ymin(final Double ymin) {
            this.ymin = ymin;
            return this;
        }

        public SimpleServiceBuilder ymax(final Double ymax) {
            this.ymax = ymax;
            return this;
        }

        public SimpleServiceBuilder method(final String method) {
            this.method = method;
            return this;
        }

        public SimpleServiceBuilder classification(final Integer classification) {
            this.classification = classification;
            return this;
        }

        public SimpleServiceBuilder kjck(final String kjck) {
            this.kjck = kjck;
            return this;
        }

        public SimpleServiceBuilder fbr(final String fbr) {
            this.fbr = fbr;
            return this;
        }

        public SimpleServiceBuilder lxdh(final String lxdh) {
            this.lxdh = lxdh;
            return this;
        }

        public SimpleServiceBuilder unit(final String unit) {
            this.unit = unit;
            return this;
        }

        public SimpleServiceBuilder requestParams(final String requestParams) {
            this.requestParams = requestParams;
            return this;
        }

        public SimpleServiceBuilder returnParams(final String returnParams) {
            this.returnParams = returnParams;
            return this;
        }

        public SimpleServiceBuilder requestExample(final String requestExample) {
            this.requestExample = requestExample;
            return this;
        }

        public SimpleServiceBuilder returnExample(final String returnExample) {
            this.returnExample = returnExample;
            return this;
        }

        /**
         * Fills in the default only when count was never called. For example,
         * builder().id("a").build() gives count 0, count(5L) gives 5, and count(null) gives null.
         * No value is checked here, so an entity with a null id can be built.
         */
        public SimpleService build() {
            Long count$value = this.count$value;
            if (!this.count$set) {
                count$value = SimpleService.defaultCount();
            }
            // The arguments must stay in the all-argument constructor's order; the count passed is
            // the local copy decided above, not the raw builder field.
            return new SimpleService(jsonStr, id, name, url, dl, xl, type, servicetype, year, srid, createtime, userId, desc, xzqdm, xzqmc, count$value, xmin, xmax, ymin, ymax, method, classification, kjck, fbr, lxdh, unit, requestParams, returnParams, requestExample, returnExample);
        }

        /**
         * Shows count$value as stored, so an unset count prints null even though build would use
         * 0.
         */
        public String toString() {
            return "SimpleService.SimpleServiceBuilder(jsonStr=" + this.jsonStr + ", id=" + this.id + ", name=" + this.name + ", url=" + this.url + ", dl=" + this.dl + ", xl=" + this.xl + ", type=" + this.type + ", servicetype=" + this.servicetype + ", year=" + this.year + ", srid=" + this.srid + ", createtime=" + this.createtime + ", userId=" + this.userId + ", desc=" + this.desc + ", xzqdm=" + this.xzqdm + ", xzqmc=" + this.xzqmc + ", count$value=" + this.count$value + ", xmin=" + this.xmin + ", xmax=" + this.xmax + ", ymin=" + this.ymin + ", ymax=" + this.ymax + ", method=" + this.method + ", classification=" + this.classification + ", kjck=" + this.kjck + ", fbr=" + this.fbr + ", lxdh=" + this.lxdh + ", unit=" + this.unit + ", requestParams=" + this.requestParams + ", returnParams=" + this.returnParams + ", requestExample=" + this.requestExample + ", returnExample=" + this.returnExample + ")";
        }
    }
}
