/*
 * Fills a Word template in two passes from a parameter map. The first pass finds paragraphs, in
 * the body and in table cells, whose trimmed text starts with "((" and carries an "fe:" list
 * marker. A "!fe:" paragraph gets one run per list item; for any other marker, one copy per item
 * is inserted before the paragraph (only for "$fe:") and the template paragraph is removed. The
 * result is written to the target file and reloaded, and a second pass fills each copy with the
 * next item of its list by evaluating "[expr]" expressions against that item and stripping the
 * markers. Finally easypoi's ParseWord07 renders the remaining template tags and the file is
 * overwritten.
 */
package com.garralin.ns.smart.znts.util;

import cn.afterturn.easypoi.cache.WordCache;
import cn.afterturn.easypoi.entity.ImageEntity;
import cn.afterturn.easypoi.util.PoiElUtil;
import cn.afterturn.easypoi.util.PoiPublicUtil;
import cn.afterturn.easypoi.word.entity.MyXWPFDocument;
import cn.afterturn.easypoi.word.entity.params.ExcelListEntity;
import cn.afterturn.easypoi.word.parse.ParseWord07;
import cn.afterturn.easypoi.word.parse.excel.ExcelMapParse;
import cn.hutool.core.bean.BeanUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WordParagraphHolder {

    private final Logger logger = LoggerFactory.getLogger(WordParagraphHolder.class);
    /**
     * Template document; execute closes it after the first pass has been written out.
     */
    private XWPFDocument sourceDocument;
    private String targetFileName;
    /**
     * Root parameter map: list markers look up their list by path in it, and ParseWord07 reads it
     * in the final step.
     */
    private Map<String, Object> data;

    public WordParagraphHolder(XWPFDocument sourceDocument, String targetFileName, Map<String, Object> data) {
        this.sourceDocument = sourceDocument;
        this.targetFileName = targetFileName;
        this.data = data;
    }

    /**
     * Returns targetFileName on success and an empty string if any step throws; the error is
     * logged, not rethrown.
     */
    public String execute() throws Exception {
        MyXWPFDocument  second  = null;
        FileOutputStream fos2 = null;
        try {
            Map<String, Object> map = this.data;
            //先处理文档段落的值
            this.parseAllParagraphic(sourceDocument.getParagraphs(), map);
            //再处理表格的值
            this.parseAllTable(sourceDocument, map);
            // FileUtils.openOutputStream creates missing parent directories; the first-pass result
            // must reach disk because the second pass reloads it from this path.
            File targetFile = new File(targetFileName);
            FileOutputStream fos = FileUtils.openOutputStream(targetFile);
            try {
                sourceDocument.write(fos);
            } finally {
                fos.close();
            }
            //再次操作
            sourceDocument.close();
            // The second pass works on the document read back from the written file, not on the
            // in-memory source.
            second = WordCache.getXWPFDocument(targetFile.getPath());
            this.evalAllParagraphic(second.getParagraphs(), map);
            this.evalAllTable(second, map);
            // Once the list paragraphs are filled, easypoi renders any other template tags in the
            // same document using the root map.
            new ParseWord07().parseWord(second, map);
            // The same target file is overwritten with the final result.
            fos2 = FileUtils.openOutputStream(targetFile);
            second.write(fos2);
        } catch (Exception e) {
            logger.error("生成word段落失败:",e);
            // The target file may already hold the first-pass output when this is returned.
            return "";
        } finally {
            // fos2 is closed before the document it was written from.
            if (fos2 != null){
                fos2.close();
            }
            if (second != null) {
                second.close();
            }
        }
        return targetFileName;
    }


    /**
     * Only tables whose text contains both "((" and "fe:" are filled; each cell gets its own
     * evalAllParagraphic call, so the per-list item counter restarts at 0 in every cell.
     */
    private void evalAllTable(XWPFDocument doc, Map<String, Object> map) throws Exception {
        XWPFTable table;
        Iterator itTable = doc.getTablesIterator();
        while (itTable.hasNext()) {
            table = (XWPFTable) itTable.next();
            if (table.getText().indexOf("((") != -1) {
                if(table.getText().indexOf("fe:") != -1) {
                    for (int i = 0; i < table.getNumberOfRows(); i++) {
                        XWPFTableRow row = table.getRow(i);
                        List<XWPFTableCell> cells = row.getTableCells();
                        Iterator cellIterator = cells.iterator();
                        while (cellIterator.hasNext()) {
                            XWPFTableCell cell = (XWPFTableCell) cellIterator.next();
                            this.evalAllParagraphic(cell.getParagraphs(), map);
                        }
                    }
                }
            }
        }

    }


    //解析段落生成数据
    private void evalAllParagraphic(List<XWPFParagraph> paragraphs, Map<String, Object> map) throws Exception{
        int size = paragraphs.size();
        // Maps a list key to the next item index, so successive copies of one template take
        // successive items: three copies of a three-item list get items 0, 1 and 2.
        Map<String,Integer> indexMap = new HashMap<>();
        for(int i = 0; i < size; i++){
            XWPFParagraph paragraph =  paragraphs.get(i);
            logger.info("段落内容：{}",paragraph.getText());
            if(paragraph.getText().indexOf("((") != -1){
                if(paragraph.getText().indexOf("fe:") != -1) {
                    Object obj = checkThisParagraphNeedIterator(paragraph,map);
                    // The key is used only for indexMap; paragraphs sharing a key share one
                    // counter.
                    String listKey = getParagraphListKey(paragraph);
                    //取出index
                    Integer index = indexMap.getOrDefault(listKey,0);
                    // Copies beyond the list length, and markers whose value is not a List, keep
                    // their text unchanged.
                    if(Objects.nonNull(obj) && obj instanceof  List && index < ((List)obj).size()){
                        Object o = ((List)obj).get(index);
                        parseParagraph(paragraph,o);
                        //index++
                        index++;
                        indexMap.put(listKey,index);
                    }
                }
            }
        }
    }

    //解析段落，创建新行
    private void parseAllParagraphic(List<XWPFParagraph> paragraphs, Map<String, Object> map) throws Exception{
        int size = paragraphs.size();
        // Matching paragraphs are collected first and changed afterwards, so inserting and
        // removing paragraphs does not disturb this index loop.
        List<XWPFParagraph> paragraphList = new ArrayList<>();
        for(int i = 0; i < size; i++){
            XWPFParagraph paragraph =  paragraphs.get(i);
            // The "((" test is only a cheap filter; checkThisParagraphNeedIterator further
            // requires the trimmed text to start with "((" and contain "fe:".
            if(paragraph.getText().indexOf("((") != -1){
                Object obj = checkThisParagraphNeedIterator(paragraph,map);
                if(Objects.nonNull(obj) && obj instanceof  List){
                    paragraphList.add(paragraph);
                }
            }
        }
        //将每个段落遍历，遇到特殊类型的，进行生成
        for(XWPFParagraph paragraph:paragraphList) {
            System.out.println(paragraph.getText());
            Object obj = checkThisParagraphNeedIterator(paragraph,map);

            // "!fe:" keeps the paragraph and lists the items inline as runs; any other marker gets
            // per-item copies, and the template paragraph itself is dropped.
            if(paragraph.getText().contains("!fe:")) {
                addXWPFRun(paragraph, (List)obj);
            } else {
                addParagraph(paragraph, (List)obj);
                XWPFDocument document = paragraph.getDocument();
                document.removeBodyElement(document.getPosOfParagraph(paragraph));
            }
        }

    }


    /**
     * Each cell of a table containing "((" goes through parseAllParagraphic, so list paragraphs
     * inside cells are expanded the same way as body paragraphs.
     */
    private void parseAllTable(XWPFDocument doc, Map<String, Object> map) throws Exception {
        XWPFTable table;
        Iterator itTable = doc.getTablesIterator();
        while (itTable.hasNext()) {
            table = (XWPFTable) itTable.next();
            if (table.getText().indexOf("((") != -1) {
                this.parseThisTable(table, map);
            }
        }

    }

    private void parseThisTable(XWPFTable table, Map<String, Object> map) throws Exception {
        for (int i = 0; i < table.getNumberOfRows(); ++i) {
            XWPFTableRow row = table.getRow(i);
            List<XWPFTableCell> cells = row.getTableCells();
            parseThisRow(cells, map);
        }

    }

    private void parseThisRow(List<XWPFTableCell> cells, Map<String, Object> map) throws Exception {
        Iterator cellIterator = cells.iterator();
        while (cellIterator.hasNext()) {
            XWPFTableCell cell = (XWPFTableCell) cellIterator.next();
            parseAllParagraphic(cell.getParagraphs(), map);
        }
    }



    /**
     * 添加新段
     */
    public void createParagraph(XWPFParagraph source,XWPFDocument doc) {
        // Only "$fe:" paragraphs are duplicated; the cursor sits at the source paragraph, so the
        // copy goes before it and repeated calls stack copies above the template.
        if(source.getText().contains("$fe:")){
            XmlCursor cursor = source.getCTP().newCursor();
            XWPFParagraph newParagraph = source.getBody().insertNewParagraph(cursor);
            // The copy takes the full XML of the source, runs and markers included, which the
            // second pass later reads to find its list.
            newParagraph.getCTP().set(source.getCTP().copy());
        }
    }


    /**
     * Returns the value of the first token left after the markers are stripped, an empty list when
     * that value is null, or null for a non-list paragraph. Example: "((fe: list [name]))" becomes
     * "list [name]", so "list" is looked up by path in map.
     */
    private Object checkThisParagraphNeedIterator(XWPFParagraph paragraph,Map<String, Object> map) throws Exception{
        String text = paragraph.getText().trim();
        if (text != null && text.contains("fe:") && text.startsWith("((")) {
            text = text.replace("!fe:","").replace("$fe:","").replace("fe:","").replace("((","").replace("))","");
            String[] keys = text.replaceAll("\\s{1,}", " ").trim().split(" ");
            Object result = PoiPublicUtil.getParamsValue(keys[0], map);
            return Objects.nonNull(result) ? result : new ArrayList<>(0);
        }
        return null;
    }

    /**
     * Same stripping as checkThisParagraphNeedIterator except that "))" stays, so "((fe:list))"
     * gives the key "list))" while the value lookup uses "list".
     */
    private String getParagraphListKey(XWPFParagraph paragraph) throws Exception{
        String text = paragraph.getText().trim();
        if (text != null && text.contains("fe:") && text.startsWith("((")) {
            text = text.replace("!fe:","").replace("$fe:","").replace("fe:","").replace("((","");
            String[] keys = text.replaceAll("\\s{1,}", " ").trim().split(" ");
            return keys[0];
        }
        return null;
    }

    public void parseParagraph(XWPFParagraph paragraph, Object obj) throws Exception {
        String listname = paragraph.getText().trim();
        boolean contains = listname.contains("fe:");
        if (!contains) {
            return;
        } else {
            // The list item is turned into a map with Hutool's BeanUtil so its fields can be named
            // in "[expr]" expressions.
            Map<String, Object> objectMap = BeanUtil.beanToMap(obj);
            parseThisParagraph(paragraph, objectMap);
        }
    }

    public void addXWPFRun(XWPFParagraph paragraph, List<Object> list) throws Exception {
        String orgTxt = paragraph.getText();
        if(!orgTxt.contains("!fe:")){
            return;
        }
        List<XWPFRun> xwpfRuns = paragraph.getRuns();
        // Runs are removed from the last index down, so each removal leaves the remaining indices
        // valid.
        for (int i = xwpfRuns.size()-1; i >= 0 ; i--) {
            paragraph.removeRun(i);
        }

        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            boolean isLast = (i == list.size() - 1);
            XWPFRun run = paragraph.createRun();
            // Each run starts from the whole paragraph text, so every item renders the same
            // template.
            String txt = orgTxt;
            try {
                // Items are cast to Map; if that cast or the evaluation fails, the stack trace is
                // printed and the unrendered template text is used for that run.
                txt = parseThisRunTxt(txt, (Map<String, Object>) item);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //如果是最后一个于，且最后一位为，，；，则移除掉
            if (isLast && (txt.endsWith(",") || txt.endsWith(";") || txt.endsWith("；") || txt.endsWith("，"))){
                txt = txt.substring(0,txt.length()-1);
            }
            run.setText(txt);
        }

    }

    public void addParagraph(XWPFParagraph paragraph, List<Object> list) throws Exception {
        System.out.println("start for each data list :" + list.size());
        // The loop only sets how many copies are made; the items themselves are bound in the
        // second pass.
        for (int i = 0; i < list.size(); i++) {
            createParagraph(paragraph, paragraph.getDocument());
        }
    }

    /*
     *处理一个段落
     **/
    private String parseThisRunTxt(String xwpfRunText, Map<String, Object> objectMap) throws Exception {
        String target = "";
        // Tokens are concatenated with no separator, so spaces are lost: "[a] and [b]" with a=1
        // and b=2 gives "1and2".
        String[] split = xwpfRunText.split(" ");
        for(int i = 0; i < split.length; i++)
        {
            String text = split[i];
            if (!StringUtils.isEmpty(text)) {
                if(text.indexOf("]") != -1 && text.indexOf("[") != -1) {
                    target += getRealValue(text,objectMap);
                }
                // Tokens carrying markers or brackets are never copied literally, so a token with
                // only one bracket is dropped entirely.
                if (text.indexOf("((") != -1 || text.indexOf("))") != -1
                        || text.indexOf("fe:") != -1 ||text.indexOf("]") != -1
                        || text.indexOf("[") != -1) {
                }else {
                    target += text;
                }
            }
        }
        return target;
    }

    /*
     *处理一个段落
     **/
    private void parseThisParagraph(XWPFParagraph paragraph, Map<String, Object> objectMap) throws Exception {
        // currentRun is the run where an expression starts and receives its value; runIndex holds
        // the later runs the expression spills into; preRun holds the run with "((" until an fe
        // marker is seen.
        XWPFRun currentRun=null;
        String currentText="";
        Boolean isfinde = false;
        List<Integer> runIndex = new ArrayList<>();
        XWPFRun preRun = null;

        for (int i = 0; i < paragraph.getRuns().size(); i++) {
            XWPFRun run = paragraph.getRuns().get(i);
            // Only the first text element of each run is examined.
            String text = run.getText(0);
            if (!StringUtils.isEmpty(text)) {
                //如果出现[（）]模块，替换其值
                if(isfinde) {
                    //满足已经找到了
                    currentText += text;
                    if (currentText.indexOf("[") == -1 ){
                        isfinde = false;
                        runIndex.clear();
                    }else {
                        runIndex.add(i);
                    }
                    //说明找到了全部替换的内容
                    if(currentText.indexOf("]") != -1) {
                        // Example: runs "[na" and "me]" join to "[name]"; the first run gets the
                        // value and the second is blanked.
                        changeValues(paragraph, currentRun, currentText, runIndex, objectMap);
                        currentText = "";
                        isfinde = false;
                    }
                } else if (text.indexOf("[") >= 0 ) {
                    currentText = text;
                    isfinde = true;
                    currentRun = run;
                } else{
                    currentText = "";
                }
                if(currentText.indexOf("]") != -1 ) {
                    changeValues(paragraph, currentRun, currentText, runIndex, objectMap);
                    isfinde = false;
                }
            }
            //判断是否包含事前标记，包含则置空,fe:为事中标记，包含了则更新该text，从事前标记开始，中间夹了N个文本分割的情况待思考下
            if(!StringUtils.isEmpty(text)) {
                // When "((" and the following fe marker sit in separate runs, both runs are
                // blanked; preRun is cleared once a run containing "fe" is seen.
                if(text.indexOf("((") != -1) {
                    //表示该段落需要遍历操作，首先去除掉((,更新该text，并存下该段落
                    //处理一个段落只可能存在一个列表值，且全部内容只能通过列表值确定
                    preRun = run;
                }else if (preRun == null) {
                    // The list marker has already been handled, so ordinary text is kept.
                }else if (text.indexOf("$fe") != -1) {
                    //记得有空格
                    run.setText("",0);
                    preRun.setText("",0);
                }else if (text.indexOf("!fe") != -1) {
                    run.setText("",0);
                    preRun.setText("",0);
                } else if (text.indexOf("!fe") != -1) {
                    run.setText("",0);
                    preRun.setText("",0);
                } else if (text.indexOf("fe") != -1) {
                    run.setText("",0);
                    preRun.setText("",0);
                } else if (text.indexOf("$") != -1) {
                    run.setText("",0);
                    preRun.setText("",0);
                }
                // The list marker is complete once "fe" has been seen.
                if (text.indexOf("fe") != -1) {
                    preRun = null;
                }
                // A closing "))" is stripped from whichever run holds it, and the rest of that
                // run's text is kept.
                if(text.indexOf("))") != -1 && text.length() >= 1) {
                    String replace = run.getText(0).replace("))", "");
                    //更新该text
                    run.setText(replace,0);
                }
            }
        }
    }

    //更新
    private void changeValues(XWPFParagraph paragraph, XWPFRun currentRun,String currentText,List<Integer> runIndex,Map<String, Object> objectMap) throws Exception {
        Object obj = getRealValue(currentText, objectMap);
        // An ImageEntity value replaces the run's text with the picture; any other value is
        // written as its string form.
        if(obj instanceof ImageEntity) {
            currentRun.setText("",0);
            ExcelMapParse.addAnImage((ImageEntity)obj,currentRun);
        } else {

            currentText = obj.toString();
            PoiPublicUtil.setWordText(currentRun, currentText);
        }
        //将另外的存储的进行更新,这里有个问题，如果表达式外的遗留文本需要替换进去
        for (int k = 0; k < runIndex.size(); k++) {
            paragraph.getRuns().get(runIndex.get(k)).setText("", 0);
        }
        // Cleared so the next expression in the paragraph starts with no continuation runs.
        runIndex.clear();
    }



    /**
     * Replaces each "[expr]" with the value PoiElUtil.eval gives against objectMap, or with
     * nothing when that value is null; an image, List or ExcelListEntity is returned at once.
     * Example: "Total [n] items" with n=3 gives "Total 3 items". Every "[" needs a "]" after it,
     * or substring throws.
     */
    public static Object getRealValue(String currentText,Map<String, Object> objectMap) throws Exception {
        String params = "";
        Object obj = null;
        while (currentText.indexOf("[") != -1) {
            params = currentText.substring(currentText.indexOf("[") + 1, currentText.indexOf("]"));
            obj = PoiElUtil.eval(params.trim(), objectMap);

            if (obj instanceof ImageEntity) {
                return obj;
            }else if (obj instanceof List ) {
                return obj;
            }else if(obj instanceof ExcelListEntity){
                return obj;
            }
            if(obj != null) {
                currentText = currentText.replace("[" + params + "]", obj.toString());
            }else {
                currentText = currentText.replace("[" + params + "]", "");
            }

        }
        return currentText;
    }
}
