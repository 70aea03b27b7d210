/*
 * Declares the contract for FileData records: filtered and sorted queries in paged, list and tree
 * forms, creating, finding, saving and deleting records, reading a file's bytes, a configuration
 * lookup by key, and multipart uploads that return a String.
 */
package com.garralin.ns.document.service;

import com.garralin.ns.document.domain.FileData;
import com.garralin.ns.sys.domain.system.SysUser;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.web.multipart.MultipartFile;

public interface IFileService {

    /**
     * Only this overload and the paged queryAllDataById return a Page sized by start and limit;
     * the list overloads take the same filter and sort strings.
     */
    Page<FileData> queryByFilter(String filterParam, String sortParam, int start, int limit) throws Exception;

    List<FileData> queryByFilter(String filterParam, String sortParam) throws Exception;

    List<FileData> queryByFilter(String filterParam, String sortParam, String name) throws Exception;

    List<FileData> queryTreeByFilter(String filterParam, String sortParam);

    List<FileData> queryTreeByFilter(String filterParam, String sortParam, String name);

    List<FileData> queryAll(String filterParam) throws Exception;

    FileData addFile(FileData fileData, SysUser user) throws Exception;

    void deleteOne(String id) throws Exception;

    FileData findOne(String id);

    void saveFileData(FileData fileData);

    void deleteFile(String absoluteurl) throws Exception;

    long count(String filterParam);

    FileData findOneImage(String id);

    byte[] getFile(FileData file);

    List<FileData> queryAllDataById(String id, String filterParam, String sortParam);

    Page<FileData> queryAllDataById(String id, String filterParam, String sortParam, int start, int limit);

    String querySysConfig(String key);

    /**
     * One upload overload takes a FileData record with the part; the other takes only a file name.
     */
    String uploadFile(MultipartFile file, FileData fileData) throws Exception;

    String uploadFile(MultipartFile file, String fileName) throws Exception;
}
