/*
 * Maps one row of table tb_app_media, a stored media file (photo, video, audio, 3D model or
 * document) with its capture position, orientation and storage details, to a Java object through
 * MyBatis-Plus annotations. Each persisted field names its column in @TableField. Lombok generates
 * accessors, equals/hashCode, a builder and constructors. Swagger annotations describe the fields
 * in API docs. The last two fields are never persisted and only carry task data in memory.
 */
package com.garralin.ns.smart.znts.dto;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@ApiModel(value="tb_app_media")
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@TableName("tb_app_media")
public class Media implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * On insert, MyBatis-Plus fills a null id with a generated UUID string, while an id set by the
     * caller is kept.
     */
    @TableId(value = "f_id",type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_galleryid")
    @ApiModelProperty(value = "关联id")
    private String galleryId;

    @TableField("f_type")
    @ApiModelProperty(value = "类型 1-jpg/png 2-mp4 3-mp3 4-osgb 5-pdf 6-txt 7-word 8-excel 9-ppt")
    private Integer type;

    @TableField("f_time")
    @ApiModelProperty(value = "时间")
    private String time;

    @TableField("f_lon")
    @ApiModelProperty(value = "经度")
    private Double lon;

    @TableField("f_lat")
    @ApiModelProperty(value = "纬度")
    private Double lat;

    @TableField("f_azimuth")
    @ApiModelProperty(value = "方位角 ")
    private String azimuth;

    @TableField("f_pitch")
    @ApiModelProperty(value = "俯仰角 ")
    private String pitch;

    @TableField("f_shape")
    @ApiModelProperty(value = "空间几何 ")
    private String shape;

    @TableField("f_videorecord")
    @ApiModelProperty(value = "视频记录 ")
    private String videoRecord;

    @TableField("f_serverpath")
    @ApiModelProperty(value = "文件相对路径 ")
    private String serverPath;

    @TableField("f_mediatimelength")
    @ApiModelProperty(value = "录音时长 ")
    private Integer mediaTimeLength;

    @TableField("f_mediasize")
    @ApiModelProperty(value = "文件大小 ")
    private Double mediaSize;

    @TableField("f_fileid")
    @ApiModelProperty(value = "文件在解放云盘中的位置,格式: 云盘id-文件id")
    private String fileId;

    @TableField("f_downloadurl")
    @ApiModelProperty(value = "文件在解放云盘的下载地址")
    private String downloadUrl;

    @TableField("f_mark")
    @ApiModelProperty(value = "是否固定(1表示固定，0 表示不固定)")
    private Integer mark;

    @TableField("f_typetype")
    @ApiModelProperty(value = "标识媒体的类型(0无类型，101整治前，102整治后)")
    private Integer typeType;

    @TableField("f_username")
    @ApiModelProperty(value = "拍摄人用户名")
    private String userName;

    @TableField("f_media")
    @ApiModelProperty(value = "存储附件的业务元数据信息")
    private String media;

    @TableField("f_group_code")
    @ApiModelProperty(value = "分组信息，默认值 1：实地照片(默认分组)")
    private Integer groupCode;

    @TableField("f_viewurl")
    @ApiModelProperty(value = "三维在线浏览地址")
    private String viewUrl;

    @TableField("f_appkey")
    @ApiModelProperty(value = "应用的appkey")
    private String appKey;

    @TableField("f_createtime")
    @ApiModelProperty(value = "记录创建时间")
    private String createTime;

    @TableField("f_tilestate")
    @ApiModelProperty(value = "三维解析状态（0或空：未处理过，1处理中，2成功，3失败）")
    private String tileState;

    @TableField("f_tileurl")
    @ApiModelProperty(value = "三维下载地址")
    private String tileUrl;

    @TableField("f_scale")
    @ApiModelProperty(value = "压缩比例")
    private String scale;

    @TableField("f_psgd")
    @ApiModelProperty(value = "拍摄高度")
    private Double shootHeight;

    @TableField("f_takeofflon")
    @ApiModelProperty(value = "起飞点经度")
    private Double takeOffLon;

    @TableField("f_takeofflat")
    @ApiModelProperty(value = "起飞点纬度")
    private Double takeOffLat;

    @TableField("f_takeoffrelheight")
    @ApiModelProperty(value = "起飞点高度")
    private Double takeOffRelHeight;

    @TableField("f_device_source")
    @ApiModelProperty(value = "设备来源:,0:手机拍摄；,1:无人机拍摄;,2:web端浏览器文件上传")
    private Integer deviceSource;

    @TableField("f_jym")
    @ApiModelProperty(value = "校验码")
    private String checkCode;

    @TableField("f_takeoffaltitude")
    @ApiModelProperty(value = "无人机起飞点海拔")
    private Double takeOffAltitude;

    @TableField("f_psaltitude")
    @ApiModelProperty(value = "拍摄点地面海拔")
    private Double shootAltitude;

    /**
     * The f_copyid column is persisted but has no API description.
     */
    @TableField("f_copyid")
    private String copyId;

    @TableField("f_hash")
    @ApiModelProperty(value = "哈希值sm3")
    private String hash;

    @TableField("f_roll")
    @ApiModelProperty(value = "拍摄横滚角")
    private String roll;

    @TableField("f_zsdm")
    @ApiModelProperty(value = "证书代码")
    private String certificationCode;

    @TableField("f_psry")
    @ApiModelProperty(value = "拍摄人员真实姓名")
    private String photographer;

    @TableField("f_dimwidth")
    @ApiModelProperty(value = "照片压缩前的原始分辨率-宽")
    private Double dimWidth;

    @TableField("f_dimheight")
    @ApiModelProperty(value = "照片压缩前的原始分辨率-高")
    private Double dimHeight;

    @TableField("f_focuslength_35mm")
    @ApiModelProperty(value = "35mm等效焦距（单位：mm）")
    private Double focalLength;

    @TableField("f_xdgd")
    @ApiModelProperty(value = "拍摄相对高度")
    private Double shootRelativeHeight;

    @TableField("f_jdgd")
    @ApiModelProperty(value = "拍摄绝对高度")
    private Double shootAbsoluteHeight;

    /**
     * Because exist = false, this field is left out of generated insert, update and select SQL, so
     * it stays null unless code fills it after loading.
     */
    @TableField(exist = false)
    @ApiModelProperty(value = "任务id")
    private String taskId;

    @TableField(exist = false)
    @ApiModelProperty(value = "任务名称")
    private String taskName;

}
