/*
 * Records data deliveries: a header row, its uploaded files and its data items. It also reports
 * statistics, builds a PDF certificate for a delivery and exports deliveries to Excel. Adding
 * inserts the header first, then the file and item rows that point to it through formId, and
 * finally updates the header with the summed item size in GB. A certificate fills a Word template,
 * has a remote document service convert it to PDF, uploads the PDF and stores its view URL on the
 * header. The Excel export copies a template into a temporary folder, pages through the same
 * search used by searchPage 100 records at a time, and writes one row per data item before
 * streaming the file to the client.
 */
package com.garralin.ns.zyfx.service.impl;

import cn.afterturn.easypoi.word.WordExportUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.config.dto.dict.DmDictValueDTO;
import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.service.DictionaryService;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.dto.SimpleRole;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.enums.SysParamGroupEnum;
import com.garralin.ns.sys.service.FileServerService;
import com.garralin.ns.sys.service.RedisLockService;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;
import com.garralin.ns.sys.utils.UpAndDownloadUtil;
import com.garralin.ns.zyfx.domain.DataDelivery;
import com.garralin.ns.zyfx.domain.DataDeliveryFile;
import com.garralin.ns.zyfx.domain.DataDeliveryItem;
import com.garralin.ns.zyfx.dto.ChartPieDTO;
import com.garralin.ns.zyfx.dto.DeliveryNumberDTO;
import com.garralin.ns.zyfx.dto.RestServiceDeliveryQueryParams;
import com.garralin.ns.zyfx.dto.ShareExDeliveryDTO;
import com.garralin.ns.zyfx.dto.ShareExDeliveryParams;
import com.garralin.ns.zyfx.dto.ShareExLineChartDTO;
import com.garralin.ns.zyfx.mapper.DataDeliveryFileMapper;
import com.garralin.ns.zyfx.mapper.DataDeliveryItemMapper;
import com.garralin.ns.zyfx.mapper.DataDeliveryMapper;
import com.garralin.ns.zyfx.service.DataDeliveryService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ResourceUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class DataDeliveryServiceImpl extends ServiceImpl<DataDeliveryMapper, DataDelivery> implements DataDeliveryService {
    /**
     * Base directory for the certificate's temporary Word and PDF files, read from
     * project.workDir; the files go under temp/submissionVoucher inside it.
     */
    @Value("${project.workDir:''}")
    protected String tempDir;
    @Autowired
    DataDeliveryItemMapper dataDeliveryItemMapper;
    @Autowired
    DataDeliveryMapper dataDeliveryMapper;
    @Autowired
    DataDeliveryFileMapper dataDeliveryFileMapper;
    /**
     * Looked up through SpringContextUtil when the class is first initialised rather than
     * injected, so that the static getDocumentURL can use it.
     */
    private static SysParamsService sysParamsService = SpringContextUtil.getBean(SysParamsService.class);
    @Autowired
    private RedisTemplate redisTemplate;
    @Autowired
    TokenServiceImpl tokenService;
    @Autowired
    RedisLockService redisLockService;

    /**
     * Uploads files to object storage (multipart) or to the file server, and returns the upload
     * id, path and view URL used in the file rows.
     */
    @Resource
    private FileServerService fileServerService;
    /**
     * Source of the dictionary trees that turn stored codes into display labels in the Excel
     * export.
     */
    @Autowired
    private DictionaryService dictionaryService;

    /**
     * 判断用户是否拥有全部指定角色
     */
    public boolean userHasRoles(List<String> roleNames, SysUserDTO user) {
        // Every name in roleNames must be among the user's role names; an empty roleNames list
        // therefore returns true. For example, a user holding only 管理员 fails a check for [管理员,
        // 超级管理员].
        Set<String> userRoleNames = user.getRoles().stream().map(SimpleRole::getRolename).collect(Collectors.toSet());
        return userRoleNames.containsAll(roleNames);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<Map<String, String>> addDataDeliveryInfo(SysUserDTO user, String code, DataDelivery dataDelivery, MultipartFile[] files, JSONArray fileInfos, List<DataDeliveryItem> dataDeliveryItems) throws Exception {
        // A fresh UUID always replaces any id sent by the caller. The record starts unread
        // (hasRead 0) with status 0, and its business time defaults to now when the caller left it
        // empty.
        String uuid = UUID.randomUUID().toString();
        dataDelivery.setId(uuid);
        dataDelivery.setHasRead(0);
        dataDelivery.setCreateUser(user.getId());
        dataDelivery.setCreateTime(new Date());
        dataDelivery.setUpdateTime(new Date());
        dataDelivery.setStatus(0);
        if (dataDelivery.getTime() == null) {
            dataDelivery.setTime(new Date());
        }
        // The header is inserted before any file or item so that they can carry its id as formId;
        // its dataSize is filled in only at the end by updateById.
        dataDeliveryMapper.insert(dataDelivery);
        String formId = dataDelivery.getId();
        List<Map<String, String>> list = new ArrayList<>();
        // 开启了本地上传方式
        if (dataDelivery.getType() == 1) {
            // Uploaded multipart files take precedence: fileInfos is read only when no files were
            // sent.
            if (files != null && files.length > 0) {
                for (MultipartFile file : files) {
                    // Each file gets its own UUID subfolder so that two uploads with the same name
                    // cannot collide. FilenameUtils.getName drops any directory part of the
                    // client-supplied name.
                    File tempFile = new File(FileUtils.getTempDirectory(), UUID.randomUUID().toString() + File.separator + FilenameUtils.getName(file.getOriginalFilename()));
                    FileServerResponse fileServerResponse;
                    try {
                        FileUtils.copyInputStreamToFile(file.getInputStream(), tempFile);
                        fileServerResponse = fileServerService.sendObject2OssByMultiPart(tempFile, null);
                    } finally {
                        // Deleting the parent folder removes both the folder and the copied file,
                        // and it runs even when the upload throws.
                        FileUtils.deleteQuietly(tempFile.getParentFile());
                    }
                    long size = file.getSize();
                    // The part count is a ceiling division by 50 MiB: 120 MiB gives 2 full parts
                    // plus a remainder, so 3; exactly 100 MiB gives 2; an empty file gives 0.
                    long partSize = 50 * 1024 * 1024;
                    long partCount = (size % partSize == 0) ? (size / partSize) : (size / partSize + 1);
                    // The file row's id is the upload id returned by the file server, and its path
                    // is the view URL; no download URL is set for this route.
                    DataDeliveryFile dataDeliveryFile = createDataDeliveryFile(fileServerResponse.getUploadId(), formId, file.getOriginalFilename(), size, file.getContentType(), fileServerResponse.getViewURL(), user.getId(), partCount, null);
                    dataDeliveryFileMapper.insert(dataDeliveryFile);
                }
            } else if (fileInfos != null && fileInfos.size() > 0) {
                // 已上传文件的信息
                for (Object fileInfo : fileInfos) {
                    // Each entry must be a JSON object with dataSize, originalFilename,
                    // contentType, relativePath and fileurl. dataSize must be present because
                    // createDataDeliveryFile unboxes it. These rows get a new UUID and a part
                    // count of 0.
                    JSONObject jsonObject = (JSONObject) fileInfo;
                    String fileId = UUID.randomUUID().toString();
                    Long filesize = jsonObject.getLong("dataSize");
                    DataDeliveryFile dataDeliveryFile = createDataDeliveryFile(fileId, formId, jsonObject.getString("originalFilename"), filesize, jsonObject.getString("contentType"), jsonObject.getString("relativePath"), user.getId(), 0L, jsonObject.getString("fileurl"));
                    dataDeliveryFileMapper.insert(dataDeliveryFile);
                }

            }
        }
        // 数据条目信息
        Double dataSizeTotal = 0d;
        if (dataDeliveryItems != null && dataDeliveryItems.size() > 0) {
            for (DataDeliveryItem item : dataDeliveryItems) {
                String itemId = UUID.randomUUID().toString();
                // B,KB,MB,GB,TB
                List<String> unitLists = Arrays.asList("B", "KB", "MB", "GB", "TB");
                // The unit's position in the list is the power of 1024 in bytes. A unit outside
                // the list, including null, gives -1, which scales the quantity down by a further
                // 1024.
                Integer index = unitLists.indexOf(item.getQuantityUnit());

                // 换算为GB
                Double val = item.getQuantity() * Math.pow(1024.0, index.doubleValue()) / Math.pow(1024.0, 3);
                // Keeps at most five decimals, so very small items round away: 1 KB is about
                // 0.00000095 GB and becomes "0", adding nothing to the total.
                String dataSize = new DecimalFormat("0.#####").format(val);
                Double dataSizeGb = Double.parseDouble(dataSize);
                dataSizeTotal += dataSizeGb;
                // 保存的数据量单位为GB
                item.setDataSize(Double.parseDouble(dataSize));
                item.setId(itemId);
                item.setFormId(formId);
                // Each item copies the header's number so that it can be found by number without
                // the header.
                item.setNumber(dataDelivery.getNumber());
                dataDeliveryItemMapper.insert(item);
            }
        }
        // The second write to the header stores the total computed above; it runs even when there
        // are no items, storing 0.
        dataDelivery.setDataSize(dataSizeTotal);
        dataDeliveryMapper.updateById(dataDelivery);
        return list;
    }

    private DataDeliveryFile createDataDeliveryFile(String id, String formId, String originalFilename,
                                                    Long size, String contentType,
                                                    String fileUrl, String userid, long partCount,
                                                    String downUrl
    ) {
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is floor(log base 1024 of size) and picks the unit. Example: 1,500,000 bytes
        // gives log10 6.18 / 3.01 ≈ 2.05 → 2, then 1,500,000 / 1024² ≈ 1.43 → "1.4MB". A size of 0
        // or less uses group 0 and is shown in B. The unit table covers sizes below 1024^5 bytes.
        int digitGroups = size > 0 ? (int) (Math.log10(size) / Math.log10(1024)) : 0;
        // The pattern groups thousands and keeps one optional decimal, so 1023 bytes prints as
        // "1,023B" and 2048 bytes as "2KB".
        String dataSize = new DecimalFormat("#,##0.#").format(size
                / Math.pow(1024, digitGroups)) + units[digitGroups];
        DataDeliveryFile dataDeliveryFile = new DataDeliveryFile();
        dataDeliveryFile.setId(id);
        dataDeliveryFile.setFormId(formId);
        dataDeliveryFile.setName(originalFilename);
        dataDeliveryFile.setSize(dataSize);
        dataDeliveryFile.setStyle(contentType);
        dataDeliveryFile.setPath(fileUrl);
        dataDeliveryFile.setCreateUser(userid);
        dataDeliveryFile.setCreateTime(new Date());
        dataDeliveryFile.setPartCount(partCount);
        dataDeliveryFile.setDownloadUrl(downUrl);
        return dataDeliveryFile;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<Map<String, String>> updateDataDeliveryInfo(SysUserDTO user, String code, DataDelivery dataDeliverie, MultipartFile[] files) throws Exception {
        // The id must exist: a missing record yields null, and the permission check then fails
        // with a NullPointerException.
        DataDelivery dataDelivery = dataDeliveryMapper.selectById(dataDeliverie.getId());
        // Only the creator, or a user holding every role in the list, may edit.
        if (!StringUtils.equals(user.getId(), dataDelivery.getCreateUser()) &&
                !userHasRoles(Arrays.asList("管理员", "超级管理员"), user)) {
            throw new RuntimeException("您没有编辑汇交记录的权限");
        }
        // Spring's copyProperties copies every readable property, nulls included, so a field the
        // request left empty overwrites the stored value with null.
        BeanUtils.copyProperties(dataDeliverie, dataDelivery);
        dataDelivery.setUpdateTime(new Date());
        dataDeliveryMapper.updateById(dataDelivery);
        List<Map<String, String>> list = new ArrayList<>();
        //开启了本地上传方式
        if (dataDelivery.getType() == 1) {
            if (files != null) {
                for (MultipartFile file : files) {

                    // The temporary copy and upload follow the same steps as in
                    // addDataDeliveryInfo, with a UUID subfolder removed in finally.
                    File tempFile = new File(FileUtils.getTempDirectory(), UUID.randomUUID().toString() + File.separator + FilenameUtils.getName(file.getOriginalFilename()));
                    FileServerResponse fileServerResponse;
                    try {
                        FileUtils.copyInputStreamToFile(file.getInputStream(), tempFile);
                        fileServerResponse = fileServerService.sendObject2OssByMultiPart(tempFile, null);
                    } finally {
                        FileUtils.deleteQuietly(tempFile.getParentFile());
                    }
                    String formId = dataDelivery.getId();
                    DataDeliveryFile dataDeliveryFile = new DataDeliveryFile();
                    dataDeliveryFile.setFormId(formId);
                    dataDeliveryFile.setName(file.getOriginalFilename());
                    long size = file.getSize();
                    String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
                    // The size label is computed with the same unit and pattern rules as in
                    // createDataDeliveryFile.
                    int digitGroups = size > 0 ? (int) (Math.log10(size) / Math.log10(1024)) : 0;
                    String dataSize = new DecimalFormat("#,##0.#").format(size
                            / Math.pow(1024, digitGroups)) + units[digitGroups];
                    dataDeliveryFile.setSize(dataSize);
                    dataDeliveryFile.setStyle(file.getContentType());
                    // Unlike the add path, this stores the file server's path rather than its view
                    // URL.
                    dataDeliveryFile.setPath(fileServerResponse.getPath());
                    dataDeliveryFile.setCreateUser(user.getId());
                    dataDeliveryFile.setCreateTime(new Date());
                    long partSize = 50 * 1024 * 1024;
                    // 50 MiB ceiling division, the same as when adding.
                    long partCount = (size % partSize == 0) ? (size / partSize) : (size / partSize + 1);
                    dataDeliveryFile.setPartCount(partCount);
                    dataDeliveryFileMapper.insert(dataDeliveryFile);
                }
            }
        }
        return list;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int addDataDeliveryInfoBatch(SysUserDTO user, String code, List<DataDelivery> dataDeliveries)
            throws Exception {
        // Every number is checked before anything is inserted, so a single blank number rejects
        // the whole batch.
        if (!(dataDeliveries.stream().allMatch(e -> StringUtils.isNotBlank(e.getNumber())))) {
            throw new RuntimeException("部分分发单编号为空");
        }
        int result = 0;
        // Any role name containing 审核 counts as a reviewer role; null role entries are skipped.
        boolean hasAuditRole = user.getRoles().stream().filter(role -> role != null)
                .anyMatch(role -> role.getRolename().contains("审核"));
        for (DataDelivery dataDelivery : dataDeliveries) {
            // Defaulting the type to 0 lets addDataDeliveryInfo unbox it. Since no files are
            // passed, batch entries only create headers and items.
            if (dataDelivery.getType() == null) {
                dataDelivery.setType(0);
            }

            // Called through this, so Spring does not start a separate transaction. Every insert
            // in the loop joins this method's transaction, and any exception rolls back the whole
            // batch.
            addDataDeliveryInfo(user, code, dataDelivery, null, null,
                    dataDelivery.getDataDeliveryItems());
            if (hasAuditRole) {
                // 审核员操作自动将数据填报通过
                DataDelivery dataDeliveryCheck = this.queryShareExDeliveryInfoDetails(dataDelivery.getId(), user);
                dataDeliveryCheck.setStatus(2);
                dataDeliveryCheck.setReviewremark("审核员汇交，默认审核通过。");
                dataDeliveryCheck.setUpdateTime(new Date());
                // Integer.valueOf(1).equals tolerates a null type, which then simply skips the
                // certificate.
                if (Integer.valueOf(1).equals(dataDeliveryCheck.getType())) {
                    //生成汇交凭证
                    generateDeliveryCertificate(dataDeliveryCheck);
                }
                this.saveOne(user, dataDeliveryCheck);
            }
        }
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int updateDataDeliveryInfoBatch(SysUserDTO user, DataDelivery dataDeliverie) throws Exception {
        // The same existence and permission rules as updateDataDeliveryInfo apply; here the number
        // must also be non-blank.
        DataDelivery dataDelivery = dataDeliveryMapper.selectById(dataDeliverie.getId());
        if (!StringUtils.equals(user.getId(), dataDelivery.getCreateUser()) &&
                !userHasRoles(Arrays.asList("管理员", "超级管理员"), user)) {
            throw new RuntimeException("您没有编辑汇交记录的权限");
        }
        if (StringUtils.isBlank(dataDeliverie.getNumber())) {
            throw new RuntimeException("部分分发单编号为空");
        }
        // Only the header is updated; files and items are left unchanged. The result is the number
        // of rows updated.
        BeanUtils.copyProperties(dataDeliverie, dataDelivery);
        dataDelivery.setUpdateTime(new Date());
        return dataDeliveryMapper.updateById(dataDelivery);
    }

    @Override
    public IPage<DataDelivery> searchPage(RestServiceDeliveryQueryParams params, SysUserDTO user) {
        // The requested page and size go straight to MyBatis-Plus paging.
        Page<DataDelivery> dataServicePage = new Page<>(params.getPage(), params.getSize());
        IPage<DataDelivery> result = dataDeliveryMapper.searchPage(dataServicePage, params);

        // convertTo adds files and items to every record on the page, costing two extra queries
        // per record.
        return convertTo(result);
    }

    private void hideSavePath(List<DataDelivery> dataDeliveries, String functionKey, SysUserDTO user) {
        boolean hide = true;
        List<String> roles = (List) user.getRoles().stream().map(SimpleRole::getId)
                .collect(Collectors.toList());
        Stream<String> roleNames = user.getRoles().stream().map(SimpleRole::getRolename);

        // 如果是管理员或超级管理员则不隐藏保存地址
        if (roleNames.anyMatch(e -> (e.equals("管理员") || e.equals("超级管理员")))) {
            hide = false;
        }
        List<DataDelivery> tempDataDeliveryList = new ArrayList<>();
        for (DataDelivery dataDelivery : dataDeliveries) {
            if (user.getId().equals(dataDelivery.getCreateUser())) {
                hide = false;
            } else {
                tempDataDeliveryList.add(dataDelivery);
            }
            if (hide) {
                dataDelivery.setSavePath("******");
            }
        }
    }

    @Override
    public Map<String, Object> queryShareExDeliveryStatic(Integer year) {
        Map<String, Object> staticMap = new HashMap<>();
        // 统计总汇交量
        double totalCount = dataDeliveryMapper.queryDeliveryCount(year) == null ? 0d
                : dataDeliveryMapper.queryDeliveryCount(year).doubleValue();
        // 数据量已是GB,保留2位小数
        totalCount = Double.parseDouble(String.format("%.2f", totalCount));
        // 查询总汇交单位
        Integer unitCount = dataDeliveryMapper.queryDeliveryUnitCount(year);
        // 查询总汇交数量
        Integer deliveryNum = dataDeliveryMapper.queryDeliveryNum(year);
        // 查询今日汇交数量
        Integer todayCount = dataDeliveryMapper.queryDeliveryNumByToday();
        // 查询总汇交项目数量
        Integer projectCount = dataDeliveryMapper.queryDeliveryProjectCount(year);
        // The keys here are what callers read; note that deliveryNum is stored under
        // deliveryCount.
        staticMap.put("totalCount", totalCount);
        staticMap.put("unitCount", unitCount);
        staticMap.put("deliveryCount", deliveryNum);
        staticMap.put("todayCount", todayCount);
        staticMap.put("projectCount", projectCount);
        return staticMap;
    }

    @Override
    public List<ChartPieDTO> queryShareExDeliveryChartData(String groupBy, Integer year) {
        // 获取数据总量作为其他的基准
        double totalCount = dataDeliveryMapper.queryDeliveryCount(year) == null ? 0d
                : dataDeliveryMapper.queryDeliveryCount(year).doubleValue();
        List<ChartPieDTO> deliveryChartData = dataDeliveryMapper.queryShareExDeliveryChartData(groupBy, year);
        // 统计总数据量与各个计数汇总之和对比，计算图标是否补全显示“其他”部分
        double sum = deliveryChartData.stream().reduce(0d, (s, cur) -> s + cur.getCount(), Double::sum);
        // When the groups cover less than the total by more than 0.01, the gap becomes an "其他"
        // slice. Example: total 100, groups summing to 97.5 → a 2.5 slice. If the groups exceed
        // the total, nothing is added.
        if ((totalCount - sum) > 0.01) {// 差距大于0.01则认为需要补全
            deliveryChartData.add(new ChartPieDTO("其他", totalCount - sum));
        }
        return deliveryChartData;
    }

    @Override
    public IPage<ShareExDeliveryDTO> queryShareExDeliveryTableData(ShareExDeliveryParams params) {
        // This table pages by params.getRows(), whereas searchPage uses getSize().
        Page<ShareExDeliveryDTO> shareExDeliveryDTOPage = new Page<>(params.getPage(), params.getRows());
        IPage<ShareExDeliveryDTO> deliveryTableData = dataDeliveryMapper.queryShareExDeliveryTableData(shareExDeliveryDTOPage, params);
        return deliveryTableData;
    }

    @Override
    public List<ShareExLineChartDTO> queryShareExDeliveryLineChartData(Integer year) {
        return dataDeliveryMapper.queryShareExDeliveryLineChartData(year);
    }

    @Override
    public DataDelivery queryShareExDeliveryInfoDetails(String id, SysUserDTO user) {
        // The id must exist; a null header fails on the setters below.
        DataDelivery dataDelivery = dataDeliveryMapper.queryShareExDeliveryInfoDetails(id);

        // Files come from the delivery mapper's own query and items from the item mapper. No index
        // or ratio is set here, unlike in convertTo.
        List<DataDeliveryFile> deliveryFiles = dataDeliveryMapper.queryShareExDeliveryFiles(id);
        dataDelivery.setDataDeliveryFiles(deliveryFiles);
        List<DataDeliveryItem> deliveryItems = dataDeliveryItemMapper.getDataByFormId(id);
        dataDelivery.setDataDeliveryItems(deliveryItems);
        return dataDelivery;
    }

    private IPage<DataDelivery> convertTo(IPage<DataDelivery> srcPage) {
        // Builds a new page that keeps the source's paging counters and holds the enriched
        // records.
        IPage<DataDelivery> tarPage = new Page<>();
        tarPage.setPages(srcPage.getPages());
        tarPage.setCurrent(srcPage.getCurrent());
        tarPage.setSize(srcPage.getSize());
        tarPage.setTotal(srcPage.getTotal());
        tarPage.setRecords(convertTo(srcPage.getRecords()));
        return tarPage;
    }

    private List<DataDelivery> convertTo(List<DataDelivery> srcLst) {
        List<DataDelivery> result = new ArrayList<>();
        for (DataDelivery dataDelivery : srcLst) {
            result.add(convertTo(dataDelivery));
        }
        return result;
    }

    /**
     * Loads the record's files and items and attaches them; the same object is changed and
     * returned.
     */
    private DataDelivery convertTo(DataDelivery dataDelivery) {
        List<DataDeliveryFile> dataDeliveryFiles = dataDeliveryFileMapper.getDataByFormId(dataDelivery.getId());
        Integer index = 1;
        for (DataDeliveryFile dataDeliveryFile : dataDeliveryFiles) {
            // Every file is marked 100% done, and files and items are numbered from 1 in the order
            // the queries return them.
            String ratio = "100";// 当前实现文件上传进度固定为100
            dataDeliveryFile.setRatio(ratio);
            dataDeliveryFile.setIndex(index++);
        }

        List<DataDeliveryItem> deliveryItems = dataDeliveryItemMapper.getDataByFormId(dataDelivery.getId());
        //设置顺序
        for (int i = 0; i < deliveryItems.size(); i++) {
            deliveryItems.get(i).setIndex(i + 1);
        }
        dataDelivery.setDataDeliveryItems(deliveryItems);
        dataDelivery.setDataDeliveryFiles(dataDeliveryFiles);
        return dataDelivery;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void setHasReadById(String id, Integer hasRead) {
        // The id must exist, otherwise updating the flag throws a NullPointerException.
        DataDelivery dataDelivery = dataDeliveryMapper.selectById(id);
        dataDelivery.setHasRead(hasRead);
        dataDeliveryMapper.updateById(dataDelivery);
    }

    @Override
    public int deleteById(SysUserDTO user, String id) {
        // Accepts one id or several joined by commas, e.g. "a,b" → [a, b].
        String[] split = id.split(",");
        List<DataDelivery> dataDeliveries = dataDeliveryMapper.selectBatchIds(Arrays.asList(split));
        boolean isAdmin = userHasRoles(Arrays.asList("管理员", "超级管理员"), user);
        // Ownership is checked for every found record before anything is deleted, so one foreign
        // record aborts the whole request. Ids that match no record are not reported.
        for (DataDelivery dataDelivery : dataDeliveries) {
            if (!isAdmin && !StringUtils.equals(user.getId(), dataDelivery.getCreateUser())) {
                throw new RuntimeException("您无法删除不是由您发起的汇交记录");
            }
        }
        // 删除字表
        dataDeliveryItemMapper.deleteByFormIds(Arrays.asList(split));
        // 删除汇交表
        return dataDeliveryMapper.deleteBatchIds(Arrays.asList(split));
    }

    @Override
    public DataDelivery saveOne(SysUserDTO user, DataDelivery dataDelivery) {
        // MyBatis-Plus saveOrUpdate inserts when the entity has no id or no matching row, and
        // otherwise updates.
        this.saveOrUpdate(dataDelivery);

        return dataDelivery;
    }

    @Override
    public List<DeliveryNumberDTO> getDeliveryNumber(Set<Integer> years) {
        return dataDeliveryMapper.getDeliveryNumber(years);
    }

    @Override
    public Integer[] queryDeliveryYears() {
        return dataDeliveryMapper.queryDeliveryYears();
    }

    @Override
    public String generateDeliveryCertificate(String id) {
        DataDelivery dataDelivery = dataDeliveryMapper.selectById(id);
        if (dataDelivery == null) {
            throw new RuntimeException("汇交记录不存在");
        }
        // convertTo attaches the files and items that the certificate's table rows are filled
        // from.
        dataDelivery = this.convertTo(dataDelivery);
        return generateDeliveryCertificate(dataDelivery);
    }

    @Override
    public String generateDeliveryCertificate(DataDelivery dataDelivery) {
        String url = "templates/submissionVoucher.docx";
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");

        // The names are made from the record number and today's date in the 年/月/日 pattern, so
        // generating again on the same day reuses the same paths.
        String fileName = dataDelivery.getNumber() + "汇交凭证-" + format.format(new Date()) + ".docx";
        String pdfFileName = dataDelivery.getNumber() + "汇交凭证-" + format.format(new Date()) + ".pdf";
        // The Word and PDF files share one directory under tempDir, which is created below if it
        // is missing.
        String tmpPath = tempDir + File.separator + "temp" + File.separator + "submissionVoucher" + File.separator + fileName;
        String pdfTmpPath = tempDir + File.separator + "temp" + File.separator + "submissionVoucher" + File.separator + pdfFileName;
        File wordFile = new File(tmpPath);
        File pdfFile = new File(pdfTmpPath);
        if (!wordFile.exists()) {
            File parentDir = new File(wordFile.getParent());
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
        }
        if (!pdfFile.exists()) {
            File parentDir = new File(pdfFile.getParent());
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
        }

        try {
            //判断数据条和附件的数量，不足四行，需要空一个对象填充
            while (dataDelivery.getDataDeliveryItems().size() < 4) {
                dataDelivery.getDataDeliveryItems().add(new DataDeliveryItem());
            }
            while (dataDelivery.getDataDeliveryFiles().size() < 4) {
                dataDelivery.getDataDeliveryFiles().add(new DataDeliveryFile());
            }

            // A round trip through JSON turns the bean into the Map of placeholder values that the
            // template reads.
            Map<String, Object> params = JSONObject.parseObject(JSONObject.toJSONString(dataDelivery), Map.class);
            params.put("year", LocalDate.now().getYear());
            params.put("month", LocalDate.now().getMonthValue());
            params.put("day", LocalDate.now().getDayOfMonth());
            // The contact fields come from the user of the current token, not from the record's
            // creator.
            SysUserDTO sysUser = tokenService.queryCurrentSysUser();
            params.put("userName", sysUser.getAlisname());
            params.put("userTel", sysUser.getTel());
            params.put("userUnit", sysUser.getDeptName());

            // Fills the Word template with the map, and the result is written to the temporary
            // .docx.
            XWPFDocument doc = WordExportUtil.exportWord07(url, params);
            FileOutputStream fileOutputStream = FileUtils.openOutputStream(wordFile);
            doc.write(fileOutputStream);
            fileOutputStream.close();
            doc.close();

            // Posts the .docx as the multipart field docxFile to the document service's docxToPdf
            // endpoint; the response body is expected to be the PDF.
            HttpRequest httpRequest = HttpRequest.post(getDocumentURL() + "/convert/docxToPdf");
            Map<String, Object> formData = new HashMap<>();
            formData.put("docxFile", wordFile);
            httpRequest.form(formData);
            HttpResponse httpResponse = httpRequest.execute();
            // A non-2xx reply aborts the process, using the service's body as the message.
            if (!httpResponse.isOk()) {
                throw new RuntimeException(httpResponse.body());
            }
            ByteArrayInputStream inputStream = new ByteArrayInputStream(httpResponse.bodyBytes());
            // The PDF is wrapped as an in-memory multipart file, so it is uploaded without being
            // written to disk first.
            MultipartFile multipartFile = new MockMultipartFile("docxFile", pdfFileName, "application/octet-stream", inputStream);
            FileServerResponse fileServerResponse = fileServerService.sendFileToServer(multipartFile, "", false);
            // The uploaded PDF's view URL is stored on the record and is also the method's return
            // value.
            dataDelivery.setHjcertificate(fileServerResponse.getViewURL());
            dataDeliveryMapper.updateById(dataDelivery);
            FileUtils.deleteQuietly(new File(pdfTmpPath));
            FileUtils.deleteQuietly(new File(tmpPath));//删除服务器生成的中间文件
        } catch (Exception e) {
            System.out.println("导出Word文档时出现异常：" + e.getMessage());
            e.printStackTrace();
            // Every failure, checked or not, is rethrown as a RuntimeException carrying the
            // original as its cause.
            throw new RuntimeException(e.getMessage(), e);
        }
        return dataDelivery.getHjcertificate();
    }


    private static String getDocumentURL() {
        // The base URL comes from the system parameter with key API_DOCUMENT_URL in the API group;
        // a missing parameter fails when getValue is called.
        SysParamDTO api = sysParamsService.getDetail(SysParamGroupEnum.API.value, SysParamGroupEnum.API_DOCUMENT_URL.value);
        return api.getValue();
    }

    @Override
    public void excelExport(HttpServletResponse response, RestServiceDeliveryQueryParams params) throws Exception {
        // 将工程所在目录作为临时目录，存储下载文件
        String curProjectPath = System.getProperty("user.dir");
        // A UUID folder under the working directory keeps concurrent exports apart; mkdir creates
        // only this one level.
        String tempDirPath = curProjectPath + File.separator + UUID.randomUUID().toString();
        File tempDirFile = new File(tempDirPath);
        tempDirFile.mkdir();
        // The order is required: copy the template, fill it in place, then stream it. The finally
        // block removes the folder on success or failure.
        try {
            // 复制标准excel模板到临时文件目录下面
            String templateFilePath = tempDirPath + File.separator + "hjqd.xlsx";
            copyTemplateFile(templateFilePath);
            // 整理数据并写到目标excel
            exportResult(params, templateFilePath);
            // 从服务器端下载生成的excel文件
            UpAndDownloadUtil.downloadFile(response, templateFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // 清理掉临时目录的文件
            FileUtils.deleteQuietly(tempDirFile);
        }
    }

    private void copyTemplateFile(String templateFilePath) throws Exception {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // 首先读取工程所在目录下面的模板，没有的话再从classpath读取
            String curProjectPath = System.getProperty("user.dir");
            // A file at data/hjqd.xlsx under the working directory overrides the template packaged
            // on the classpath.
            String templatePath = curProjectPath + File.separator + "data/hjqd.xlsx";
            File templateFile = new File(templatePath);
            // 存在则直接从这里读取模板文件
            if (templateFile.exists() && templateFile.isFile()) {
                inputStream = new FileInputStream(templateFile);
            } else {
                // 从jar包中读取模板文件
                inputStream = ResourceUtils.getURL("classpath:data/hjqd.xlsx").openStream();
            }
            File file = new File(templateFilePath);
            outputStream = new FileOutputStream(file);
            byte[] byteStr = new byte[1024];
            int len = 0;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((len = inputStream.read(byteStr)) > 0) {
                outputStream.write(byteStr, 0, len);
            }
            outputStream.flush();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }

    }

    private void exportResult(RestServiceDeliveryQueryParams params, String templateFile) throws Exception {
        XSSFWorkbook wb = null;
        FileOutputStream out = null;
        FileInputStream fileInputStream = null;
        try {
            File destFile = new File(templateFile);
            fileInputStream = new FileInputStream(destFile);
            // XSSFWorkbook reads the whole stream into memory, which is why the same file can be
            // overwritten further down.
            wb = new XSSFWorkbook(fileInputStream);

            Integer pageSize = 100;
            // 分批次查询，防止产生oom
            Integer pageIndex = 1;
            Page<DataDelivery> dataServicePage = new Page<>(1, pageSize);
            IPage<DataDelivery> result = dataDeliveryMapper.searchPage(dataServicePage, params);
            result = convertTo(result);
            // Rows are written from index 3 (the fourth row), and the serial number is rowIndex −
            // 2, so the first row is numbered 1. Serials count rows, not deliveries: a first
            // delivery with two items gets 1 and 2.
            Integer rowNum = 3;// 行下标：开始于3（excel第四行）
            Integer xhNumOffset = 2;// 用于保证excel输出的时候序号从1开始(仅用于序号)
            // getSize is the page size, not the record count. Each fetched page keeps size 100,
            // and the loop ends only when the page is replaced by one of size 0. Example: 250
            // records give 3 pages; pages 1–3 are written, then pageIndex 4 > 3 ends the loop.
            // With no records, page 1 writes nothing and pageIndex 2 > 0 ends it.
            while (result.getSize() > 0) {
                rowNum = appendDataToSheet(wb, result.getRecords(), rowNum, xhNumOffset);
                // 准备开始下一轮次的获取
                dataServicePage = new Page<>(++pageIndex, pageSize);
                // 防止报错，超出了页码的下标
                if (pageIndex <= result.getPages()) {
                    result = dataDeliveryMapper.searchPage(dataServicePage, params);
                    result = convertTo(result);
                } else {
                    // An empty page of size 0 is the loop's exit signal; it keeps the total only
                    // for completeness.
                    result = new Page<>(0, 0, result.getTotal());
                }
            }
            // The filled workbook replaces the copied template at the same path, and that file is
            // what excelExport downloads.
            out = new FileOutputStream(destFile);
            wb.write(out);
            out.flush();
        } finally {
            if (wb != null) {
                try {
                    wb.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private <K, V> Map<K, V> filterByValue(Map<K, V> map, Predicate<V> predicate) {
        return
                map.entrySet()
                        .stream()
                        .filter(x -> predicate.test(x.getValue()))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    private Integer appendDataToSheet(XSSFWorkbook wb, List<DataDelivery> dataDeliveries, Integer rowNum, Integer xhNumOffset) {
        String sheet = "Sheet1";
        // Writes to the sheet named Sheet1, or to the first sheet if the template has none by that
        // name. It returns the next free row index so the next page continues below.
        XSSFSheet workSheet = wb.getSheet(sheet);
        if (workSheet == null) {
            workSheet = wb.getSheetAt(0);
        }
        for (DataDelivery dataDelivery : dataDeliveries) {
            rowNum = createRow(wb, workSheet, rowNum, dataDelivery, xhNumOffset);
        }
        return rowNum;
    }

    private Integer createRow(XSSFWorkbook wb, XSSFSheet workSheet, int rowIndex, DataDelivery dataDelivery, int xhNumOffset) {
        // 创建样式
        XSSFCellStyle defaultStyle = createCellStyle(wb);

        // Each data item gets its own row, and the delivery's columns 0–18 are repeated on each of
        // them. A delivery without items still gets one row with columns 19–34 left blank.
        if (dataDelivery.getDataDeliveryItems() != null && dataDelivery.getDataDeliveryItems().size() > 0) {
            for (DataDeliveryItem dataDeliveryItem : dataDelivery.getDataDeliveryItems()) {
                XSSFRow rowi = workSheet.createRow(rowIndex);
                createPrimaryRow(rowi, dataDelivery, rowIndex - xhNumOffset, defaultStyle);

                // 从第20个开始创建
                Cell cell19 = rowi.createCell(19);
                // 数据名称
                cell19.setCellValue(dataDeliveryItem.getDataName());
                cell19.setCellStyle(defaultStyle);
                // 数据格式
                Cell cell20 = rowi.createCell(20);
                if (StringUtils.isEmpty(dataDeliveryItem.getDataType())) {
                    cell20.setCellValue("");
                } else {
                    // Coded columns fetch their dictionary tree and show the matching label; an
                    // unknown code shows an empty cell.
                    DmDictValueDTO dmDictValueDTO = dictionaryService.getDictionaryTree("ZYFX_SJGS_DIC");
                    cell20.setCellValue(getDictValueLabel(dmDictValueDTO, dataDeliveryItem.getDataType()));
                }
                cell20.setCellStyle(defaultStyle);
                // 格式
                Cell cell21 = rowi.createCell(21);
                cell21.setCellValue(dataDeliveryItem.getGs());
                cell21.setCellStyle(defaultStyle);
                // 备注
                Cell cell22 = rowi.createCell(22);
                cell22.setCellValue(dataDeliveryItem.getRemark());
                cell22.setCellStyle(defaultStyle);
                // 覆盖范围
                Cell cell23 = rowi.createCell(23);
                if (dataDeliveryItem.getFgfw() == null) {
                    cell23.setCellValue("");
                } else {
                    DmDictValueDTO dmDictValueDTO = dictionaryService.getDictionaryTree("ZYFX_FGFW_DIC");
                    // The range code is not a String, so it is converted with + "" before lookup;
                    // the same applies to the update frequency below.
                    cell23.setCellValue(getDictValueLabel(dmDictValueDTO, dataDeliveryItem.getFgfw() + ""));
                }
                cell23.setCellStyle(defaultStyle);
                // 推算数量
                Cell cell24 = rowi.createCell(24);
                // A missing quantity is written as the number 0 rather than an empty cell.
                cell24.setCellValue(dataDeliveryItem.getQuantity() == null ? 0d : dataDeliveryItem.getQuantity());
                cell24.setCellStyle(defaultStyle);
                // 推算单位
                Cell cell25 = rowi.createCell(25);
                cell25.setCellValue(dataDeliveryItem.getQuantityUnit());
                cell25.setCellStyle(defaultStyle);
                // 数据范围日期
                Cell cell26 = rowi.createCell(26);
                // Writes the start and end of the data range joined by 至.
                cell26.setCellValue(dataDeliveryItem.getSjfwks() + "至" + dataDeliveryItem.getSjfwjs());
                cell26.setCellStyle(defaultStyle);
                // 更新频次
                Cell cell27 = rowi.createCell(27);
                if (dataDeliveryItem.getGxpc() == null) {
                    cell27.setCellValue("");
                } else {
                    DmDictValueDTO dmDictValueDTO = dictionaryService.getDictionaryTree("ZYFX_GXPC_DIC");
                    cell27.setCellValue(getDictValueLabel(dmDictValueDTO, dataDeliveryItem.getGxpc() + ""));
                }
                cell27.setCellStyle(defaultStyle);
                // 数据阶段
                Cell cell28 = rowi.createCell(28);
                cell28.setCellValue(dataDeliveryItem.getDataStage());
                cell28.setCellStyle(defaultStyle);
                // 成果属性
                Cell cell29 = rowi.createCell(29);
                cell29.setCellValue(dataDeliveryItem.getCjsb());
                cell29.setCellStyle(defaultStyle);
                // 安全级别
                Cell cell30 = rowi.createCell(30);
                cell30.setCellValue(dataDeliveryItem.getAqjb());
                cell30.setCellStyle(defaultStyle);
                // 坐标系
                Cell cell31 = rowi.createCell(31);
                if (dataDeliveryItem.getSrs() == null) {
                    cell31.setCellValue("");
                } else {
                    DmDictValueDTO dmDictValueDTO = dictionaryService.getDictionaryTree("DIC_SRID");
                    cell31.setCellValue(getDictValueLabel(dmDictValueDTO, dataDeliveryItem.getSrs()));
                }
                cell31.setCellStyle(defaultStyle);
                // 空间分辨率
                Cell cell32 = rowi.createCell(32);
                cell32.setCellValue(dataDeliveryItem.getKjfbl());
                cell32.setCellStyle(defaultStyle);
                // 高程基准
                Cell cell33 = rowi.createCell(33);
                cell33.setCellValue(dataDeliveryItem.getGcjz());
                cell33.setCellStyle(defaultStyle);
                // 投影&参数
                Cell cell34 = rowi.createCell(34);
                cell34.setCellValue(dataDeliveryItem.getPrj());
                cell34.setCellStyle(defaultStyle);
                // Moves to the next row for the next item; the caller receives the index after the
                // last row written.
                rowIndex++;
            }
        } else {
            XSSFRow rowi = workSheet.createRow(rowIndex);
            createPrimaryRow(rowi, dataDelivery, rowIndex - xhNumOffset, defaultStyle);

            // 从第20个开始创建
            Cell cell19 = rowi.createCell(19);
            // 数据名称
            cell19.setCellValue("");
            cell19.setCellStyle(defaultStyle);
            // 数据格式
            Cell cell20 = rowi.createCell(20);
            cell20.setCellValue("");
            cell20.setCellStyle(defaultStyle);
            // 格式
            Cell cell21 = rowi.createCell(21);
            cell21.setCellValue("");
            cell21.setCellStyle(defaultStyle);
            // 备注
            Cell cell22 = rowi.createCell(22);
            cell22.setCellValue("");
            cell22.setCellStyle(defaultStyle);
            // 覆盖范围
            Cell cell23 = rowi.createCell(23);
            cell23.setCellValue("");
            cell23.setCellStyle(defaultStyle);
            // 推算数量
            Cell cell24 = rowi.createCell(24);
            cell24.setCellValue("");
            cell24.setCellStyle(defaultStyle);
            // 推算单位
            Cell cell25 = rowi.createCell(25);
            cell25.setCellValue("");
            cell25.setCellStyle(defaultStyle);
            // 数据范围日期
            Cell cell26 = rowi.createCell(26);
            cell26.setCellValue("");
            cell26.setCellStyle(defaultStyle);
            // 更新频次
            Cell cell27 = rowi.createCell(27);
            cell27.setCellValue("");
            cell27.setCellStyle(defaultStyle);
            // 数据阶段
            Cell cell28 = rowi.createCell(28);
            cell28.setCellValue("");
            cell28.setCellStyle(defaultStyle);
            // 成果属性
            Cell cell29 = rowi.createCell(29);
            cell29.setCellValue("");
            cell29.setCellStyle(defaultStyle);
            // 安全级别
            Cell cell30 = rowi.createCell(30);
            cell30.setCellValue("");
            cell30.setCellStyle(defaultStyle);
            // 坐标系
            Cell cell31 = rowi.createCell(31);
            cell31.setCellValue("");
            cell31.setCellStyle(defaultStyle);
            // 空间分辨率
            Cell cell32 = rowi.createCell(32);
            cell32.setCellValue("");
            cell32.setCellStyle(defaultStyle);
            // 高程基准
            Cell cell33 = rowi.createCell(33);
            cell33.setCellValue("");
            cell33.setCellStyle(defaultStyle);
            // 投影&参数
            Cell cell34 = rowi.createCell(34);
            cell34.setCellValue("");
            cell34.setCellStyle(defaultStyle);
            rowIndex++;
        }
        return rowIndex;
    }

    private void createPrimaryRow(XSSFRow rowi, DataDelivery dataDelivery, int xhNum, XSSFCellStyle defaultStyle) {
        // 序号
        Cell cell0 = rowi.createCell(0);
        // The serial number passed in by createRow, i.e. the row index minus the offset.
        cell0.setCellValue(xhNum);
        cell0.setCellStyle(defaultStyle);
        // 编号
        Cell cell1 = rowi.createCell(1);
        cell1.setCellValue(NoNullString(dataDelivery.getNumber()));
        cell1.setCellStyle(defaultStyle);
        // 填报类型
        Cell cell2 = rowi.createCell(2);
        cell2.setCellValue(NoNullString(dataDelivery.getLylx()));
        cell2.setCellStyle(defaultStyle);
        // 分管部门
        Cell cell3 = rowi.createCell(3);
        cell3.setCellValue(NoNullString(dataDelivery.getOffice()));
        cell3.setCellStyle(defaultStyle);
        // 数据来源单位
        Cell cell4 = rowi.createCell(4);
        cell4.setCellValue(NoNullString(dataDelivery.getUnit()));
        cell4.setCellStyle(defaultStyle);
        // 委托编制/业务办理/地勘单位自有
        Cell cell5 = rowi.createCell(5);
        cell5.setCellValue(NoNullString(dataDelivery.getUnitType()));
        cell5.setCellStyle(defaultStyle);
        // 经办人
        Cell cell6 = rowi.createCell(6);
        cell6.setCellValue(NoNullString(dataDelivery.getPerson()));
        cell6.setCellStyle(defaultStyle);
        // 联系电话
        Cell cell7 = rowi.createCell(7);
        cell7.setCellValue(NoNullString(dataDelivery.getPhone()));
        cell7.setCellStyle(defaultStyle);
        // 汇交类型
        Cell cell8 = rowi.createCell(8);
        if (dataDelivery.getHjfs() == null) {
            cell8.setCellValue("");
        } else {
            // The delivery method is stored as a code and shown through the sjhj-hjfs dictionary;
            // a null code leaves the cell empty.
            DmDictValueDTO dmDictValueDTO = dictionaryService.getDictionaryTree("sjhj-hjfs");
            cell8.setCellValue(getDictValueLabel(dmDictValueDTO, dataDelivery.getHjfs() + ""));
        }
        cell8.setCellStyle(defaultStyle);
        // 接收单位
        Cell cell9 = rowi.createCell(9);
        cell9.setCellValue(NoNullString(dataDelivery.getReceiver()));
        cell9.setCellStyle(defaultStyle);
        // 填报时间
        Cell cell10 = rowi.createCell(10);
        // Dates are shown as yyyy-MM-dd, and a missing date leaves the cell empty.
        cell10.setCellValue(dataDelivery.getTime() == null ? "" : DateUtil.format(dataDelivery.getTime(), "yyyy-MM-dd"));
        cell10.setCellStyle(defaultStyle);
        // 是否上传平台
        Cell cell11 = rowi.createCell(11);
        cell11.setCellValue(NoNullString(dataDelivery.getIsOnPlatform()));
        cell11.setCellStyle(defaultStyle);
        // 存放路径
        Cell cell12 = rowi.createCell(12);
        cell12.setCellValue(NoNullString(dataDelivery.getSavePath()));
        cell12.setCellStyle(defaultStyle);
        // 备注
        Cell cell13 = rowi.createCell(13);
        cell13.setCellValue(NoNullString(dataDelivery.getRemark()));
        cell13.setCellStyle(defaultStyle);
        // 工程项目
        Cell cell14 = rowi.createCell(14);
        cell14.setCellValue(NoNullString(dataDelivery.getProject()));
        cell14.setCellStyle(defaultStyle);
        // 项目负责人
        Cell cell15 = rowi.createCell(15);
        cell15.setCellValue(NoNullString(dataDelivery.getProjectLeader()));
        cell15.setCellStyle(defaultStyle);
        // 联系方式
        Cell cell16 = rowi.createCell(16);
        cell16.setCellValue(NoNullString(dataDelivery.getProjectLeaderTel()));
        cell16.setCellStyle(defaultStyle);
        // 所属年度
        Cell cell17 = rowi.createCell(17);
        cell17.setCellValue(NoNullString(dataDelivery.getBelongYear()));
        cell17.setCellStyle(defaultStyle);
        // 数据量
        Cell cell18 = rowi.createCell(18);
        // The total size in GB written when the delivery was added; null is written as 0.
        cell18.setCellValue(dataDelivery.getDataSize() == null ? 0d : dataDelivery.getDataSize());
        cell18.setCellStyle(defaultStyle);
    }

    /**
     * 防止空值
     */
    private String NoNullString(String object) {
        // Returns "" for null, so the cells never receive a null string.
        return Optional.ofNullable(object).orElse("");
    }

    /**
     * 通过Value值获取字典标签信息
     *
     * @param dmDictValueDTO 字典根信息
     * @param value          Value值
     * @return 传入的参数有问题, 或者根据value值获取不到对应的字典信息等情况出现, 则返回空串
     */
    private String getDictValueLabel(DmDictValueDTO dmDictValueDTO, String value) {
        // 空节点，则直接返回空
        if (dmDictValueDTO == null || dmDictValueDTO.getChildren() == null || dmDictValueDTO.getChildren().size() == 0) {
            return "";
        }
        // Only the root's direct children are searched, with case-insensitive code matching. A
        // null value matches nothing and yields "".
        for (DmDictValueDTO data : dmDictValueDTO.getChildren()) {
            if (data.getCode().equalsIgnoreCase(value)) {
                return data.getName();
            }
        }
        return "";
    }

    /**
     * 创建表格内部列的样式
     *
     * @param wb 当前的工作簿
     * @return 单元格样式
     */
    private XSSFCellStyle createCellStyle(XSSFWorkbook wb) {
        // Thin borders on all four sides and left alignment; this is the only style used for the
        // exported data cells.
        XSSFCellStyle titleStyle = wb.createCellStyle();
        titleStyle.setBorderLeft(BorderStyle.THIN);
        titleStyle.setBorderRight(BorderStyle.THIN);
        titleStyle.setBorderBottom(BorderStyle.THIN);
        titleStyle.setBorderTop(BorderStyle.THIN);
        titleStyle.setAlignment(HorizontalAlignment.LEFT);
        return titleStyle;
    }
}
