/*
 * Holds one media record's attributes as a mutable bean. Each field has a getter and setter pair
 * that only returns or assigns it, with no checks, defaults or conversion. No constructor is
 * declared, so the implicit no-argument one leaves every field null until a setter or direct field
 * access fills it. Whatever format a writer used, for example for times or angles, is passed
 * through unchanged to every reader.
 */
package com.garralin.ns.sx.biz.wgcx.dto;

/**
 * Fields use three access levels. Protected ones are visible to subclasses and same-package
 * classes, private ones only through their accessors, and the unmodified ones from f35mmfocal on
 * are package-private. Equality and hashing come from Object, so two instances holding identical
 * values are still unequal, and a HashSet keeps both.
 */
public class AppMediaDTO {
    //记录主键
    protected String id;
    //相册id
    protected String galleryid;
    //多媒体类型 0-照片 1-视频 99-未删除
    protected Integer type;
    //拍摄时间
    protected String time;
    //经度
    protected Double lon;
    //纬度
    protected Double lat;
    //方位角
    protected String azimuth;
    //俯仰角
    protected String pitch;
    //"0" 空间检索使用的点  “1”空间检索使用的线   "2" 空间检索使用的面 目前0和1一样 2特指区域面
    protected String shape;
    //视频录制 0-抓拍 1-短视频
    protected String videorecord;
    //应该为视频或者图片的缩略的路径是原图路径（无缩略图）
    protected String serverpath;
    //多媒体时长 视频-录制时长 图片 文件大小 MB
    protected Integer mediatimelength;
    //多媒体大小 MB
    protected Double mediasize;
    //文件存储服务uuid
    protected String fileId;
    //文件下载URL
    protected String downloadUrl;
    //0-无权限不可删除  1-添加权限可删除
    protected Integer mark;
    //多媒体子类型 1-拍照 2-视频 3-音频 4-轨迹 5- 移动惯导轨迹 6-便携式惯导轨迹
    protected Integer typetype;
    //上报用户
    protected String username;
    //文件名
    protected String fileName;
    //航线位置
    protected Integer groupCode;
    //航线轮次
    protected Integer round;
    //相机类型 1，高清 2，广角
    protected Integer deviceSource;
    //jsonObject 无人机信息
    private String metaInfo;
    //照片校验码
    private String jym;
    //原图下载地址
    private String viewUrl;
    //appKey
    private String appKey;
    //上传文件创建时间
    private String createTime;
    //认领的客户单位
    private String tileState;
    //超链接
    private String tileUrl;
    //多媒体记录的比例尺信息
    private String scale;
    //多媒体被废弃的个数
    private Double psgd;
    //起降点经度
    private Double takeOffLon;
    //起降点纬度
    private Double takeOffLat;
    /**
     * A boxed Double like takeOffLon and takeOffLat, so it is null until set. Assigning the
     * getter's result to a primitive double while it is null throws NullPointerException.
     */
    private Double takeOffHeight;
    private Double takeOffAltitude;
    /**
     * Declared Integer while the two take-off values above are Double, so a fractional value has
     * to be rounded or cast by the caller before setPsAltitude accepts it.
     */
    private Integer psAltitude;
    //返回多媒体来源 ec 按照P4数据命名
    protected String fromSource;


    /**
     * These fields have no access modifier, so any class in the same package can read or assign
     * them directly without the accessors below; the accessors add no logic either way.
     */
    Integer f35mmfocal;
    Integer roll;
    Integer dimWidth;
    Integer dimHeight;
    Double area;
    String sm3;
    String copyid;
    String copyBiz;
    String copyType;

    /**
     * Bean introspection turns this pair into a property named f35mmfocal, the same as the field,
     * so mapping by accessor name and mapping by field name agree.
     */
    public Integer getF35mmfocal() {
        return f35mmfocal;
    }

    public void setF35mmfocal(Integer f35mmfocal) {
        this.f35mmfocal = f35mmfocal;
    }

    public Integer getRoll() {
        return roll;
    }

    public void setRoll(Integer roll) {
        this.roll = roll;
    }

    /**
     * Returns the stored boxed value, which is null until setDimWidth runs. Code that multiplies
     * width by height must check both for null first.
     */
    public Integer getDimWidth() {
        return dimWidth;
    }

    public void setDimWidth(Integer dimWidth) {
        this.dimWidth = dimWidth;
    }

    public Integer getDimHeight() {
        return dimHeight;
    }

    public void setDimHeight(Integer dimHeight) {
        this.dimHeight = dimHeight;
    }

    public Double getArea() {
        return area;
    }

    public void setArea(Double area) {
        this.area = area;
    }

    public String getSm3() {
        return sm3;
    }

    public void setSm3(String sm3) {
        this.sm3 = sm3;
    }

