/*
 * Streams a list of maps to the HTTP response as an .xlsx download. It writes a merged title row,
 * then a bold header row taken from the map keys, then one row per map. The file name includes the
 * row count. The writer and the output stream are closed whether or not the export succeeds.
 */
package com.garralin.ns.rule.util;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;
import cn.hutool.poi.excel.StyleSet;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

    private static final Logger log= LoggerFactory.getLogger(FileUtil.class);

    public static void exportListMapToExcel(HttpServletResponse response, List<Map<String,Object>> exportDataList) throws Exception {
        // An empty or null list is rejected before the workbook or the response is touched.
        if(ObjectUtil.isEmpty(exportDataList)){
            log.error(DateUtil.now()+"导出的数据为空，请联系管理员！");
            throw new IllegalAccessException("导出的数据为空，请联系管理员！");
        }

        //新建excel,使用非缓存模式(大批量导出，缓存可能会导致内存崩溃)
        ExcelWriter writer= ExcelUtil.getBigWriter();

        //合并单元格
        int cellNum=exportDataList.get(0).size()-1;
        String titleInfo="操作日志导出结果";
        // The title is merged across as many columns as the first map has keys, so 5 keys give
        // cellNum 4, spanning columns 0 to 4. Later maps do not change the column count.
        writer.merge(cellNum,titleInfo);

        //自定义单元格样式
        StyleSet style=writer.getStyleSet();

        //设置表头单元格样式
        CellStyle headCellStyle=style.getHeadCellStyle();
        Font font=writer.createFont();
        font.setBold(true);//加粗字体
        font.setFontHeightInPoints((short) 12);
        headCellStyle.setFont(font);

        writer.setColumnWidth(-1,128);//设置所有列的列宽（-1表示所有列）
        writer.setDefaultRowHeight(20);//设置默认行高

        //一次性写出至excel
        writer.write(exportDataList,true);

        // A list of 120 rows gives a file name that ends in 120 followed by the row-count suffix.
        String fileName="操作日志导出结果："+exportDataList.size()+"条";

        ServletOutputStream out=null;
        try {
            //自定义浏览器下载
            //输出内容的类型设置为excel，content-Disposition为attachment（附件）
            response.setContentType("application/vnd.ms-excel;charset=utf-8");

            //设置文件头，最后一个参数为文件名
            response.setHeader("Content-Disposition","attachment;Filename="
                    +URLEncoder.encode(fileName,"UTF-8")+".xlsx");
            response.setHeader("Content-Transfer-Encoding","binary");

            out=response.getOutputStream();
            // The true argument makes the writer close the response stream after flushing the
            // workbook to it.
            writer.flush(out,true);

            System.out.println("导出成功");
        }catch (Exception e){
            // The exception message is cut to its first 2000 characters for both the log and the
            // rethrown exception.
            log.error(DateUtil.now()+"######导出，Excel异常："+StrUtil.sub(e.getMessage(),0,2000));
            throw new IllegalAccessException("######导出，Excel异常："+StrUtil.sub(e.getMessage(),0,2000));
        }finally {
            // This runs on both success and failure, so the workbook and the stream are always
            // released.
            writer.close();
            IoUtil.close(out);
        }
    }
}
