/*
 * Renders a FreeMarker template with a data map into a file, for producing Word documents from
 * .ftl templates. Each call builds a fresh Configuration rooted at the template directory and
 * loads the named template as UTF-8. It then writes the result to outFilePath joined with
 * outFilename.
 */
package com.garralin.ns.common.support.file;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * @描述 Word导出工具库
 */
public class ExportWordUtil {

    /**
     * 导出word文档
     *
     * @param dataMap      要在页面显示的数据，以map的形式
     * @param templatePath 模板存放路径
     * @param templateName 模板文件名称，需带文件后缀名.ftl
     * @param outFilePath  输出文件路径
     * @param outFilename  输出文件名称
     */
    public static void exportWord(Map dataMap,
                                  String templatePath,
                                  String templateName,
                                  String outFilePath,
                                  String outFilename) throws IOException, TemplateException {


        /*第一步：创建配置实例*/
        Configuration configuration = new Configuration();


        /* 第二步：设置模板路径 */
        configuration.setDirectoryForTemplateLoading(new File(templatePath));

        /* 第三步：设置模板文件使用的字符集 */
        configuration.setDefaultEncoding("utf-8");

        /*第四步：加载模板文件*/
        Template template = configuration.getTemplate(templateName);


        /*第五步：创建模板文件*/
        FileOutputStream fileOutputStream = new FileOutputStream(new File(outFilePath + File.separator + outFilename));
        // Output is also written as UTF-8, so text from the template and the data map keeps its
        // characters in the generated document.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
        Writer outWriter = new BufferedWriter(outputStreamWriter);

        /*第六步：执行输出*/
        try {
            // The keys of dataMap become the variables the template refers to.
            template.process(dataMap, outWriter);
        } finally {
            /*第七步：关闭流*/
            outWriter.close();
            // Closing the buffered writer first flushes the rendered text to the file; the stream
            // is then closed as well.
            fileOutputStream.close();
        }
    }
}
