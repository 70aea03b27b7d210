/*
 * Provides three report helpers. The first builds a Word document from a JSON payload made of a
 * title, a summary paragraph and an ordered list of base64 images and tables. The second walks a
 * region code up through its parent codes to build a chain of names. The third streams a file from
 * the work directory back to the browser as an attachment. generateWord writes into uploadDir,
 * while getFile reads from workDir and deletes each file after reading it, so a given download
 * succeeds once. RegionService is used only by the region-chain lookup.
 */
package com.garralin.ns.api.controller.document;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.geo.domain.Region;
import com.garralin.ns.sys.service.impl.RegionService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.pdfbox.io.IOUtils;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;


/**
 * @ClassName ReportExportController
 */
@Api(tags = "报告导出")
@RestController
@RequestMapping("/export")
public class ReportExportController extends BaseController {

    @Value("${project.uploadDir}")
    protected String uploadDir;

    /**
     * getFile reads from this directory and deletes each file it reads.
     */
    @Value("${project.workDir}")
    protected String workDir;

    @Autowired
    RegionService regionService;

    //图片类型的判断
    private static int getImageFormat(String imgsuffix) {
        // Matching uses endsWith on the suffix, so "jpg", "jpeg" and "image/jpeg" all give JPEG.
        // Any unrecognised suffix returns 0, which is passed unchanged to addPicture.
        int byteFormat = 0;
        if (imgsuffix.endsWith("emf")) {
            byteFormat = XWPFDocument.PICTURE_TYPE_EMF;
        } else if (imgsuffix.endsWith("wmf")) {
            byteFormat = XWPFDocument.PICTURE_TYPE_WMF;
        } else if (imgsuffix.endsWith("pict")) {
            byteFormat = XWPFDocument.PICTURE_TYPE_PICT;
        } else if (imgsuffix.endsWith("jpeg") || imgsuffix.endsWith("jpg")) {
            byteFormat = XWPFDocument.PICTURE_TYPE_JPEG;
        } else if (imgsuffix.endsWith("png")) {
            byteFormat = XWPFDocument.PICTURE_TYPE_PNG;
        } else if (imgsuffix.endsWith("dib")) {
            byteFormat = XWPFDocument.PICTURE_TYPE_DIB;
        } else if (imgsuffix.endsWith("gif")) {
            byteFormat = XWPFDocument.PICTURE_TYPE_GIF;
        } else if (imgsuffix.endsWith("tiff")) {
            byteFormat = XWPFDocument.PICTURE_TYPE_TIFF;
        } else if (imgsuffix.endsWith("eps")) {
            byteFormat = XWPFDocument.PICTURE_TYPE_EPS;
        } else if (imgsuffix.endsWith("bmp")) {
            byteFormat = XWPFDocument.PICTURE_TYPE_BMP;
        } else if (imgsuffix.endsWith("wpg")) {
            byteFormat = XWPFDocument.PICTURE_TYPE_WPG;
        } else {
            byteFormat = 0;
        }
        return byteFormat;
    }

