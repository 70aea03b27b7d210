/*
 * Stores uploaded geometry files under uploadDir, in a folder named for the current day, with
 * generated names, and parses them into WKT-based result maps through ShpUtils. A single file is
 * parsed directly. Several files go through filesManage, which pairs .shp and .prj files of the
 * same base name, then through wktsManage, which merges every file's geos, dkList, xmxx, bounds
 * and fileType. The stored copies are deleted at the end. Failures come back as a map with status
 * FAILURE and the message. The only exception thrown is for an empty array.
 */
package com.garralin.ns.onemap.service.analysis;

import com.garralin.ns.common.support.SnowflakeIdWorker;
import com.garralin.ns.common.support.file.FileUnZipRar;
import com.garralin.ns.geo.util.ShpUtils;
import com.garralin.ns.onemap.dto.catalog.AnalysUploadDTO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class AnalysisUploadService {

    @Value("${project.uploadDir}")
    protected String uploadDir;

    /*
     * 文件上传处理
     *
     **/
    public Map uploadFile(MultipartFile[] files) throws Exception {

        if (files.length == 0) {
            throw new Exception("请上传文件！");
        }
        Map rtnMap = new HashMap();
        List<AnalysUploadDTO> analysUpload = new ArrayList<>();
        try {
            for (MultipartFile file : files) {
                // Each stored copy is named by the worker's generated id rather than by the
                // uploaded name.
                SnowflakeIdWorker worker = new SnowflakeIdWorker();
                String fileName = file.getOriginalFilename();
                //文件临时存储路径
                String suffix = fileName.substring(fileName.lastIndexOf("."));
                // A suffix holding a path separator is rejected, which keeps the stored path
                // inside the day's folder.
                if (suffix.contains("/") || suffix.contains("\\")) {
                    throw new Exception("文件名不合法！");
                }
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // The path takes the form uploadDir/yyyy-MM-dd/<generated id><suffix>.
                String tempFileName = uploadDir + "/" + sdf.format(new Date()) + "/" + worker.nextId() + suffix;
                File tempFile = new File(tempFileName)
                        ;
                tempFile.getParentFile().mkdirs();
                file.transferTo(tempFile);
                    analysUpload.add(AnalysUploadDTO.builder().suffix(suffix).tempFileName(tempFileName).file(tempFile)
                            .fileName(fileName).build());
            }
            // A single file skips merging. A lone .prj or an unknown suffix yields an empty map.
            if (analysUpload.size() == 1) {
                rtnMap = fileManage(analysUpload.get(0));
            }else{
                 rtnMap = filesManage(analysUpload);
            }
        } catch (Exception e) {
            // Errors are turned into status and message entries on rtnMap instead of being thrown
            // to the caller.
            e.printStackTrace();
            rtnMap.put("status", "FAILURE");
            rtnMap.put("message", e.getMessage());
            return rtnMap;

        } finally {
            // Runs on both success and failure, and still runs after the return in the catch,
            // removing every stored upload. Extracted archive folders are removed inside
            // fileManage.
            analysUpload.forEach(analys ->{
                FileUtils.deleteQuietly(analys.getFile());
            });
        }

        return rtnMap;

    }

    /**
    * 合并shp和prj文件
    * */
    private Map filesManage (List<AnalysUploadDTO> list) throws Exception {

        // Files are grouped by base name, so parcels.shp and parcels.prj share the key "parcels".
        // Every other suffix passes through unchanged.
        Map<String,List<AnalysUploadDTO>> shpMap = new HashMap<>();
        List<AnalysUploadDTO>  shpList = new ArrayList<>();
        for(AnalysUploadDTO analys : list){
            if(".shp".equalsIgnoreCase(analys.getSuffix()) || ".prj".equalsIgnoreCase(analys.getSuffix())){
                List<AnalysUploadDTO> dtos = shpMap.get(analys.getFileName());
                if(dtos == null){
                    List<AnalysUploadDTO> list1 = new ArrayList<>();
                    list1.add(analys);
                    shpMap.put(analys.getFileName(),list1);
                }else{
                    dtos.add(analys);
                    shpMap.put(analys.getFileName(),dtos);
                }
            }else{
                shpList.add(analys);
            }
        }
        for (String key : shpMap.keySet()) {
            List<AnalysUploadDTO> analysUploadDTOS = shpMap.get(key);
            AnalysUploadDTO shp = analysUploadDTOS.stream().filter(f -> ".shp".equalsIgnoreCase(f.getSuffix())).findFirst().orElse(null);
            AnalysUploadDTO prj = analysUploadDTOS.stream().filter(f -> ".prj".equalsIgnoreCase(f.getSuffix())).findFirst().orElse(null);
           // A complete pair becomes one combined entry: suffix ".shp,.prj" and both paths joined
           // by a comma, which fileManage splits again. It carries no file or base name. In any
           // other case only the group's first entry is kept.
           if(ObjectUtils.isNotEmpty(shp) && ObjectUtils.isNotEmpty(prj)){
               shpList.add(AnalysUploadDTO.builder().suffix(shp.getSuffix()+","+prj.getSuffix())
                       .tempFileName(shp.getTempFileName()+","+prj.getTempFileName()).build());
            }else{
               shpList.add(analysUploadDTOS.get(0));
           }
        }
        return wktsManage(shpList);
    }

    //合并wkt返回
    private Map wktsManage(List<AnalysUploadDTO> list) throws Exception {

        Map result = new HashMap();
        //合并的wkt
        Map geos = new HashMap();
        //合并的bounds
        double[] bounds = new double[0];
        //合并的dkList
        Map dkList = new HashMap();
        //合并的文件类型
        String fileType = "";
        Map xmxx =  new HashMap();

        for (AnalysUploadDTO analys : list) {

            Map map = fileManage(analys);
            // Files with unsupported suffixes return empty maps and are skipped.
            if (map.isEmpty()) {
                continue;
            }
            // One failed file aborts the whole merge. The exception reaches the catch in
            // uploadFile.
            if("FAILURE".equals(map.get("status"))){
                throw new Exception((String) map.get("message"));
            }
            // putAll means a later file overwrites entries of an earlier one that share a key.
            geos.putAll((Map)map.get("geos"));
            if(map.get("dkList") != null ) {
                dkList.putAll((Map)map.get("dkList"));
            }
            double[] bound = (double[])map.get("bounds");
            // The first file's bounds are taken as they are; later ones are widened through
            // boundsGre.
            bounds = bounds.length == 0 ? bound : boundsGre(bounds,bound);
            // Each distinct type is appended once, so types A then B then A give "AB". The check
            // matches substrings.
            if(!fileType.contains((String) map.get("fileType"))){
                fileType = fileType +(String) map.get("fileType");
            }

            // Status is overwritten on each pass, so the last parsed file's status is returned.
            result.put("status",map.get("status"));
            if(map.get("xmxx") != null) {
                xmxx.putAll((Map)map.get("xmxx"));
            }
        }

        result.put("geos",geos);
        result.put("dkList",dkList);
        result.put("bounds",bounds);
        result.put("fileType",fileType);
        result.put("xmxx",xmxx);
        return result;
    }

    //比较bounds大小
    private double[] boundsGre(double[] oVal, double[] nVal) {

        // Indexes 0 and 1 keep the smaller value and indexes 2 and 3 the larger. For example,
        // [0,0,10,10] and [5,-2,12,8] give [0,-2,12,10].
        double[] result = new double[4];
        result[0] = oVal[0] < nVal[0] ? oVal[0] :nVal[0];
        result[1] =  oVal[1] < nVal[1] ? oVal[1] :nVal[1];
        result[2] =  oVal[2] > nVal[2] ? oVal[2] :nVal[2];
        result[3] =  oVal[3] > nVal[3] ? oVal[3] :nVal[3];
        return result;
    }

    //处理文件
    private Map fileManage(AnalysUploadDTO analys) throws Exception {
        Map result = new HashMap();
        // The handler is chosen by suffix, ignoring case. An unmatched suffix returns the empty
        // map.
        if (".txt".equalsIgnoreCase(analys.getSuffix())) {
            //获取txt文件内容
            result = ShpUtils.readTxt2WKT(analys.getFile());
        }  else if (".shp".equalsIgnoreCase(analys.getSuffix())) {
            //获取shp文件内容
            result = ShpUtils.readShp2WKT(analys.getTempFileName());
        } else if (".zip".equalsIgnoreCase(analys.getSuffix())) {
            //先解压文件到文件夹下面
            String destName = analys.getTempFileName().toLowerCase().replace(".zip", "");
            // The target folder is the stored path lowercased with ".zip" removed. The finally
            // block deletes it whether parsing succeeds or fails.
            File dir = new File(destName);
            try {
                FileUnZipRar.unZipFiles(analys.getTempFileName(), destName);
                // The first .shp and the first .prj found in the extracted folder are used.
                String shpPath = FileUnZipRar.seachFirstFileBySuffix(dir);
                String prjPath = FileUnZipRar.seachFirstPrjBySuffix(dir);
                if (StringUtils.isNotBlank(shpPath)) {
                    //zip文件中有shp则解析，zip文件中有多个shp文件，只取第一个
                    result= ShpUtils.readShp2WKT2(shpPath,prjPath);
                } else {
                    throw new Exception("不是有效的shp文件");
                }
            } finally {
                FileUtils.deleteQuietly(dir);
            }
        }else if (".rar".equalsIgnoreCase(analys.getSuffix())) {
             //先解压文件到文件夹下面
            String destName = analys.getTempFileName().toLowerCase().replace(".rar", "");
             // Same flow as the zip branch, with ".rar" removed from the path to name the folder.
             File dir = new File(destName);
            try {
                FileUnZipRar.unRarFile(analys.getTempFileName(), destName);
                String shpPath = FileUnZipRar.seachFirstFileBySuffix(dir);
                String prjPath = FileUnZipRar.seachFirstPrjBySuffix(dir);
                if (StringUtils.isNotBlank(shpPath)) {
                    //文件中有shp则解析，压缩文件中有多个shp文件，只取第一个
                    result= ShpUtils.readShp2WKT2(shpPath,prjPath);
                } else {
                    throw new Exception("不是有效的shp文件");
                }
            } finally {
                FileUtils.deleteQuietly(dir);
            }
        }else if(".xlsx".equalsIgnoreCase(analys.getSuffix()) || ".xls".equalsIgnoreCase(analys.getSuffix())){
            //获取excel文件内容并转换为wkt
            result = ShpUtils.readExcel2Wkt(analys.getFile());
        }else if( ".shp,.prj".equalsIgnoreCase(analys.getSuffix())){
            // Element 0 is the shapefile path and element 1 the projection path, in the order
            // filesManage joined them.
            String[] TempFileName = analys.getTempFileName().split(",");
            result = ShpUtils.readShp2WKT2(TempFileName[0],TempFileName[1]);
        }

        return result;
    }


}
