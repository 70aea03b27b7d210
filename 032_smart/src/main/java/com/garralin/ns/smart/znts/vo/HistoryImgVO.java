/*
 * Mutable, serializable value object that describes one stored media attachment: its file type,
 * capture time and position, drone take-off and height data, cloud storage location, 3D tiling
 * state and grouping. Fields only hold data, and the Swagger annotations describe them in the
 * generated API documentation.
 */
package com.garralin.ns.smart.znts.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * Lombok generates accessors, equals/hashCode, toString, a no-arg constructor and a builder. It
 * also generates an all-args constructor whose parameters follow the field declaration order, so
 * adding or reordering fields changes that constructor; the builder avoids this.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class HistoryImgVO implements Serializable {

    private String id;
    @ApiModelProperty("关联id")
    private String galleryId;
    @ApiModelProperty("类型 1-jpg/png 2-mp4 3-mp3 4-osgb 5-pdf 6-txt 7-word 8-excel 9-ppt")
    private Integer fileType;
    @ApiModelProperty("时间")
    private String time;
    /**
     * Coordinates and heights are boxed Doubles, so they may be null when a capture carries no
     * position; unboxing without a check throws.
     */
    @ApiModelProperty("经度")
    private Double longitude;
    @ApiModelProperty("纬度")
    private Double latitude;
    /**
     * Azimuth and pitch are Strings, unlike the numeric coordinates, so callers must parse them
     * before doing arithmetic.
     */
    @ApiModelProperty("方位角 ")
    private String azimuth;
    @ApiModelProperty("俯仰角 ")
    private String pitch;
    @ApiModelProperty("空间几何 ")
    private String shape;
    @ApiModelProperty("视频记录 ")
    private String videoRecord;
    @ApiModelProperty("文件相对路径 ")
    private String serverPath;
    @ApiModelProperty("录音时长 ")
    private Integer mediaTimeLength;
    @ApiModelProperty("文件大小 ")
    private Double fileSize;
    @ApiModelProperty("文件在解放云盘中的位置,格式: 云盘id-文件id")
    private String fileId;
    @ApiModelProperty("文件在解放云盘的下载地址")
    private String downloadUrl;
    @ApiModelProperty("是否固定(1表示固定，0 表示不固定)")
    private Integer mark;
    @ApiModelProperty("标识媒体的类型(0无类型，101整治前，102整治后)")
    private Integer typeType;
    @ApiModelProperty("拍摄人用户名")
    private String userName;
    @ApiModelProperty("存储附件的业务元数据信息")
    private String media;
    @ApiModelProperty("分组信息，默认值 1：实地照片(默认分组)")
    private Integer groupCode;
    @ApiModelProperty("三维在线浏览地址")
    private String viewUrl;
    @ApiModelProperty("应用的appkey")
    private String appKey;
    @ApiModelProperty("记录创建时间")
    private String createTime;
    /**
     * tileState is a String, so compare it with "2", not the integer 2; null counts the same as
     * "0".
     */
    @ApiModelProperty("三维解析状态（0或空：未处理过，1处理中，2成功，3失败）")
    private String tileState;
    @ApiModelProperty("三维下载地址")
    private String tileUrl;
    @ApiModelProperty("压缩比例")
    private String scale;

    @ApiModelProperty("拍摄高度")
    private Double shootHeight;
    @ApiModelProperty("起飞点经度")
    private Double takeOffLon;
    @ApiModelProperty("起飞点纬度")
    private Double takeOffLat;
    @ApiModelProperty("起飞点高度")
    private Double takeOffRelHeight;


    @ApiModelProperty("设备来源:,0:手机拍摄；,1:无人机拍摄;,2:web端浏览文件上传")
    private Integer deviceSource;
    @ApiModelProperty("校验码")
    private String checkCode;
    @ApiModelProperty("无人机起飞点海拔")
    private Double takeOffAltitude;
    @ApiModelProperty("拍摄点地面海拔")
    private Double shootAltitude;

    @ApiModelProperty("任务名称")
    private String bizName;
    @ApiModelProperty("拍照时间")
    private String photoTime;

    /**
     * These last three fields have no ApiModelProperty, so the API documentation lists them
     * without a description.
     */
    private String hash;
    private Boolean flag;

    private Integer type;
}
