/*
 * Builds a compliance-review PDF report for one PlanAnalysisResult with iText and writes it to a
 * given path. exportPlanAnalyzePdf opens the shared document and fonts. The configured mode then
 * picks one of two builders. Each builder adds, in order, a title, a basic-information chapter, a
 * summary table, a detail chapter with one section per result item, and a signature line. In mode
 * 0 each detail image is a PNG cached under the work folder and made on demand by running an
 * external ClipImg.exe; in mode 1 the image bytes are polled from PlanAnalysisPdfImgRepository for
 * up to waitTime seconds. The document and font fields are state shared by the building helpers
 * and hold a usable document only between open and close in exportPlanAnalyzePdf.
 */
package com.garralin.ns.onemap.service.analysis;

import com.garralin.ns.onemap.dao.plananalysis.PlanAnalysisPdfImgRepository;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisPdfImg;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisResult;
import com.garralin.ns.sys.domain.EnumeratorDomain;
import com.garralin.ns.sys.domain.EnumeratorValue;
import com.garralin.ns.sys.service.EnumeratorDomainService;
import com.garralin.ns.sys.service.EnumeratorValueService;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean whose public method runs inside a transaction that rolls back on any exception.
 */
@Service
@Configuration
@Transactional(rollbackFor = Exception.class)
public class ExportPdfService {

    private static final Logger log = LoggerFactory.getLogger(ExportPdfService.class);
    /**
     * Folder that holds ClipImg.exe; the executable path is built by appending a backslash and the
     * file name to it.
     */
    @Value("${clipexe.path}")
    protected String clipExeFolder;

    /**
     * Folder where mode 0 caches clipped PNGs named analysisId_name.png; an existing file there is
     * reused instead of being clipped again.
     */
    @Value("${project.workDir}")
    protected String outFolder;

    /**
     * Number of one-second polls made for each stored image in mode 1, so a missing image delays
     * the report by about waitTime seconds per lookup; 0 or less means no lookup is made at all.
     */
    @Value("${clipimg.waitTime}")
    protected int waitTime;

    /**
     * Selects the builder: 0 runs export with ClipImg.exe images, 1 runs export2 with stored
     * images; any other value adds no content and exportPlanAnalyzePdf returns false.
     */
    @Value("${clipimg.mode}")
    protected int mode;

    /**
     * Current document and fonts, reassigned on each exportPlanAnalyzePdf call and read by the
     * building helpers, which is why that entry point is synchronized on this bean.
     */
    Document document;
    Font titleFont; //大标题
    Font chapterFont; //大章节
    Font sectionFont; //小章节
    Font headFont; //表格头
    Font normalFont;//正文
    Font normalFontBold;//正文
    Font redFont; //表格正文

    /**
     * Spacing in points before paragraphs and around tables, plus leading and indent for body
     * paragraphs; shared by all sections so the layout stays uniform.
     */
    float pgSpace = 18f;

    float lineSpace = 16f;

    float firstLineIndent = 24f;

    float extraParagraphSpace = 30f;

    float tableCell = 5f; //表格单元格距离

    /**
     * Target image width in points; addImg scales each image to this width and keeps its aspect
     * ratio.
     */
    float imgWidth = 250f;

    @Resource
    private EnumeratorValueService enumeratorValueService;

    @Resource
    private EnumeratorDomainService enumeratorDomainService;

    @Resource
    private PlanAnalysisPdfImgRepository planAnalysisPdfImgRepository;

