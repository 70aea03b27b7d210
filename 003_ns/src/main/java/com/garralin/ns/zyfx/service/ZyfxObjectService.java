/*
 * Declares the operations on ZyfxObject resources, built on the join-capable MyBatis-Plus base
 * service. It covers filtered list and page queries, saving dataset, service set and tool set
 * resources, the favorite, cart, apply and hot toggles, detail lookups, spatial search and export.
 * Most bulk operations take their ids as one String, and the query methods take filter and sort
 * parameters as Strings, so the implementation does the parsing. Many methods declare a checked
 * Exception that callers must handle.
 */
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

public interface ZyfxObjectService extends MPJBaseService<ZyfxObject> {

    /**
     * Takes the resource ids as a List, unlike the bulk operations below that take a single ids
     * String, and maps String keys to String values.
     */
    Map<String, String> getLbByResourceIds(List<String> resourceIds);

    /**
     * Returns every match as a plain List, with no page bounds, unlike the page queries below.
     */
    List<ZyfxObject> queryListByFilter(String filterParam, String sortParam, boolean tempUrl) throws Exception;

    List<String> queryIdsByName(String name) throws Exception;

    /**
     * Has the same parameters and return type as queryPageByFilter, so nothing in the contract
     * tells the two apart; check the implementation before switching one for the other.
     */
    IPage<ZyfxObject> queryPageByFilter2(String filterParam, String sortParam,
                                         int pageNum, int pageSize) throws Exception;

    IPage<ZyfxObject> queryPageByFilter(String filterParam, String sortParam, int pageNum, int pageSize) throws Exception;

    /**
     * isApplication is the only boxed numeric filter here, so it alone may be null; groupType,
     * favorite and inCart are primitive ints and always carry a value.
     */
    IPage<ZyfxObject> queryCatalogPageByFilter(String nodeId, String schemeId, int groupType, int favorite, int inCart, Integer isApplication,
                                               String toolkey, String filterParam, String sortParam, boolean haveDetail,
                                               int pageNum, int pageSize) throws Exception;

    /**
     * Each of the three saveOne methods takes the object, its typed part and one InputStream and
     * returns a String, while each variant ending in 2 takes a cover file and an array of files
     * instead.
     */
    String saveOneDataSet(ZyfxObject object0, ZyfxDataset dataset, InputStream ins) throws Exception;

    String saveOneDataSet2(ZyfxObject obj, ZyfxDataset ds, MultipartFile cover, MultipartFile[] files) throws Exception;

    String saveOneServiceSet(ZyfxObject object0, ZyfxServiceset serviceset, InputStream ins) throws Exception;

    String saveOneServiceSet2(ZyfxObject obj, ZyfxServiceset ss, MultipartFile cover, MultipartFile[] files) throws Exception;

    String saveOneToolSet(ZyfxObject object0, ZyfxToolset toolset, InputStream ins) throws Exception;

    String saveOneToolSet2(ZyfxObject obj, ZyfxToolset ts, MultipartFile cover, MultipartFile[] files) throws Exception;

    Boolean checkBsm(ZyfxObject object);

    /**
     * ids arrives as one String, so splitting it into separate ids is left to the implementation;
     * realDelete below takes the same form.
     */
    void logicDelObjectSets(String ids);

    /**
     * grouptype is boxed and may be null, and each exported row comes back as a String-keyed map.
     */
    List<Map<String, Object>> dataBatchExport(Integer grouptype);

    /**
     * The catalog id comes first, then the object id; both are Strings, so swapping them still
     * compiles.
     */
    void moveDataNode(String catalogid, String objectid);

    void realDelete(String ids);

    /**
     * toFavorite chooses between adding and removing, and toggleInCart and toggleHot follow the
     * same flag pattern.
     */
    void toggleFavorite(String ids, boolean toFavorite) throws Exception;

    void toggleInCart(String ids, boolean toCart) throws Exception;

    //申请 取消申请 提交
    void toggleApply(String ids, boolean isApply, String reason) throws Exception;

    void toggleHot(String ids, boolean toHot) throws Exception;

