package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.sys.dto.PageParam;
import com.garralin.ns.zyfx.domain.ZyfxDataset;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.domain.ZyfxServiceset;
import com.garralin.ns.zyfx.domain.ZyfxServicesetApi;
import com.garralin.ns.zyfx.domain.ZyfxToolset;
import com.garralin.ns.zyfx.dto.ZyfxObjectDetail;
import com.github.yulichang.base.MPJBaseService;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * This extends MPJBaseService rather than plain IService, so callers also get the
 * MyBatis-Plus-Join query methods on ZyfxObject.
 */
public interface ZyfxObjectService extends MPJBaseService<ZyfxObject> {

    Map<String, String> getLbByResourceIds(List<String> resourceIds);

    List<ZyfxObject> queryListByFilter(String name, String lb, boolean includeDelete) throws Exception;

    List<String> queryIdsByName(String name) throws Exception;

    IPage<ZyfxObject> queryPageByFilter2(String keyword, String targetDirId,
                                         int pageNum, int pageSize) throws Exception;

    IPage<ZyfxObject> queryPageByFilter(String name, String lb, int pageNum, int pageSize) throws Exception;

    /**
     * ygzt is the only boxed numeric filter here, so it alone may be null; filterLb, filterTzl and
     * sfsh are primitive ints and always carry a value.
     */
    IPage<ZyfxObject> queryCatalogPageByFilter(String name, String filterSubjectName, int filterLb, int filterTzl, int sfsh, Integer ygzt,
                                               String filterKs, String filterBeginTime, String filterEndTime, boolean shareCenter,
                                               int pageNum, int pageSize) throws Exception;

    /**
     * Each set type has two save paths. This form takes one InputStream, and the "2" form takes a
     * cover file plus an array of uploaded files.
     */
    String saveOneDataSet(ZyfxObject object0, ZyfxDataset dataset, InputStream ins) throws Exception;

    String saveOneDataSet2(ZyfxObject obj, ZyfxDataset ds, MultipartFile cover, MultipartFile[] files) throws Exception;

    String saveOneServiceSet(ZyfxObject object0, ZyfxServiceset serviceset, InputStream ins) throws Exception;

    String saveOneServiceSet2(ZyfxObject obj, ZyfxServiceset ss, MultipartFile cover, MultipartFile[] files) throws Exception;

    String saveOneToolSet(ZyfxObject object0, ZyfxToolset toolset, InputStream ins) throws Exception;

    String saveOneToolSet2(ZyfxObject obj, ZyfxToolset ts, MultipartFile cover, MultipartFile[] files) throws Exception;

    Boolean checkBsm(ZyfxObject object);

    void logicDelObjectSets(String id);

    List<Map<String, Object>> dataBatchExport(Integer lb);

    void moveDataNode(String id, String newParentId);

    void realDelete(String id);

    /**
     * The boolean picks which way the toggle goes, and the same pattern holds for toggleInCart and
     * toggleHot.
     */
    void toggleFavorite(String id, boolean toFavorite) throws Exception;

    void toggleInCart(String id, boolean toCart) throws Exception;

    //申请 取消申请 提交
    void toggleApply(String id, boolean b, String bh) throws Exception;

    void toggleHot(String id, boolean toHot) throws Exception;

    /**
     * This is the only detail lookup that takes a version. The three-argument overload below has
     * no way to ask for one.
     */
    ZyfxObjectDetail findDetailById(String id, String version, boolean noDetail, boolean checkFavorite);

    ZyfxObjectDetail findDetailById(String id, boolean noDetail, boolean checkFavorite);

    ZyfxObjectDetail findDetailWithOriUrlById(String id, boolean noDetail);

    /**
     * 查询
     *
     * @param id      id
     * @param parent  父id
     * @param keyword 检索关键词
     */
    List<ZyfxObject> queryHots(String id,
                               Integer parent,
                               String keyword,
                               Integer group,
                               int orderby) throws Exception;

    /**
     * This overload has no topCount, so how many rows come back is left to the implementation.
     */
    List<ZyfxObject> frequencyKeywords(Integer parent);

    List<ZyfxObject> frequencyKeywords(Integer parent, Integer topCount);

    boolean existsByOid(String oid);

    boolean existsByOidAndLb(String oid, String lb);

    ZyfxObject findOneNoDelete(String id);

    /**
     * The bounding box and region arrive as Strings, so parsing and range checks belong to the
     * implementation.
     */
    IPage<ZyfxObject> spatialSeach(String region, String marker,
                                   String left, String top, String right, String bottom,
                                   int dataType, String objectType,
                                   String keyword, int pageNum, int pageSize) throws Exception;

    List<String> uploadTemplate(String id4upt, MultipartFile file, String userId, String lastUploadId);

    void wrapperFavoriteAndCart(String userId, List<ZyfxObject> objects3) throws Exception;

    /**
     * This returns a concrete Page rather than IPage, unlike the other paged queries.
     */
    Page<ZyfxObject> queryYykjToolSets(String id, String keyword, int sort, String resourceType, int favorite, int favoriteType) throws Exception;

    boolean resetService(String id);

    List<String> findOids();

    List<ZyfxObjectDetail> findMetaDetailsByRelatedId(String relatedId, boolean noDetail, boolean checkFavorite);

    /**
     * Paging comes in a PageParam here instead of separate pageNum and pageSize ints.
     */
    IPage<ZyfxObject> queryPowerPage(PageParam pageParam, String type, String resourcename, String startTime, String endTime);

    /**
     * @param unitName 单位名称
     * @param jsdw     单位性质
     * @param quotaId  配额id
     * @param nd       年度
     */
    List<Map<String, Object>> findMyResources(String unitName, String jsdw, Integer quotaId, Integer nd);


    List<ZyfxServiceset> queryZyfxServicesetByVirtualUrl(String virtualUrl, String id);


    List<ZyfxServicesetApi> queryZyfxServicesetApiByVirtualUrl(String virtualUrl, String userId);

    String copyOneToolSet(String id) throws Exception;

    List<ZyfxServicesetApi> queryServiceApis(String id);

}
