/*
 * Streams a document from a remote service into the servlet response, labelled as a PDF. It sends
 * a GET to the configured base URL joined with the reference's own URL, with the stored token as a
 * bearer Authorization header. Any status other than 200 fails, using the remote body as the
 * message. It makes no type check, so whatever bytes come back are sent as application/pdf.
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

import javax.servlet.http.HttpServletResponse;

public class MetasoPreview implements AIReferencePreview{

    private String Metaso_Url;

    private String Metaso_role;

    public MetasoPreview(String url,String authorization){
        this.Metaso_Url=url;
        this.Metaso_role=authorization;
    }


    @Override
    public void preview(HttpServletResponse response,AIReference aiReference) {

        String api = Metaso_Url;
        String authorization = Metaso_role;

        HttpRequest httpRequest = HttpUtil.createRequest(Method.GET, api+aiReference.getUrl());

        httpRequest.header("Authorization",  "Bearer " +authorization);

        HttpResponse execute  = httpRequest.execute();
        if (200 != execute.getStatus()){
            throw new RuntimeException(execute.body());
        }

        try(InputStream is = new BufferedInputStream(execute.bodyStream());
            OutputStream outputStream = new BufferedOutputStream(response.getOutputStream());
        ){
            // 缓冲区
            byte[] buffer = new byte[8192];
            // Headers must be set before the copy loop; once buffered bytes flush, the response is
            // committed and later header changes are ignored.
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
            // Read or write failures are rethrown unchecked, keeping only the original message
            // text.
            throw new RuntimeException("文件下载异常："+e.getMessage());
        }
    }
}