    /**
     * This is the only detail lookup that takes a userId. The three-argument overload below uses
     * the current user's.
     */
    ZyfxObjectDetail findDetailById(String id, String userId, boolean havaDataSet, boolean tempUrl);

    ZyfxObjectDetail findDetailById(String id, boolean havaDataSet, boolean tempUrl);

    /**
     * Takes no tempUrl flag, unlike the findDetailById overloads.
     */
    ZyfxObjectDetail findDetailWithOriUrlById(String id, boolean havaDataSet);

    /**
     * 查询
     *
     * @param filterParam 过滤条件
     * @param groupType   资源组别类型
     * @param schemeId    目录方案id
     */
    List<ZyfxObject> queryHots(String filterParam,
                               Integer groupType,
                               String schemeId,
                               Integer isApplication,
                               int maxCount) throws Exception;

    /**
     * This overload has no isapplication, so tool keywords are not narrowed by it.
     */
    List<ZyfxObject> frequencyKeywords(Integer groupType);

    /**
     * Both arguments are boxed Integers, so either may be null.
     */
    List<ZyfxObject> frequencyKeywords(Integer groupType, Integer isapplication);

    /**
     * existsByOidAndLb below narrows the same check by lb as well.
     */
    boolean existsByOid(String oid);

    boolean existsByOidAndLb(String oid, String lb);

    ZyfxObject findOneNoDelete(String id);

    /**
     * The map number, range, region code and WKT arrive as Strings, so parsing and range checks
     * belong to the implementation.
     */
    IPage<ZyfxObject> spatialSeach(String mapno, String range,
                                   String xzqdm, String wkt, String schemeId, String catalogIds,
                                   int groupType, String filterParam,
                                   String sortParam, int pageNum, int pageSize) throws Exception;

    /**
     * Declares no checked exception, so a failed upload cannot reach the caller as a checked
     * Exception from this method.
     */
    List<String> uploadTemplate(String type, MultipartFile file, String nodeId, String schemeId);

    /**
     * Returns nothing and takes the result list as an argument, so its effect lands on that list
     * or elsewhere rather than in a return value.
     */
    void wrapperFavoriteAndCart(String userId, List<ZyfxObject> listResults) throws Exception;

    /**
     * Returns the concrete Page class rather than IPage, and takes inyykj as a primitive int.
     */
    Page<ZyfxObject> queryYykjToolSets(String filterParam, String sortParam, int inyykj, String mapModes, int page, int size) throws Exception;

    /**
     * Returns one boolean for the whole set of ids, not one result per id.
     */
    boolean resetService(String ids);

    List<String> findOids();

    /**
     * Returns a List of details for the related ids, while findDetailById returns a single detail.
     */
    List<ZyfxObjectDetail> findMetaDetailsByRelatedId(String relatedIds, boolean havaDataSet, boolean tempUrl);

    /**
     * Takes paging as a PageParam object instead of separate pageNum and pageSize ints.
     */
    IPage<ZyfxObject> queryPowerPage(PageParam pageParam, String relationId, String name, String lb, String aqj);

    /**
     * @param userId            用户id
     * @param name              资源名称
     * @param resourceType      资源类型
     * @param authorizationType 授权类型
     */
    List<Map<String, Object>> findMyResources(String userId, String name, Integer resourceType, Integer authorizationType);


    /**
     * Both virtual URL lookups take the same id and virtualUrl pair; this one returns service
     * sets, and the next returns their APIs.
     */
    List<ZyfxServiceset> queryZyfxServicesetByVirtualUrl(String id, String virtualUrl);


    List<ZyfxServicesetApi> queryZyfxServicesetApiByVirtualUrl(String id, String virtualUrl);

    /**
     * Declared to throw Exception, so callers must handle a failed copy.
     */
    String copyOneToolSet(String id) throws Exception;

    /**
     * Takes only an id, unlike queryZyfxServicesetApiByVirtualUrl, which also needs a virtualUrl.
     */
    List<ZyfxServicesetApi> queryServiceApis(String id);

}
