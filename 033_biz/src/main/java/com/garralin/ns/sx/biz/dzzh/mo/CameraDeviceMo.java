/*
 * Holds one device's settings and live state as plain fields with get, is and set accessors, and
 * does nothing beyond storing and returning values. The Swagger ApiModel and ApiModelProperty
 * annotations only describe each field for generated API docs; they set no defaults and check no
 * ranges. Integer and Double fields stay null until set, while the primitive boolean flags read
 * false. Times are kept as strings, so no date format is parsed or enforced here.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("设备实体类")
public class CameraDeviceMo {
    @ApiModelProperty("设备名称")
    private String Name;

    @ApiModelProperty("设备编号")
    private String ID;

    @ApiModelProperty("设备自定义名称")
    private String CustomName;

    @ApiModelProperty("设备类型,固定为国标设备GB")
    private String Type;

    /**
     * Null until set, and nothing stops a negative count from being stored.
     */
    @ApiModelProperty("通道数")
    private Integer ChannelCount;

    /**
     * This class applies no fallback: a null value set here is returned as null.
     */
    @ApiModelProperty("针对该设备的收流IP, 为空时默认使用 sms.ini sip host")
    private String RecvStreamIP;


    @ApiModelProperty("针对该设备的信令联络IP, 为空时默认使用 livecms.ini > sip > host")
    private String ContactIP;

    @ApiModelProperty("过滤通道类型, 多个用逗号分隔")
    private String DropChannelType;

    /**
     * Stored as given; this class does no SMS selection when the value is null.
     */
    @ApiModelProperty("指定到 SMS ID, 为空时, 自动选择负载最小的 SMS")
    private String SMSID;

    @ApiModelProperty("指定到 SMS 分组")
    private String SMSGroupID;

    /**
     * Null until set, so the default named in the description is not applied here, and 0 stays
     * distinct from null.
     */
    @ApiModelProperty("通道目录抓取周期(秒), 0 表示后台不周期抓取目录 默认值: 3600")
    private Integer CatalogInterval;

    /**
     * Like CatalogInterval: null and 0 are kept apart, and no default is filled in.
     */
    @ApiModelProperty("订阅周期(秒), 0 表示后台不周期订阅 默认值: 0")
    private Integer SubscribeInterval;

    /**
     * Primitive boolean, so an unset flag reads false and cannot be told apart from one set to
     * false; the same holds for every boolean field below.
     */
    @ApiModelProperty("目录订阅是否开启")
    private boolean CatalogSubscribe;

    @ApiModelProperty("报警订阅是否开启")
    private boolean AlarmSubscribe;

    @ApiModelProperty("位置订阅是否开启")
    private boolean PositionSubscribe;

    @ApiModelProperty("是否在线")
    private boolean Online;

    @ApiModelProperty("接入密码, 为空时默认使用统一接入密码 livecms.ini > sip > device_password")
    private String Password;

    @ApiModelProperty("设备录像是否模糊查询")
    private boolean RecordCenter;

    @ApiModelProperty("目录结构是否行政区域优先")
    private boolean CivilCodeFirst;

    @ApiModelProperty("目录结构是否保持原样")
    private boolean KeepOriginalTree;

    /**
     * A plain String, so the UDP and TCP values named in the description are not checked and any
     * text is accepted.
     */
    @ApiModelProperty("信令传输模式，允许值: UDP, TCP")
    private String CommandTransport;

    @ApiModelProperty("流传输模式(TCP/UDP)")
    private String MediaTransport;

    @ApiModelProperty("流传输模式(主动/被动),允许值: UDP, TCP")
    private String MediaTransportMode;

    @ApiModelProperty("出口IP")
    private String RemoteIP;

    /**
     * Integer with no range check, so a value outside 0 to 65535 is stored unchanged.
     */
    @ApiModelProperty("端口")
    private Integer RemotePort;

    /**
     * Longitude and Latitude accept any Double, including null, with no check against -180 to 180
     * or -90 to 90.
     */
    @ApiModelProperty("经度")
    private Double Longitude;

    @ApiModelProperty("纬度")
    private Double Latitude;

    /**
     * The timestamp fields are Strings, so sorting or comparing them depends on whatever format
     * the setter received.
     */
    @ApiModelProperty("最近注册")
    private String LastRegisterAt;

    @ApiModelProperty("最近心跳")
    private String LastKeepaliveAt;

    @ApiModelProperty("更新时间")
    private String UpdatedAt;

    @ApiModelProperty("创建时间")
    private String CreatedAt;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        // No this. is needed because the parameter name differs from the field only in case (name
        // versus Name).
        Name = name;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        // Here the parameter has the same name as the field, so this. is required. A bare ID = ID
        // would assign the parameter to itself and leave the field unchanged.
        this.ID = ID;
    }

    public String getCustomName() {
        return CustomName;
    }

    public void setCustomName(String customName) {
        CustomName = customName;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public Integer getChannelCount() {
        return ChannelCount;
    }

    public void setChannelCount(Integer channelCount) {
        ChannelCount = channelCount;
    }

    public String getRecvStreamIP() {
        return RecvStreamIP;
    }

    public void setRecvStreamIP(String recvStreamIP) {
        RecvStreamIP = recvStreamIP;
    }

    public String getContactIP() {
        return ContactIP;
    }

    public void setContactIP(String contactIP) {
        ContactIP = contactIP;
    }

    public String getDropChannelType() {
        return DropChannelType;
    }

    public void setDropChannelType(String dropChannelType) {
        DropChannelType = dropChannelType;
    }

    public String getSMSID() {
        return SMSID;
    }

    public void setSMSID(String SMSID) {
        // The same shadowing as in setID: this. selects the field rather than the parameter.
        this.SMSID = SMSID;
    }

    public String getSMSGroupID() {
        return SMSGroupID;
    }

    public void setSMSGroupID(String SMSGroupID) {
        // The parameter again shadows the field, so the this. prefix must stay.
        this.SMSGroupID = SMSGroupID;
    }

    public Integer getCatalogInterval() {
        return CatalogInterval;
    }

    public void setCatalogInterval(Integer catalogInterval) {
        CatalogInterval = catalogInterval;
    }

    public Integer getSubscribeInterval() {
        return SubscribeInterval;
    }

    public void setSubscribeInterval(Integer subscribeInterval) {
        SubscribeInterval = subscribeInterval;
    }

    /**
     * Getters for primitive boolean fields use the is prefix that JavaBeans expects instead of
     * get.
     */
    public boolean isCatalogSubscribe() {
        return CatalogSubscribe;
    }

    public void setCatalogSubscribe(boolean catalogSubscribe) {
        CatalogSubscribe = catalogSubscribe;
    }

    public boolean isAlarmSubscribe() {
        return AlarmSubscribe;
    }

    public void setAlarmSubscribe(boolean alarmSubscribe) {
        AlarmSubscribe = alarmSubscribe;
    }

    public boolean isPositionSubscribe() {
        return PositionSubscribe;
    }

    public void setPositionSubscribe(boolean positionSubscribe) {
        PositionSubscribe = positionSubscribe;
    }

    /**
     * Returns the stored flag only; nothing here updates it from LastKeepaliveAt or
     * LastRegisterAt.
     */
    public boolean isOnline() {
        return Online;
    }

    public void setOnline(boolean online) {
        Online = online;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public boolean isRecordCenter() {
        return RecordCenter;
    }

    public void setRecordCenter(boolean recordCenter) {
        RecordCenter = recordCenter;
    }

    public boolean isCivilCodeFirst() {
        return CivilCodeFirst;
    }

    public void setCivilCodeFirst(boolean civilCodeFirst) {
        CivilCodeFirst = civilCodeFirst;
    }

    public boolean isKeepOriginalTree() {
        return KeepOriginalTree;
    }

    public void setKeepOriginalTree(boolean keepOriginalTree) {
        KeepOriginalTree = keepOriginalTree;
    }

    public String getCommandTransport() {
        return CommandTransport;
    }

    public void setCommandTransport(String commandTransport) {
        CommandTransport = commandTransport;
    }

    public String getMediaTransport() {
        return MediaTransport;
    }

    public void setMediaTransport(String mediaTransport) {
        MediaTransport = mediaTransport;
    }

    public String getMediaTransportMode() {
        return MediaTransportMode;
    }

    public void setMediaTransportMode(String mediaTransportMode) {
        MediaTransportMode = mediaTransportMode;
    }

    public String getRemoteIP() {
        return RemoteIP;
    }

    public void setRemoteIP(String remoteIP) {
        RemoteIP = remoteIP;
    }

    public Integer getRemotePort() {
        return RemotePort;
    }

    public void setRemotePort(Integer remotePort) {
        RemotePort = remotePort;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public String getLastRegisterAt() {
        return LastRegisterAt;
    }

    public void setLastRegisterAt(String lastRegisterAt) {
        LastRegisterAt = lastRegisterAt;
    }

    public String getLastKeepaliveAt() {
        return LastKeepaliveAt;
    }

    public void setLastKeepaliveAt(String lastKeepaliveAt) {
        LastKeepaliveAt = lastKeepaliveAt;
    }

    public String getUpdatedAt() {
        return UpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        UpdatedAt = updatedAt;
    }

    public String getCreatedAt() {
        return CreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        CreatedAt = createdAt;
    }
}
