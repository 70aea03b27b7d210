/*
 * Carries the settings for storing uploaded task files, building download URLs, naming the zipped
 * shapefile layer and choosing how txt input is read, with accessors generated by Lombok.
 */
package com.garralin.ns.smart.ydsphlpd.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class YdsphlpdConfigDTO implements Serializable {

    //上传存储datasource的key
    private String uplaodDsKey;
    //上传存储文件对应的相对路径
    private String uploadRelativePath;
    //下载返回url前缀
    private String downloadUrlPrefix;

    private String zipShpLayerName;

    //txt读取类型
    private String txtReadType;


}
