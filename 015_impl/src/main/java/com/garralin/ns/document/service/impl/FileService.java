/*
 * Keeps FileData records (directory entries and stored files) through FileRepository and writes
 * uploaded files to disk. Most queries take a filter string that QuerySpecification reads as
 * semicolon-joined clauses, plus a sort string parsed by QueryParamUtil. The tree queries load a
 * flat list, then link each entry to its children by pid. Uploads are written to a per-day folder
 * under the directory held in the "uploadFile-dir" system config entry. Deleting an entry removes
 * its rows first, then the files those rows point to.
 */
package com.garralin.ns.document.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.common.support.StringUtils;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.document.dao.FileRepository;
import com.garralin.ns.document.domain.FileData;
import com.garralin.ns.document.service.IFileService;
import com.garralin.ns.sys.dao.system.SysConfigRepository;
import com.garralin.ns.sys.domain.system.SysConfig;
import com.garralin.ns.sys.domain.system.SysUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.pdfbox.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FileService extends BaseService implements IFileService {
    /**
     * Injected from the project.workDir property.
     */
    @Value("${project.workDir}")
    protected String workDir;

    @Resource
    SysConfigRepository sysConfigRepository;

    @Resource
    FileRepository fileRepository;

    /**
     * Used only to report files that could not be removed during deleteOne.
     */
    private Logger logger = LoggerFactory.getLogger(FileService.class);

    /**
     * start is passed to PageRequest.of as the page index, not a row offset, and limit is the page
     * size.
     */
    @Override
    public Page<FileData> queryByFilter(String filterParam, String sortParam, int start, int limit) throws Exception {
       Page<FileData> pager = fileRepository.findAll(new QuerySpecification(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
        return  pager;
    }

    @Override
    public List<FileData> queryByFilter(String filterParam, String sortParam) throws Exception {
        List<FileData> list = new ArrayList<>();

        list = fileRepository.findAll(new QuerySpecification(filterParam), QueryParamUtil.parseSortParams(sortParam));
        return list;
    }

    /**
     * A non-blank name selects a level-1 entry with that exact name, and the result comes from
     * queryAllDataById for that entry's id. If no such entry exists, the result is an empty list.
     * A blank name falls back to a plain filtered query.
     */
    @Override
    public List<FileData> queryByFilter(String filterParam, String sortParam, String name) throws Exception {
        List<FileData> list = new ArrayList<>();
        if (StrUtil.isNotBlank(name)) {
            FileData fileData = fileRepository.findOne(new QuerySpecification<FileData>("Q_level_N_EQ=1;Q_name_S_EQ=" + name)).orElse(null);
            if (ObjectUtil.isNotNull(fileData) && ObjectUtil.isNotNull(fileData.getId())) {
                list = queryAllDataById(fileData.getId(), filterParam, sortParam);
            }
        } else {
            list = fileRepository.findAll(new QuerySpecification(filterParam), QueryParamUtil.parseSortParams(sortParam));
        }
        return list;
    }

    /**
     * Builds a tree from the filtered rows with constructCatalogTree, so each parent's children
     * end up sorted.
     */
    @Override
    public List<FileData> queryTreeByFilter(String filterParam, String sortParam) {
        List<FileData> results = fileRepository.findAll(new QuerySpecification(filterParam), QueryParamUtil.parseSortParams(sortParam));
        return constructCatalogTree(results);
    }

    /**
     * Chooses rows the same way as the three-argument queryByFilter, then builds a catalog tree
     * from them.
     */
    @Override
    public List<FileData> queryTreeByFilter(String filterParam, String sortParam, String name) {
        List<FileData> results = new ArrayList<FileData>();
        if (StrUtil.isNotBlank(name)) {
            FileData fileData = fileRepository.findOne(new QuerySpecification<FileData>("Q_level_N_EQ=1;Q_name_S_EQ=" + name)).orElse(null);
            if (ObjectUtil.isNotNull(fileData) && ObjectUtil.isNotNull(fileData.getId())) {
                results = queryAllDataById(fileData.getId(), filterParam, sortParam);
            }
        } else {
            results = fileRepository.findAll(new QuerySpecification(filterParam), QueryParamUtil.parseSortParams(sortParam));
        }
        return constructCatalogTree(results);
    }

    /**
     * This query has no sort order. The tree comes from constructFileTree, which leaves child
     * lists in repository order.
     */
    @Override
    public List<FileData> queryAll(String filterParam) throws Exception {
        List<FileData> results = fileRepository.findAll(new QuerySpecification(filterParam));
        return constructFileTree(results);
    }

    //保存目录
    @Override
    public FileData addFile(FileData fileData, SysUser user) throws Exception {
        // Only top-level entries (pid null or "-1") get a sort value here. Other entries keep
        // whatever sort they arrived with.
        if (ObjectUtil.isNull(fileData.getPid()) || "-1".equals(fileData.getPid())) {
            Integer maxSort = fileRepository.queryMaxSortByParentId(fileData.getPid());
            // A null or non-positive maximum counts as 0, so the first top-level entry gets sort
            // 1. If the maximum is 3, the new entry gets 4.
            if (ObjectUtil.isEmpty(maxSort) || maxSort <= 0) {
                maxSort = 0;
            }
            fileData.setSort(maxSort + 1);
        }

        if (ObjectUtil.isNull(fileData.getName())) {
            String message = "名称不能为空";
            throw new Exception(message);
        }

        // The duplicate check always matches on name and adds pid, level and filetype only when
        // they are set. For name "a", pid "p1" and level 2 the filter is
        // "Q_name_S_EQ=a;Q_pid_S_EQ=p1;Q_level_N_EQ=2".
        String filterParam = "Q_name_S_EQ=" + fileData.getName();

        if (StringUtils.isNotBlank(fileData.getPid())) {
            filterParam += ";Q_pid_S_EQ=" + fileData.getPid();
        }

        if (ObjectUtil.isNotEmpty(fileData.getLevel())) {
            filterParam += ";Q_level_N_EQ=" + fileData.getLevel();
        }

        if (ObjectUtil.isNotEmpty(fileData.getFiletype())) {
            filterParam += ";Q_filetype_N_EQ=" + fileData.getFiletype();
        }

        long nameCount = fileRepository.count(new QuerySpecification(filterParam));
        if (nameCount > 0) {
            String message = "同一级目录下名称不能重复，名称【" + fileData.getName() + "】已存在!";
            throw new Exception(message);
        }

        // The owner is stamped only after both checks pass, just before the save.
        fileData.setUsername(user.getUsername());
        fileData.setUserid(user.getId());

        return fileRepository.save(fileData);
    }

    /**
     * Each row returned for id contributes one id and two paths, its absoluteurl and its
     * absoluteimgurl. A null value is replaced by the string "null", which the file loop skips.
     */
    @Override
    public void deleteOne(String id) throws Exception {
        List<FileData> mapList = fileRepository.queryFileDataByByParentId(id);
        List<String> ids = new ArrayList<>();
        List<String> absoluteUrls = new ArrayList<>();
        for (FileData map : mapList) {
            ids.add(ObjectUtil.isNotNull(map.getId()) ? map.getId() : "null");
            absoluteUrls.add(ObjectUtil.isNotNull(map.getAbsoluteurl()) ? map.getAbsoluteurl() : "null");
            absoluteUrls.add(ObjectUtil.isNotNull(map.getAbsoluteimgurl()) ? map.getAbsoluteimgurl() : "null");
        }

        if (ObjectUtil.isNull(ids)) {
            return;
        }

        // Rows are removed before their files. A file that cannot be deleted is logged and the
        // remaining files are still deleted.
        fileRepository.deleteFileDataByIds(ids);
        //删除文件
        if (ObjectUtil.isNotNull(absoluteUrls)) {
            for (String absoluteurl : absoluteUrls) {
                if (ObjectUtil.isNotNull(absoluteurl) && !"null".equals(absoluteurl)) {
                    try {
                        this.deleteFile(absoluteurl);
                    } catch (Exception e) {
                        logger.warn("删除文件失败: " + absoluteurl, e);
                    }
                }
            }
        }
    }

    @Override
    public FileData findOne(String id) {
        FileData fileData = fileRepository.findById(id).orElse(null);
        return fileData;
    }

    @Override
    public void saveFileData(FileData fileData) {
        fileRepository.save(fileData);
    }

    /**
     * Throws the same message whether the path is null or the file does not exist. The boolean
     * result of File.delete is not checked.
     */
    @Override
    public void deleteFile(String absoluteurl) throws Exception {
        if (ObjectUtil.isNull(absoluteurl)) {
            String message = "文件不存在，请联系管理员!";
            throw new Exception(message);
        }

        File file = new File(absoluteurl);
        if (!file.exists()) {
            String message = "文件不存在，请联系管理员!";
            throw new Exception(message);
        }

        file.delete();
    }

    @Override
    public long count(String filterParam) {
        return fileRepository.count(new QuerySpecification(filterParam));
    }

    /**
     * Does the same lookup as findOne: a plain primary-key read that returns null when nothing
     * matches.
     */
    @Override
    public FileData findOneImage(String id) {
        return fileRepository.findById(id).orElse(null);
    }

    @Override
    public byte[] getFile(FileData file) {
        byte[] fileStream = null;
        try {
            // Reads the stored file (absoluteurl) and loads the whole file into memory. An
            // IOException makes the result null.
            String path = file.getAbsoluteurl();
            File file1 = new File(path);
            try (InputStream input = new FileInputStream(file1)) {
                fileStream = IOUtils.toByteArray(input);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileStream;
    }

    /**
     * Collects the ids from queryIdsByParentId and adds them to the caller's filter. One id adds
     * an EQ clause, and several ids add an IN clause with comma-separated values. If there are no
     * ids, an empty list is returned without running the query.
     */
    @Override
    public List<FileData> queryAllDataById(String id, String filterParam, String sortParam) {
        List<FileData> fileDataList = new ArrayList<>();
        List<String> ids = fileRepository.queryIdsByParentId(id);
        if (ids != null && ids.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(filterParam);
            if (ids.size() == 1) {
                stringBuffer.append(";Q_id_S_EQ=" + ids.get(0));
            } else if (ids.size() > 1) {
                for (int i = 0; i < ids.size(); i++) {
                    if (i == 0) {
                        stringBuffer.append(";Q_id_S_IN=" + ids.get(i));
                    }
                    stringBuffer.append("," + ids.get(i));
                }
            }
            fileDataList = fileRepository.findAll(new QuerySpecification(stringBuffer.toString()), QueryParamUtil.parseSortParams(sortParam));
            return fileDataList;
        }
        return fileDataList;
    }

    /**
     * Builds the same id clause as the list version but returns one page. If there are no ids, the
     * result is null rather than an empty page.
     */
    @Override
    public Page<FileData> queryAllDataById(String id, String filterParam, String sortParam, int start, int limit) {
        List<String> ids = fileRepository.queryIdsByParentId(id);
        if (ids != null && ids.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(filterParam);
            if (ids.size() == 1) {
                stringBuffer.append(";Q_id_S_EQ=" + ids.get(0));
            } else if (ids.size() > 1) {
                for (int i = 0; i < ids.size(); i++) {
                    if (i == 0) {
                        stringBuffer.append(";Q_id_S_IN=" + ids.get(i));
                    }
                    stringBuffer.append("," + ids.get(i));
                }
            }
            Page<FileData> file = fileRepository.findAll(new QuerySpecification(stringBuffer.toString()), PageRequest.of(start,limit,QueryParamUtil.parseSortParams(sortParam)));
            return file;
        }
        return null;
    }

    /**
     * Returns "" when the key is missing or its value is blank, so callers always get a non-null
     * string.
     */
    @Override
    public String querySysConfig(String key) {
        SysConfig config = sysConfigRepository.queryByKey(key);
        if (config != null && !org.apache.commons.lang3.StringUtils.isBlank(config.getValue())) {
            return config.getValue();
        }
        return "";
    }

    @Override
    public String uploadFile(MultipartFile file, FileData fileData) throws Exception {
        String sourceFileName = file.getOriginalFilename();//原始文件名称
        // The extension comes from the original name even when a display name is given. For
        // "report.pdf" the base is "report" and the type is ".pdf". A name without a dot has an
        // empty type.
        int dot = sourceFileName.lastIndexOf(".") < 0 ? sourceFileName.length() : sourceFileName.lastIndexOf(".");
        // A non-null fileData name replaces the original base name on disk. The extension still
        // comes from the original name.
        String uploadFileName = ObjectUtil.isNotNull(fileData.getName()) ? fileData.getName() : sourceFileName.substring(0, dot);//文件名称，用于显示
        String uploadFileType = sourceFileName.substring(dot);//文件类型

        File uploadFileSave = null;//保存文件流

        //获取保存路径
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        StringBuffer sysConfig = new StringBuffer();
        // The root folder is the configured directory plus "fileResource". mkdirs creates any
        // missing parents.
        sysConfig.append(querySysConfig("uploadFile-dir") + File.separator + "fileResource");//获取配置文件保存文件目录，拼接日期格式的文件夹
        File file1 = new File(sysConfig.toString());
        if (!file1.exists()) {
            file1.mkdirs();
        }

        // The same buffer is extended in place with a yyyy-MM-dd folder and later with the file
        // name. The buffer therefore always holds the full path built so far.
        sysConfig = sysConfig.append(File.separator + sdf.format(new Date()));
        file1 = new File(sysConfig.toString());
        // mkdir is enough here because the parent folder was created just above.
        if (!file1.exists()) {
            file1.mkdir();
        }
        //拼接文件保存目录
        String tempFileName = sysConfig.append(File.separator + uploadFileName + uploadFileType).toString();

        //创建文件
        uploadFileSave = new File(tempFileName);
        // The path check runs before the output stream is opened, so a rejected name never creates
        // or truncates a file. A file already at an accepted path is overwritten, because
        // FileOutputStream truncates it.
        checkInsideFolder(file1, uploadFileSave);

        InputStream in = file.getInputStream();
        FileOutputStream out;
        // If the output cannot be opened, the input stream is closed here before rethrowing,
        // because the later finally block does not cover this step.
        try {
            out = new FileOutputStream(uploadFileSave);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            //建立缓存空间
            byte[] buffer2 = new byte[1024 * 1024];
            //设置循环变量
            int len = 0;
            // Copies in 1 MiB chunks until read returns -1 at end of stream.
            while ((len = in.read(buffer2)) > 0) {
                out.write(buffer2, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a copy error the partial file is removed and the error is passed on.
            out.close();
            uploadFileSave.delete();
            throw e;
        } finally {
            // Both streams are closed on success and on failure.
            in.close();
            out.close();
        }

        return uploadFileSave.getAbsolutePath();
    }

    /**
     * Works the same way as the FileData overload, except that the display name comes from
     * fileName when it is non-null.
     */
    @Override
    public String uploadFile(MultipartFile file, String fileName) throws Exception {
        String sourceFileName = file.getOriginalFilename();//原始文件名称
        int dot = sourceFileName.lastIndexOf(".") < 0 ? sourceFileName.length() : sourceFileName.lastIndexOf(".");
        String uploadFileName = ObjectUtil.isNotNull(fileName) ? fileName : sourceFileName.substring(0, dot);//文件名称，用于显示
        String uploadFileType = sourceFileName.substring(dot);//文件类型

        File uploadFileSave = null;// 保存文件流

        //获取保存路径
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        StringBuffer sysConfig = new StringBuffer();
        sysConfig.append(querySysConfig("uploadFile-dir") + File.separator + "fileResource");  // 获取上传文件的保存路径
        File file1 = new File(sysConfig.toString());
        if (!file1.exists()) {
            file1.mkdirs();
        }

        // Adds the daily folder to the same buffer, exactly as the other overload does.
        sysConfig = sysConfig.append(File.separator + sdf.format(new Date()));
        file1 = new File(sysConfig.toString());
        if (!file1.exists()) {
            file1.mkdir();
        }
        // 文件保存路径
        String tempFileName = sysConfig.append(File.separator + uploadFileName + uploadFileType).toString();

        // 创建文件
        uploadFileSave = new File(tempFileName);
        // Rejects a file name whose canonical path would fall outside the daily folder.
        checkInsideFolder(file1, uploadFileSave);

        // 保存文件
        InputStream in = file.getInputStream();
        OutputStream out;
        try {
            // Closes the input stream before rethrowing if the output file cannot be opened.
            out = new FileOutputStream(uploadFileSave);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            //建立缓存空间
            byte[] buffer2 = new byte[1024 * 1024];
            //设置循环变量
            int len = 0;
            while ((len = in.read(buffer2)) > 0) {
                out.write(buffer2, 0, len);
            }
        } catch (Exception e) {
            // Closes the output and removes the partial file before passing the error on.
            e.printStackTrace();
            out.close();
            uploadFileSave.delete();
            throw e;
        } finally {
            in.close();
            out.close();
        }

        return uploadFileSave.getAbsolutePath();
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved before the check. A
     * separator is added to the base so that a sibling folder whose name merely starts with the
     * same text does not pass. For example, a target named "../x" resolves to the parent of folder
     * and is rejected.
     */
    private void checkInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("文件名称不合法: " + target.getName());
        }
    }

    /**
     * Groups entries by pid, ignoring empty pids and "-1". Each group is sorted by FileData's
     * natural ordering and attached as the children of the entry whose id matches. Only entries at
     * the smallest level found in the list are returned as roots. For an empty list the result is
     * empty.
     */
    private List<FileData> constructCatalogTree(List<FileData> catalogs) {
        //暂时通过最小值判断可能有问题
        int minLevel = 999999;
        Map<String, List<FileData>> mapParam = new HashMap<>();
        for (FileData catalog : catalogs) {
            String key = catalog.getPid();
            if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(catalog);
                } else {
                    List<FileData> initCatalog = new ArrayList<>();
                    initCatalog.add(catalog);
                    mapParam.put(key, initCatalog);
                }
            }
            // Tracks the smallest level so that roots can be picked even when the rows start below
            // level 1.
            if (catalog.getLevel() < minLevel) {
                minLevel = catalog.getLevel();
            }
        }
        for (String key : mapParam.keySet()) {
            List<FileData> myCatalogs = mapParam.get(key);
            Collections.sort(myCatalogs);
        }
        List<FileData> results = new ArrayList<>();
        // Every entry with children gets them attached, including non-root entries. Nesting
        // therefore goes as deep as the rows allow.
        for (FileData catalog : catalogs) {
            String key = catalog.getId();
            if (!StringUtils.isEmpty(key)) {
                if (mapParam.containsKey(key)) {
                    catalog.setChildren(mapParam.get(key));
                }
            }
        }

        // An entry whose parent is not in the list and whose level is above the minimum appears in
        // no returned subtree.
        for (FileData catalog : catalogs) {
            if (catalog.getLevel() == minLevel) {
                results.add(catalog);
            }
        }

        return results;
    }

    /**
     * Uses the same grouping and root selection as constructCatalogTree, but child lists keep the
     * order in which the rows were given.
     */
    private List<FileData> constructFileTree(List<FileData> lists) {
        //暂时通过最小值判断可能有问题
        int minLevel = 999999;
        Map<String, List<FileData>> mapParam = new HashMap<>();
        for (FileData file : lists) {
            String key = file.getPid();
            if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(file);
                } else {
                    List<FileData> initFile = new ArrayList<>();
                    initFile.add(file);
                    mapParam.put(key, initFile);
                }
            }
            if (file.getLevel() < minLevel) {
                minLevel = file.getLevel();
            }
        }

        List<FileData> results = new ArrayList<>();

        // Attaches children to every entry that has them, so deeper levels are linked as well.
        for (FileData file : lists) {
            String key = file.getId();
            if (!StringUtils.isEmpty(key)) {
                if (mapParam.containsKey(key)) {
                    file.setChildren(mapParam.get(key));
                }
            }
        }

        // Roots are the entries whose level equals the smallest level seen in the list.
        for (FileData file : lists) {
            if (file.getLevel() == minLevel) {
                results.add(file);
            }
        }

        return results;
    }
}
