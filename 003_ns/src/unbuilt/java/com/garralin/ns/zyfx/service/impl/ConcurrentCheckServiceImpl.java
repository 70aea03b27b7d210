/*
 * Manages data-collection records (ConcurrentCheck), each tied to a task that is either online or
 * offline, covering submission, review, file upload and download, checking an uploaded file tree
 * against a template, and statistics. Submitting data through updateConcurrentDataById resets
 * checkStatus to 0, and checkConcurrentTask records the reviewer's verdict; the submission counter
 * goes up at submission for online tasks and at review for offline ones. An uploaded tree is
 * parsed alongside its template's tree, and compareListAndList sets isExists on the nodes.
 * getCompareResult then reduces the marked tree to one boolean. Template file names mark region
 * codes with [[ ]] and dates with {{ }}, and the values found in those positions of uploaded names
 * are checked against district codes and date formats.
 */
package com.garralin.ns.zyfx.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.datasource.dao.DmDistrictDao;
import com.garralin.adf.dms.datasource.dao.DmDistrictItemDao;
import com.garralin.adf.dms.datasource.entity.DmDistrict;
import com.garralin.adf.dms.datasource.entity.DmDistrictItem;
import com.garralin.ns.sys.dto.FileDownloadMeta;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.dto.FileStructureDTO;
import com.garralin.ns.sys.service.FileServerService;
import com.garralin.ns.sys.support.DateUtils;
import com.garralin.ns.sys.utils.FileUploadUtil;
import com.garralin.ns.zyfx.constant.submitcenter.EnumConcurrentTaskMode;
import com.garralin.ns.zyfx.domain.ConcurrentCheck;
import com.garralin.ns.zyfx.domain.ConcurrentTask;
import com.garralin.ns.zyfx.domain.ConcurrentTemplates;
import com.garralin.ns.zyfx.mapper.ConcurrentCheckMapper;
import com.garralin.ns.zyfx.service.ConcurrentCheckService;
import com.garralin.ns.zyfx.service.ConcurrentTaskService;
import com.garralin.ns.zyfx.service.ConcurrentTemplatesService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * (ConcurrentCheck)表服务实现类
 *
 */
@Service
public class ConcurrentCheckServiceImpl extends ServiceImpl<ConcurrentCheckMapper, ConcurrentCheck> implements ConcurrentCheckService {

