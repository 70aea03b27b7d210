/*
 * Turns an uploaded parcel file into a GraphicAnalysisDTO. The upload is saved in a fresh
 * temporary directory and parsed by ShpUtils according to its suffix. Each parsed geometry or
 * attribute map then becomes a BlockDTO through a JSON round trip. check rejects any result whose
 * status is not "OK", and the temporary directory is deleted whether parsing succeeds or throws.
 */
package com.garralin.ns.smart.zntsnew.util;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ZipUtil;
import com.alibaba.fastjson.JSON;
import com.garralin.ns.smart.zntsnew.dto.BlockDTO;
import com.garralin.ns.smart.zntsnew.dto.GraphicAnalysisDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * Reads the parcels of an uploaded project file (boundary-point .txt, or a .zip holding a .shp)
 * into blocks with WKT.
 */
public class GraphicAnalysisUtils {

    public static GraphicAnalysisDTO analysis(MultipartFile file, String xmq) throws Exception {
        // A random directory per call keeps two uploads with the same file name apart.
        File dir = FileUtil.mkdir(FileUtil.getTmpDirPath() + File.separator + cn.hutool.core.util.IdUtil.fastSimpleUUID());
        try {
            // getName keeps only the last path component of the client's name, so the file is
            // written inside dir.
            File upload = new File(dir, FileUtil.getName(file.getOriginalFilename()));
            file.transferTo(upload);
            GraphicAnalysisDTO dto = new GraphicAnalysisDTO();
            dto.setXmq(xmq);
            List<BlockDTO> blocks = new ArrayList<>();
            // Lower-casing lets "TXT" or "Zip" take the same branch as their lower-case forms.
            String suffix = FileUtil.getSuffix(upload).toLowerCase();
            if ("txt".equals(suffix)) {
                Map result = ShpUtils.readTxt2WKT(upload);
                check(result);
                Map xmxx = (Map) result.get("geoJsonMap");
                // Only this branch stores the whole parsed map on the DTO; the zip branch leaves
                // xmxx unset.
                dto.setXmxx(xmxx);
                for (Object dk : (List) xmxx.get("geometries")) {
                    // Serialising and then parsing copies the map into a BlockDTO by matching key
                    // names.
                    blocks.add(JSON.parseObject(JSON.toJSONString(dk), BlockDTO.class));
                }
            } else if ("zip".equals(suffix)) {
                File unzip = ZipUtil.unzip(upload, new File(dir, "shp"));
                File shp = FileUtil.loopFiles(unzip, f -> f.getName().toLowerCase().endsWith(".shp")).stream().findFirst()
                        .orElseThrow(() -> new Exception("压缩包中没有shp文件"));
                // The projection file is expected beside the .shp with the same base name: a/b.shp
                // gives a/b.prj. Cutting four characters is exact because the filter only accepts
                // names ending in ".shp".
                String prj = shp.getPath().substring(0, shp.getPath().length() - 4) + ".prj";
                Map result = ShpUtils.readValidShp2WKT2(shp.getPath(), prj, new ArrayList<>());
                check(result);
                for (Object attrs : (List) result.get("properties")) {
                    blocks.add(JSON.parseObject(JSON.toJSONString(attrs), BlockDTO.class));
                }
            } else {
                throw new Exception("仅支持txt或zip(shp)文件");
            }
            dto.setBlocks(blocks);
            return dto;
        } finally {
            // Runs after a return and after any exception, so neither the upload nor the extracted
            // files outlive the call.
            FileUtil.del(dir);
        }
    }

    private static void check(Map result) throws Exception {
        if (!"OK".equals(result.get("status"))) {
            throw new Exception("文件解析失败:" + result.get("message"));
        }
    }
}