    /**
     * Returns true only when the selected builder returns true. On any exception from setup,
     * building or close, it closes the document if it is still open, deletes the partly written
     * file and returns false.
     */
    public synchronized boolean exportPlanAnalyzePdf(PlanAnalysisResult result, String outPdf) {
        File file = null;
        try {
            file = new File(outPdf);
            // Missing parent folders are created so the FileOutputStream below can open outPdf.
            file.getParentFile().mkdirs();

            Rectangle rectPageSize = new Rectangle(PageSize.A4); // 定义A4页面大小
            document = new Document(rectPageSize, 40, 40, 40, 40); // 其余4个参数，设置了页面的4个边距
            // The writer must be attached before open so that content added later is streamed into
            // outPdf.
            PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(outPdf));
            // Leading used for the first line before any paragraph sets its own.
            pdfWriter.setInitialLeading(30);
            document.open();//打开文档

            // All seven fonts load the same SimHei TrueType file from /zt/simhei.ttf with
            // Identity-H encoding and embedding, which lets the Chinese text render in any viewer;
            // they differ only in size, bold style and the red colour.
            titleFont = new Font(BaseFont.createFont("/zt/simhei.ttf",
                    "Identity-H", true), 16);//定义字体，为之后写入文件做准
            titleFont.setStyle(Font.BOLD);
            chapterFont = new Font(BaseFont.createFont("/zt/simhei.ttf",
                    "Identity-H", true), 14);//定义字体，为之后写入文件做准
            chapterFont.setStyle(Font.BOLD);
            sectionFont = new Font(BaseFont.createFont("/zt/simhei.ttf",
                    "Identity-H", true), 12);//定义字体，为之后写入文件做准
            sectionFont.setStyle(Font.BOLD);

            headFont = new Font(BaseFont.createFont("/zt/simhei.ttf",
                    "Identity-H", true), 12);//定义字体，为之后写入文件做准备
            headFont.setStyle(Font.BOLD);

            normalFont = new Font(BaseFont.createFont("/zt/simhei.ttf",
                    "Identity-H", true), 12);//定义字体，为之后写入文件做准备

            normalFontBold = new Font(BaseFont.createFont("/zt/simhei.ttf",
                    "Identity-H", true), 12);//定义字体，为之后写入文件做准
            normalFontBold.setStyle(Font.BOLD);

            // Red bold font marks summary rows whose item has conflicting spots.
            redFont = new Font(BaseFont.createFont("/zt/simhei.ttf",
                    "Identity-H", true), 12);//定义字体，为之后写入文件做准备
            redFont.setColor(255, 0, 0);
            redFont.setStyle(Font.BOLD);

            // Stays false when mode is neither 0 nor 1.
            boolean suc = false;
            switch (mode) {
                case 0:
                    suc = export(result);
                    break;
                case 1:
                    suc = export2(result);
                    break;
            }
            // Closing flushes the remaining content and finishes the file, so it must follow the
            // builder call.
            document.close();
            return suc;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            // The isOpen check avoids closing a document that never opened or was already closed.
            if (document != null && document.isOpen()) {
                document.close();
            }
            try {
                // Removes the incomplete PDF so a failed run does not leave a partial report at
                // outPdf; errors from the delete are ignored.
                if (file != null && file.exists()) {
                    file.delete();
                }
            } catch (Exception ex2) {
            }
            return false;
        }
    }

    /**
     * Mode 0 builder: a title from the project name, then chapters one to three and the signature.
     * The helpers catch their own exceptions and their return values are not checked, so a failing
     * section is left out or cut short while this method still returns true; only an exception
     * thrown here, such as a null base info, gives false.
     */
    private boolean export(PlanAnalysisResult info) {
        try {
            //文档标题
            document.addTitle("合规审查分析报告");
            //标题名称 居中
            Paragraph title = new Paragraph(info.getBaseInfo().getName(), titleFont);
            title.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(title);
            //添加段落1
            addParagraphFirst(info);
            //添加段落2
            addParagraphSecond(info);
            // Detail chapter for mode 0, with images produced by ClipImg.exe.
            addParagraphThird(info);
            addSign();
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return false;
        }
    }

    /**
     * Mode 1 builder: the same layout as export, but the detail chapter reads its images from the
     * repository.
     */
    private boolean export2(PlanAnalysisResult info) {
        try {
            //文档标题
            document.addTitle("合规审查分析报告");
            //组装遥感影像及各审查项的裁剪信息
            Map<String, Object> ygyxMessage = new HashMap<>();
            ygyxMessage.put("f_id", "ygyx");
            ygyxMessage.put("f_name", "遥感影像");
            ygyxMessage.put("f_analyzeId", info.getBaseInfo().getAnalysisId());
            ygyxMessage.put("f_wkt", info.getBaseInfo().getWkt());
            ygyxMessage.put("f_conflict", "");
            List<PlanAnalysisResult.ResultInfo> results = info.getResult();
            if (results != null && results.size() > 0) {
                for (PlanAnalysisResult.ResultInfo r : results) {
                    Map<String, Object> mapMessage = new HashMap<>();
                    mapMessage.put("f_id", r.getId());
                    mapMessage.put("f_name", r.getName());
                    mapMessage.put("f_analyzeId", info.getBaseInfo().getAnalysisId());
                    mapMessage.put("f_wkt", info.getBaseInfo().getWkt());
                    String conflict = "";
                    if (r.getSpots() != null) {
                        for (PlanAnalysisResult.SingleResult t : r.getSpots()) {
                            conflict += t.getWkt() + "|";
                        }
                        if (conflict.length() > 0) {
                            conflict = conflict.substring(0, conflict.length() - 1);
                        }
                    }
                    mapMessage.put("f_conflict", conflict);
                }
            }
            //标题名称 居中
            Paragraph title = new Paragraph(info.getBaseInfo().getName(), titleFont);
            title.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(title);
            //添加段落1
            addParagraphFirst(info);
            //添加段落2
            addParagraphSecond(info);
            // Repository-backed detail chapter.
            addParagraphThird2(info);
            addSign();
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return false;
        }
    }

    /**
     * Writes chapter one: the project name, number, location, area rounded to two decimals and
     * land type, each as an indented paragraph with the shared spacing. Returns false on any
     * exception, leaving the paragraphs added so far in the document.
     */
    private boolean addParagraphFirst(PlanAnalysisResult info) {
        try {
            //第一章
            Paragraph chapter1Pg = new Paragraph("一、项目基本信息", chapterFont);
            chapter1Pg.setExtraParagraphSpace(extraParagraphSpace);
            chapter1Pg.setSpacingBefore(pgSpace);
            chapter1Pg.setLeading(lineSpace);
            document.add(chapter1Pg);
            //显示第一章内的数据
            String xmmc = "项目名称:" + info.getBaseInfo().getName();
            Paragraph pgXmmc = new Paragraph(xmmc, normalFont);
            pgXmmc.setFirstLineIndent(firstLineIndent);//首行缩进
            pgXmmc.setExtraParagraphSpace(extraParagraphSpace);
            pgXmmc.setSpacingBefore(pgSpace);
            pgXmmc.setLeading(lineSpace);
            document.add(pgXmmc);
            String xmbh = "项目编号:" + info.getBaseInfo().getXmbh();
            Paragraph pgXmbh = new Paragraph(xmbh, normalFont);
            pgXmbh.setFirstLineIndent(firstLineIndent);//首行缩进
            pgXmbh.setExtraParagraphSpace(extraParagraphSpace);
            pgXmbh.setSpacingBefore(pgSpace);
            pgXmbh.setLeading(lineSpace);
            document.add(pgXmbh);
            String xmwz = "项目位置:" + info.getBaseInfo().getXmwz();
            Paragraph pgXmwz = new Paragraph(xmwz, normalFont);
            pgXmwz.setFirstLineIndent(firstLineIndent);//首行缩进
            pgXmwz.setExtraParagraphSpace(extraParagraphSpace);
            pgXmwz.setSpacingBefore(pgSpace);
            pgXmwz.setLeading(lineSpace);
            document.add(pgXmwz);
            // round keeps two decimals, e.g. 1234.5678 becomes 1234.57.
            String area = "用地面积:" + round(info.getBaseInfo().getArea(), 2);
            Paragraph pgArea = new Paragraph(area, normalFont);
            pgArea.setFirstLineIndent(firstLineIndent);//首行缩进
            pgArea.setExtraParagraphSpace(extraParagraphSpace);
            pgArea.setSpacingBefore(pgSpace);
            pgArea.setLeading(lineSpace);
            document.add(pgArea);
            // The land-type code is translated through the enumerator dictionary; when GetYd gives
            // null the raw code is printed, otherwise code-name.
            EnumeratorDomain domain = GetYd(info.getBaseInfo().getLandType());
            String ydlx = domain == null ? info.getBaseInfo().getLandType() : domain.getCode() + "-" + domain.getName();
            String type = "用地类型:" + ydlx;
            Paragraph pgType = new Paragraph(type, normalFont);
            pgType.setFirstLineIndent(firstLineIndent);//首行缩进
            pgType.setExtraParagraphSpace(extraParagraphSpace);
            pgType.setSpacingBefore(pgSpace);
            pgType.setLeading(lineSpace);
            document.add(pgType);
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return false;
        }
    }

    /**
     * Writes chapter two: a five-column summary table with a header row and one row per result
     * item; a null result list gives a table with only the header row.
     */
    private boolean addParagraphSecond(PlanAnalysisResult info) {
        try {
            //第二章
            Paragraph chapter1Pg = new Paragraph("二、审核结果概览", chapterFont);
            chapter1Pg.setExtraParagraphSpace(extraParagraphSpace);
            chapter1Pg.setSpacingBefore(pgSpace);
            chapter1Pg.setLeading(lineSpace);
            document.add(chapter1Pg);
            // Five columns match the five header cells; cells fill the table row by row, so each
            // item must add exactly five cells to stay aligned.
            PdfPTable t = new PdfPTable(5);//创建五列的表格
            t.setSpacingBefore(pgSpace);
            t.setSpacingAfter(pgSpace);
            t.setWidthPercentage(100);
            //临时Cell变量
            PdfPCell c1 = null;
            c1 = new PdfPCell(new Phrase("序号", headFont));
            c1.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
            c1.setPaddingTop(tableCell);
            c1.setPaddingBottom(tableCell);
            PdfPCell c2 = null;
            c2 = new PdfPCell(new Phrase("审核要点", headFont));
            c2.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
            c2.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
            c2.setPaddingTop(tableCell);
            c2.setPaddingBottom(tableCell);
            PdfPCell c3 = null;
            c3 = new PdfPCell(new Phrase("冲突图斑个数", headFont));
            c3.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
            c3.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
            c3.setPaddingTop(tableCell);
            c3.setPaddingBottom(tableCell);
            PdfPCell c4 = null;
            c4 = new PdfPCell(new Phrase("冲突面积(平方米)", headFont));
            c4.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
            c4.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
            c4.setPaddingTop(tableCell);
            c4.setPaddingBottom(tableCell);
            PdfPCell c5 = null;
            c5 = new PdfPCell(new Phrase("分析结果", headFont));
            c5.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
            c5.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
            c5.setPaddingTop(tableCell);
            c5.setPaddingBottom(tableCell);

            t.addCell(c1);
            t.addCell(c2);
            t.addCell(c3);
            t.addCell(c4);
            t.addCell(c5);
            List<PlanAnalysisResult.ResultInfo> results = info.getResult();
            if (results != null) {
                // Row numbers start at 1 and follow the list order.
                int count = 0;
                for (PlanAnalysisResult.ResultInfo r : results) {
                    count++;
                    // A row whose item has at least one conflicting spot is printed wholly in the
                    // red bold font.
                    Font font = r.getNum() > 0 ? redFont : normalFont;
                    PdfPCell xh = null;
                    xh = new PdfPCell(new Phrase(String.valueOf(count), font));
                    xh.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
                    xh.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
                    xh.setPaddingTop(tableCell);
                    xh.setPaddingBottom(tableCell);
                    PdfPCell scyd = null;
                    scyd = new PdfPCell(new Phrase(r.getName(), font));
                    scyd.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
                    scyd.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
                    scyd.setPaddingTop(tableCell);
                    scyd.setPaddingBottom(tableCell);
                    PdfPCell num = null;
                    num = new PdfPCell(new Phrase(String.valueOf(r.getNum()), font));
                    num.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
                    num.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
                    num.setPaddingTop(tableCell);
                    num.setPaddingBottom(tableCell);
                    PdfPCell area = null;
                    area = new PdfPCell(new Phrase(String.valueOf(round(r.getArea(), 2)), font));
                    area.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
                    area.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
                    area.setPaddingTop(tableCell);
                    area.setPaddingBottom(tableCell);
                    PdfPCell analyzeResult = null;
                    // Only res == 1 counts as compliant; every other value prints the
                    // non-compliant label.
                    analyzeResult = new PdfPCell(new Phrase(r.getRes() == 1 ? "合规" : "不合规", font));
                    analyzeResult.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
                    analyzeResult.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
                    analyzeResult.setPaddingTop(tableCell);
                    analyzeResult.setPaddingBottom(tableCell);

                    t.addCell(xh);
                    t.addCell(scyd);
                    t.addCell(num);
                    t.addCell(area);
                    t.addCell(analyzeResult);
                }
            }
            document.add(t);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Writes chapter three for mode 0. It adds an overview image section from a cached or freshly
     * clipped PNG, then one numbered section per result item with a verdict sentence and the
     * detail table from addImg2.
     */
    private boolean addParagraphThird(PlanAnalysisResult info) {
        try {
            //第三章
            Paragraph chapter1Pg = new Paragraph("三、分析详情", chapterFont);
            chapter1Pg.setExtraParagraphSpace(extraParagraphSpace);
            chapter1Pg.setSpacingBefore(pgSpace);
            chapter1Pg.setLeading(lineSpace);
            document.add(chapter1Pg);

            //3.1节
            Paragraph section1Pg = new Paragraph("1.项目区遥感影像", chapterFont);
            section1Pg.setExtraParagraphSpace(extraParagraphSpace);
            section1Pg.setSpacingBefore(pgSpace);
            section1Pg.setLeading(lineSpace);
            document.add(section1Pg);

            //图片
            String clipImg = outFolder + "\\" + info.getBaseInfo().getAnalysisId() + "_遥感影像.png";
            File file = new File(clipImg);
            if (!file.exists()) {
                //影像
                clipYgyx(info.getBaseInfo(), clipImg);
            }
            // Checked again because the clip may not have produced the file; without it the image
            // is skipped and only the section heading remains.
            file = new File(clipImg);
            if (file.exists()) {
                Image image = null;
                try {
                    // An unreadable image leaves image null, and the image is skipped.
                    image = Image.getInstance(file.getPath());
                } catch (Exception ex) {
                }
                if (image != null) {
                    //图片
                    addImg(image, "项目建设范围与相关图层叠加情况如下图所示：");
                }
            }
            List<PlanAnalysisResult.ResultInfo> results = info.getResult();
            if (results != null) {
                // Starts at 1 and is incremented before use, so the first item becomes section 2
                // after the image section 1; e.g. three items become sections 2, 3 and 4.
                int count = 1;
                for (PlanAnalysisResult.ResultInfo r : results) {
                    count++;
                    //3.2节
                    Paragraph section2Pg = new Paragraph(count + ".是否符合" + r.getName(), sectionFont);
                    section2Pg.setExtraParagraphSpace(extraParagraphSpace);
                    section2Pg.setSpacingBefore(pgSpace);
                    section2Pg.setLeading(lineSpace);
                    document.add(section2Pg);

                    //内容
                    String content = "经审查,本项目" + (r.getRes() == 1 ? "符合" : "不符合") + r.getName();
                    Paragraph pg = new Paragraph(content, normalFont);
                    pg.setExtraParagraphSpace(extraParagraphSpace);
                    pg.setSpacingBefore(pgSpace);
                    pg.setLeading(lineSpace);
                    pg.setIndentationLeft(firstLineIndent);
                    document.add(pg);

                    //表格和图片
                    addImg2(r, info.getBaseInfo());
                }
            }
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return false;
        }
    }

    /**
     * Same as addParagraphThird, except the overview image is polled from
     * PlanAnalysisPdfImgRepository under the code ygyx and the analysis id instead of being
     * clipped.
     */
    private boolean addParagraphThird2(PlanAnalysisResult info) {
        try {
            //第三章
            Paragraph chapter1Pg = new Paragraph("三、分析详情", chapterFont);
            chapter1Pg.setExtraParagraphSpace(extraParagraphSpace);
            chapter1Pg.setSpacingBefore(pgSpace);
            chapter1Pg.setLeading(lineSpace);
            document.add(chapter1Pg);

            //3.1节
            Paragraph section1Pg = new Paragraph("1.项目区遥感影像", chapterFont);
            section1Pg.setExtraParagraphSpace(extraParagraphSpace);
            section1Pg.setSpacingBefore(pgSpace);
            section1Pg.setLeading(lineSpace);
            document.add(section1Pg);

            String code = "ygyx";
            String analyzeId = info.getBaseInfo().getAnalysisId();
            PlanAnalysisPdfImg img = null;
            //每秒轮询一次，最多waitTime次
            for (int time = 0; time < waitTime; time++) {
                // Polls once per second: a hit sets time to waitTime to end the loop, and a miss
                // sleeps. With waitTime 3 and no row ever stored, the lookup runs three times and
                // waits about three seconds before giving up.
                img = planAnalysisPdfImgRepository.findOneByCodeAndAnalyzeId(code, analyzeId);
                if (img != null) {
                    time = waitTime;
                } else {
                    // An interrupt here is not caught locally; it ends the chapter through the
                    // outer catch, which returns false.
                    Thread.sleep(1000);
                }
            }
            // Both a missing row and a row without bytes skip the image.
            if (img != null && img.getImg() != null) {
                Image image = null;
                try {
                    image = Image.getInstance(img.getImg());
                } catch (Exception ex) {
                }
                if (image != null) {
                    //图片
                    addImg(image, "项目建设范围与相关图层叠加情况如下图所示：");
                }
            }
            List<PlanAnalysisResult.ResultInfo> results = info.getResult();
            if (results != null) {
                int count = 1;
                for (PlanAnalysisResult.ResultInfo r : results) {
                    count++;
                    //3.2节
                    Paragraph section2Pg = new Paragraph(count + ".是否符合" + r.getName(), sectionFont);
                    section2Pg.setExtraParagraphSpace(extraParagraphSpace);
                    section2Pg.setSpacingBefore(pgSpace);
                    section2Pg.setLeading(lineSpace);
                    document.add(section2Pg);

                    //内容
                    String content = "经审查,本项目" + (r.getRes() == 1 ? "符合" : "不符合") + r.getName();
                    Paragraph pg = new Paragraph(content, normalFont);
                    pg.setExtraParagraphSpace(extraParagraphSpace);
                    pg.setSpacingBefore(pgSpace);
                    pg.setLeading(lineSpace);
                    pg.setIndentationLeft(firstLineIndent);
                    document.add(pg);

                    //表格和图片
                    addImg2(r, info.getBaseInfo());
                }
            }
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return false;
        }
    }

    /**
     * Adds a standalone block: a borderless caption cell and, when img is not null, the image
     * scaled to imgWidth. Both are wrapped in a one-cell outer table whose cell keeps its default
     * border.
     */
    private void addImg(Image img, String desc) throws DocumentException {
        PdfPTable childTable = new PdfPTable(1);
        childTable.setKeepTogether(true);
        childTable.setWidthPercentage(100);

        PdfPCell descCell = new PdfPCell(new Phrase(desc, normalFont));
        descCell.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
        descCell.setHorizontalAlignment(Element.ALIGN_LEFT);//对齐
        descCell.setPaddingTop(5f);
        descCell.setPaddingBottom(5f);
        descCell.setBorderWidth(0);
        childTable.addCell(descCell);
        if (img != null) {
            // Height keeps the aspect ratio at width imgWidth: a 1000 by 800 image gives 800 /
            // (1000 / 250) = 200, so it is fitted to 250 by 200 points.
            float heigth = img.getHeight() / (img.getWidth() / imgWidth);
            img.scaleToFit(imgWidth, heigth);
            PdfPCell cimg1 = new PdfPCell(img);
            cimg1.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
            cimg1.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
            cimg1.setPaddingTop(5f);
            cimg1.setPaddingBottom(5f);
            cimg1.setPaddingLeft(5f);
            cimg1.setPaddingRight(5f);
            cimg1.setBorderWidth(0);
            childTable.addCell(cimg1);
        }
        // The outer table carries the spacing, and keepTogether asks iText to move the block to
        // the next page rather than split the caption from the picture.
        PdfPTable t = new PdfPTable(1);
        t.setKeepTogether(true);
        t.setSpacingBefore(pgSpace);
        t.setSpacingAfter(pgSpace);
        t.setWidthPercentage(100);
        PdfPCell childCell = new PdfPCell(childTable);
        childCell.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
        childCell.setHorizontalAlignment(Element.ALIGN_LEFT);//对齐
        childCell.setPaddingTop(5f);
        childCell.setPaddingBottom(5f);
        t.addCell(childCell);
        document.add(t);
    }

    /**
     * Variant that appends the caption and image as one more row of an existing table instead of
     * adding them to the document; the caller adds the table. Colspan 4 makes the row span the
     * four columns of the addImg2 table.
     */
    private PdfPTable addImg(PdfPTable t, Image img, String desc) throws DocumentException {
        PdfPTable childTable = new PdfPTable(1);
        childTable.setKeepTogether(true);
        childTable.setWidthPercentage(100);

        PdfPCell descCell = new PdfPCell(new Phrase(desc, normalFont));
        descCell.setBorderWidth(0);
        descCell.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
        descCell.setHorizontalAlignment(Element.ALIGN_LEFT);//对齐
        descCell.setPaddingTop(5f);
        descCell.setPaddingBottom(5f);
        childTable.addCell(descCell);
        if (img != null) {
            float heigth = img.getHeight() / (img.getWidth() / imgWidth);
            img.scaleToFit(imgWidth, heigth);
            PdfPCell cimg1 = new PdfPCell(img);
            cimg1.setBorderWidth(0);
            cimg1.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
            cimg1.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
            cimg1.setPaddingTop(5f);
            cimg1.setPaddingBottom(5f);
            cimg1.setPaddingLeft(5f);
            cimg1.setPaddingRight(5f);
            childTable.addCell(cimg1);
        }
        PdfPCell childCell = new PdfPCell(childTable);
        childCell.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
        childCell.setHorizontalAlignment(Element.ALIGN_LEFT);//对齐
        childCell.setPaddingTop(5f);
        childCell.setPaddingBottom(5f);
        childCell.setColspan(4);
        t.addCell(childCell);
        return t;
    }

    /**
     * Adds the detail table for one result item. It has a header row, then a data row with the
     * spot count, conflict area, its share of the project area and the verdict. In mode 0 or 1 an
     * image row for the item follows, and the whole table is added to the document at the end.
     */
    private void addImg2(PlanAnalysisResult.ResultInfo info, PlanAnalysisResult.BaseInfo base) throws DocumentException {
        // Four columns; the image row from the addImg overload spans all four.
        PdfPTable t = new PdfPTable(4);
        t.setSpacingBefore(pgSpace);
        t.setSpacingAfter(pgSpace);
        t.setWidthPercentage(100);
        PdfPCell c1 = null;
        c1 = new PdfPCell(new Phrase("图斑个数", headFont));
        c1.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
        c1.setPaddingTop(tableCell);
        c1.setPaddingBottom(tableCell);
        PdfPCell c2 = null;
        c2 = new PdfPCell(new Phrase("冲突面积(m2)", headFont));
        c2.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
        c2.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
        c2.setPaddingTop(tableCell);
        c2.setPaddingBottom(tableCell);
        PdfPCell c3 = null;
        c3 = new PdfPCell(new Phrase("占项目总面积", headFont));
        c3.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
        c3.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
        c3.setPaddingTop(tableCell);
        c3.setPaddingBottom(tableCell);
        PdfPCell c4 = null;
        c4 = new PdfPCell(new Phrase("分析结果", headFont));
        c4.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
        c4.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
        c4.setPaddingTop(tableCell);
        c4.setPaddingBottom(tableCell);

        t.addCell(c1);
        t.addCell(c2);
        t.addCell(c3);
        t.addCell(c4);

        PdfPCell num = null;
        num = new PdfPCell(new Phrase(String.valueOf(info.getNum()), normalFont));
        num.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
        num.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
        num.setPaddingTop(tableCell);
        num.setPaddingBottom(tableCell);
        PdfPCell area = null;
        area = new PdfPCell(new Phrase(String.valueOf(round(info.getArea(), 2)), normalFont));
        area.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
        area.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
        area.setPaddingTop(tableCell);
        area.setPaddingBottom(tableCell);
        PdfPCell percent = null;
        // Share in percent, rounded to two decimals: a conflict of 250 on a project area of 1000
        // gives 250 * 100 / 1000 = 25.0, shown as 25.0%.
        double per = round(info.getArea() * 100 / base.getArea(), 2);
        percent = new PdfPCell(new Phrase(per + "%", normalFont));
        percent.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
        percent.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
        percent.setPaddingTop(tableCell);
        percent.setPaddingBottom(tableCell);
        PdfPCell result = null;
        // The verdict uses the bold body font, not the red one, for both outcomes.
        result = new PdfPCell(new Phrase(info.getRes() == 1 ? "合规" : "不合规", normalFontBold));
        result.setVerticalAlignment(Element.ALIGN_MIDDLE);//对齐
        result.setHorizontalAlignment(Element.ALIGN_CENTER);//对齐
        result.setPaddingTop(tableCell);
        result.setPaddingBottom(tableCell);
        t.addCell(num);
        t.addCell(area);
        t.addCell(percent);
        t.addCell(result);

        switch (mode) {
            case 0:
                // Per-item PNG cached as outFolder, a backslash and analysisId_itemName.png, and
                // created by clipImg when absent.
                String clipImg = outFolder + "\\" + base.getAnalysisId() + "_" + info.getName() + ".png";
                File file = new File(clipImg);
                if (!file.exists()) {
                    //影像
                    clipImg(info, base, clipImg);
                }
                file = new File(clipImg);
                if (file.exists()) {
                    Image image = null;
                    try {
                        image = Image.getInstance(file.getPath());
                    } catch (Exception ex) {
                    }
                    if (image != null) {
                        //图片
                        t = addImg(t, image, "项目建设范围与相关图层叠加情况如下图所示：");
                    }
                }
                break;
            case 1:
                PlanAnalysisPdfImg img = null;
                //每秒轮询一次，最多waitTime次
                for (int time = 0; time < waitTime; time++) {
                    // Looks up the stored image by the item id and analysis id with the same
                    // one-second polling as the overview image; here an interrupted sleep is
                    // swallowed and polling goes on.
                    img = planAnalysisPdfImgRepository.findOneByCodeAndAnalyzeId(info.getId(), base.getAnalysisId());
                    if (img != null) {
                        time = waitTime;
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                        }
                    }
                }
                if (img != null && img.getImg() != null) {
                    Image image = null;
                    try {
                        image = Image.getInstance(img.getImg());
                    } catch (Exception ex) {
                    }
                    if (image != null) {
                        //图片
                        t = addImg(t, image, "项目建设范围与相关图层叠加情况如下图所示：");
                    }
                }
                break;
        }

        // Added after the optional image row, so the data and the picture appear as one table.
        document.add(t);
    }

    /**
     * Signature line with blank filler after the label and today's date as yyyy-MM-dd from the
     * server clock; its spacing values are fixed here rather than taken from the shared fields.
     */
    private void addSign() throws DocumentException {
        String timeStr = "检测日期： " + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String sign = "检测单位：                            " + timeStr;
        Paragraph signPg = new Paragraph(sign, normalFont);
        signPg.setAlignment(Paragraph.ALIGN_LEFT);
        signPg.setFirstLineIndent(30);
        signPg.setExtraParagraphSpace(30);
        signPg.setSpacingBefore(24);
        signPg.setLeading(22);
        document.add(signPg);
    }

    /**
     * Rounds by formatting and parsing back: count 2 builds the pattern #.00, so 3.14159 becomes
     * the text 3.14 and then the double 3.14. DecimalFormat rounds half-even by default, and a
     * value below 1 has no leading zero, e.g. 0.456 gives .46, which parseDouble still reads.
     */
    private double round(double value, int count) {
        String formate = "#.";
        for (int i = 0; i < count; i++) {
            formate += "0";
        }
        final String temp = new DecimalFormat(formate).format(value);
        return Double.parseDouble(temp);
    }

    /**
     * Finds the land-type dictionary entry: the enumerator value under a fixed key gives the
     * dictionary number, and the domain with that number and code ydlx is returned. Any exception
     * gives null, which addParagraphFirst treats like an unknown code.
     */
    private EnumeratorDomain GetYd(String ydlx) {
        try {
            EnumeratorValue value = enumeratorValueService.findOneByKey("DIC_GTKJGHJSYDYTFL");
            Long dicNo = value.getDicno();
            EnumeratorDomain domain = enumeratorDomainService.findOneByDicNoAndCode(dicNo, ydlx);
            return domain;
        } catch (Exception ex) {
            return null;
        }
    }

    /*
    调用ClipImg.exe生成裁剪图片
     */
    private void clipImg(PlanAnalysisResult.ResultInfo info, PlanAnalysisResult.BaseInfo base, String out) {
        // Runs ClipImg.exe for one result item and blocks until it exits, so the caller can check
        // for the output PNG right after. Errors are printed and swallowed; the caller then finds
        // no file and omits the image.
        try {
            String id = info.getId();
            String name = info.getName();
            String wkt = base.getWkt();
            String analysisId = base.getAnalysisId();
            // Spot geometries are joined with a bar and the trailing bar is removed: spots with
            // WKT A and B give A|B, while a null or empty list leaves the text empty.
            String conflict = "";
            if (info.getSpots() != null) {
                for (PlanAnalysisResult.SingleResult r : info.getSpots()) {
                    conflict += r.getWkt() + "|";
                }
                if (conflict.length() > 0) {
                    conflict = conflict.substring(0, conflict.length() - 1);
                }
            }
            // All values go into one argument as semicolon-separated key=value pairs, in the order
            // analysisId, id, name, wkt, conflict, out.
            String args = "analysisId=" + analysisId + ";id=" + id + ";name=" + name + ";wkt=" + wkt + ";conflict=" + conflict +";out=" + out;
            String mainExePath = clipExeFolder + "\\ClipImg.exe";
            File file = new File(mainExePath);
            if (!file.exists()) {
                System.out.println("clipImg path:" + mainExePath + "not exist");
            }
            // Passing an array runs the program directly with that single argument and no shell,
            // so spaces inside args do not split it into several arguments.
            Process process = Runtime.getRuntime().exec(new String[]{mainExePath, args});
            process.waitFor();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    private void clipYgyx(PlanAnalysisResult.BaseInfo base, String out) {
        // Clips the overview image with the same ClipImg.exe argument format, using the fixed id
        // YGYX and an empty conflict value; like clipImg, it waits for the process and swallows
        // failures.
        try {
            String wkt = base.getWkt();
            String analysisId = base.getAnalysisId();
            String name = "遥感影像";
            String id = "YGYX";
            String args = "analysisId=" + analysisId + ";id=" + id + ";name=" + name + ";wkt=" + wkt + ";conflict=;" + "out=" + out;
            String mainExePath = clipExeFolder + "\\ClipImg.exe";
            File file = new File(mainExePath);
            if (!file.exists()) {
                System.out.println("clipImg path:" + mainExePath + "not exist");
            }
            Process process = Runtime.getRuntime().exec(new String[]{mainExePath, args});
            process.waitFor();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

}