    /**
     * The date text taken from a {{ }} position is parsed with these formats; a null result or an
     * exception marks the node as not existing.
     */
    private final static String[] PARSE_PATTERNS = {"yyyy-MM-dd", "yyyy年MM月dd日", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyyMMdd", "yyyy", "yyyy-MM", "yyyyMM"};

    @Autowired
    FileServerService fileServerService;

    @Autowired
    FileUploadUtil fileUploadUtil;

    @Resource
    private DmDistrictItemDao dmDistrictItemDao;

    @Autowired
    DmDistrictDao dmDistrictDao;

    @Resource
    private ConcurrentTemplatesService concurrentTemplatesService;

    @Resource
    private ConcurrentTaskService concurrentTaskService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void checkConcurrentTask(ConcurrentCheck concurrentCheck) throws Exception {
        // Both the id and the verdict are required, so a blank id or an empty status is rejected
        // before any lookup.
        if(StrUtil.isBlank(concurrentCheck.getId()) || ObjectUtil.isEmpty(concurrentCheck.getCheckStatus())){
            throw new Exception("审核信息不全，请联系管理员！");
        }
        ConcurrentCheck originConcurrentCheck = this.getById(concurrentCheck.getId());
        ConcurrentTask concurrentTask = concurrentTaskService.getById(originConcurrentCheck.getTaskId());
        originConcurrentCheck.setCheckStatus(concurrentCheck.getCheckStatus());
        originConcurrentCheck.setApprovalOpinion(concurrentCheck.getApprovalOpinion());
        originConcurrentCheck.setCheckDate(new Date());
        // For offline tasks the review is where a submission counts. The counter, with null taken
        // as 0, goes up by one (2 becomes 3), and the submission time equals the check date.
        if(concurrentTask.getConcurrentMode() == EnumConcurrentTaskMode.Offline.value){
            if(ObjectUtil.isEmpty(originConcurrentCheck.getConcurrentCount())){
                originConcurrentCheck.setConcurrentCount(0);
            }
            originConcurrentCheck.setConcurrentCount(originConcurrentCheck.getConcurrentCount() + 1);
            originConcurrentCheck.setConcurrentTime(originConcurrentCheck.getCheckDate());
        }
        this.saveOrUpdate(originConcurrentCheck);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateConcurrentDataById(ConcurrentCheck concurrentCheck) throws Exception {
        if(StrUtil.isBlank(concurrentCheck.getId())){
            throw new Exception("汇交数据信息不全，请联系管理员！");
        }
        ConcurrentCheck originConcurrentCheck = this.getById(concurrentCheck.getId());
        ConcurrentTask concurrentTask = concurrentTaskService.getById(originConcurrentCheck.getTaskId());
        // && binds tighter than ||, so this reads (online and both URL and tree present) or
        // offline: offline records pass even with blank data, while online ones need both fields.
        boolean flag = EnumConcurrentTaskMode.Online.value == concurrentTask.getConcurrentMode() && StrUtil.isNotBlank(concurrentCheck.getConcurrentDataUrl()) && StrUtil.isNotBlank(concurrentCheck.getConcurrentDataStructureTree()) || EnumConcurrentTaskMode.Offline.value == concurrentTask.getConcurrentMode();
        if(!flag){
            throw new Exception("汇交数据信息不全，请联系管理员！");
        }
        // The values are copied as given, so an offline submission without them clears the stored
        // URL and tree.
        originConcurrentCheck.setConcurrentDataUrl(concurrentCheck.getConcurrentDataUrl());
        originConcurrentCheck.setConcurrentDataStructureTree(concurrentCheck.getConcurrentDataStructureTree());
        // Each submission resets the review status to 0, so a record needs a fresh review after it
        // is resubmitted.
        originConcurrentCheck.setCheckStatus(0);
        // Online submissions count here rather than at review: the counter (null taken as 0) goes
        // up by one and the time is set to now.
        if(EnumConcurrentTaskMode.Online.value == concurrentTask.getConcurrentMode()){
            if(ObjectUtil.isEmpty(originConcurrentCheck.getConcurrentCount())){
                originConcurrentCheck.setConcurrentCount(0);
            }
            originConcurrentCheck.setConcurrentCount(originConcurrentCheck.getConcurrentCount() + 1);
            originConcurrentCheck.setConcurrentTime(new Date());
        }
        this.saveOrUpdate(originConcurrentCheck);
    }

    @Override
    public void downloadFileById(String id, HttpServletResponse response) throws Exception {
        ConcurrentCheck concurrentCheck = this.getById(id);
        if(StrUtil.isBlank(concurrentCheck.getConcurrentDataUrl())){
            throw new Exception("该汇交任务未提交数据，请确认！");
        }
        // The stored URL is split on "@", and the download name is the text after the last "/" in
        // the second segment: "x@dir/sub/data.zip" gives "data.zip". The URL needs at least one
        // "@" for that segment to exist.
        String[] strings = concurrentCheck.getConcurrentDataUrl().split("@");
        // The size and the stream come from the file server's metadata for the full stored URL and
        // are then written to the response.
        FileDownloadMeta fileDownloadMeta = fileServerService.queryDownLoadMeta(concurrentCheck.getConcurrentDataUrl());
        long fileSize = fileDownloadMeta.getFileSize();
        fileUploadUtil.downloadInputStream2Browser(response,fileDownloadMeta.getInputStream(),strings[1].substring(strings[1].lastIndexOf("/") + 1),fileSize);
    }

    @Override
    public FileServerResponse uploadFile(MultipartFile multipartFile) throws Exception {
        FileServerResponse fileUploadResponse = concurrentTemplatesService.uploadFile(multipartFile);
        // An upload whose parsed tree is empty is rejected rather than returned.
        if(ObjectUtil.isEmpty(fileUploadResponse.getTreeList())){
            throw new Exception("汇交数据不存在");
        }
        return fileUploadResponse;
    }

    @Override
    public List<FileStructureDTO> compareUploadConcurrentData(String templatesId,FileServerResponse fileUploadResponse) throws Exception {
        ConcurrentTemplates concurrentTemplates = concurrentTemplatesService.getById(templatesId);
        // On each failure path in this method the uploaded file is deleted from the file server
        // before the throw, so a rejected upload is not left stored.
        if(ObjectUtil.isEmpty(concurrentTemplates) || StrUtil.isBlank(concurrentTemplates.getTemplateStructureTree())){
            fileServerService.deleteFile(fileUploadResponse.getPath());
            throw new Exception("文件模板不存在");
        }
        //模板与上传文件结构解析
        String templateFileStructureJsonString = JSONArray.toJSONString(fileUploadResponse.getTreeList());
        List<FileStructureDTO> originFileStructureDTOS,templateFileStructureDTOS;
        try {
            // originFileStructureDTOS holds the template's tree and templateFileStructureDTOS the
            // uploaded one, and compareListAndList receives them in that order.
            originFileStructureDTOS = JSONArray.parseArray(concurrentTemplates.getTemplateStructureTree(),FileStructureDTO.class);
            templateFileStructureDTOS = JSONArray.parseArray(templateFileStructureJsonString,FileStructureDTO.class);
        }catch (Exception e){
            fileServerService.deleteFile(fileUploadResponse.getPath());
            throw new Exception("模板数据不存在");
        }
        if(ObjectUtil.isEmpty(originFileStructureDTOS) || ObjectUtil.isEmpty(templateFileStructureDTOS)){
            fileServerService.deleteFile(fileUploadResponse.getPath());
            throw new Exception("数据不存在");
        }
        //进行数据比较
        return compareListAndList(originFileStructureDTOS,templateFileStructureDTOS);
    }

    @Override
    public Boolean getCompareResult(List<FileStructureDTO> compareTreeList, boolean compareResult) {
        // Fails as soon as any node at this level is not marked as existing. Only when every node
        // in the tree passes is the caller's compareResult returned, so passing false always
        // yields false.
        long count = compareTreeList.stream().filter(fileStructureDTO -> !fileStructureDTO.getIsExists()).count();
        if(count > 0){
            return false;
        }
        for (FileStructureDTO fileStructureDTO : compareTreeList) {
            // Only nodes with a non-empty child list are descended into.
            if(ObjectUtil.isNotEmpty(fileStructureDTO.getChildren()) && !fileStructureDTO.getChildren().isEmpty()){
                if(!getCompareResult(fileStructureDTO.getChildren(),compareResult)){
                    return false;
                }
            }
        }
        return compareResult;
    }

    @Override
    public Map<String, Object> concurrentSurvey(ConcurrentCheck concurrentCheck) {
        return baseMapper.concurrentSurvey(concurrentCheck);
    }

    @Override
    public List<Map<String, Object>> concurrentSurveyShowBarGraph() {
        // Each map from DateUtils.getWeekDate(4) carries "begin" and "end", and the mapper's
        // figures for that range are merged into the same map.
        List<Map<String,Object>> dateList = DateUtils.getWeekDate(4);
        for (Map<String, Object> map : dateList) {
            map.putAll(baseMapper.concurrentSurveyShowBarGraph(Convert.toDate(map.get("begin")),Convert.toDate(map.get("end"))));
        }
        return dateList;
    }

    /**
     * Walks the template list and looks for exactly one uploaded node matching each template node.
     * The result is the template list itself with isExists set, and the matched uploaded nodes are
     * marked too. If either side is empty, the input is returned unmarked.
     */
    private List<FileStructureDTO> compareListAndList(List<FileStructureDTO> originList, List<FileStructureDTO> templateList){
        try {
            if(ObjectUtil.isEmpty(originList) || ObjectUtil.isEmpty(templateList)){
                return originList;
            }
            for (FileStructureDTO fileStructureDTO : originList) {
                String fileName = fileStructureDTO.getFileName();

                // Positions of the markers: "R_[[123456]]_{{20211111}}.doc" gives regionList
                // [2,10] and dateList [13,23], which collate merges into allList [2,10,13,23]. A
                // kind whose opening and closing counts differ yields an empty list and is treated
                // as absent.
                List<Integer> regionList = getAllIndexInStr(fileName, Arrays.asList("[[","]]"));
                List<Integer> dateList = getAllIndexInStr(fileName,Arrays.asList("{{","}}"));
                List<Integer> allList = CollectionUtils.collate(dateList,regionList);
                // With the example this is "R__.doc", because whole placeholder blocks (markers
                // and sample text) are cut out.
                String allClearFileName = clearOriginFileName(fileName,regionList,dateList);
                // A candidate needs the same fileType and the same length as the template name
                // without its markers, so sample text must be as long as the real value:
                // "R_450330_20220101.doc" and "R_123456_20211111.doc" both have 21 characters. It
                // must also read "R__.doc" once its dynamic spans are cut out.
                List<FileStructureDTO> fileStructureDTOS = templateList.stream().filter(file -> fileStructureDTO.getFileType().equals(file.getFileType()) && clearStringSpecialSymbol(fileName).length() == file.getFileName().length() && allClearFileName.equals(clearUploadFileNameDynamicInfo(file.getFileName(),regionList,dateList,allList))).collect(Collectors.toList());
                // Only a single candidate counts as a match; zero or several go to the else
                // branch.
                if (fileStructureDTOS.size() == 1){
                    boolean existsFlag = true;
                    if (regionList.isEmpty() && dateList.isEmpty()){
                        existsFlag = fileName.equals(fileStructureDTOS.get(0).getFileName());
                        fileStructureDTO.setIsExists(existsFlag);
                    }else {

                        // These are the values at the placeholder positions of the matched
                        // uploaded name, deduplicated: "450330" as region and "20220101" as date
                        // in the example.
                        List<String> regions = buildList(fileStructureDTOS.get(0).getFileName(),regionList,allList).stream().distinct().collect(Collectors.toList());
                        List<String> dates = buildList(fileStructureDTOS.get(0).getFileName(),dateList,allList).stream().distinct().collect(Collectors.toList());

                        if(!regions.isEmpty()){
                            // Codes are looked up under the first district returned by
                            // queryDefault, and every distinct code must be found, so the item
                            // count must equal the code count.
                            List<DmDistrict> districtList = dmDistrictDao.queryDefault();
                            List<DmDistrictItem> dmDistrictItems = dmDistrictItemDao.selectByCodes(districtList.get(0).getId(),regions);
                            existsFlag = dmDistrictItems.size() == regions.size();
                        }
                        // Dates are checked only if the regions passed.
                        if(existsFlag && !dates.isEmpty()){
                            try {
                                for (String s : dates) {
                                    Date parse = DateUtils.parseDate(s,PARSE_PATTERNS);
                                    if(ObjectUtil.isNull(parse)){
                                        existsFlag = false;
                                        break;
                                    }
                                }
                            }catch (Exception e){
                                existsFlag = false;
                            }
                        }
                    }
                    // The verdict is written to both the template node and the matched uploaded
                    // node.
                    fileStructureDTO.setIsExists(existsFlag);
                    fileStructureDTOS.get(0).setIsExists(existsFlag);
                    // Children are compared only when the match succeeded and both sides are
                    // fileType 0 with non-empty children.
                    if(existsFlag
                            && fileStructureDTO.getFileType() == 0
                            && !fileStructureDTO.getChildren().isEmpty()
                            && fileStructureDTOS.get(0).getFileType() == 0
                            && !fileStructureDTOS.get(0).getChildren().isEmpty()){
                        compareListAndList(fileStructureDTO.getChildren(), fileStructureDTOS.get(0).getChildren());
                    }
                }else {
                    // When there is no single match, the node is marked missing and the walk
                    // returns at once, leaving the later siblings unmarked.
                    fileStructureDTO.setIsExists(false);
                    fileStructureDTOS.get(0).setIsExists(false);
                    return originList;
                }
            }
        }catch (Exception e){
            // Any exception ends the walk and returns the list with whatever marks were set so
            // far.
            return originList;
        }

        return originList;
    }

    /**
     *  [[ ]] {{ }} 四个特殊字符清除
     * */
    private String clearStringSpecialSymbol(String context){
        // Only the markers are removed and the contents stay, so "R_[[123456]]_{{20211111}}.doc"
        // becomes "R_123456_20211111.doc".
        List<String> strings = Arrays.asList("[[", "]]", "{{", "}}");
        for (String string : strings) {
            context = context.replace(string,"");
        }
        return context;
    }
    /**
     * 找到匹配的特定左右字符串索引，并根据顺序合并
     * */
    private List<Integer> getAllIndexInStr(String context, List<String> strings){
        List<Integer> integerList = new ArrayList<>();

        List<Integer> left = getAllSubStrIndexInString(context, strings.get(0));
        List<Integer> right = getAllSubStrIndexInString(context, strings.get(1));
        // The result is empty if either marker is absent or their counts differ; otherwise it is
        // both position lists merged and sorted.
        if(left.isEmpty() || right.isEmpty() || left.size() != right.size()){
            return integerList;
        }else {
            integerList.addAll(left);
            integerList.addAll(right);
            integerList = integerList.stream().sorted().collect(Collectors.toList());
        }
        return integerList;
    }
    /**
     *  找出一个长字符串中某一子字符串出现的全部索引
     * */
    private List<Integer> getAllSubStrIndexInString(String str, String subStr) {
        List<Integer> integerList = new ArrayList<>();
        // The search resumes one marker length past each hit, so overlapping occurrences count
        // once: "[[[" gives only [0].
        int index = str.indexOf(subStr);
        while (index > -1) {
            integerList.add(index);
            index = str.indexOf(subStr,subStr.length() + index);
        }
        return integerList;
    }
    /**
     * 清除原始的字符串中动态特殊字符，如[[]],{{}}
     * */
    private String clearOriginFileName(String fileName,List<Integer> regionList,List<Integer> dateList){
        List<String> strings = new ArrayList<>();

        for (int i = 0; i + 1 < regionList.size(); i+=2) {
            // Positions are taken in (open, close) pairs, and close + 2 brings the two-character
            // closing marker into the cut text.
            strings.add(fileName.substring(regionList.get(i),regionList.get(i + 1) + 2));
        }
        for (int i = 0; i + 1 < dateList.size(); i+=2) {
            strings.add(fileName.substring(dateList.get(i),dateList.get(i + 1) + 2));
        }
        // replace removes every occurrence of a block's text, so a placeholder repeated verbatim
        // is removed everywhere at once.
        for (String s : strings) {
            fileName = fileName.replace(s,"");
        }

        return fileName;
    }
    /**
     *  提取list内真实数据
     * */
    private List<String> buildList(String fileName,List<Integer> specialList,List<Integer> allList){
        // Maps template positions onto the uploaded name. A marker at allList position k has k
        // two-character markers before it, so the value spans open - 2k to close - 2(k+1). In the
        // example, region open 2 at k=0 gives substring(2, 8), and date open 13 at k=2 gives
        // substring(9, 17).
        List<String> strings = new ArrayList<>();
        for (int i = 0; i + 1 < specialList.size(); i += 2) {
            int index = allList.indexOf(specialList.get(i));
            // An opening position absent from allList is skipped.
            if(index > -1){
                strings.add(fileName.substring(specialList.get(i) - (index * 2) ,specialList.get(i + 1) - ((index + 1) * 2)));
            }
        }
        return strings;
    }
    /**
     * 清除上传文件名中的动态信息，如广西平乐，20211111
     * */
    private String clearUploadFileNameDynamicInfo(String fileName,List<Integer> regionList,List<Integer> dateList,List<Integer> allList){
        // Only allList drives the cuts here, using the same two-per-marker offset as buildList.
        StringBuilder builder = new StringBuilder(fileName);
        // Spans are deleted from last to first, so a cut never shifts a span still to be cut. In
        // the example delete(9, 17) runs before delete(2, 8), leaving "R__.doc".
        for (int i = allList.size() - 2; i >= 0; i -= 2) {
            builder.delete(allList.get(i) - (i * 2), allList.get(i + 1) - ((i + 1) * 2));
        }

        return builder.toString();
    }
}
