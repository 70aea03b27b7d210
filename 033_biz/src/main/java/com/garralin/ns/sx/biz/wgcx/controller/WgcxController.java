/*
 * Serves two HTTP endpoints under wgcx that read a geodatabase workspace opened from the request's
 * dbkey and closed in a finally block. findTbInfo follows registration tables from a table name to
 * its field definitions and returns one row's attributes with those fields. getMediaList maps a
 * gallery's media rows to DTOs and, for most paths, replaces the stored path with an address from
 * createTempUrl. Storage settings come from tbsys_oss_config and are cached by source in
 * mapOssConfig, and each one must be put in ossConfigMap under its server id before createTempUrl
 * runs, because that method looks it up there.
 */
package com.garralin.ns.sx.biz.wgcx.controller;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.adf.dms.datasource.service.GeoDatabaseService;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.ns.sx.biz.wgcx.dto.AppMediaDTO;
import com.garralin.ns.sx.biz.wgcx.dto.OssConfig;
import com.garralin.ns.sx.biz.wgcx.dto.TbtskGroupDTO;
import com.garralin.ns.sx.biz.wgcx.dto.Tcs3Client;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;

import io.swagger.annotations.Api;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "微观查询接口")
@RestController
@RequestMapping("wgcx")
public class WgcxController {

    private static final Logger log = LoggerFactory.getLogger(WgcxController.class);
    /**
     * Lifetime in seconds of each presigned address made by createTempUrl.
     */
    private final Long EXPIRE_TIME = 3600L;
    @Autowired
    private DataSourceService dataSourceService;


    /**
     * Storage settings cached by media source, shared by every instance and request. Nothing here
     * removes entries, so later edits to tbsys_oss_config are not seen while the class stays
     * loaded.
     */
    private static Map<String, OssConfig> mapOssConfig = Collections.synchronizedMap(new HashMap<>());
    /**
     * Settings keyed by server id as text, filled by getMediaList just before each createTempUrl
     * call, which reads them back; Spring makes one controller by default, so requests share this
     * map too.
     */
    private Map<String,OssConfig> ossConfigMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Looked up through SpringContextUtil when the controller is constructed, rather than injected
     * by Spring.
     */
    private GeoDatabaseService geoDatabaseService = SpringContextUtil.getBean(GeoDatabaseService.class);

