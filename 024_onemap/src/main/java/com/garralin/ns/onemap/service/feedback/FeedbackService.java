/*
 * Handles user feedback: stores uploaded files under a configured directory, saves feedback with
 * the caller's network address, and pages, answers, deletes and marks feedback as read. addFile
 * gets the upload root from the system config table through querySysConfig. It then builds a
 * catalog/day/file path, checks that each step stays inside the root, streams the upload to disk
 * and returns its absolute path. Before saving, saveFeedback fills in the creation time and the
 * address that getIp resolves.
 */
package com.garralin.ns.onemap.service.feedback;

import cn.hutool.core.util.ObjectUtil;

import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.feedback.FeedbackRepository;
import com.garralin.ns.onemap.domain.feedback.Feedback;
import com.garralin.ns.sys.dao.system.SysConfigRepository;
import com.garralin.ns.sys.domain.system.SysConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FeedbackService extends BaseService {

    @Autowired
    SysConfigRepository sysConfigDao;

    @Autowired
    FeedbackRepository feedbackDao;


    public String addFile(MultipartFile file, String catalogName) throws Exception {

        String sourceFileName = file.getOriginalFilename();
        // "report.pdf" becomes "report@<millis>" plus ".pdf", so repeated uploads of one name do
        // not collide; a name with no "." keeps the whole name and gets no extension.
        int dotIndex = sourceFileName.lastIndexOf(".");
        String uploadFileName = (dotIndex < 0 ? sourceFileName : sourceFileName.substring(0, dotIndex))
                +"@"+ System.currentTimeMillis();
        String uploadFileType = dotIndex < 0 ? "" : sourceFileName.substring(dotIndex);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        StringBuffer sysConfig = new StringBuffer();
        String uploadRoot = querySysConfig("uploadFile-dir") + File.separator;
        // Paths are made absolute and normalized before startsWith, so a catalogName such as ../x
        // that climbs out of the upload root is rejected before any directory is created.
        Path rootPath = Paths.get(uploadRoot).toAbsolutePath().normalize();
        sysConfig.append(uploadRoot + catalogName);

        Path catalogPath = Paths.get(sysConfig.toString()).toAbsolutePath().normalize();
        if (!catalogPath.startsWith(rootPath)) {
            throw new IllegalArgumentException("Invalid catalog name: " + catalogName);
        }

        File file1 = new File(sysConfig.toString());
        // mkdir creates only this one level, so the upload root itself must already exist for the
        // catalog folder to be made.
        if(!file1.exists())
            file1.mkdir();

        // A per-day folder in yyyy-MM-dd form is added under the catalog, giving
        // root/catalog/day/file.
        sysConfig.append(File.separator + sdf.format(new Date()));
        Path datePath = Paths.get(sysConfig.toString()).toAbsolutePath().normalize();
        file1 = new File(sysConfig.toString());
        if(!file1.exists())
            file1.mkdir();

        String tempFileName = sysConfig.append(File.separator+uploadFileName+uploadFileType).toString();
        File uploadFileSave = new File(tempFileName);
        Path uploadFilePath = uploadFileSave.toPath().toAbsolutePath().normalize();
        // The file's parent must equal the day folder, so a source name with separators or ..
        // segments, which would land somewhere else, is refused.
        if (!datePath.startsWith(rootPath) || !datePath.equals(uploadFilePath.getParent())) {
            throw new IllegalArgumentException("Invalid file name: " + sourceFileName);
        }

        //开始保存文件
        InputStream in = file.getInputStream();
        OutputStream out;
        // If the output file cannot be opened, the input stream is closed here and the error is
        // rethrown, because the finally below covers only the copy.
        try {
            out = new FileOutputStream(uploadFileSave);
        } catch (Exception e) {
            in.close();
            throw e;
        }
        try {
            // Copies in 1 MiB chunks. A read or write error is printed and returned as an empty
            // string instead of an exception, and both streams are closed in either case.
            byte buffer[] = new byte[1024*1024];
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer,0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            in.close();
            out.close();
        }

        return uploadFileSave.getAbsolutePath();
    }

    /**
     * Returns the configured value for key, or an empty string when no row exists or the value is
     * blank, so callers never get null from here.
     */
    public String querySysConfig(String key) {
        SysConfig config = sysConfigDao.queryByKey(key);
        if(config != null && !StringUtils.isBlank(config.getValue()))
        {
            return config.getValue();
        }else
            return "";
    }

    public void saveFeedback(Feedback feedback, HttpServletRequest request) {

        if(ObjectUtil.isNull(feedback.getCreatetime())){
            feedback.setCreatetime(new Date());
        }

        String ip=getIp(request);

        feedback.setIp(ip);

        feedbackDao.save(feedback);
    }

    /**
     * Takes the first entry of X-Forwarded-For, so "a, b" gives "a". If that header is empty or
     * equals unknown in any letter case, X-Real-IP is tried under the same rule, then the
     * request's remote address.
     */
    public  String  getIp(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (org.apache.commons.lang.StringUtils.isNotEmpty(ip) && !"unKnown".equalsIgnoreCase(ip)) {
            int index = ip.indexOf(",");
            if(index != -1){
                return ip.substring(0,index);
            }else{
                return ip;
            }
        }
        ip = request.getHeader("X-Real-IP");
        if (org.apache.commons.lang.StringUtils.isNotEmpty(ip) && !"unKnown".equalsIgnoreCase(ip)) {
            return ip;
        }
        return request.getRemoteAddr();
    }

    public Page<Feedback> queryByFilter(String filterParam, String sortParam, int start, int limit) {

        // As in other paged queries here, start is a zero-based page index for PageRequest.of.
        Page<Feedback> pager = feedbackDao.findAll(new QuerySpecification(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));

        return pager;
    }

    public void saveApply(String id, String answer) {

        Feedback oneApply = feedbackDao.findById(id).orElse(null);

        // Answering stores the text and sets status to 1 in the same save.
        oneApply.setAnswer(answer);
        oneApply.setStatus(1);

        feedbackDao.save(oneApply);

    }

    public void deleteOne(String id) {

        feedbackDao.deleteById(id);

    }

    public void updateFeedbackIsRead(String userId, String id) {
        // A blank id marks every feedback of the user as read; otherwise only the one that matches
        // both user and id.
        if(org.apache.commons.lang.StringUtils.isNotBlank(id)) {
            feedbackDao.updateFeedbackIsReadByUserIdOptionId(userId,id);
        }else {
            feedbackDao.updateFeedbackIsReadByUserId(userId);
        }
    }
}
