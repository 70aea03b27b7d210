/*
 * Carries the filter for starting a live stream from a camera device: which device and channel,
 * which SMS or SMS group, an optional CDN relay target, and audio, transport and timeout
 * overrides. It only holds values through getters and setters and does no validation, so the
 * defaults named in the field annotations are not applied here and unset fields stay null.
 */
package com.garralin.ns.sx.biz.dzzh.seo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("直播筛选")
public class StreamDeviceSeo {


    /**
     * Serial and code may each hold several identifiers in one comma-separated string; this class
     * stores it whole and splits nothing.
     */
    @ApiModelProperty("设备国标编号, 多条用逗号分隔")
    private String serial;

    @ApiModelProperty("通道国标编号, 多条用逗号分隔")
    private String code;


    @ApiModelProperty("通道序号 默认值: 1")
    private Integer channel;


    @ApiModelProperty("指定SMS，默认取设备配置")
    private String smsId;


    @ApiModelProperty("指定SMS分组，默认取设备配置")
    private String smsGroupId;


    /**
     * Expected to arrive URI-component encoded, so the colon and slashes of the rtmp or rtsp
     * scheme are escaped in the raw value.
     */
    @ApiModelProperty("转推 CDN 地址, 形如: [rtmp|rtsp]://xxx, encodeURIComponent")
    private String cdn;

    @ApiModelProperty("设置token")
    private String token;



    /**
     * A String rather than a Boolean, so it can carry config as a third value besides true and
     * false.
     */
    @ApiModelProperty("是否开启音频, 默认 config 表示 读取通道音频开关配置  默认值: config 允许值: true, false, config")
    private String audio;



    @ApiModelProperty("流传输模式， 默认 config 表示 读取设备流传输模式配置 默认值: config 允许值: TCP, UDP, config")
    private String transport;



    /**
     * Only has a stated meaning when transport is TCP.
     */
    @ApiModelProperty("当 transport=TCP 时有效, 指示流传输主被动模式, 默认被动 默认值: passive 允许值: active, passive")
    private String transportMode;



    /**
     * Boxed Boolean, so an omitted value stays null rather than false.
     */
    @ApiModelProperty("是否检查通道状态, 默认 0, 表示 拉流前不检查通道状态是否在线 默认值: 0 允许值: 0, 1")
    private Boolean checkChannelStatus;



    @ApiModelProperty("拉流超时(秒), 默认使用 livecms.ini > sip > ack_timeout")
    private Integer timeout;


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }



    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }



    public String getSmsId() {
        return smsId;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }


    public String getSmsGroupId() {
        return smsGroupId;
    }

    public void setSmsGroupId(String smsGroupId) {
        this.smsGroupId = smsGroupId;
    }



    public String getCdn() {
        return cdn;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }



    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }




    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }



    public String getTransportMode() {
        return transportMode;
    }

    public void setTransportMode(String transportMode) {
        this.transportMode = transportMode;
    }


    public Boolean getCheckChannelStatus() {
        return checkChannelStatus;
    }

    public void setCheckChannelStatus(Boolean checkChannelStatus) {
        this.checkChannelStatus = checkChannelStatus;
    }


    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }
}
