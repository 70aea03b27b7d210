/*
 * Stores atlas records, which are catalog nodes and uploaded images, through AtlasRepository. The
 * image bytes live on a shared disk or in a MinIO bucket, chosen by the AtlasIOMethod system
 * setting that deleteOne and saveAtlasReport read through FileService on each call. Filter strings
 * become a QuerySpecification for paged, unpaged and tree queries. For images, saving writes a
 * thumbnail at a tenth of the size and records where it lives, and deleting removes the image
 * files before the row. New rows are placed after their siblings, and sort renumbers siblings to
 * move one of them.
 */
package com.garralin.ns.document.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.document.dao.AtlasRepository;
import com.garralin.ns.document.domain.Atlas;

import io.minio.GetObjectArgs;
import io.minio.MinioClient;
import io.minio.RemoveObjectArgs;
import io.minio.UploadObjectArgs;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class AtlasService extends BaseService {

    // 工作目录
    @Value("${project.workDir}")
    protected String workDir;

    @Autowired
    AtlasRepository atlasDao;

    @Autowired
    FileService fileService;

    private Logger logger = LoggerFactory.getLogger(AtlasService.class);

    /**
     * start goes to PageRequest.of as the zero-based page index, not a row offset, and limit is
     * the page size. QueryParamUtil turns sortParam into a Sort.
     */
    public Page<Atlas> queryByFilter(String filterParam, String sortParam, int start, int limit) throws Exception {
        Page<Atlas> pager = atlasDao.findAll(
                new QuerySpecification(filterParam),
                PageRequest.of(start, limit,QueryParamUtil.parseSortParams(sortParam)));
        return pager;
    }

    /**
     * Same filter and sort as the paged variant, but returns every match.
     */
    public List<Atlas> queryByFilter(String filterParam, String sortParam) throws Exception {
        List<Atlas> list = new ArrayList<>();
        list = atlasDao.findAll(
                new QuerySpecification(filterParam),
                QueryParamUtil.parseSortParams(sortParam));
        return list;
    }

    /**
     * Ignores any caller sort and orders by regioncode, then sort. Each node's children list keeps
     * that order after the tree is built.
     */
    public List<Atlas> queryAll(String filterParam) throws Exception {
        List<Atlas> results = atlasDao.findAll(
                new QuerySpecification(filterParam),
                QueryParamUtil.parseSortParams("SORT_regioncode_ASC;SORT_sort_ASC"));
        return constructAtlasTree(results);
    }

    /**
     * First pass groups rows under their pid, skipping blank and "-1", and finds the smallest
     * level. Second pass gives each row the group whose pid equals its id. Only rows at the
     * smallest level are returned. Example: levels 2, 3, 3, with both level-3 rows pointing at the
     * level-2 row, return one root holding two children. An empty input leaves minLevel at 999999
     * and returns an empty list.
     */
    private List<Atlas> constructAtlasTree(List<Atlas> lists) {
        int minLevel = 999999;
        Map<String, List<Atlas>> mapParam = new HashMap<String, List<Atlas>>();
        for (Atlas atlas : lists) {
            String key = atlas.getPid();
            if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(atlas);
                } else {
                    List<Atlas> initAtlas = new ArrayList<Atlas>();
                    initAtlas.add(atlas);
                    mapParam.put(key, initAtlas);
                }
            }
            if (atlas.getLevel() < minLevel) {
                minLevel = atlas.getLevel();
            }
        }
        List<Atlas> results = new ArrayList<>();
        for (Atlas atlas : lists) {
            String key = atlas.getId();
            if (!StringUtils.isEmpty(key)) {
                if (mapParam.containsKey(key)) {
                    // Child lists come from the shared map, so a row placed in a parent's list
                    // still receives its own children here, giving a tree of any depth.
                    atlas.setChildren(mapParam.get(key));
                }
            }
        }
        //根据层级制作树

        for (Atlas atlas : lists) {
            if (atlas.getLevel() == minLevel) {
                results.add(atlas);
            }
        }
        return results;
    }

    /**
     * Removes the stored image files, then the row. A MinIO failure is printed and swallowed, so
     * the row is deleted even when the objects remain. Any other AtlasIOMethod value deletes only
     * the row.
     */
    public void deleteOne(String id) throws Exception {
        String atlasIOMethod = fileService.querySysConfig("AtlasIOMethod");
        Atlas atlas = atlasDao.findById(id).orElse(null);
        if (atlasIOMethod.equals("share")) {//删除共享盘中的图像
            // In share mode, absolutepath and compressimgpath are local file paths; the boolean
            // result of File.delete is not checked.
            if (StringUtils.isNotBlank(atlas.getAbsolutepath())) {
                File file = new File(atlas.getAbsolutepath());
                file.delete();
            }
            if (StringUtils.isNotBlank(atlas.getCompressimgpath())) {
                File file = new File(atlas.getCompressimgpath());
                file.delete();
            }

        } else if (atlasIOMethod.equals("minio")) {//删除存在Minio中的图像
            // In MinIO mode, absolutepath holds the bucket name and storeName the object key.
            String bucketName = atlas.getAbsolutepath();
            String fileType = atlas.getFiletype();
            String fileName = atlas.getStoreName();
            // The file type is appended unless it is already there: storeName "a/b" with type
            // "jpg" gives "a/b.jpg", while "a/b.jpg" stays as it is.
            String rmName = fileName + "." + fileType;
            if (fileName != null && fileName.endsWith("." + fileType)) {
                rmName = fileName;
            }
            if (StringUtils.isNotBlank(bucketName) && StringUtils.isNotBlank(fileType) && StringUtils.isNotBlank(fileName)) {
                String MinioClient = fileService.querySysConfig("MinioClient");
                String MINIO_ACCESS_KEY = fileService.querySysConfig("MINIO_ACCESS_KEY");
                String MINIO_SECRET_KEY = fileService.querySysConfig("MINIO_SECRET_KEY");
                MinioClient minioClient = io.minio.MinioClient.builder().endpoint(MinioClient).credentials(MINIO_ACCESS_KEY, MINIO_SECRET_KEY).build();
                try {
                    minioClient.removeObject(RemoveObjectArgs.builder().bucket(bucketName).object(rmName).build());
                    //删除缩略图
                    String thumailName = rmName.replace(".", "_thumail.");
                    // The thumbnail key replaces every dot in the object name with "_thumail.", so
                    // "b.jpg" becomes "b_thumail.jpg". This matches the key saveAtlasReport
                    // uploads when storeName already carries the extension.
                    minioClient.removeObject(RemoveObjectArgs.builder().bucket(bucketName).object(thumailName).build());

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

        // Runs for every storage mode, after the file cleanup.
        atlasDao.deleteById(id);
    }

    /**
     * The repository lookup by name returns a list, so several rows may match.
     */
    public List<Atlas> findOne(String name) {
        List<Atlas> atlas = atlasDao.queryOne(name);
        return atlas;
    }

    /**
     * Returns null when no row has this id.
     */
    public Atlas findOneImage(String id) {
        Atlas atlas = atlasDao.findById(id).orElse(null);
        return atlas;
    }

    /**
     * Narrows the caller's filter to the ids returned by queryIdsByParentId, with an EQ clause for
     * one id or an IN clause for several, then pages like queryByFilter. Returns null, not an
     * empty page, when no ids come back.
     */
    public Page<Atlas> queryAllDataById(String id, String filterParam, String sortParam, int start, int limit) {
        List<String> ids = atlasDao.queryIdsByParentId(id);
        if (ids != null && ids.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(filterParam);
            if (ids.size() == 1) {
                stringBuffer.append(";Q_id_S_EQ=" + ids.get(0));
            } else if (ids.size() > 1) {
                for (int i = 0; i < ids.size(); i++) {
                    if (i == 0) {
                        // With several ids, the first one is written by both appends: ids a and b
                        // give ";Q_id_S_IN=a,a,b".
                        stringBuffer.append(";Q_id_S_IN=" + ids.get(i));
                    }
                    stringBuffer.append("," + ids.get(i));
                }
            }
            String newFilterParam = stringBuffer.toString();
            Page<Atlas> atlas = atlasDao.findAll(
                    new QuerySpecification(newFilterParam),
                    PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
            return atlas;
        }
        return null;
    }

    //添加一个目录
    public void addOneCatalog(Atlas atlas) throws Exception {
        // A new row (blank id) gets the largest sort under its pid plus one, or 1 when the parent
        // has no children. An existing row keeps its sort.
        if (StringUtils.isBlank(atlas.getId())) {
            Integer maxSort = atlasDao.queryMaxSortByParentId(atlas.getPid());
            if (maxSort == null) {
                maxSort = 0;
            }
            atlas.setSort(maxSort + 1);
        }
        if (atlas.getCreatetime()==null){
            atlas.setCreatetime(new Date());;
        }
        // The year is the last space-separated token of createtime's toString; for java.util.Date
        // that text ends with the year.
        String[] yearArray = atlas.getCreatetime().toString().split(" ");
        String year = yearArray[yearArray.length - 1];
        atlas.setYear(year);
        atlasDao.save(atlas);
    }

    // 上传报告信息也存一份缩略图
    public void saveAtlasReport(Atlas atlas) throws Exception {
        // Makes a thumbnail for image files in the configured storage mode, sets the year and, for
        // new rows, the next sibling sort, then saves. Thumbnail errors go to
        // BaseResponse.buildFailuaResponse, whose result is not used, so the row is still saved
        // without compressimgpath.
        String atlasIOMethod = fileService.querySysConfig("AtlasIOMethod");
        String fileType = atlas.getFiletype();
        if (atlasIOMethod.equals("share")) {//上传至共享盘
            if (ObjectUtil.isNull(atlas.getCreatetime())){//创建时间没有设置,使用当前时间
                atlas.setCreatetime(new Date());
            }
            String url = atlas.getUrl();
            String absolutepath = atlas.getAbsolutepath();
            //缩略图 处理 先放入源文件夹下 再往返回参数变量内设置 网络路径
            String uploadCompressImgPath = absolutepath.substring(0, absolutepath.lastIndexOf(File.separator)) + File.separator + atlas.getName() + "_thumail." + atlas.getFiletype();
            StringBuffer sysConfig = new StringBuffer();
            // The public path is the fileResource setting plus whatever follows the last
            // "fileResource" in absolutepath. The +13 skips the 12-character marker and the
            // separator after it, so ".../fileResource/x/y.jpg" contributes "x/y.jpg".
            sysConfig.append(fileService.querySysConfig("fileResource") + absolutepath.substring(
                    absolutepath.lastIndexOf("fileResource") + 13));
            String imgPath = sysConfig.toString();
            String compressImgPath = imgPath.substring(0, imgPath.lastIndexOf(File.separator)) + File.separator + atlas.getName() + "_thumail." + atlas.getFiletype();
            try {
                if ("jpg".equals(fileType) || "png".equals(fileType)
                        || "jpeg".equals(fileType) || "bmp".equals(fileType)) {
                    // Only lowercase jpg, png, jpeg and bmp get a thumbnail. scale(0.1) shrinks
                    // both sides to a tenth, so a 4000x3000 image gives 400x300.
                    Thumbnails.of(new File(absolutepath)).scale(0.1).toFile(new File(uploadCompressImgPath));
                    atlas.setCompressimgpath(compressImgPath);
                }
            } catch (Exception ex) {
                BaseResponse.buildFailuaResponse(ex);
            }
            String[] yearArray = atlas.getCreatetime().toString().split(" ");
            String year = yearArray[yearArray.length - 1];
            atlas.setYear(year);
        } else if (atlasIOMethod.equals("minio")) {//上传至Minio
            if (atlas.getCreatetime() ==null){
                atlas.setCreatetime(new Date());
            }
            String[] yearArray = atlas.getCreatetime().toString().split(" ");
            String year = yearArray[yearArray.length - 1];
            atlas.setYear(year);
            try {
                // 如果是图片文件,则需要制作缩略图
                if ("jpg".equals(fileType) || "png".equals(fileType)
                        || "jpeg".equals(fileType) || "bmp".equals(fileType)) {
                    String MinioClient = fileService.querySysConfig("MinioClient");
                    String MINIO_ACCESS_KEY = fileService.querySysConfig("MINIO_ACCESS_KEY");
                    String MINIO_SECRET_KEY = fileService.querySysConfig("MINIO_SECRET_KEY");
                    MinioClient minioClient = io.minio.MinioClient.builder().endpoint(MinioClient).credentials(MINIO_ACCESS_KEY, MINIO_SECRET_KEY).build();
                    // The key replaces every dot in storeName with "_thumail.", the same rule
                    // deleteOne uses. The local copy goes under workDir, and its parent
                    // directories are created because the key may contain slashes.
                    String thumailName = atlas.getStoreName().replace(".", "_thumail.");
                    String thuamailFilePath = workDir + "/" + thumailName;
                    String thuamailFilePathParent = thuamailFilePath.substring(0, thuamailFilePath.lastIndexOf("/"));
                    File thuamailFileParent = new File(thuamailFilePathParent);
                    if (!thuamailFileParent.exists()) {
                        thuamailFileParent.mkdirs();
                    }
                    //下载然后制作缩略图然后放回
                    InputStream inputStream = minioClient.getObject(GetObjectArgs.builder().bucket(atlas.getAbsolutepath()).object(atlas.getStoreName()).build());
                    try {
                        Thumbnails.of(inputStream).scale(0.1).toFile(thuamailFilePath);
                    } finally {
                        inputStream.close();;
                    }
                    minioClient.uploadObject(UploadObjectArgs.builder().bucket(atlas.getAbsolutepath()).object(thumailName).filename(thuamailFilePath).build());
                    // The stored path is endpoint/bucket/key: endpoint E, bucket b and key
                    // p_thumail.png give "E/b/p_thumail.png".
                    String compressImgPath = MinioClient + "/" + atlas.getAbsolutepath() + "/" + thumailName;
                    atlas.setCompressimgpath(compressImgPath);
                }
            } catch (Exception ex) {
                BaseResponse.buildFailuaResponse(ex);
            }
        }
        // Same next-sibling rule as addOneCatalog, applied after the thumbnail step in every
        // storage mode.
        if (StringUtils.isBlank(atlas.getId())) {
            Integer maxSort = atlasDao.queryMaxSortByParentId(atlas.getPid());
            if (maxSort == null) {
                maxSort = 0;
            }
            atlas.setSort(maxSort + 1);
        }
        atlasDao.save(atlas);
    }

    /**
     * 功能说明：移动排序   TOP = 0,   UP = 1, DOWN = 2,   BOTTOM = 3
     */
    public void sort(String id, int sortType) {
        // Renumbers every sibling under the same pid from 0 and saves them all. The move comes
        // from which item receives which number. Positions follow the order queryByParentId
        // returns, and indexOf finds the moved item by equals.
        Atlas catalog = atlasDao.findById(id).orElse(null);
        List<Atlas> sortCatalogs = atlasDao.queryByParentId(catalog.getPid());
        if (null == sortCatalogs) {
            return;
        }
        int index = sortCatalogs.indexOf(catalog);
        if (-1 == index) {
            return;
        }
        int size = sortCatalogs.size();
        //移动的是首节点并要求上移
        if (index == 0 && (sortType == 0 || sortType == 1)) {
            // Moving the first item up or the last item down changes nothing and saves nothing.
            return;
        }
        //移动的是尾节点并要求下移
        if (index == size - 1 && (sortType == 3 || sortType == 2)) {
            return;
        }
        if (0 == sortType) {
            // Top: the moved item takes 0, and the others follow in order from 1.
            int sortIndex = 0;
            sortCatalogs.get(index).setSort(sortIndex++);
            for (int i = 0; i < size; i++) {
                if (i != index) {
                    Atlas scatalog = sortCatalogs.get(i);
                    scatalog.setSort(sortIndex++);
                }
            }
        } else if (1 == sortType) {
            // Up swaps with the previous item. With three items and index 1: item0 gets 0; then
            // item1 gets 0 and item0 is reset to 1; item2 gets 2. The order becomes item1, item0,
            // item2.
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                Atlas scatalog = sortCatalogs.get(i);
                if (i == index) {
                    scatalog.setSort(sortIndex - 1);
                    scatalog = sortCatalogs.get(i - 1);
                }
                scatalog.setSort(sortIndex++);
            }
        } else if (2 == sortType) {
            // Down swaps with the next item. With three items and index 1: item0 gets 0; the skip
            // raises sortIndex to 2 and item1 gets 2; item2 gets 3-2 = 1. The order becomes item0,
            // item2, item1.
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                Atlas scatalog = sortCatalogs.get(i);
                if (i == index) {
                    sortIndex++;
                } else if (i == index + 1) {
                    scatalog.setSort(sortIndex - 2);
                    continue;
                }
                scatalog.setSort(sortIndex++);
            }
        } else {
            // Bottom: the others take 0 to size-2 in order, and the moved item takes size-1.
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                if (i != index) {
                    Atlas scatalog = sortCatalogs.get(i);
                    scatalog.setSort(sortIndex++);
                }
            }
            sortCatalogs.get(index).setSort(sortIndex++);
        }
        atlasDao.saveAll(sortCatalogs);
    }
}