    /**
     * POST /export/word expects title, sumaryData and imageOrTableData. If the array is missing,
     * the loop throws a NullPointerException, and the catch turns it into a FAILURE status with
     * that exception's message.
     */
    @ApiOperation(value = "导出word")
    @PostMapping(value = "/word")
    public BaseResponse generateWord(@RequestBody JSONObject exportData) {
        BaseResponse baseResponse = new BaseResponse();
        try {
            //创建文档，例如hello.doc
            // 只取文件名部分，文件写在上传目录之内
            String fileName = new File(exportData.getString("title")).getName();
            // The FileOutputStream truncates or creates the target as soon as it opens, so a
            // failure while building leaves an empty or partial file. Both resources are closed
            // either way.
            try (XWPFDocument document = new XWPFDocument();
                 FileOutputStream out = new FileOutputStream(new File(uploadDir + "/" + fileName + ".doc"))) {

            String titleData = exportData.getString("title");
            String sumaryData = exportData.getString("sumaryData");

            XWPFParagraph title = document.createParagraph();
            title.setAlignment(ParagraphAlignment.CENTER);
            XWPFRun titleRun = title.createRun();
            titleRun.setText(titleData);
            titleRun.setFontSize(16);
            titleRun.setBold(true);

            XWPFParagraph space1 = document.createParagraph();
            XWPFRun spaceRun1 = space1.createRun();
            spaceRun1.setText("");

            XWPFParagraph paragraph = document.createParagraph();
            // The unit is twentieths of a point, so 480 gives a 24pt first-line indent, which is
            // two characters at the 12pt size set below.
            paragraph.setIndentationFirstLine(480);

            XWPFRun paragraphRun = paragraph.createRun();
            paragraphRun.setText(sumaryData);
            paragraphRun.setFontSize(12);

            XWPFParagraph space2 = document.createParagraph();
            XWPFRun spaceRun2 = space2.createRun();
            spaceRun2.setText("");

            JSONArray imageOrTableData = exportData.getJSONArray("imageOrTableData");
            // Items are written in array order. An item whose type is neither "image" nor "table"
            // adds nothing, and an item with a missing type throws on equals.
            for (int i = 0; i < imageOrTableData.size(); i++) {
                JSONObject jsonObject = (JSONObject) imageOrTableData.get(i);
                String dataType = jsonObject.getString("type");
                if (dataType.equals("image")) {
                    String base64Image = jsonObject.getString("data");
                    // Spaces are turned back into '+', because form or URL decoding of a base64
                    // data URL changes '+' into spaces.
                    String transferedImage = base64Image.replaceAll(" ", "+");
                    // A value such as "data:image/png;base64,AAAA" splits into "data:image/png;"
                    // and the payload. Without the "base64," marker, imagearr[1] throws
                    // ArrayIndexOutOfBoundsException.
                    String[] imagearr = transferedImage.split("base64,");
                    byte[] bytes = Base64.getMimeDecoder().decode(imagearr[1]);
                    ByteArrayInputStream in = new ByteArrayInputStream(bytes);
                    // ImageIO.read returns null when no reader handles the bytes, so both
                    // dimensions fall back to 0 instead of throwing.
                    BufferedImage imageData = ImageIO.read(in);
                    int imageWidth = imageData == null ? 0 : imageData.getWidth();
                    int imageHeight = imageData == null ? 0 : imageData.getHeight();

                    // Splitting "data:image/png;" on '/' gives "png;", and removing ';' leaves
                    // "png" for getImageFormat.
                    String imageFormat = imagearr[0].split("/")[1];
                    imageFormat = imageFormat.replace(";", "");

                    XWPFParagraph image = document.createParagraph();
                    image.setAlignment(ParagraphAlignment.CENTER);
                    XWPFRun imageRun = image.createRun();
                    InputStream inputStream = new ByteArrayInputStream(bytes);
                    // A fresh stream over the same bytes is needed because ImageIO.read has
                    // already consumed the first one. Every picture is placed at 400 by 280
                    // points, converted to EMUs, whatever its real size.
                    imageRun.addPicture(inputStream, getImageFormat(imageFormat), "", Units.toEMU(400), Units.toEMU(280));
                    inputStream.close();
                    XWPFParagraph space = document.createParagraph();
                    XWPFRun spaceRun = space.createRun();
                    spaceRun.setText("");
                }

                if (dataType.equals("table")) {
                    // createTable starts with one row holding one cell, so the header fills cell 0
                    // and appends one new cell for each further header value.
                    XWPFTable table = document.createTable();

                    JSONObject tableData = jsonObject.getJSONObject("data");
                    JSONArray tableHeaderData = tableData.getJSONArray("tableHeader");

                    XWPFTableRow tableHeader = table.getRow(0);
                    // The first header value must be non-null, because toString is called on it
                    // directly; later null values become empty cells.
                    tableHeader.getCell(0).setText(tableHeaderData.get(0).toString());
                    for (int j = 1; j < tableHeaderData.size(); j++) {
                        if (tableHeaderData.get(j) == null) {
                            tableHeader.addNewTableCell().setText("");
                        } else {
                            tableHeader.addNewTableCell().setText(tableHeaderData.get(j).toString());
                        }
                    }

                    JSONArray tableBodyData = tableData.getJSONArray("tableData");
                    for (int m = 0; m < tableBodyData.size(); m++) {
                        // createRow gives the new row as many cells as the first row has, so with
                        // a 3-column header a 4-value body row finds getCell(3) null and appends a
                        // fourth cell.
                        XWPFTableRow tableRow = table.createRow();
                        JSONArray list = (JSONArray) tableBodyData.get(m);
                        for (int n = 0; n < list.size(); n++) {
                            if (tableRow.getCell(n) == null) {
                                tableRow.addNewTableCell();
                            }
                            if (list.get(n) == null) {
                                tableRow.getCell(n).setText("");
                            } else {
                                tableRow.getCell(n).setText(list.get(n).toString());
                            }
                        }
                    }
                    XWPFParagraph space = document.createParagraph();
                    XWPFRun spaceRun = space.createRun();
                    spaceRun.setText("");
                }
            }

            document.write(out);
            out.close();
            }
        } catch (Exception e) {
            baseResponse.setStatus(BaseResponse.FAILURE);
            baseResponse.setMessage(e.getMessage());
        }
        return baseResponse;
    }

