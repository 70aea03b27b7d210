/*
 * Declares the encryption-record service: paged queries over BizEncryptRecords, point and WKT
 * conversion, records saved from uploaded files, pause and continue by id, and format conversions.
 * IService adds generic CRUD.
 */
package com.garralin.ns.onemap.encrypttool.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.encrypttool.entity.BizEncryptRecords;
import com.garralin.ns.onemap.encrypttool.entity.EncryptType;

import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.springframework.web.multipart.MultipartFile;

public interface BizEncryptRecordsService extends IService<BizEncryptRecords>  {
    IPage<BizEncryptRecords> queryPageByFilter(String filterParam,String sortParam,int page,int size) throws Exception;

    /**
     * Same paging query with an extra tasktype filter.
     */
    IPage<BizEncryptRecords> queryPageByFilter(String tasktype,String filterParam,String sortParam,int page,int size) throws Exception;

    double[] pointEncrypt(double X,double Y) throws Exception;

    String saveEncryptRecords(MultipartFile file);

    String saveEncryptRecordsAsync(MultipartFile file);
    /**
     * The listener calls this with Encrypt on query geometries and Decrypt on result geometries,
     * and keeps the input geometry if it throws.
     */
    String wktEncrypt(String wkt,EncryptType encryptType)  throws Exception;

    boolean pauseById(String id);

    boolean continueById(String id);

    List<Coordinate[]> fromWKT(String wkt);

    String saveFormatConvertRecords(MultipartFile file,String sourceFormat);

    String saveShpToTxtRecords(MultipartFile file);
}