    /**
     * 查询图斑信息及其字段配置
     */
    @RequestMapping(value = "/findTbInfo", method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public BaseResponse findTbInfo(HttpServletRequest request, String tbId, String dbkey, String tableName,
                                   @RequestParam(name = "tableId", required = false) String tableId){
        // The response goes back without data when the table has no row in tbtsk_objectinfo or the
        // requested row is missing. Otherwise data holds tbInfo (the row's columns) and fields
        // (the table's field definitions).
        BaseObjectResponse response = new BaseObjectResponse();
        String sql = "select * from tbtsk_objectinfo where 1 = 1 AND f_tablename = ?";
        JSONObject obj = new JSONObject();

        IFeatureWorkspace featureWorkspace = geoDatabaseService.openGeoWorkspace(dbkey);
        try {
            List<Map<String, Object>> result = featureWorkspace.queryList(sql, new Object[]{tableName});
            if (result.size() > 0) {
                // Only the first registration row is used; its task id leads to tbtsk_task_biz,
                // whose first row names the field table.
                String bizId = result.get(0).get("f_taskid").toString();
                String sql1 = "select * from tbtsk_task_biz where 1 = 1 AND f_id = '" + bizId+"'";
                List<Map<String, Object>> TaskBizmaps = featureWorkspace.queryList(sql1, new Object[0]);
                String fTableid = TaskBizmaps.get(0).get("f_tableid").toString();
                List<TbtskGroupDTO> GroupDTO = new ArrayList<>();
                //获取字段
                String sql3 = "select * from tbtsk_fields u where u.f_tableid = '" + fTableid+"' " +
                        "order by u.f_order,u.f_isMust desc nulls last";
                // Fields are ordered by f_order, and rows with equal f_order by f_isMust from high
                // to low, with nulls last.
                List<Map<String, Object>> fieldsmaps = featureWorkspace.queryList(sql3, new Object[0]);
                for (Map<String,Object> map:fieldsmaps
                     ) {
                    // Each field row contributes only its id, field name and alias.
                    TbtskGroupDTO tbtskGroupDTO = new TbtskGroupDTO();
                    tbtskGroupDTO.setfId(map.get("f_id").toString());
                    tbtskGroupDTO.setfFieldname(map.get("f_fieldname").toString());
                    tbtskGroupDTO.setfAlias(map.get("f_alias").toString());
                    GroupDTO.add(tbtskGroupDTO);
                }
                //获取本条数据信息（表名已在tbtsk_objectinfo中登记）
                String sql4 = "select * from "+tableName+" u where u.f_id = ?";
                // The row is matched on f_id, with tbId passed as a bound parameter.
                List<Map<String, Object>> currObj = featureWorkspace.queryList(sql4, new Object[]{tbId});
                // A missing row ends the request with no data, even though the fields were already
                // read.
                if (currObj.isEmpty()) {
                    return response;
                }
                Map<String, Object> stringObjectMap = currObj.get(0);
                // The four shape columns are removed when present, so only the remaining columns
                // reach the JSON response.
                if(stringObjectMap.containsKey("f_shape")){
                    stringObjectMap.remove("f_shape");
                }
                if(stringObjectMap.containsKey("f_shape1")){
                    stringObjectMap.remove("f_shape1");
                }
                if(stringObjectMap.containsKey("f_shape_b")){
                    stringObjectMap.remove("f_shape_b");
                }
                if(stringObjectMap.containsKey("f_shape_g")){
                    stringObjectMap.remove("f_shape_g");
                }
                obj.put("tbInfo", stringObjectMap);
                obj.put("fields", GroupDTO);

                response.setData(obj);
            }
        }finally {
            // The workspace is closed even when a query throws; if openGeoWorkspace itself throws,
            // there is nothing to close.
            if (featureWorkspace != null) {
                featureWorkspace.close();
            }
        }
        return response;
    }

    /**
     * Builds one AppMediaDTO per tb_app_media row whose f_galleryid equals tbId, in the order the
     * rows are read, and returns them all after the workspace is closed. Query or parse errors
     * reach the caller once the finally block has run.
     */
    @RequestMapping(value = "/getMediaList",method = {RequestMethod.POST,RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getMediaList(HttpServletRequest request, String tbId, String dbkey,
                                     @RequestParam(value = "source", required = false) String source, Integer deviceSource,
                                     @RequestParam(value = "endPoint", required = false, defaultValue = "") String endPoint) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();

        IFeatureWorkspace featureWorkspace = geoDatabaseService.openGeoWorkspace(dbkey);

        List<AppMediaDTO> result = new ArrayList<>();
        try {
            String sql = "SELECT * FROM tb_app_media  u where u.f_galleryid = ?";
            List<Map<String, Object>> appMediasList = featureWorkspace.queryList(sql, new Object[]{tbId});

            for (int i = 0; i < appMediasList.size(); i++) {

                AppMediaDTO newMedia = new AppMediaDTO();
                newMedia.setId(appMediasList.get(i).get("f_id").toString());
                newMedia.setGalleryid(appMediasList.get(i).get("f_galleryid").toString());
                newMedia.setTime(appMediasList.get(i).get("f_time").toString());
                // f_lon, f_lat and f_psgd are parsed as doubles and f_type as an int, so a
                // non-numeric value throws NumberFormatException.
                newMedia.setLon(Double.parseDouble(appMediasList.get(i).get("f_lon").toString()));
                newMedia.setLat(Double.parseDouble(appMediasList.get(i).get("f_lat").toString()));
                newMedia.setPitch(appMediasList.get(i).get("f_pitch").toString());
                newMedia.setType(Integer.parseInt(appMediasList.get(i).get("f_type").toString()));
                // f_serverpath, f_fromsource and f_downloadurl fall back to an empty string when
                // null, while the other columns are converted directly.
                String tempurl = appMediasList.get(i).get("f_serverpath")!=null?appMediasList.get(i).get("f_serverpath").toString():"";
                newMedia.setServerpath(tempurl);
                newMedia.setUsername(appMediasList.get(i).get("f_username").toString());
                String tempfromsource = appMediasList.get(i).get("f_fromsource")!=null?appMediasList.get(i).get("f_fromsource").toString():"";
                newMedia.setFromSource(tempfromsource);
                newMedia.setPsgd(Double.parseDouble(appMediasList.get(i).get("f_psgd").toString()));
                String tempdownurl = appMediasList.get(i).get("f_downloadurl")!=null?appMediasList.get(i).get("f_downloadurl").toString():"";
                newMedia.setDownloadUrl(tempdownurl);
                //处理serverpath为空但有downloadurl的情况
                if(StringUtils.isBlank(newMedia.getServerpath()) && StringUtils.isNotBlank(newMedia.getDownloadUrl())){
                    // From here on the download address is the path that gets a file name and
                    // signing.
                    newMedia.setServerpath(newMedia.getDownloadUrl());
                }
                // Paths containing this marker also get no file name and no signing.
                if(newMedia.getServerpath()!=null&&newMedia.getServerpath().contains("sd-lzgd")){
                    // 含sd-lzgd的地址保持原样
                }else{
                    // A blank source uses the default storage settings (f_isdefault = 1), while a
                    // named source uses the row whose f_source matches it.
                    if (StringUtils.isBlank(newMedia.getFromSource())) {
                        String url = newMedia.getServerpath();
                        // The query string is cut before taking the file name, so
                        // bkt/dir/p.jpg?v=2 becomes bkt/dir/p.jpg with file name p.jpg; a path
                        // with no slash is its own file name.
                        if (url.contains("?")) {
                            url = StringUtils.split(url, "?")[0];
                        }
                        String fiename = url.substring(url.lastIndexOf("/") + 1, url.length());
                        newMedia.setFileName(fiename);
                        // When both stored paths were blank, url is empty here, so no signing
                        // happens and the server path stays empty.
                        if (StrUtil.isNotBlank(url)) {
                            String from = newMedia.getFromSource();
                            OssConfig ossConfig = null;
                            // Here from is the blank source itself, so the default settings are
                            // cached under that blank key.
                            if (mapOssConfig.containsKey(from)) {
                                ossConfig = mapOssConfig.get(from);
                            } else {
                                String sql2 = "SELECT * FROM tbsys_oss_config  u where u.f_isdefault = 1 ";
                                List<Map<String, Object>> maps = featureWorkspace.queryList(sql2, new Object[0]);
                                // If several default rows exist, each pass replaces ossConfig, so
                                // the last row read is kept.
                                for (int j = 0; j < maps.size(); j++) {
                                    ossConfig = new OssConfig();
                                    ossConfig.setId(maps.get(j).get("f_id").toString());
                                    ossConfig.setType(maps.get(j).get("f_type").toString());
                                    ossConfig.setKey(maps.get(j).get("f_key").toString());
                                    ossConfig.setKeySecret(maps.get(j).get("f_keysecret").toString());
                                    ossConfig.setBucketName(maps.get(j).get("f_bucketname").toString());
                                    ossConfig.setServerId(Integer.parseInt(maps.get(j).get("f_serverid").toString()));
                                    ossConfig.setEndPoint(maps.get(j).get("f_endpoint").toString());
                                }
                                // With no default row nothing is cached, so the next media item in
                                // this branch queries again.
                                if (ossConfig != null) {
                                    mapOssConfig.put(from, ossConfig);
                                }
                            }
                            if(ossConfig != null){
                                ossConfigMap.put(ossConfig.getServerId().toString(),ossConfig);
                                // The config is registered by server id first because
                                // createTempUrl finds it only through ossConfigMap.
                                url = createTempUrl(ossConfig.getServerId().toString(), url, null);
                                newMedia.setServerpath(url);
                            }
                        }
                    }else{
                        String from = newMedia.getFromSource();
                        OssConfig ossConfig = null;
                        if (mapOssConfig.containsKey(from)) {
                            ossConfig = mapOssConfig.get(from);
                        } else {
                            String sql2 = "SELECT * FROM tbsys_oss_config  u where u.f_source = ?";
                            List<Map<String, Object>> maps = featureWorkspace.queryList(sql2, new Object[]{from});
                            for (int j = 0; j < maps.size(); j++) {
                                ossConfig = new OssConfig();
                                ossConfig.setId(maps.get(j).get("f_id").toString());
                                ossConfig.setType(maps.get(j).get("f_type").toString());
                                ossConfig.setKey(maps.get(j).get("f_key").toString());
                                ossConfig.setKeySecret(maps.get(j).get("f_keysecret").toString());
                                ossConfig.setBucketName(maps.get(j).get("f_bucketname").toString());
                                ossConfig.setServerId(Integer.parseInt(maps.get(j).get("f_serverid").toString()));
                                // Unlike the default branch, a null f_endpoint is accepted here
                                // and stored as null.
                                ossConfig.setEndPoint(maps.get(j).get("f_endpoint")!=null?maps.get(j).get("f_endpoint").toString():null);
                            }
                            // The result is cached even when no row matched. containsKey then
                            // stays true and get returns null, so that source is not queried again
                            // and its media keep their stored path.
                            mapOssConfig.put(from, ossConfig);
                        }

                        if(ossConfig != null){
                            ossConfigMap.put(ossConfig.getServerId().toString(),ossConfig);
                            String url = newMedia.getServerpath();
                            if (url.contains("?")) {
                                url = StringUtils.split(url, "?")[0];
                            }
                            // In this branch the file name is set only when a config was found,
                            // using the same query-string cut as above.
                            String fiename = url.substring(url.lastIndexOf("/") + 1, url.length());
                            newMedia.setFileName(fiename);
                            if (StrUtil.isNotBlank(url)) {
                                url = createTempUrl(ossConfig.getServerId().toString(), url, null);
                                newMedia.setServerpath(url);
                            }
                        }

                    }
                }

                // Every row is added, whether or not its path was signed.
                result.add(newMedia);
            }

        } finally {
            if (featureWorkspace != null) {
                featureWorkspace.close();
            }
        }
        response.setData(result);
        return response;
    }

    /**
     * Turns a stored object path into a presigned address using the settings registered under
     * serverId. It returns an empty string when the config type is not aws (compared ignoring
     * case) or when anything fails, including a serverId missing from ossConfigMap.
     */
    private String createTempUrl(String serverId, String objectname, Map<String, Object> queryParams) {
        String resultUrl = "";
        Boolean fileExist=false;
        String ak = "";
        String sk = "";
        String endPoint = "";
        String bucketname="";
        OssConfig ossConfig=ossConfigMap.get(serverId);
        try {

            // For an absolute http or https address only the path and query after the host are
            // kept, without the leading slash, so an address ending in /bkt/dir/p.jpg gives
            // bkt/dir/p.jpg. A malformed address is left as it was.
            if(objectname.toLowerCase().startsWith("http")) {
                try {
                    URL myurl = new URL(objectname);
                    objectname = myurl.getFile();
                    if(objectname.startsWith("/")){
                        objectname = objectname.substring(1,objectname.length());
                    }
                } catch (MalformedURLException e) {e.printStackTrace();}
            }
            String signedUrl ="";
            StringBuffer keyBuffer = new StringBuffer();
            keyBuffer.append(objectname);
            if (queryParams != null && !queryParams.isEmpty()) {
                boolean firstParamFlag = true;

                Iterator keyIterator = queryParams.keySet().iterator();
                while (keyIterator.hasNext()) {
                    String endPoint2 = (String) keyIterator.next();
                    keyBuffer.append(firstParamFlag ? "?" : "&");
                    firstParamFlag = false;
                    keyBuffer.append(endPoint2).append("=").append(queryParams.get(endPoint2));
                }
            }

            ak = ossConfig.getKey();
            sk = ossConfig.getKeySecret() ;
            endPoint = ossConfig.getEndPoint();
            bucketname=ossConfig.getBucketName();

            if("aws".equalsIgnoreCase(ossConfig.getType())){
                Tcs3Client tcs3 = new Tcs3Client(endPoint, ak, sk);
                // EXPIRE_TIME of 3600 times 1000 gives 3,600,000 ms, so the link expires one hour
                // from now.
                Date expiration = new Date(System.currentTimeMillis() + EXPIRE_TIME * 1000);
                // The pattern drops any leading slashes followed by the bucket name and a slash.
                // With bucket bkt, both /bkt/dir/p.jpg and bkt/dir/p.jpg become dir/p.jpg, and
                // keys without that prefix are unchanged.
                String bucketPrefix = "^/*"+bucketname+"/";
                objectname = objectname.replaceAll(bucketPrefix,"");
                URL url = tcs3.generatePresignedUrl(bucketname, objectname,
                        expiration);
                signedUrl = url.toString();
            }
            // signedUrl is filled only in the aws branch, so other types give an empty string.
            resultUrl = signedUrl;
        } catch (Exception e) {
            // On any exception the stack trace is printed and resultUrl is still empty, since it
            // is set only after signing succeeds.
            e.printStackTrace();
        }
        return resultUrl;
    }


}