    /**
     * POST /export/xzqchain takes the raw request body verbatim as the code, so any JSON quotes or
     * whitespace around it become part of the first lookup.
     */
    @ApiOperation(value = "行政区？？")
    @PostMapping(value = "/xzqchain")
    public BaseObjectResponse getXzqChain(@RequestBody String xzqdm) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        String xzqmcchain = recursiveGetXzqmc(xzqdm, "");
        baseObjectResponse.setData(xzqmcchain);
        return baseObjectResponse;
    }

    /**
     * Each call prepends the region's name and then recurses on its parent code, so the chain
     * reads from the top ancestor down. For example, codes C → P → "370000" yield name("370000") +
     * name(P) + name(C). The recursion stops when a code has no region, or after adding the region
     * whose code is "370000".
     */
    private String recursiveGetXzqmc(String xzqdm, String xzqmcchain) {
        Region region = regionService.queryRegionByCode(xzqdm);
        if (region == null) {
            return xzqmcchain;
        }
        xzqmcchain = region.getName() + xzqmcchain;
        if (!xzqdm.equals("370000")) {
            xzqmcchain = recursiveGetXzqmc(region.getPcode(), xzqmcchain);
        }
        return xzqmcchain;
    }

    /**
     * Headers are set before any bytes are written. A null array from getWordFile makes write
     * throw, and every failure is rethrown as RuntimeException("下载错误").
     */
    @ApiOperation(value = "下载文件")
    @GetMapping(value = "/getFile")
    public void getFile(HttpServletRequest request, HttpServletResponse response, @RequestParam("fileName") String fileName) {
        try {
            setFileDownloadHeader(request, response, fileName);
            // 取得文件byte
            byte[] result = getWordFile(fileName);
            OutputStream myout = response.getOutputStream();
            myout.write(result);
            myout.flush();
            myout.close();
        } catch (Exception e) {
            throw new RuntimeException("下载错误");
        }
    }

    /**
     * 设置让浏览器弹出下载对话框的Header.
     *
     * @param fileName 下载后的文件名.
     */
    private void setFileDownloadHeader(HttpServletRequest request, HttpServletResponse response, String fileName) {
        try {
            // 中文文件名支持
            String encodedfileName = null;
            // "MSIE" must be checked before "Mozilla", because MSIE agents also contain "Mozilla".
            // The Mozilla branch reinterprets the UTF-8 bytes as ISO-8859-1 so those raw bytes
            // pass through the header unchanged.
            String agent = request.getHeader("USER-AGENT");
            if (null != agent && -1 != agent.indexOf("MSIE")) {
                encodedfileName = URLEncoder.encode(fileName, "UTF-8");
            } else if (null != agent && -1 != agent.indexOf("Mozilla")) {
                encodedfileName = new String(fileName.getBytes("UTF-8"), "iso-8859-1");
            } else {
                encodedfileName = URLEncoder.encode(fileName, "UTF-8");
            }
            response.setHeader("Content-Disposition", "attachment; filename=\"" + encodedfileName + "\"");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file into memory and then deletes it. Any IOException, including a missing
     * file, leaves the result as null.
     */
    private byte[] getWordFile(String fileName) {
        byte[] fileStream = null;
        try {
            // 只取文件名部分，防止访问工作目录之外的文件
            File file = new File(workDir + File.separator + new File(fileName).getName());
            InputStream input = new FileInputStream(file);
            fileStream = IOUtils.toByteArray(input);
            input.close();
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileStream;
    }
}
