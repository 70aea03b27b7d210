/*
 * Describes one live video stream by its properties. These are the stream, server, device and
 * channel ids, playback addresses for several protocols, start times and duration, source codec
 * details, RTP packet counts and traffic totals. The fields mix primitives and wrappers, and that
 * sets what "unset" looks like. The int and boolean fields read 0 or false, which cannot be told
 * apart from a real zero, while Integer fields such as Duration and the video size read null. Each
 * getter returns its field as stored and each setter assigns without checks. Field names begin in
 * upper case, while the accessors follow bean naming, with is-getters for the boolean fields.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "直播实体类")
public class StreamDeviceMo {

    /**
     * The only field named in lower case; as a primitive boolean it reads false until set.
     */
    @ApiModelProperty(value = "是否离线")
    private boolean offline;

    @ApiModelProperty(value = "直播流ID")
    private String StreamID;

    @ApiModelProperty(value = "流媒体编号")
    private String SMSID;

    @ApiModelProperty(value = "设备编号")
    private String DeviceID;

    @ApiModelProperty(value = "通道编号")
    private String ChannelID;

    @ApiModelProperty(value = "通道名称")
    private String ChannelName;

    @ApiModelProperty(value = "通道自定义名称")
    private String ChannelCustomName;

    @ApiModelProperty(value = "通道水印")
    private String ChannelOSD;

    @ApiModelProperty(value = "WEBRTC 播放地址")
    private String WEBRTC;

    @ApiModelProperty(value = "HTTP-FLV 播放地址")
    private String FLV;

    @ApiModelProperty(value = "Websocket-FLV 播放地址")
    private String WS_FLV;

    @ApiModelProperty(value = "RTMP 播放地址")
    private String RTMP;

    @ApiModelProperty(value = "HLS(M3U8) 播放地址")
    private String HLS;

    @ApiModelProperty(value = "RTSP 播放地址， 需要 SMS 配置 RTSP 端口开启 RTSP 服务")
    private String RTSP;

    @ApiModelProperty(value = "转推 CDN 地址")
    private String CDN;

    @ApiModelProperty(value = "快照地址")
    private String SnapURL;

    /**
     * Stored as text; the annotation allows UDP or TCP, but any string is accepted.
     */
    @ApiModelProperty(value = "流传输模式 允许值: UDP, TCP")
    private String Transport;

    /**
     * Times are kept as unparsed text, so ordering or arithmetic on them needs parsing first.
     */
    @ApiModelProperty(value = "开始时间")
    private String StartAt;

    @ApiModelProperty(value = "实时录像开始时间")
    private String RecordStartAt;

    /**
     * Integer, unlike the int counters below, so an unknown duration stays null rather than 0.
     */
    @ApiModelProperty(value = "持续时间(秒)")
    private Integer Duration;

    @ApiModelProperty(value = "原始视频编码")
    private String SourceVideoCodecName;

    @ApiModelProperty(value = "原始视频宽")
    private Integer SourceVideoWidth;

    @ApiModelProperty(value = "原始视频高")
    private Integer SourceVideoHeight;

    @ApiModelProperty(value = "原始视频帧率")
    private Integer SourceVideoFrameRate;

    @ApiModelProperty(value = "原始音频编码")
    private String SourceAudioCodecName;

    /**
     * int, so an unreported sample rate reads 0, while the video fields above read null.
     */
    @ApiModelProperty(value = "原始音频采样率")
    private int SourceAudioSampleRate;

    @ApiModelProperty(value = "收包数")
    private int RTPCount;

    @ApiModelProperty(value = "丢包数")
    private int RTPLostCount;

    /**
     * Holds whole numbers only: for example, 3 lost of 200 packets is 1.5 percent, which an int
     * cannot hold without rounding.
     */
    @ApiModelProperty(value = "丢包率百分比")
    private int RTPLostRate;

    @ApiModelProperty(value = "视频帧数")
    private int VideoFrameCount;

    @ApiModelProperty(value = "是否开启音频")
    private boolean AudioEnable;

    @ApiModelProperty(value = "是否按需直播")
    private boolean Ondemand;

    /**
     * Byte totals are long: a running stream passes the 2 GiB an int holds.
     */
    @ApiModelProperty(value = "收流字节大小(Byte)")
    private long InBytes;

    @ApiModelProperty(value = "收流平均码率(Kbps)")
    private int InBitRate;

    /**
     * long, like InBytes, for the same reason.
     */
    @ApiModelProperty(value = "分发流字节大小(Byte)")
    private long OutBytes;

    @ApiModelProperty(value = "在线人数")
    private int NumOutputs;

    @ApiModelProperty(value = "级联数")
    private int CascadeSize;

    @ApiModelProperty(value = "是否开启云端录像")
    private boolean CloudRecord;

    @ApiModelProperty(value = "转推数")
    private int RelaySize;

    /**
     * An unset value reads 0, which the annotation lists as unknown.
     */
    @ApiModelProperty(value = "通道云台类型, 0 - 未知, 1 - 球机, 2 - 半球, 3 - 固定枪机, 4 - 遥控枪机")
    private int ChannelPTZType;

    /**
     * Boolean accessors use the is prefix, as do isAudioEnable, isOndemand and isCloudRecord.
     */
    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public String getStreamID() {
        return StreamID;
    }

    /**
     * The parameter differs from the field only in case, so the bare name on the left is the
     * field.
     */
    public void setStreamID(String streamID) {
        StreamID = streamID;
    }

    public String getSMSID() {
        return SMSID;
    }

    /**
     * The parameter has the field's exact name, so this. is required; without it the parameter
     * would be assigned to itself and the field would stay unchanged.
     */
    public void setSMSID(String SMSID) {
        this.SMSID = SMSID;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public String getChannelID() {
        return ChannelID;
    }

    public void setChannelID(String channelID) {
        ChannelID = channelID;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public String getChannelCustomName() {
        return ChannelCustomName;
    }

    public void setChannelCustomName(String channelCustomName) {
        ChannelCustomName = channelCustomName;
    }

    public String getChannelOSD() {
        return ChannelOSD;
    }

    public void setChannelOSD(String channelOSD) {
        ChannelOSD = channelOSD;
    }

    public String getWEBRTC() {
        return WEBRTC;
    }

    public void setWEBRTC(String WEBRTC) {
        this.WEBRTC = WEBRTC;
    }

    public String getFLV() {
        return FLV;
    }

    public void setFLV(String FLV) {
        this.FLV = FLV;
    }

    public String getWS_FLV() {
        return WS_FLV;
    }

    /**
     * WS_FLV keeps its underscore in both the field and the accessor names.
     */
    public void setWS_FLV(String WS_FLV) {
        this.WS_FLV = WS_FLV;
    }

    public String getRTMP() {
        return RTMP;
    }

    public void setRTMP(String RTMP) {
        this.RTMP = RTMP;
    }

    public String getHLS() {
        return HLS;
    }

    public void setHLS(String HLS) {
        this.HLS = HLS;
    }

    public String getRTSP() {
        return RTSP;
    }

    public void setRTSP(String RTSP) {
        this.RTSP = RTSP;
    }

    public String getCDN() {
        return CDN;
    }

    public void setCDN(String CDN) {
        this.CDN = CDN;
    }

    /**
     * Address strings are passed through as given; none is checked or built here.
     */
    public String getSnapURL() {
        return SnapURL;
    }

    public void setSnapURL(String snapURL) {
        SnapURL = snapURL;
    }

    public String getTransport() {
        return Transport;
    }

    public void setTransport(String transport) {
        Transport = transport;
    }

    public String getStartAt() {
        return StartAt;
    }

    public void setStartAt(String startAt) {
        StartAt = startAt;
    }

    public String getRecordStartAt() {
        return RecordStartAt;
    }

    public void setRecordStartAt(String recordStartAt) {
        RecordStartAt = recordStartAt;
    }

    /**
     * Unboxing a null Duration to int throws NullPointerException.
     */
    public Integer getDuration() {
        return Duration;
    }

    public void setDuration(Integer duration) {
        Duration = duration;
    }

    public String getSourceVideoCodecName() {
        return SourceVideoCodecName;
    }

    public void setSourceVideoCodecName(String sourceVideoCodecName) {
        SourceVideoCodecName = sourceVideoCodecName;
    }

    /**
     * Width, height and frame rate are Integer, so a caller must null-check before unboxing; an
     * unknown resolution reads null.
     */
    public Integer getSourceVideoWidth() {
        return SourceVideoWidth;
    }

    public void setSourceVideoWidth(Integer sourceVideoWidth) {
        SourceVideoWidth = sourceVideoWidth;
    }

    public Integer getSourceVideoHeight() {
        return SourceVideoHeight;
    }

    public void setSourceVideoHeight(Integer sourceVideoHeight) {
        SourceVideoHeight = sourceVideoHeight;
    }

    public Integer getSourceVideoFrameRate() {
        return SourceVideoFrameRate;
    }

    public void setSourceVideoFrameRate(Integer sourceVideoFrameRate) {
        SourceVideoFrameRate = sourceVideoFrameRate;
    }

    public String getSourceAudioCodecName() {
        return SourceAudioCodecName;
    }

    public void setSourceAudioCodecName(String sourceAudioCodecName) {
        SourceAudioCodecName = sourceAudioCodecName;
    }

    public int getSourceAudioSampleRate() {
        return SourceAudioSampleRate;
    }

    public void setSourceAudioSampleRate(int sourceAudioSampleRate) {
        SourceAudioSampleRate = sourceAudioSampleRate;
    }

    public int getRTPCount() {
        return RTPCount;
    }

    public void setRTPCount(int RTPCount) {
        this.RTPCount = RTPCount;
    }

    /**
     * Lost and received counts are set independently; nothing here checks that lost is at most
     * received, or derives RTPLostRate from them.
     */
    public int getRTPLostCount() {
        return RTPLostCount;
    }

    public void setRTPLostCount(int RTPLostCount) {
        this.RTPLostCount = RTPLostCount;
    }

    public int getRTPLostRate() {
        return RTPLostRate;
    }

    public void setRTPLostRate(int RTPLostRate) {
        this.RTPLostRate = RTPLostRate;
    }

    public int getVideoFrameCount() {
        return VideoFrameCount;
    }

    public void setVideoFrameCount(int videoFrameCount) {
        VideoFrameCount = videoFrameCount;
    }

    /**
     * AudioEnable, Ondemand and CloudRecord read false until set.
     */
    public boolean isAudioEnable() {
        return AudioEnable;
    }

    public void setAudioEnable(boolean audioEnable) {
        AudioEnable = audioEnable;
    }

    public boolean isOndemand() {
        return Ondemand;
    }

    public void setOndemand(boolean ondemand) {
        Ondemand = ondemand;
    }

    /**
     * The return type is long; storing it in an int needs a cast that drops the high bits, so
     * 3,000,000,000 becomes negative.
     */
    public long getInBytes() {
        return InBytes;
    }

    public void setInBytes(long inBytes) {
        InBytes = inBytes;
    }

    /**
     * The Kbps rate and the byte totals are set separately; nothing here computes one from the
     * other and Duration.
     */
    public int getInBitRate() {
        return InBitRate;
    }

    public void setInBitRate(int inBitRate) {
        InBitRate = inBitRate;
    }

    public long getOutBytes() {
        return OutBytes;
    }

    public void setOutBytes(long outBytes) {
        OutBytes = outBytes;
    }

    /**
     * The count is stored as set; nothing here compares it with CascadeSize or RelaySize.
     */
    public int getNumOutputs() {
        return NumOutputs;
    }

    public void setNumOutputs(int numOutputs) {
        NumOutputs = numOutputs;
    }

    public int getCascadeSize() {
        return CascadeSize;
    }

    public void setCascadeSize(int cascadeSize) {
        CascadeSize = cascadeSize;
    }

    public boolean isCloudRecord() {
        return CloudRecord;
    }

    public void setCloudRecord(boolean cloudRecord) {
        CloudRecord = cloudRecord;
    }

    public int getRelaySize() {
        return RelaySize;
    }

    public void setRelaySize(int relaySize) {
        RelaySize = relaySize;
    }

    public int getChannelPTZType() {
        return ChannelPTZType;
    }

    /**
     * Any int is accepted, including values outside the documented 0 to 4.
     */
    public void setChannelPTZType(int channelPTZType) {
        ChannelPTZType = channelPTZType;
    }
}
