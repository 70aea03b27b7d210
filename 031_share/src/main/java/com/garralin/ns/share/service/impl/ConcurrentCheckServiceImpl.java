/*
 * Reviews and resubmits 汇交 records, serves their stored data for download, and checks an uploaded
 * file tree against a template tree. uploadFile yields a FileUploadResponse, which
 * compareUploadConcurrentData checks against the stored template; getCompareResult then reduces
 * the marked tree to one boolean. compareListAndList sets isExists on matching nodes of both
 * trees. In template names, [[...]] marks a region value, checked through RegionService, and
 * {{...}} marks a date value, checked against PARSE_PATTERNS. The submission count grows at review
 * time for offline tasks and at resubmission time for online tasks.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.base.dto.FileStructureDTO;
import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.common.support.DateUtils;
import com.garralin.ns.common.support.file.FileUploadUtil;
import com.garralin.ns.share.constant.EnumConcurrentTaskMode;
import com.garralin.ns.share.entity.ConcurrentCheck;
import com.garralin.ns.share.entity.ConcurrentTask;
import com.garralin.ns.share.entity.ConcurrentTemplates;
import com.garralin.ns.share.mapper.ConcurrentCheckMapper;
import com.garralin.ns.share.service.ConcurrentCheckService;
import com.garralin.ns.share.service.ConcurrentTaskService;
import com.garralin.ns.share.service.ConcurrentTemplatesService;
import com.garralin.ns.sys.service.impl.RegionService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 汇交审核相关服务实现
 *
 */
