/*
 * Turns uploaded spatial files into WKT blocks and builds downloadable exports (WKT text, zipped
 * shapefiles, Excel workbooks), handing part of the work to a remote analysis server whose base
 * URL comes from geoserver3ConfigService. Each upload or export creates its own UUID-named
 * directory under the process working directory, writes intermediate files there, streams the
 * result through UpAndDownloadUtil and deletes its files afterwards, so concurrent requests do not
 * share files. Excel export runs copyTemplateFile and then exportResult, which sends each input
 * entry to the sheet builders below according to its "type" value. Statistics calls forward the
 * request JSON to the remote server and unwrap its reply.
 */
package com.garralin.ns.onemap.service;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.ns.base.util.GeometryUtils;
import com.garralin.ns.geoserver3.dto.ShapeExportDTO;
import com.garralin.ns.geoserver3.dto.WktExportDTO;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.onemap.common.constants.EnumOnlineStatisticsUrl;
import com.garralin.ns.onemap.encrypttool.entity.EncryptType;
import com.garralin.ns.onemap.encrypttool.service.BizEncryptRecordsService;
import com.garralin.ns.sys.utils.UpAndDownloadUtil;
import com.garralin.ns.sys.utils.WorkspaceUtilEx;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class AnalysisService {

    /**
     * Supplies the remote analysis server's base URL; upload, wktExport and doCustomStatTask
     * append their REST paths to it.
     */
    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    /**
     * Encrypts each WKT string in upload when the caller asks for an encryption type other than
     * None.
     */
    @Autowired
    private BizEncryptRecordsService bizEncryptRecordsService;

    /**
     * Saves the uploaded parts into a fresh temp directory, then builds a result with the
     * geometries as WKT under xmxx.blocks. If the first file ends in .shp (any case), it is read
     * locally and the bounding box of all geometries is added. Any other upload is posted to the
     * remote /rest/analysis/upload endpoint with readType, and the JSON reply is used as is.
     * Encryption, when requested, runs afterwards on whichever result was produced, so it needs
     * xmxx.blocks to exist in both cases.
     */
    public JSONObject upload(MultipartFile[] files, EncryptType encryptType, String readType) throws Exception {
        String curProjectPath = System.getProperty("user.dir");
        // A random UUID keeps parallel requests apart; deleteQuietly removes the whole directory
        // in the finally block, even when parsing or the remote call throws.
        String tempDirPath = curProjectPath + File.separator + UUID.randomUUID().toString();
        File tempDirFile = new File(tempDirPath);
        tempDirFile.mkdir();
        try {
            File[] files1 = new File[files.length];
            for (int i = 0; i < files.length; i++) {
                //创建临时文件
                String tempFilePath = tempDirPath + File.separator + FileUtil.getName(files[i].getOriginalFilename());
                File tempFile = new File(tempFilePath);
                // FileUtil.getName keeps only the last path segment of the client-supplied name,
                // and checkInDir then rejects anything that still resolves outside the temp
                // directory before transferTo writes it. Two parts with the same name resolve to
                // the same file, so the later one overwrites the earlier.
                checkInDir(tempDirFile, tempFile);
                files[i].transferTo(tempFile);
                files1[i] = tempFile;
            }
            JSONObject resultObj = new JSONObject();
            // Only files1[0] is tested, so for the local branch the .shp must be the first part;
            // the other parts (for example .dbf or .shx) are still saved beside it in the same
            // directory.
            if (files1.length > 0 && files1[0].toString().toLowerCase(Locale.ROOT).endsWith(".shp")) {
                List<IGeometry> geometrys = WorkspaceUtilEx.readLocalFileGeometrys(files1[0].toString());
                if (geometrys != null) {
                    // resultObj is reassigned in the else branch, so it is not effectively final
                    // and the lambda cannot capture it; this alias points at the same object and
                    // lets the lambda write the bounding box into it.
                    JSONObject finalResultObj = resultObj;
                    JSONObject blocksObj = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    geometrys.forEach(geometry -> {
                        IGeometry geometry1 = forceGeometry(geometry);
                        // Each coordinate starts unset (null) and is widened by every envelope:
                        // envelopes spanning x 0..2 and x 1..5 end with xmin 0 and xmax 5, and y
                        // is handled the same way. The four keys sit at the top level of
                        // resultObj, beside xmxx.
                        if (finalResultObj.getDouble("ymin") == null || finalResultObj.getDouble("ymin") > geometry1.getEnvelope().getYMin()) {
                            finalResultObj.put("ymin", geometry1.getEnvelope().getYMin());
                        }
                        if (finalResultObj.getDouble("xmin") == null ||finalResultObj.getDouble("xmin") > geometry1.getEnvelope().getXMin()) {
                            finalResultObj.put("xmin", geometry1.getEnvelope().getXMin());
                        }
                        if (finalResultObj.getDouble("ymax") == null ||finalResultObj.getDouble("ymax") < geometry1.getEnvelope().getYMax()) {
                            finalResultObj.put("ymax", geometry1.getEnvelope().getYMax());
                        }
                        if (finalResultObj.getDouble("xmax") == null ||finalResultObj.getDouble("xmax") < geometry1.getEnvelope().getXMax()) {
                            finalResultObj.put("xmax", geometry1.getEnvelope().getXMax());
                        }
                        JSONObject blockObj = new JSONObject();
                        // Each geometry becomes one block holding only its WKT, taken after
                        // forceGeometry and kept in the order the reader returned them.
                        blockObj.put("wkt", geometry1.toWkt());
                        jsonArray.add(blockObj);
                    });
                    blocksObj.put("blocks", jsonArray);
                    // Resulting shape: {ymin, xmin, ymax, xmax, xmxx: {blocks: [{wkt}, ...]},
                    // fileType: "shp"}. When the reader returns null, none of these keys are set
                    // and resultObj stays empty.
                    resultObj.put("xmxx", blocksObj);
                    resultObj.put("fileType","shp");
                }
            } else {
                String url = geoserver3ConfigService.getUrl();
                String serverUrl = url + "/rest/analysis/upload";
                HashMap<String, Object> paramMap = new HashMap<>();
                // The whole File array goes under fileData together with readType, and the
                // server's JSON text is parsed into resultObj below.
                paramMap.put("fileData", files1);
                paramMap.put("readType", readType);
                String resultStr = HttpUtil.post(serverUrl, paramMap);
                //解析json
                resultObj = JSON.parseObject(resultStr);
            }
            if (encryptType != EncryptType.None) {
                //解析json
                JSONArray jsonArray = resultObj.getJSONObject("xmxx").getJSONArray("blocks");
                for (int i = 0; i < jsonArray.size(); i++) {
                    // Each block's wkt is replaced in place by the string wktEncrypt returns; the
                    // array is the same instance, so the put after the loop stores it back
                    // unchanged.
                    jsonArray.getJSONObject(i).put("wkt", bizEncryptRecordsService.wktEncrypt(jsonArray.getJSONObject(i).getString("wkt"), encryptType));
                }
                resultObj.getJSONObject("xmxx").put("blocks", jsonArray);
            }
            return resultObj;
        } finally {
            //删除本地临时文件
            FileUtils.deleteQuietly(tempDirFile);
        }
    }

    /**
     * Rejects target unless its canonical path lies strictly inside dir. The separator is appended
     * so that a sibling such as /w/ab does not pass for dir /w/a. Canonicalisation resolves ..
     * first: for dir /w/u, the target /w/u/../x.xlsx becomes /w/x.xlsx and throws
     * IllegalArgumentException. dir itself is rejected too, because its own path lacks the
     * trailing separator.
     */
    private static void checkInDir(File dir, File target) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(dirPath)) {
            throw new IllegalArgumentException("文件名不合法");
        }
    }

    /**
     * Converts curve-based geometry types to linear ones before WKT output: LinearRing and Curve
     * become LineString, MultiCurve becomes MultiLineString, and CurvePolygon becomes Polygon.
     * MultiCurvePolygon and any GeometryCollection are forced to MultiPolygon, and every other
     * type is returned unchanged.
     */
    private IGeometry forceGeometry(IGeometry geometry) {
        GeometryType geometryType = geometry.getType();
        switch (geometryType) {
            case LinearRing:
            case Curve:
                return GeometryFunc.forceToLineString(geometry);
            case MultiCurve:
                return GeometryFunc.forceToMultiLineString(geometry);
            case CurvePolygon:
                return GeometryFunc.forceToPolygon(geometry);
            case MultiCurvePolygon:
            case GeometryCollection:
                return GeometryFunc.forceToMultiPolygon(geometry);
            default:
                return geometry;
        }
    }

    /**
     * Builds the workbook under the fixed name analys.xlsx in a fresh temp directory and sends it.
     * The order matters: exportResult reopens and overwrites the copied template, and downloadFile
     * must see the finished file. The temp directory is deleted afterwards, even on failure.
     */
    public void excelExport(HttpServletResponse response, Map<String, Map> jsonParam) throws Exception {
        String curProjectPath = System.getProperty("user.dir");
        String tempDirPath = curProjectPath + File.separator + UUID.randomUUID().toString();
        File tempDirFile = new File(tempDirPath);
        tempDirFile.mkdir();
        try {
            //1.复制模板文件到本地
            String templateFilePath = tempDirPath + File.separator + "analys.xlsx";
            copyTemplateFile(templateFilePath);
            //2.将里面的结果写入到工作簿
            exportResult(jsonParam, templateFilePath);
            //3.导出
            UpAndDownloadUtil.downloadFile(response, templateFilePath);
        } finally {
            //删除本地临时文件
            FileUtils.deleteQuietly(tempDirFile);
        }
    }

    /**
     * Same flow as the two-argument overload, but the file is named from the caller's fileName
     * with .xlsx appended. Because that name comes from outside, checkInDir runs before any file
     * is created.
     */
    public void excelExport(HttpServletResponse response, Map<String, Map> jsonParam, String fileName) throws Exception {
        String curProjectPath = System.getProperty("user.dir");
        String tempDirPath = curProjectPath + File.separator + UUID.randomUUID().toString();
        File tempDirFile = new File(tempDirPath);
        tempDirFile.mkdir();
        try {
            //1.复制模板文件到本地
            String templateFilePath = tempDirPath + File.separator + fileName + ".xlsx";
            checkInDir(tempDirFile, new File(templateFilePath));
            copyTemplateFile(templateFilePath);
            //2.将里面的结果写入到工作簿
            exportResult(jsonParam, templateFilePath);
            //3.导出
            UpAndDownloadUtil.downloadFile(response, templateFilePath);
        } finally {
            //删除本地临时文件
            FileUtils.deleteQuietly(tempDirFile);
        }
    }

    /**
     * Asks the remote /rest/analysis/wktExport endpoint to render the DTO and relays the bytes it
     * returns. fileType must be exactly ".txt" or ".shp" (case-sensitive, with the dot), and
     * ".shp" results are saved as .zip. Any other type, like an empty fileName, is refused with
     * RuntimeException before a request is sent.
     */
    public void wktExport(HttpServletResponse response, WktExportDTO wktExportDTO) throws Exception {
        //创建临时文件夹
        String curProjectPath = System.getProperty("user.dir");
        String tempDirPath = curProjectPath + File.separator + UUID.randomUUID().toString();
        File tempDirFile = new File(tempDirPath);
        tempDirFile.mkdir();
        try {
            String destFilePath = null;

            String fileName = wktExportDTO.getFileName();
            if (StringUtils.isEmpty(fileName)) {
                throw new RuntimeException("导出文件名不能为空");
            }

            if (".txt".equals(wktExportDTO.getFileType())) {
                destFilePath = tempDirPath + File.separator + wktExportDTO.getFileName() + ".txt";
            } else if (".shp".equals(wktExportDTO.getFileType())) {
                destFilePath = tempDirPath + File.separator + wktExportDTO.getFileName() + ".zip";
            } else {
                throw new RuntimeException("不支持的导出格式");
            }
            // fileName becomes part of a path, so the resolved destination must stay inside the
            // temp directory.
            checkInDir(tempDirFile, new File(destFilePath));

            String url = geoserver3ConfigService.getUrl();
            String serverUrl = url + "/rest/analysis/wktExport";
            String paramMapStr = JSON.toJSONString(wktExportDTO);
            // The whole DTO, fileName and fileType included, is sent as the JSON body, and the
            // response body is written unchanged to destFilePath.
            HttpResponse httpResponse = HttpRequest.post(serverUrl).body(paramMapStr).execute();
            httpResponse.writeBody(destFilePath);

            //导出
            UpAndDownloadUtil.downloadFile(response, destFilePath);
        } finally {
            //删除本地临时文件
            FileUtils.deleteQuietly(tempDirFile);
        }
    }

    /**
     * Writes the records of dto.getInfos() to info.shp and info.cpg inside <uuid>/info, zips that
     * directory and streams the zip. An empty infos list produces no output: nothing is written to
     * the response.
     */
    public void shapeExport(HttpServletResponse response, ShapeExportDTO dto) throws Exception {

        if (!dto.getInfos().isEmpty()) {
            String dirPath = System.getProperty("user.dir") + File.separator + UUID.randomUUID();
            //解压和压缩路径
            String dir = dirPath + File.separator + "info";
            //解压和压缩文件
            File dirFile = new File(dir);

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            List<Map<String, Object>> infos = dto.getInfos();

            String shapePath = dir + File.separator + "info" + ".shp";

            //写shape文件
            String encode = dto.getEncode();
            try {
                // The attribute field list comes from the keys of the first record only, so all
                // records are expected to use the same keys. On failure the info directory is
                // removed and the error is rethrown wrapped in RuntimeException.
                GeometryUtils.writeShape(shapePath, encode, dto.getGeoType(), dto.getShapeKey(), new ArrayList<>(infos.get(0).keySet()), infos);
            } catch (Exception e) {
                UpAndDownloadUtil.deleteDirectory(dirFile);
                throw new RuntimeException(e);
            }
            //写cpg文件
            File cpgFile = new File(dir + "/info" + ".cpg");
            // The .cpg file holds only the encoding name from dto.getEncode(), which tells
            // shapefile readers which charset the .dbf attributes use. An IOException here is
            // printed and the export goes on.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(dir + "/info" + ".cpg"))) {
                writer.write(encode);
            } catch (IOException e) {
                e.printStackTrace();
            }

            //转换成压缩包
            File zip = null;
            try {
                // ZipUtil.zip(dir) writes info.zip next to the info directory, inside the UUID
                // directory, so deleting dirPath at the end covers it as well.
                zip = ZipUtil.zip(dir);
                //导出
                UpAndDownloadUtil.downloadFile(response, zip.getPath());
            } finally {
                // The zip is built from the info directory, then sent. Afterwards, whatever
                // happens, the directory and the zip are removed, and finally the UUID parent.
                UpAndDownloadUtil.deleteDirectory(dirFile);
                if (zip != null) {
                    UpAndDownloadUtil.deleteDirectory(zip);
                }
                FileUtil.del(dirPath);
            }
        }
    }

    /**
     * Forwards the statistics request to the GetTaskStat endpoint as a UTF-8 JSON body and returns
     * the parsed reply. It calls out only when the input is non-empty and djfxTaskId is non-blank;
     * otherwise an empty JSONObject comes back. A failure of the HTTP call itself becomes
     * IllegalAccessException with a fixed message. A reply that is not valid JSON fails later, in
     * parseObject, outside that catch.
     */
    public JSONObject doCustomStatTask(JSONObject jsonObject) throws IllegalAccessException {
        JSONObject object = new JSONObject();
        if (!jsonObject.isEmpty() && StrUtil.isNotBlank(jsonObject.getString("djfxTaskId"))) {
            String result;
            try {
                String url = geoserver3ConfigService.getUrl();
                String serverUrl = url + EnumOnlineStatisticsUrl.GetTaskStat.url;
                result = HttpRequest.post(serverUrl).body(jsonObject.toJSONString())
                        .contentType("application/json")
                        .charset(CharsetUtil.CHARSET_UTF_8).execute().body();
                System.out.println("统计请求结果：" + result);
            } catch (Exception e) {
                throw new IllegalAccessException("接口调用失败，请联系管理员!");
            }
            object = JSONObject.parseObject(result);
        }
        return object;
    }

    /**
     * Unwraps doCustomStatTask. It returns the Results array only when Message equals "success"
     * exactly, and an empty array otherwise, including when no request was sent because djfxTaskId
     * was blank.
     */
    public JSONArray doCustomStat(JSONObject jsonObject) throws IllegalAccessException {
        JSONObject object = doCustomStatTask(jsonObject);
        String message = object.getString("Message");
        if (StrUtil.isNotBlank(message) && "success".equals(message)) {
            return object.getJSONArray("Results");
        } else {
            return new JSONArray();
        }
    }

    /**
     * Copies the Excel template to templateFilePath. A regular file at data/analys.xlsx under the
     * working directory is used when it exists; otherwise the copy on the classpath is read.
     */
    private void copyTemplateFile(String templateFilePath) throws Exception {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            String curProjectPath = System.getProperty("user.dir");
            String templatePath = curProjectPath + File.separator + "data/analys.xlsx";
            //判断模板文件是否存在，否则从resources获取
            File templateFile = new File(templatePath);
            if (templateFile.exists() && templateFile.isFile()) {
                inputStream = new FileInputStream(templateFile);
            } else {
                inputStream = ResourceUtils.getURL("classpath:data/analys.xlsx").openStream();
            }
            File file = new File(templateFilePath);
            outputStream = new FileOutputStream(file);
            int len = 0;
            byte[] byteStr = new byte[1024];
            // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which ends the
            // loop.
            while ((len = inputStream.read(byteStr)) > 0) {
                outputStream.write(byteStr, 0, len);
            }
            outputStream.flush();
        }finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Fills the copied template in place. Entries of jsonParam whose value has type "2" get two
     * sheets each (一级类 and 三大类), entries with type "1" get one table sheet, and entries with any
     * other type are ignored. Type 2 sheets are added before type 1 sheets, and the workbook is
     * written back over the same file. Sheet names must be unique across all entries, since POI
     * refuses a second sheet with an existing name.
     */
    private void exportResult(Map<String, Map> jsonParam, String templateFile) throws Exception {
        XSSFWorkbook wb = null;
        FileOutputStream out = null;
        FileInputStream fileInputStream = null;
        try {

            // Each value is itself a map, and its "type" entry must equal the string "1" or "2"; a
            // number 1 would not match.
            Map<String, Map> type1 = filterByValue(jsonParam, x -> "1".equals(x.get("type")));
            Map<String, Map> type2 = filterByValue(jsonParam, x -> "2".equals(x.get("type")));
            File destFile = new File(templateFile);
            fileInputStream = new FileInputStream(destFile);
            // XSSFWorkbook reads the whole stream into memory here, which lets the same file be
            // reopened for writing further down. Sheet 0 of the template is removed before any new
            // sheet is added.
            wb = new XSSFWorkbook(fileInputStream);

            //删除一个工作表
            wb.removeSheetAt(0);

            if (type2 != null && type2.size() > 0) {
                JSONObject jsonObject2 = new JSONObject((Map) type2);
                // Iteration follows the key order of the map filterByValue built, not the order of
                // jsonParam, so the order of sheets from entries of the same type is not
                // guaranteed.
                for (String key : jsonObject2.keySet()) {
                    JSONObject item = jsonObject2.getJSONObject(key);
                    createSheetByYJL(wb, item);
                    // For each entry, the 一级类 sheet is created before the 三大类 sheet.
                    createSheetBySDL(wb, item);
                }
            }

            if (type1 != null && type1.size() > 0) {
                JSONObject jsonObject = new JSONObject((Map) type1);
                for (String key : jsonObject.keySet()) {
                    JSONObject item = jsonObject.getJSONObject(key);
                    createSheet(wb, key, item);
                }
            }

            // Opening destFile for output truncates the template copy; the in-memory workbook then
            // replaces it.
            out = new FileOutputStream(destFile);
            wb.write(out);
            out.flush();

        } finally {
            // Each resource is closed on its own, and a failing close is only printed, so it
            // neither replaces an earlier exception nor stops the remaining closes.
            if(wb!=null){
                try {
                    wb.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fileInputStream!=null){
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(out!=null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a new map holding only the entries whose value passes predicate; the source keys are
     * already unique, so the duplicate-key check of toMap cannot fire.
     */
    private <K, V> Map<K, V> filterByValue(Map<K, V> map, Predicate<V> predicate) {
        return map.entrySet()
                .stream()
                .filter(x -> predicate.test(x.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Builds the <sheet>_三大类 sheet: columns for sdl, first-level class, second-level name+code and
     * area, plus a ratio column when totalArea is positive. Rows come per sdl in first-seen order,
     * then per first-level class inside it, with one row per second-level entry followed by a 合计
     * row. Columns 0 and 1 are merged over each group.
     */
    private void createSheetBySDL(XSSFWorkbook wb, JSONObject jsonObject) {
        String sheet = jsonObject.getString("sheet") + "_三大类";
        JSONObject colValue = jsonObject.getJSONObject("column");
        JSONArray colData = colValue.getJSONArray("data");
        // getDoubleValue returns a primitive, 0 when totalArea is absent, so after boxing
        // totalArea is not null and only the > 0 checks decide whether the ratio column appears.
        Double totalArea = colValue.getDoubleValue("totalArea");

        XSSFSheet workSheet = wb.createSheet(sheet);

        //设置列的宽度
        workSheet.setColumnWidth(0, 5120);
        // Widths are in 1/256 of a character, so 5120 gives each column 20 characters.
        workSheet.setColumnWidth(1, 5120);
        workSheet.setColumnWidth(2, 5120);
        workSheet.setColumnWidth(3, 5120);

        //标题
        //0行
        XSSFRow row0 = workSheet.createRow(0);
        row0.setRowStyle(createTitleCellStyle(wb));
        row0.setHeightInPoints(60);
        Cell cell = row0.createCell(0);
        cell.setCellValue(colValue.getString("msg"));
        cell.setCellStyle(createTitleCellStyle(wb));
        // The title text from msg spans columns 0 to 3; the ratio header sits outside that merged
        // range, in column 4.
        workSheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 3));

        if (totalArea != null && totalArea > 0) {
            cell = row0.createCell(4);
            cell.setCellValue("占比");
            cell.setCellStyle(createTitleCellStyle(wb));
        }

        int rowIndex = 1;
        List<String> sdlList = getSdl(colData);
        for(String sdl : sdlList) {
            // Start rows are recorded before the loops so each merged range can be closed with
            // rowIndex - 1 once the group's rows are written.
            int sdlStartIndex = rowIndex;
            List<String> yjlLst = getYJL(sdl, colData);
            for(String yjl : yjlLst) {
                int yjlStartIndex = rowIndex;
                double yjlTotal = 0d;
                // getEJL returns a HashMap, so the second-level rows inside one class follow its
                // hash order. The sum adds every value: entries 2.0 and 3.0 give a 合计 row of 5.0.
                Map<String,Double> ejlLst = getEJL(sdl, yjl, colData);
                for(Map.Entry<String,Double> kv : ejlLst.entrySet()) {
                    yjlTotal += kv.getValue();

                    createRow(wb, workSheet, rowIndex++, sdl, yjl, kv.getKey(), kv.getValue(), totalArea);
                }

                createRow(wb, workSheet, rowIndex++, sdl, yjl, "合计", yjlTotal, totalArea);
                int yjlEndIndex = rowIndex - 1;
                // Each first-level group has at least one detail row plus its 合计 row, so this
                // merge covers two or more rows, as POI requires of a merged region.
                workSheet.addMergedRegion(new CellRangeAddress(yjlStartIndex, yjlEndIndex, 1, 1)); //合并一级类
            }
            int sdlEndIndex = rowIndex - 1;
            // Column 0 is merged over every row of all first-level groups under this sdl, 合计 rows
            // included.
            workSheet.addMergedRegion(new CellRangeAddress(sdlStartIndex, sdlEndIndex, 0, 0)); //合并三大类

        }
    }

    /**
     * Writes one detail row: the three labels in title style, the value as a number in column 3,
     * and, when totalArea is positive, the percentage text from getZB in column 4. A new cell
     * style is created for each styled cell.
     */
    private void createRow(XSSFWorkbook wb,  XSSFSheet workSheet, int rowIndex, String sdl, String yjl, String ejl, Double value, Double totalArea) {
        XSSFRow rowi = workSheet.createRow(rowIndex);
        Cell cell0 = rowi.createCell(0);
        cell0.setCellValue(sdl);
        cell0.setCellStyle(createTitleCellStyle(wb));
        Cell cell1 = rowi.createCell(1);
        cell1.setCellValue(yjl);
        cell1.setCellStyle(createTitleCellStyle(wb));
        Cell cell2 = rowi.createCell(2);
        cell2.setCellValue(ejl);
        cell2.setCellStyle(createTitleCellStyle(wb));
        Cell cell3 = rowi.createCell(3);
        cell3.setCellValue(value);
        if (totalArea != null && totalArea > 0) {
            Cell cell4 = rowi.createCell(4);
            cell4.setCellValue(getZB(value, totalArea));
        }
    }

    /**
     * Collects the distinct sdl values from colData. An entry with its own sdl contributes it
     * directly; otherwise each of its children contributes its sdl. distinct keeps first
     * occurrences, so [{sdl:A},{children:[{sdl:B},{sdl:A}]}] yields [A, B].
     */
    private List<String> getSdl(JSONArray colData){
        List<String> result = new ArrayList<>();
        for (int i = 0; i < colData.size(); i++) {
            JSONObject col = colData.getJSONObject(i);
            if (col.containsKey("sdl")) {
                result.add(col.getString("sdl"));
            } else {
                // Entries without their own sdl are expected to carry a children array.
                JSONArray children = col.getJSONArray("children");
                if (children.size()> 0) {
                    for (int j = 0; j < children.size(); j++) {
                        JSONObject ejObj = children.getJSONObject(j);
                        result.add(ejObj.getString("sdl"));
                    }
                }
            }
        }
        return result.stream().distinct().collect(Collectors.toList());
    }

    /**
     * Returns the distinct first-level names that belong to sdl. For an entry without its own sdl,
     * the parent's name is added once for each matching child, so the distinct step collapses
     * several matching children into one name.
     */
    private List<String> getYJL(String sdl, JSONArray colData){
        List<String> result = new ArrayList<>();
        for (int i = 0; i < colData.size(); i++) {
            JSONObject col = colData.getJSONObject(i);
            if (col.containsKey("sdl")) {
                if (col.getString("sdl").equals(sdl)) {
                    result.add(col.getString("name"));
                }
            } else {
                JSONArray children = col.getJSONArray("children");
                if (children.size()> 0) {
                    for (int j = 0; j < children.size(); j++) {
                        JSONObject ejObj = children.getJSONObject(j);
                        if (ejObj.getString("sdl").equals(sdl)) {
                            result.add(col.getString("name"));
                        }
                    }
                }
            }
        }
        return result.stream().distinct().collect(Collectors.toList());
    }

    /**
     * Maps each second-level label to its value for the first-level class yjl within sdl. An entry
     * with its own sdl contributes itself, keyed by its own name+code; otherwise each child whose
     * sdl matches contributes under the child's name+code. Equal labels collapse into one key, and
     * the last value read wins.
     */
    private Map<String,Double> getEJL(String sdl, String yjl, JSONArray colData){
        Map<String, Double> result = new HashMap<>();
        for (int i = 0; i < colData.size(); i++) {
            JSONObject col = colData.getJSONObject(i);
            if (col.getString("name").equals(yjl)) {
                if (col.containsKey("sdl")) {
                    if (col.getString("sdl").equals(sdl)) {
                        // The label is name followed directly by code with no separator: name 耕地
                        // and code 01 give 耕地01.
                        result.put(col.getString("name") + col.getString("code"), col.getDoubleValue("value"));
                    }
                } else {
                    JSONArray children = col.getJSONArray("children");
                    if (children.size()> 0) {
                        for (int j = 0; j < children.size(); j++) {
                            JSONObject ejObj = children.getJSONObject(j);
                            if (ejObj.getString("sdl").equals(sdl)) {
                                result.put(ejObj.getString("name") + ejObj.getString("code"), ejObj.getDoubleValue("value"));
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds the <sheet>_一级类 sheet. Each top-level entry gets a 合计 row with its name+code in
     * column 0, followed by one row per child with the child's name+code in column 1. Column 2
     * holds the value, and column 3 holds the ratio when totalArea is positive.
     */
    private void createSheetByYJL(XSSFWorkbook wb, JSONObject jsonObject) {
        String sheet = jsonObject.getString("sheet") + "_一级类";
        JSONObject colValue = jsonObject.getJSONObject("column");
        JSONArray colData = colValue.getJSONArray("data");
        Double totalArea = colValue.getDoubleValue("totalArea");

        XSSFSheet workSheet = wb.createSheet(sheet);

        //设置列的宽度
        workSheet.setColumnWidth(0, 5120);
        workSheet.setColumnWidth(1, 5120);
        workSheet.setColumnWidth(2, 5120);

        //标题
        //0行
        XSSFRow row0 = workSheet.createRow(0);
        row0.setRowStyle(createTitleCellStyle(wb));
        row0.setHeightInPoints(60);
        Cell cell = row0.createCell(0);
        cell.setCellValue(colValue.getString("msg"));
        cell.setCellStyle(createTitleCellStyle(wb));
        // The title spans columns 0 to 2, and the ratio header takes column 3.
        workSheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 2));

        if (totalArea != null && totalArea > 0) {
            cell = row0.createCell(3);
            cell.setCellValue("占比");
            cell.setCellStyle(createTitleCellStyle(wb));
        }

        int rowIndex = 1;
        for (int i = 0; i < colData.size(); i++) {
            XSSFRow rowi = workSheet.createRow(rowIndex++);
            JSONObject col = colData.getJSONObject(i);
            JSONArray children = col.getJSONArray("children");

            Cell cell0 = rowi.createCell(0);
            cell0.setCellValue(col.getString("name") + col.getString("code"));
            cell0.setCellStyle(createTitleCellStyle(wb));
            Cell cell1 = rowi.createCell(1);
            cell1.setCellValue("合计");
            cell1.setCellStyle(createTitleCellStyle(wb));
            // The value is written through getString, so it lands as a text cell, while the ratio
            // is computed from the numeric value.
            rowi.createCell(2).setCellValue(col.getString("value"));
            if (totalArea != null && totalArea > 0) {
                rowi.createCell(3).setCellValue(getZB(col.getDoubleValue("value"), totalArea));
            }
            if (children != null && children.size() > 0) {
                for (int j = 0; j < children.size(); j++) {
                    JSONObject ejObj = children.getJSONObject(j);
                    XSSFRow rowj = workSheet.createRow(rowIndex++);
                    Cell cell2 = rowj.createCell(1);
                    cell2.setCellValue(ejObj.getString("name") + ejObj.getString("code"));
                    cell2.setCellStyle(createTitleCellStyle(wb));
                    rowj.createCell(2).setCellValue(ejObj.getString("value"));
                    if (totalArea != null && totalArea > 0) {
                        rowj.createCell(3).setCellValue(getZB(ejObj.getDoubleValue("value"), totalArea));
                    }
                }
                // Merges column 0 from the parent row through the last child: a parent on row 1
                // with 2 children leaves rowIndex at 4, giving rows 4 - 2 - 1 = 1 to 3. Entries
                // without children get no merge, so no one-cell region is created.
                workSheet.addMergedRegion(new CellRangeAddress(rowIndex - children.size() - 1, rowIndex - 1, 0, 0)); //合并行
            }
        }
    }

    /**
     * Formats value as a percentage of totalArea with two decimals: 3 of 12 gives 25.00%. Shares
     * under 0.01 percent, zero and negatives included, show as <0.01%. A null or zero total
     * returns an empty string before any division.
     */
    private String getZB(Double value, Double totalArea) {
        if (totalArea == null || totalArea == 0) {
            return "";
        }
        if ( value / totalArea * 100 < 0.01) {
            return "<0.01%";
        }
        return String.format("%.2f", (value / totalArea * 100)) + "%";
    }

    /**
     * Builds a plain table sheet named from item's sheet value. Row 0 holds the header titles in
     * header order, and each element of column becomes one row whose cells are filled by looking
     * up each header field in that element.
     */
    private void createSheet(XSSFWorkbook wb, String type, JSONObject item) {
        XSSFSheet workSheet = null;
        XSSFRow row = null;

        workSheet = wb.createSheet(item.getString("sheet"));
        int workIndex = 0;

        List<AnalItem> listItems = new ArrayList<>();
        Map<String, Integer> mapFieldColumnIndex = new HashMap<>();

        JSONArray header = item.getJSONArray("header");

        //创建表头
        row = workSheet.createRow(workIndex);
        for (int i = 0; i < header.size(); i++) {
            JSONObject headerObject = header.getJSONObject(i);
            String field = headerObject.getString("field");
            String title = headerObject.getString("title");
            row.createCell(i).setCellValue(title); //按顺序
            // If two header entries share a field, the later column index replaces the earlier one
            // here, so the earlier column gets no data cells.
            mapFieldColumnIndex.put(field, i);
        }
        workIndex++;

        JSONArray jsonArray = item.getJSONArray("column");
        // 获取列，并和字段索引匹配
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject resultObject = jsonArray.getJSONObject(i);
            row = workSheet.createRow(workIndex);
            // Cells are created by column index, so the map's iteration order does not change the
            // layout.
            for (Map.Entry<String, Integer> entry : mapFieldColumnIndex.entrySet()) {
                row.createCell(entry.getValue()).
                        setCellValue(resultObject.getString(entry.getKey()));
            }
            workIndex++;
        }
    }

    /**
     * Writes a three-level tree down column 0: top entries show SDLMC left-aligned, their children
     * show YJLMC centered, and grandchildren show DLMC right-aligned, each on its own row. Columns
     * 1 to 3 carry YZMJ, QZGYMJ and QZJTMJ at every level, and rows are numbered one after another
     * in depth-first order.
     */
    private void createSheet2(XSSFWorkbook wb, JSONObject jsonObject) {
        String sheet = jsonObject.get("sheet").toString();
        JSONArray header = jsonObject.getJSONArray("header");

        // column is turned back into text and parsed again, so it can arrive either as a JSON
        // array or as a string holding one.
        String column2 = jsonObject.get("column").toString();
        JSONArray jsonArray = JSONArray.parseArray(column2);

        XSSFSheet workSheet = wb.createSheet(sheet);

        //设置列的宽度
        workSheet.setColumnWidth(0, 5120);

        //0行
        int rowNum = 0;
        XSSFRow row0 = workSheet.createRow(rowNum++);
        row0.setRowStyle(createTitleCellStyle(wb));
        for (int i = 0; i < header.size(); i++) {
            JSONObject headerObject = header.getJSONObject(i);
            row0.createCell(i).setCellValue(headerObject.getString("title"));
        }

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject yjObject = jsonArray.getJSONObject(i);
            XSSFRow rowi = workSheet.createRow(rowNum++);
            XSSFCell yjCell = rowi.createCell(0);
            yjCell.setCellStyle(createYjCellStyle(wb));
            yjCell.setCellValue(yjObject.getString("SDLMC"));
            rowi.createCell(1).setCellValue(yjObject.getString("YZMJ"));
            rowi.createCell(2).setCellValue(yjObject.getString("QZGYMJ"));
            rowi.createCell(3).setCellValue(yjObject.getString("QZJTMJ"));
            JSONArray ejArrary = yjObject.getJSONArray("children");
            if (ejArrary.size() > 0) {
                for (int j = 0; j < ejArrary.size(); j++) {
                    JSONObject ejObj = ejArrary.getJSONObject(j);
                    XSSFRow rowj = workSheet.createRow(rowNum++);
                    XSSFCell ejCell = rowj.createCell(0);
                    ejCell.setCellStyle(createEjCellStyle(wb));
                    ejCell.setCellValue(ejObj.getString("YJLMC"));
                    rowj.createCell(1).setCellValue(ejObj.getString("YZMJ"));
                    rowj.createCell(2).setCellValue(ejObj.getString("QZGYMJ"));
                    rowj.createCell(3).setCellValue(ejObj.getString("QZJTMJ"));
                    JSONArray sjArrary = ejObj.getJSONArray("children");
                    if (sjArrary.size() > 0) {
                        for (int k = 0; k < sjArrary.size(); k++) {
                            JSONObject sjObj = sjArrary.getJSONObject(k);
                            XSSFRow rowk = workSheet.createRow(rowNum++);
                            XSSFCell sjCell = rowk.createCell(0);
                            sjCell.setCellStyle(createSjCellStyle(wb));
                            sjCell.setCellValue(sjObj.getString("DLMC"));
                            rowk.createCell(1).setCellValue(sjObj.getString("YZMJ"));
                            rowk.createCell(2).setCellValue(sjObj.getString("QZGYMJ"));
                            rowk.createCell(3).setCellValue(sjObj.getString("QZJTMJ"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Lays the classes out horizontally. Row 0 is the title from msg, row 1 holds each first-level
     * name+code and a shared 其中 heading over its children, row 2 holds the children's name+code,
     * and row 3 holds values. Every first-level cell is merged down over rows 1 and 2, and the
     * title is merged across every column used.
     */
    private void createSheet3(XSSFWorkbook wb, JSONObject jsonObject) {
        String sheet = jsonObject.getString("sheet");
        JSONObject colValue = jsonObject.getJSONObject("column");
        JSONArray colData = colValue.getJSONArray("data");

        XSSFSheet workSheet = wb.createSheet(sheet);

        //标题
        //0行
        XSSFRow row0 = workSheet.createRow(0);
        row0.setRowStyle(createTitleCellStyle(wb));
        row0.createCell(0).setCellValue(colValue.getString("msg"));

        //1,2,3行
        XSSFRow row1 = workSheet.createRow(1);
        XSSFRow row2 = workSheet.createRow(2);
        XSSFRow row3 = workSheet.createRow(3);
        int colIndex = 0;
        for (int i = 0; i < colData.size(); i++) {
            JSONObject col = colData.getJSONObject(i);
            JSONArray children = col.getJSONArray("children");
            row1.createCell(colIndex).setCellValue(col.getString("name") + col.getString("code"));
            row3.createCell(colIndex).setCellValue(col.getString("value"));
            // Each first-level class takes one column; colIndex then moves past it and past one
            // column per child.
            workSheet.addMergedRegion(new CellRangeAddress(1, 2, colIndex, colIndex)); //合并一级类
            colIndex++;
            if (children.size() > 0) {
                for (int j = 0; j < children.size(); j++) {
                    JSONObject ejObj = children.getJSONObject(j);
                    row1.createCell(colIndex).setCellValue("其中");
                    row2.createCell(colIndex).setCellValue(ejObj.getString("name") + ejObj.getString("code"));
                    row3.createCell(colIndex).setCellValue(col.getString("value"));
                    workSheet.addMergedRegion(new CellRangeAddress(1, 1, colIndex, colIndex + children.size() - 1)); //合并一级类
                    colIndex++;
                }
            }
        }
        // After the loop, colIndex is one past the last column written, hence the - 1.
        workSheet.addMergedRegion(new CellRangeAddress(0, 0, 0, colIndex - 1)); //合并标题
    }

    /**
     * Centered both ways, wrapping, bold 12-point 宋体. Every call adds a new style and a new font
     * to the workbook, and the sheet builders call it for each styled cell and row.
     */
    private XSSFCellStyle createTitleCellStyle(XSSFWorkbook wb) {
        //创建标题样式
        XSSFCellStyle titleStyle = wb.createCellStyle();
        titleStyle.setAlignment(HorizontalAlignment.CENTER);
        titleStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        titleStyle.setWrapText(true);
        XSSFFont titleFont = wb.createFont();
        titleFont.setBold(true);
        titleFont.setFontName("宋体");
        titleFont.setFontHeightInPoints((short) 12);
        titleStyle.setFont(titleFont);
        return titleStyle;
    }

    /**
     * Used for SDLMC cells in createSheet2, where alignment alone tells the three tree levels
     * apart.
     */
    private XSSFCellStyle createYjCellStyle(XSSFWorkbook wb) {
        //创建左对齐样式
        XSSFCellStyle titleStyle = wb.createCellStyle();
        titleStyle.setAlignment(HorizontalAlignment.LEFT);
        return titleStyle;
    }

    /**
     * Used for YJLMC cells, the middle level of createSheet2.
     */
    private XSSFCellStyle createEjCellStyle(XSSFWorkbook wb) {
        //创建居中样式
        XSSFCellStyle titleStyle = wb.createCellStyle();
        titleStyle.setAlignment(HorizontalAlignment.CENTER);
        return titleStyle;
    }

    /**
     * Used for DLMC cells, the deepest level of createSheet2.
     */
    private XSSFCellStyle createSjCellStyle(XSSFWorkbook wb) {
        //创建右对齐样式
        XSSFCellStyle titleStyle = wb.createCellStyle();
        titleStyle.setAlignment(HorizontalAlignment.RIGHT);
        return titleStyle;
    }

    /**
     * Wraps an element's name and value into an AnalItem; getFloatValue gives 0 when value is
     * absent, and the value is narrowed to float.
     */
    private AnalItem queryItemsByType(String type, JSONObject resultObject) {
        String itemName = "";
        float itemValue = 0f;
        itemName = resultObject.getString("name");
        itemValue = resultObject.getFloatValue("value");
        AnalItem item = new AnalItem(itemName, itemValue);
        return item;
    }

    /**
     * Inner (non-static) name/value pair, so each instance also holds a reference to the enclosing
     * service.
     */
    class AnalItem {
        String itemName;
        float itemValue;

        public AnalItem(String itemName, float itemValue) {
            this.itemName = itemName;
            this.itemValue = itemValue;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public float getItemValue() {
            return itemValue;
        }

        public void setItemValue(float itemValue) {
            this.itemValue = itemValue;
        }
    }
}