    public String getFileName() {

        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGalleryid() {
        return galleryid;
    }

    public void setGalleryid(String galleryid) {
        this.galleryid = galleryid;
    }

    /**
     * Compare the returned Integer with equals or intValue rather than ==. The == operator
     * compares references, and two boxed Integers only happen to match for small cached values;
     * the same holds for mark, typetype and the other Integer getters.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * The time is kept as a String with no format check. Sorting records by it is lexical, which
     * matches chronological order only when every writer used one fixed-width, year-first format.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * lon and lat are Doubles while azimuth and pitch are Strings, so only the coordinates can be
     * used in arithmetic without parsing. No range is enforced, so any value is stored as given.
     */
    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    /**
     * Returned exactly as stored. Numeric use needs parsing by the caller, and a null or
     * non-numeric value makes Double.parseDouble throw.
     */
    public String getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(String azimuth) {
        this.azimuth = azimuth;
    }

    public String getPitch() {
        return pitch;
    }

    public void setPitch(String pitch) {
        this.pitch = pitch;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getVideorecord() {
        return videorecord;
    }

    public void setVideorecord(String videorecord) {
        this.videorecord = videorecord;
    }

    public String getServerpath() {
        return serverpath;
    }

    public void setServerpath(String serverpath) {
        this.serverpath = serverpath;
    }

    public Integer getMediatimelength() {
        return mediatimelength;
    }

    public void setMediatimelength(Integer mediatimelength) {
        this.mediatimelength = mediatimelength;
    }

    /**
     * Mediasize is a Double while mediatimelength is an Integer. A size such as 2.5 fits here but
     * would lose its fraction if copied into the Integer field.
     */
    public Double getMediasize() {
        return mediasize;
    }

    public void setMediasize(Double mediasize) {
        this.mediasize = mediasize;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Integer getMark() {
        return mark;
    }

    public void setMark(Integer mark) {
        this.mark = mark;
    }

    public Integer getTypetype() {
        return typetype;
    }

    public void setTypetype(Integer typetype) {
        this.typetype = typetype;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(Integer groupCode) {
        this.groupCode = groupCode;
    }

    public Integer getRound() {
        return round;
    }

    public void setRound(Integer round) {
        this.round = round;
    }

    public Integer getDeviceSource() {
        return deviceSource;
    }

    public void setDeviceSource(Integer deviceSource) {
        this.deviceSource = deviceSource;
    }

    /**
     * The JSON text is kept as a plain String. Nothing here parses or validates it, so readers
     * decode it themselves and must handle null.
     */
    public String getMetaInfo() {
        return metaInfo;
    }

    public void setMetaInfo(String metaInfo) {
        this.metaInfo = metaInfo;
    }

    public String getJym() {
        return jym;
    }

    public void setJym(String jym) {
        this.jym = jym;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTileState() {
        return tileState;
    }

    public void setTileState(String tileState) {
        this.tileState = tileState;
    }

    public String getTileUrl() {
        return tileUrl;
    }

    public void setTileUrl(String tileUrl) {
        this.tileUrl = tileUrl;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public Double getPsgd() {
        return psgd;
    }

    public void setPsgd(Double psgd) {
        this.psgd = psgd;
    }

    public Double getTakeOffLon() {
        return takeOffLon;
    }

    public void setTakeOffLon(Double takeOffLon) {
        this.takeOffLon = takeOffLon;
    }

    public Double getTakeOffLat() {
        return takeOffLat;
    }

    public void setTakeOffLat(Double takeOffLat) {
        this.takeOffLat = takeOffLat;
    }

    public Double getTakeOffHeight() {
        return takeOffHeight;
    }

    public void setTakeOffHeight(Double takeOffHeight) {
        this.takeOffHeight = takeOffHeight;
    }

    public Double getTakeOffAltitude() {
        return takeOffAltitude;
    }

    public void setTakeOffAltitude(Double takeOffAltitude) {
        this.takeOffAltitude = takeOffAltitude;
    }

    public Integer getPsAltitude() {
        return psAltitude;
    }

    public void setPsAltitude(Integer psAltitude) {
        this.psAltitude = psAltitude;
    }

    public String getFromSource() {
        return fromSource;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    /**
     * copyid, copyBiz and copyType are set independently. Nothing in this class keeps them
     * consistent with one another or with id.
     */
    public String getCopyid() {
        return copyid;
    }

    public void setCopyid(String copyid) {
        this.copyid = copyid;
    }

    public String getCopyBiz() {
        return copyBiz;
    }

    public void setCopyBiz(String copyBiz) {
        this.copyBiz = copyBiz;
    }

    public String getCopyType() {
        return copyType;
    }

    public void setCopyType(String copyType) {
        this.copyType = copyType;
    }
}