@Service
public class ConcurrentCheckServiceImpl extends ServiceImpl<ConcurrentCheckMapper, ConcurrentCheck> implements ConcurrentCheckService {
    /**
     * Patterns tried for each {{...}} value taken from an uploaded name; the value passes if
     * DateUtils.parseDate returns a date with any of them.
     */
    private final static String[] PARSE_PATTERNS = {"yyyy-MM-dd", "yyyy年MM月dd日", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyyMMdd", "yyyy", "yyyy-MM", "yyyyMM"};

    /**
     * Counts region codes taken from [[...]] segments, to confirm each code exists.
     */
    @Resource
    private RegionService regionService;
    /**
     * Performs the upload and supplies the stored template tree for comparison.
     */
    @Resource
    private ConcurrentTemplatesService concurrentTemplatesService;
    /**
     * Supplies the owning task, whose concurrentMode decides how counts and times are updated.
     */
    @Resource
    private ConcurrentTaskService concurrentTaskService;

    /**
     * 审核汇交数据
     *
     * @param concurrentCheck 入参
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void checkConcurrentTask(ConcurrentCheck concurrentCheck) throws Exception{
        // Both the record id and a review status are required; an empty status value is rejected
        // the same as a blank id.
        if (StrUtil.isBlank(concurrentCheck.getId()) || ObjectUtil.isEmpty(concurrentCheck.getCheckStatus())){
            throw new Exception("审核信息不全，请联系管理员！");
        }
        // The stored record is updated instead of the argument, so only status, opinion and dates
        // change.
        ConcurrentCheck originConcurrentCheck = this.getById(concurrentCheck.getId());
        ConcurrentTask concurrentTask = concurrentTaskService.getById(originConcurrentCheck.getTaskId());
        originConcurrentCheck.setCheckStatus(concurrentCheck.getCheckStatus());
        originConcurrentCheck.setApprovalOpinion(concurrentCheck.getApprovalOpinion());
        originConcurrentCheck.setCheckDate(new Date());
        // In offline mode the review itself stands for the submission, so the count grows and
        // concurrentTime equals the review date; for example a null count becomes 1.
        if (concurrentTask.getConcurrentMode() == EnumConcurrentTaskMode.Offline.value){
            if (ObjectUtil.isEmpty(originConcurrentCheck.getConcurrentCount())){
                originConcurrentCheck.setConcurrentCount(0);
            }
            originConcurrentCheck.setConcurrentCount(originConcurrentCheck.getConcurrentCount()+1);
            originConcurrentCheck.setConcurrentTime(originConcurrentCheck.getCheckDate());
        }

        this.saveOrUpdate(originConcurrentCheck);
    }

    /**
     * 被驳回后直接替换上传
     *
     * @param concurrentCheck 入参
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateConcurrentDataById(ConcurrentCheck concurrentCheck) throws Exception{
        if (StrUtil.isBlank(concurrentCheck.getId())){
            throw new Exception("汇交数据信息不全，请联系管理员！");
        }
        ConcurrentCheck originConcurrentCheck = this.getById(concurrentCheck.getId());
        ConcurrentTask concurrentTask = concurrentTaskService.getById(originConcurrentCheck.getTaskId());

        // Online tasks must supply both a data URL and a structure tree; offline tasks pass with
        // neither.
        boolean flag = (EnumConcurrentTaskMode.Online.value == concurrentTask.getConcurrentMode()
                && StrUtil.isNotBlank(concurrentCheck.getConcurrentDataUrl())
                && StrUtil.isNotBlank(concurrentCheck.getConcurrentDataStructureTree()))
                || EnumConcurrentTaskMode.Offline.value == concurrentTask.getConcurrentMode();
        if (!flag){
            throw new Exception("汇交数据信息不全，请联系管理员！");
        }

        // Copied even when blank, so an offline resubmission can overwrite the stored URL and tree
        // with empty values.
        originConcurrentCheck.setConcurrentDataUrl(concurrentCheck.getConcurrentDataUrl());
        originConcurrentCheck.setConcurrentDataStructureTree(concurrentCheck.getConcurrentDataStructureTree());
        // A replaced submission has its review status set back to 0, whatever it was before.
        originConcurrentCheck.setCheckStatus(0);
        // Online mode counts each resubmission and stamps its time, mirroring what
        // checkConcurrentTask does for offline mode.
        if (EnumConcurrentTaskMode.Online.value == concurrentTask.getConcurrentMode()){
            if (ObjectUtil.isEmpty(originConcurrentCheck.getConcurrentCount())){
                originConcurrentCheck.setConcurrentCount(0);
            }
            originConcurrentCheck.setConcurrentCount(originConcurrentCheck.getConcurrentCount()+1);
            originConcurrentCheck.setConcurrentTime(new Date());
        }
        this.saveOrUpdate(originConcurrentCheck);
    }

    /**
     * 下载汇交数据
     *
     * @param id 汇交id
     * @param response 响应
     * @throws Exception
     */
    @Override
    public void downloadFileById(String id, HttpServletResponse response) throws Exception {
        ConcurrentCheck concurrentCheck = this.getById(id);
        if (StrUtil.isBlank(concurrentCheck.getConcurrentDataUrl())){
            throw new Exception("该汇交任务未提交数据，请确认！");
        }
        // The download name is the text after the first "@" (up to any next "@"), cut after its
        // last "/"; "a@dir/sub/data.zip" gives "data.zip".
        String[] strings = concurrentCheck.getConcurrentDataUrl().split("@");
        InputStream inputStream = FileUploadUtil.fileUploadUtil.getFileInputStream(concurrentCheck.getConcurrentDataUrl());
        long fileSize = FileUploadUtil.fileUploadUtil.getFileSize(concurrentCheck.getConcurrentDataUrl());
        FileUploadUtil.fileUploadUtil.downloadInputStream2Browser(response, inputStream,
                strings[1].substring(strings[1].lastIndexOf("/")+1), fileSize);
    }

    /**
     * 上传
     *
     * @param multipartFile 文件
     * @return FileUploadResponse
     * @throws Exception
     */
    @Override
    public FileUploadResponse uploadFile(MultipartFile multipartFile) throws Exception {
        FileUploadResponse fileUploadResponse = concurrentTemplatesService.uploadFile(multipartFile);
        // An upload whose parsed tree is empty is rejected.
        if (ObjectUtil.isEmpty(fileUploadResponse.getTreeList())){
            throw new Exception("汇交数据不存在");
        }
        return fileUploadResponse;
    }

    /**
     * 根据模板id对比上传的汇交数据
     *
     * @param templatesId 模板id
     * @param fileUploadResponse 上传信息
     * @return list
     * @throws Exception
     */
    @Override
    public List<FileStructureDTO> compareUploadConcurrentData(String templatesId, FileUploadResponse fileUploadResponse) throws Exception{
        ConcurrentTemplates concurrentTemplates = concurrentTemplatesService.getById(templatesId);
        if (ObjectUtil.isEmpty(concurrentTemplates) || StrUtil.isBlank(concurrentTemplates.getTemplateStructureTree())){
            // Each failure path deletes the uploaded file through deleteFile before throwing.
            FileUploadUtil.fileUploadUtil.deleteFile(fileUploadResponse);
            throw new Exception("文件模板不存在");
        }
        // The uploaded tree goes through JSON and back so both sides are FileStructureDTO lists
        // from the same parser.
        String templateFileStructureJsonString = JSONArray.toJSONString(fileUploadResponse.getTreeList());
        List<FileStructureDTO> originFileStructureDTOS;
        List<FileStructureDTO> templateFileStructureDTOS;
        try {
            // The first list holds the template tree and the second the uploaded tree;
            // compareListAndList takes them in that order.
            originFileStructureDTOS = JSONArray.parseArray(concurrentTemplates.getTemplateStructureTree(), FileStructureDTO.class);
            templateFileStructureDTOS = JSONArray.parseArray(templateFileStructureJsonString,FileStructureDTO.class);
        }catch (Exception e){
            FileUploadUtil.fileUploadUtil.deleteFile(fileUploadResponse);
            throw new Exception("模板数据不存在");
        }
        if (ObjectUtil.isEmpty(originFileStructureDTOS) || ObjectUtil.isEmpty(templateFileStructureDTOS)){
            FileUploadUtil.fileUploadUtil.deleteFile(fileUploadResponse);
            throw new Exception("数据不存在");
        }
        // Returns the template tree with isExists set on each node that was reached.
        return compareListAndList(originFileStructureDTOS, templateFileStructureDTOS);
    }

    /**
     * 获取树校验完后的最终结果
     *
     * @param compareTreeList 校验结果文件树
     * @return result
     */
    @Override
    public boolean getCompareResult(List<FileStructureDTO> compareTreeList, boolean compareResult) {
        // Any node at this level with isExists false fails the whole tree at once.
        long count = compareTreeList.stream().filter(fileStructureDTO -> !fileStructureDTO.getIsExists()).count();
        if (count > 0){
            return false;
        }
        for (FileStructureDTO fileStructureDTO: compareTreeList
             ) {
            // Descends only into nodes that have children; the first failing subtree ends the
            // search.
            if (ObjectUtil.isNotEmpty(fileStructureDTO.getChildren()) && !fileStructureDTO.getChildren().isEmpty()){
                if (!getCompareResult(fileStructureDTO.getChildren(), compareResult)) {
                    return false;
                }
            }
        }
        // When every node passes, the caller's own compareResult is the answer, so a false
        // argument still yields false.
        return compareResult;
    }

    /**
     * 汇交调查汇总
     *
     * @param concurrentCheck 业务限制参数
     * @return 汇总结果
     */
    @Override
    public Map<String, Object> concurrentSurvey(ConcurrentCheck concurrentCheck) {
        return this.baseMapper.concurrentSurvey(concurrentCheck);
    }

    /**
     * 获取调查结果图所展示的信息
     *
     * @return 按周统计的结果列表
     */
    @Override
    public List<Map<String, Object>> concurrentSurveyShowBarGraph() {
        List<Map<String, Object>> dateList = DateUtils.getWeekDate(4);
        for (Map<String, Object> map : dateList) {
            map.putAll(baseMapper.concurrentSurveyShowBarGraph(Convert.toDate(map.get("begin")), Convert.toDate(map.get("end"))));
        }
        return dateList;
    }

    /**
     * 对比两个list结构的上传性
     *
     * @param originList 原始
     * @param templateList 模板
     * @return list
     */
    private List<FileStructureDTO> compareListAndList(List<FileStructureDTO> originList, List<FileStructureDTO> templateList){
        // Any exception during comparison returns originList with whatever flags were already set.
        try {
            if (ObjectUtil.isNotEmpty(originList) && ObjectUtil.isNotEmpty(templateList)) {
                for (FileStructureDTO fileStructureDTO : originList
                ) {
                    String fileName = fileStructureDTO.getFileName();
                    // Sorted positions of "[[" and "]]" in the template name; empty unless both
                    // markers occur, in equal numbers.
                    List<Integer> regionList = getAllIndexInStr(fileName, Arrays.asList("[[", "]]"));
                    List<Integer> dateList = getAllIndexInStr(fileName, Arrays.asList("{{", "}}"));
                    // collate merges the two sorted lists, so allList orders every marker
                    // position, giving each pair its rank in the name.
                    List<Integer> allList = CollectionUtils.collate(dateList, regionList);
                    // For "A[[abc]]B{{yyyy}}" this gives "AB".
                    String allClearFileName = clearOriginFileName(fileName, regionList, dateList);
                    // An uploaded node matches when its type is equal, its name is as long as the
                    // template name without markers (so each value must be as long as its
                    // placeholder text), and removing its values leaves the same fixed text;
                    // "A110B2020" matches the example.
                    List<FileStructureDTO> fileStructureDTOS = templateList.stream().filter(file -> fileStructureDTO.getFileType().equals(file.getFileType())
                            && clearStringSpecialSymbol(fileName).length() == file.getFileName().length()
                            && allClearFileName.equals(clearUploadFileNameDynamicInfo(file.getFileName(), regionList, dateList, allList))).collect(Collectors.toList());
                    //条件筛选出的结果可能有三种：没有参数，地区参数，时间参数。
                    if (fileStructureDTOS.size() == 1) {
                        // Exactly one candidate must match; any other count takes the else branch.
                        boolean existsFlag = false;
                        //直接匹配结果
                        if (regionList.isEmpty() && dateList.isEmpty()) {
                            // Without placeholders the uploaded name must equal the template name
                            // exactly.
                            existsFlag = fileName.equals(fileStructureDTOS.get(0).getFileName());
                            fileStructureDTO.setIsExists(existsFlag);
                            //如果存在参数，则进入参数解析逻辑
                        } else {

                            //默认是最终存在的。
                            existsFlag = true;

                            // Values are pulled from the uploaded name at the placeholder
                            // positions and de-duplicated; the example gives regions ["110"] and
                            // dates ["2020"].
                            List<String> regions = buildList(fileStructureDTOS.get(0).getFileName(), regionList, allList).stream().distinct().collect(Collectors.toList());
                            List<String> dates = buildList(fileStructureDTOS.get(0).getFileName(), dateList, allList).stream().distinct().collect(Collectors.toList());
                            //地区参数: 查出结果的条数，等于入参的个数，说明根据地区编码生成的文件名，是对应的
                            if (!regions.isEmpty()){
                                // Every distinct code must be found, so the count must equal the
                                // list size.
                                long count = regionService.queryRegionCount(regions);
                                existsFlag = (count == regions.size());
                            }
                            //如果地区正确，再验证时间格式是否规范
                            if (existsFlag && !dates.isEmpty()) {
                                try {
                                    for (String s : dates) {
                                        // A null result or a thrown parse error fails the node.
                                        Date parse = DateUtils.parseDate(s, PARSE_PATTERNS);
                                        if (ObjectUtil.isNull(parse)) {
                                            existsFlag = false;
                                            break;
                                        }
                                    }
                                } catch (Exception ignore) {
                                    existsFlag = false;
                                }
                            }
                        }
                        //文件树节点存在更新、否则直接跳过本条记录
                        fileStructureDTO.setIsExists(existsFlag);
                        // Both trees record the result, so either can be shown with its flags.
                        fileStructureDTOS.get(0).setIsExists(existsFlag);
                        // Only matching directories (fileType 0) that both have children are
                        // compared deeper; a failed folder leaves its children unmarked.
                        if (existsFlag && fileStructureDTO.getFileType() == 0 && !fileStructureDTO.getChildren().isEmpty()
                                && fileStructureDTOS.get(0).getFileType() == 0 && !fileStructureDTOS.get(0).getChildren().isEmpty()){
                            compareListAndList(fileStructureDTO.getChildren(), fileStructureDTOS.get(0).getChildren());
                        }
                    } else {
                        // A missing or ambiguous match fails the node and returns at once, so
                        // later siblings keep their earlier flags.
                        fileStructureDTO.setIsExists(false);
                        fileStructureDTOS.get(0).setIsExists(false);
                        return originList;
                    }
                }
            }
            return originList;
        }catch (Exception e){
            return originList;
        }
    }

    /**
     * 清除文件名中的特殊符号
     * @param context 上下文
     * @return String
     */
    private String clearStringSpecialSymbol(String context){
        // Only the markers are removed; placeholder text stays, which is what the length check in
        // compareListAndList needs.
        List<String> strings = Arrays.asList("[[", "]]", "{{", "}}");
        for (String string : strings) {
            context = context.replace(string, "");
        }
        return context;
    }

    /**
     * 获取成对特殊字符的所有下标，左右数量一致时排序返回
     * @param context 上下文
     * @param strings 字符
     * @return index list int
     */
    private List<Integer> getAllIndexInStr(String context, List<String> strings){
        List<Integer> integerList = new ArrayList<>();
        List<Integer> left = getAllSubStrIndexInString(context, strings.get(0));
        List<Integer> right = getAllSubStrIndexInString(context, strings.get(1));
        // Unbalanced or absent markers yield an empty list, so the name is then treated as literal
        // text.
        if (!(left.isEmpty()) && !(right.isEmpty()) && left.size() == right.size()){
            integerList.addAll(left);
            integerList.addAll(right);
            integerList = integerList.stream().sorted().collect(Collectors.toList());
        }
        return integerList;
    }

    /**
     * 获取所有子字符串的下标
     * @param str 字符串
     * @param subStr 子字符
     * @return index list int
     */
    private List<Integer> getAllSubStrIndexInString(String str, String subStr){
        List<Integer> integerList = new ArrayList<>();
        int index = str.indexOf(subStr);
        while (index > -1){
            integerList.add(index);
            // The search resumes after the whole match, so overlapping hits are skipped: "[[["
            // yields only 0.
            index = str.indexOf(subStr, subStr.length()+index);
        }
        return integerList;
    }

    /**
     * 清除文件名中带特殊符号的参数段
     * @param fileName 文件名称
     * @param regionList 地区参数符号下标
     * @param dateList 时间参数符号下标
     * @return 清除后的文件名
     */
    private String clearOriginFileName(String fileName, List<Integer> regionList, List<Integer> dateList){
        List<String> strings = new ArrayList<>();
        // Each pair spans from its open marker to two characters past its close marker, so the
        // brackets go with the value.
        for (int i = 0; (i+1) < regionList.size(); i+=2) {
            strings.add(fileName.substring(regionList.get(i), regionList.get(i + 1)+2));
        }
        for (int i = 0; (i+1) < dateList.size(); i+=2) {
            strings.add(fileName.substring(dateList.get(i), dateList.get(i + 1)+2));
        }
        for (String s : strings) {
            fileName = fileName.replace(s, "");
        }
        return fileName;
    }

    /**
     * 按模板中参数符号的位置，提取上传文件名中对应的参数值
     * @param fileName 文件名称
     * @param specialList 特殊List
     * @param allList 所有List
     * @return 参数值列表
     */
    private List<String> buildList(String fileName, List<Integer> specialList, List<Integer> allList){
        List<String> strings = new ArrayList<>();
        for (int i = 0; (i+1) < specialList.size(); i+=2) {
            int index = allList.indexOf(specialList.get(i));
            if (index > -1){
                // Positions are shifted left by two per earlier marker in allList, because
                // uploaded names have no markers; rank 2 with markers at 9 and 15 gives
                // substring(5, 9).
                strings.add(fileName.substring(specialList.get(i) - (index * 2), specialList.get(i + 1) - ((index + 1)*2)));
            }
        }
        return strings;
    }

    /**
     * 清除动态信息
     * @param fileName 文件名称
     * @param regionList 地区参数符号下标
     * @param dateList 时间参数符号下标
     * @param allList 所有参数符号下标
     * @return 清除后的文件名
     */
    private String clearUploadFileNameDynamicInfo(String fileName, List<Integer> regionList, List<Integer> dateList, List<Integer> allList){
        StringBuilder builder = new StringBuilder(fileName);
        // Pairs are deleted from last to first, so earlier positions in the builder stay valid;
        // for markers [1,6,9,15] it deletes 5..9, then 1..4.
        for (int i = allList.size() - 2; i >= 0; i -= 2) {
            builder.delete(allList.get(i) - (i * 2), allList.get(i + 1) - ((i + 1) * 2));
        }
        return builder.toString();
    }
}
