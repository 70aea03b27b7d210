/*
 * Streams a PDF referenced by an AIReference from a remote download endpoint into the servlet
 * response. It rejects any reference whose type is not pdf. It then sends a GET to url plus
 * /download/datasets with the file id as a form parameter and the stored token as a bearer header.
 * Any status other than 200 fails, using the remote body as the message; otherwise the body is
 * copied to the response in 8 KB chunks under no-cache headers.
 */
package com.garralin.ns.ai.base.knowledge;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.garralin.ns.ai.base.application.AIReference;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public class AtlasPreview implements AIReferencePreview{

    private String url;

    private String authorization;

    public AtlasPreview(String url,String authorization){
        this.url=url;
        this.authorization=authorization;
    }


    @Override
    public void preview(HttpServletResponse response,AIReference aiReference) {
        // The check ignores case, so PDF or Pdf also pass.
        if(!aiReference.getType().equalsIgnoreCase("pdf"))
            throw new RuntimeException("此格式不支持预览，仅支持预览pdf");

        Map paramMap = new HashMap();
        paramMap.put("id",aiReference.getFileId());

        HttpRequest httpRequest = HttpUtil.createRequest(Method.GET, url+"/download/datasets")
                .form(paramMap);

        httpRequest.header("Authorization",  "Bearer " +authorization);

        HttpResponse execute  = httpRequest.execute();
        // Only exactly 200 proceeds, and it is checked before the servlet response is touched, so
        // an error leaves the response unwritten.
        if (200 != execute.getStatus()){
            throw new RuntimeException(execute.body());
        }

        try(InputStream is = new BufferedInputStream(execute.bodyStream());
            OutputStream outputStream = new BufferedOutputStream(response.getOutputStream());
        ){
            // 缓冲区
            byte[] buffer = new byte[8192];
            // Headers stay ahead of the copy loop because once buffered bytes are flushed the
            // response is committed and later header changes no longer reach the client.
            response.setCharacterEncoding("UTF-8");
            response.setContentType("application/pdf;charset=utf-8");

            response.setHeader("Pragma", "No-cache");
            response.setHeader("Cache-Control", "No-cache");
            response.setDateHeader("Expires", 0);

            int len;
            while ((len = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        } catch (Exception e) {
            // Any failure while copying is rethrown unchecked, keeping only the original message
            // text.
            throw new RuntimeException("文件下载异常："+e.getMessage());
        }
    }
}
