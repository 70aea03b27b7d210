/*
 * Records and reviews submissions against tasks, and checks uploaded file trees against a
 * template's tree. A task creates check rows for its receivers; receivers then submit data, and
 * reviewers set a status. The submission count and time are bumped on submit in online mode or on
 * review in offline mode. An uploaded tree is compared so that each template node is marked with
 * whether one uploaded node matches it, recursing into folders, and getCompareResult folds those
 * marks into one flag.
 */
package com.garralin.ns.share4.service.submitcenter.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.ns.share4.constant.submitcenter.EnumConcurrentTaskMode;
import com.garralin.ns.share4.constant.submitcenter.EnumConcurrentTaskType;
import com.garralin.ns.share4.domain.submitcenter.ConcurrentCheck;
import com.garralin.ns.share4.domain.submitcenter.ConcurrentTask;
import com.garralin.ns.share4.domain.submitcenter.ConcurrentTemplates;
import com.garralin.ns.share4.mapper.submitcenter.ConcurrentCheckMapper;
import com.garralin.ns.share4.service.submitcenter.ConcurrentCheckService;
import com.garralin.ns.share4.service.submitcenter.ConcurrentTaskService;
import com.garralin.ns.share4.service.submitcenter.ConcurrentTemplatesService;
import com.garralin.ns.sys.dto.FileDownloadMeta;
import com.garralin.ns.sys.dto.FileStructureDTO;
import com.garralin.ns.sys.dto.FileUploadResponse;
import com.garralin.ns.sys.service.FileServerService;
import com.garralin.ns.sys.support.DateUtils;
import com.garralin.ns.sys.utils.FileUploadUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ConcurrentCheckServiceImpl extends ServiceImpl<ConcurrentCheckMapper, ConcurrentCheck> implements ConcurrentCheckService {
    /**
     * Formats handed to DateUtils.parseDate for each date value cut out of an uploaded name; a
     * value that yields null or throws marks the node as not existing.
     */
    private static final String[] PARSE_PATTERNS = {
            "yyyy-MM-dd", "yyyy年MM月dd日", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy/MM/dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyyMMdd", "yyyy", "yyyy-MM", "yyyyMM"};
    /**
     * District lookups that decide whether a region value cut out of an uploaded name exists.
     */
    @Resource
    private DistrictService regionService;
    @Resource
    private ConcurrentTemplatesService concurrentTemplatesService;
    @Resource
    private ConcurrentTaskService concurrentTaskService;
    /**
     * Supplies download metadata and deletes rejected uploads; fileUploadUtil streams downloads
     * into the servlet response.
     */
    @Autowired
    FileServerService fileServerService;
    @Autowired
    FileUploadUtil fileUploadUtil;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void checkConcurrentTask(ConcurrentCheck concurrentCheck) throws Exception {
        // Both the id and a non-empty status are required. The argument's other fields are
        // ignored: the stored row is reloaded and only its status and opinion are replaced.
        if (StrUtil.isBlank(concurrentCheck.getId()) || ObjectUtil.isEmpty(concurrentCheck.getCheckStatus())) {
            throw new Exception("审核信息不全，请联系管理员！");
        }

        ConcurrentCheck originConcurrentCheck = this.getById(concurrentCheck.getId());
        ConcurrentTask concurrentTask = concurrentTaskService.getById(originConcurrentCheck.getTaskId());

        originConcurrentCheck.setCheckStatus(concurrentCheck.getCheckStatus());
        originConcurrentCheck.setApprovalOpinion(concurrentCheck.getApprovalOpinion());

        //审批时间
        originConcurrentCheck.setCheckDate(new Date());

        // In offline mode the review itself counts as the submission: a null count is treated as
        // 0, so the first review gives 1, and the submission time equals the review date.
        if (concurrentTask.getConcurrentMode() == EnumConcurrentTaskMode.Offline.value) {
            if (ObjectUtil.isEmpty(originConcurrentCheck.getConcurrentCount())) {
                originConcurrentCheck.setConcurrentCount(0);
            }
            originConcurrentCheck.setConcurrentCount(originConcurrentCheck.getConcurrentCount() + 1);
            originConcurrentCheck.setConcurrentTime(originConcurrentCheck.getCheckDate());
        }

        this.saveOrUpdate(originConcurrentCheck);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addConcurrentTask(ConcurrentTask concurrentTask) throws Exception {
        List<ConcurrentCheck> concurrentCheckList = new ArrayList<>();

        // Initiative tasks get a single row whose receiver is the publisher. Data already on the
        // task is copied in only when both the URL and the structure tree are present, and it then
        // counts as the first submission at the task's creation time.
        if (concurrentTask.getConcurrentType() == EnumConcurrentTaskType.Initiative.value) {
            ConcurrentCheck concurrentCheck = ConcurrentCheck.builder()
                    .taskReceiver(concurrentTask.getTaskPublisher())
                    .taskReceiverId(concurrentTask.getTaskPublisherId())
                    .build();
            concurrentCheckList.add(concurrentCheck);

            if (StrUtil.isNotBlank(concurrentTask.getConcurrentDataUrl()) &&
                    StrUtil.isNotBlank(concurrentTask.getConcurrentDataStructureTree())) {
                concurrentCheck.setConcurrentDataUrl(concurrentTask.getConcurrentDataUrl());
                concurrentCheck.setConcurrentDataStructureTree(concurrentTask.getConcurrentDataStructureTree());
                concurrentCheck.setConcurrentCount(1);
                concurrentCheck.setConcurrentTime(concurrentTask.getCreateTime());
            }
        } else if (concurrentTask.getConcurrentType() == EnumConcurrentTaskType.Passive.value) {
            // Passive tasks take their receivers from a JSON array of ConcurrentCheck objects. A
            // blank string or a parse failure aborts the call. Any other type leaves the list
            // empty.
            if (StrUtil.isBlank(concurrentTask.getTaskReceiverList())) {
                throw new Exception("任务接收人为空，请确认！");
            }
            try {
                concurrentCheckList = JSON.parseArray(concurrentTask.getTaskReceiverList(), ConcurrentCheck.class);
            } catch (Exception e) {
                throw new Exception("任务接收人数据格式不正确，请确认！");
            }
        }

        // Every row is linked to the task id, so the task must already carry its id. Status is 0
        // when the task's type value is 0, otherwise -1.
        concurrentCheckList.forEach(concurrentCheck -> {
            concurrentCheck.setTaskId(concurrentTask.getId());
            if (concurrentTask.getConcurrentType() == 0) {
                concurrentCheck.setCheckStatus(0);
            } else {
                concurrentCheck.setCheckStatus(-1);
            }
        });
        this.saveBatch(concurrentCheckList);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateConcurrentDataById(ConcurrentCheck concurrentCheck) throws Exception {
        if (StrUtil.isBlank(concurrentCheck.getId())) {
            throw new Exception("汇交数据信息不全，请联系管理员！");
        }

        ConcurrentCheck originConcurrentCheck = this.getById(concurrentCheck.getId());
        ConcurrentTask concurrentTask = concurrentTaskService.getById(originConcurrentCheck.getTaskId());

        // Online tasks need both a URL and a structure tree in the argument, while offline tasks
        // accept anything. Blank values from an offline call therefore overwrite the stored ones.
        boolean flag = (EnumConcurrentTaskMode.Online.value == concurrentTask.getConcurrentMode()) && StrUtil.isNotBlank(concurrentCheck.getConcurrentDataUrl()) && StrUtil.isNotBlank(concurrentCheck.getConcurrentDataStructureTree())
                || (EnumConcurrentTaskMode.Offline.value == concurrentTask.getConcurrentMode());

        if (!flag) {
            throw new Exception("汇交数据信息不全，请联系管理员！");
        }

        originConcurrentCheck.setConcurrentDataUrl(concurrentCheck.getConcurrentDataUrl());
        originConcurrentCheck.setConcurrentDataStructureTree(concurrentCheck.getConcurrentDataStructureTree());
        // Any submission sets the status back to 0, the value new rows get for type-0 tasks.
        originConcurrentCheck.setCheckStatus(0);

        // Online mode counts at submission rather than at review: a null count becomes 1, and the
        // time is the submission instant.
        if (EnumConcurrentTaskMode.Online.value == concurrentTask.getConcurrentMode()) {
            if (ObjectUtil.isEmpty(originConcurrentCheck.getConcurrentCount())) {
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
        if (concurrentCheck == null){
            throw new Exception("汇交任务不存在，请确认！");
        }
        if (StrUtil.isBlank(concurrentCheck.getConcurrentDataUrl())) {
            throw new Exception("该汇交任务未提交数据，请确认！");
        }

        // The piece after the first '@' is the object name, e.g. "x@dir/a.zip" gives object
        // "dir/a.zip" and download name "a.zip". A URL without '@' is used whole.
        String[] strings = concurrentCheck.getConcurrentDataUrl().split("@");
        String objectName = strings[0];
        if (strings.length > 1) {
            objectName = strings[1];
        }

        FileDownloadMeta fileDownloadMeta = fileServerService.queryDownLoadMeta(objectName);
        long fileSize = fileDownloadMeta.getFileSize();
        String fileName = objectName.substring(objectName.lastIndexOf("/") + 1);
        fileUploadUtil.downloadInputStream2Browser(response, fileDownloadMeta.getInputStream(), fileName, fileSize);
    }

    @Override
    public void deleteConcurrentCheckByTaskid(String taskIds) {
        // taskIds is comma-separated with no trimming, e.g. "t1,t2" deletes every check row whose
        // task id is t1 or t2. A space after a comma becomes part of the next id.
        List<String> idList = Arrays.asList(taskIds.split(","));
        QueryWrapper<ConcurrentCheck> concurrentCheckWrapper = new QueryWrapper<>();
        concurrentCheckWrapper.lambda().in(ConcurrentCheck::getTaskId,idList);
        this.remove(concurrentCheckWrapper);
    }
    @Override
    public FileUploadResponse uploadFile(MultipartFile multipartFile) throws Exception {
        // Parsing and storage are done by the templates service; an empty tree means no usable
        // structure was read, so the upload is rejected.
        FileUploadResponse fileUploadResponse = concurrentTemplatesService.uploadFile(multipartFile);
        if (ObjectUtil.isEmpty(fileUploadResponse.getTreeList())) {
            throw new Exception("汇交数据不存在");
        }
        return fileUploadResponse;
    }

    @Override
    public List<FileStructureDTO> compareUploadConcurrentData(String templatesId, FileUploadResponse fileUploadResponse) throws Exception {
        ConcurrentTemplates concurrentTemplates = concurrentTemplatesService.getById(templatesId);
        // On this path and the two failure paths below, the upload's relative path is passed to
        // deleteFile before throwing.
        if (ObjectUtil.isEmpty(concurrentTemplates) || StrUtil.isBlank(concurrentTemplates.getTemplateStructureTree())) {
            String path = fileUploadResponse.getRelativePath();
            fileServerService.deleteFile(path);
            throw new Exception("文件模板不存在");
        }

        // The uploaded tree is serialized and parsed back to get FileStructureDTO nodes, whatever
        // element type getTreeList holds. Despite the names, originFileStructureDTOS is the
        // template tree and templateFileStructureDTOS is the upload tree.
        String templateFileStructureJsonString = JSONArray.toJSONString(fileUploadResponse.getTreeList());

        List<FileStructureDTO> originFileStructureDTOS;
        List<FileStructureDTO> templateFileStructureDTOS;
        try {
            originFileStructureDTOS = JSONArray.parseArray(concurrentTemplates.getTemplateStructureTree(), FileStructureDTO.class);
            templateFileStructureDTOS = JSONArray.parseArray(templateFileStructureJsonString, FileStructureDTO.class);
        } catch (Exception e) {
            fileServerService.deleteFile(fileUploadResponse.getRelativePath());
            throw new Exception("模板数据不存在");
        }

        if (ObjectUtil.isEmpty(originFileStructureDTOS) || ObjectUtil.isEmpty(templateFileStructureDTOS)) {
            fileServerService.deleteFile(fileUploadResponse.getRelativePath());
            throw new Exception("数据不存在");
        }

        // The result is the template tree itself with isExists set on its nodes; matched upload
        // nodes are marked too, but only the template side is returned.
        return compareListAndList(originFileStructureDTOS, templateFileStructureDTOS);
    }

    @Override
    public boolean getCompareResult(List<FileStructureDTO> compareTreeList, boolean compareResult) {
        // This level is checked first, then non-empty children are checked recursively.
        // compareResult is returned unchanged only when every node passed, so passing false always
        // yields false.
        long count = compareTreeList.stream().filter(fileStructureDTO -> !fileStructureDTO.getIsExists()).count();
        if (count > 0) {
            return false;
        }

        for (FileStructureDTO fileStructureDTO : compareTreeList) {
            if (ObjectUtil.isNotEmpty(fileStructureDTO.getChildren()) && !fileStructureDTO.getChildren().isEmpty()) {
                if (!getCompareResult(fileStructureDTO.getChildren(), compareResult)) {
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
        // Each map from DateUtils.getWeekDate(4) holds a "begin" and an "end" value. The mapper's
        // result for that range is merged into the same map, so query keys overwrite same-named
        // keys.
        List<Map<String, Object>> dateList = DateUtils.getWeekDate(4);
        for (Map<String, Object> map : dateList) {
            map.putAll(baseMapper.concurrentSurveyShowBarGraph(Convert.toDate(map.get("begin")), Convert.toDate(map.get("end"))));
        }
        return dateList;
    }

    // Template names mark region codes with [[...]] and dates with {{...}}
    private List<FileStructureDTO> compareListAndList(List<FileStructureDTO> originList, List<FileStructureDTO> templateList) {
        // For each template node, candidates are upload nodes of the same type whose name length
        // equals the template name without marker symbols, and whose text outside the placeholders
        // is identical. Example: template "[[abcdef]]_{{yyyy}}.txt" has regionList [0,8], dateList
        // [11,17], allList [0,8,11,17] and cleared name "_.txt". Upload "110000_2020.txt" is 15
        // long like "abcdef_yyyy.txt" and clears to "_.txt", so it matches, giving region "110000"
        // and date "2020".
        try {
            if (ObjectUtil.isNotEmpty(originList) && ObjectUtil.isNotEmpty(templateList)) {
                for (FileStructureDTO fileStructureDTO : originList) {
                    String fileName = fileStructureDTO.getFileName();

                    List<Integer> regionList = getAllIndexInStr(fileName, Arrays.asList("[[", "]]"));
                    List<Integer> dateList = getAllIndexInStr(fileName, Arrays.asList("{{", "}}"));

                    // collate merges the two sorted position lists into one sorted list, so each
                    // marker's rank in allList tells how many two-character markers precede it.
                    List<Integer> allList = CollectionUtils.collate(dateList, regionList);
                    String allClearFileName = clearOriginFileName(fileName, regionList, dateList);

                    List<FileStructureDTO> fileStructureDTOS = templateList.stream().
                            filter(file -> (fileStructureDTO.getFileType().equals(file.getFileType()))
                                    && ((clearStringSpecialSymbol(fileName).length() == file.getFileName().length()))
                                    && (allClearFileName).equals(clearUploadFileNameDynamicInfo(file.getFileName(), regionList, dateList,allList))).collect(Collectors.toList());
                    // Exactly one candidate is needed. Without markers, the names must be equal.
                    // With markers, every distinct region must be found by the district service
                    // and every date must parse with PARSE_PATTERNS.
                    if (fileStructureDTOS.size() == 1) {
                        boolean existsFlag;
                        if (regionList.isEmpty() && dateList.isEmpty()) {
                            existsFlag = fileName.equals(fileStructureDTOS.get(0).getFileName());
                            fileStructureDTO.setIsExists(existsFlag);
                        } else {
                            existsFlag = true;
                            List<String> regions = buildList(fileStructureDTOS.get(0).getFileName(), regionList,allList).stream().distinct().collect(Collectors.toList());
                            List<String> dates = buildList(fileStructureDTOS.get(0).getFileName(), dateList,allList).stream().distinct().collect(Collectors.toList());

                            if (!regions.isEmpty()) {
                                long count = queryRegionCount(regions);
                                existsFlag = count == regions.size();
                            }
                            if (existsFlag && !dates.isEmpty()) {
                                try {
                                    for (String s : dates) {
                                        Date parse = DateUtils.parseDate(s, PARSE_PATTERNS);
                                        if (ObjectUtil.isNull(parse)) {
                                            existsFlag = false;
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    existsFlag = false;
                                }
                            }
                        }

                        fileStructureDTO.setIsExists(existsFlag);
                        fileStructureDTOS.get(0).setIsExists(existsFlag);
                        // Recursion happens only when both sides are folders (type 0) with
                        // children, so a failed node's subtree is left unmarked.
                        if (existsFlag
                                && fileStructureDTO.getFileType() == 0 && !fileStructureDTO.getChildren().isEmpty()
                                && fileStructureDTOS.get(0).getFileType() == 0 && !fileStructureDTOS.get(0).getChildren().isEmpty()) {
                            compareListAndList(fileStructureDTO.getChildren(), fileStructureDTOS.get(0).getChildren());
                        }
                    } else {
                        // With several candidates the node fails and this level returns at once,
                        // so later siblings keep whatever isExists they had. With no candidate,
                        // get(0) throws and the catch below returns originList as marked so far.
                        fileStructureDTO.setIsExists(false);
                        fileStructureDTOS.get(0).setIsExists(false);
                        return originList;
                    }
                }
            }
            return originList;

        } catch (Exception e) {
            // An exception in this level ends this level's walk; the tree is returned with the
            // marks set up to that point.
            return originList;
        }
    }

    /**
     * Counts the regions for which the district service returns a non-null item; a lookup that
     * throws counts as not found. Callers pass a distinct list, so the count equals the list size
     * only if all are found.
     */
    private int queryRegionCount(List<String> regions) {
        int count = 0;
        for (String region : regions) {
            try {
                DistrictItemDTO itemDTO = regionService.getDistrictItemDetail(null, region);
                if (itemDTO != null) {
                    count++;
                }
            } catch (Exception e) {
                continue;
            }
        }
        return count;
    }

    /**
     * Removes only the marker symbols and keeps the placeholder text, e.g.
     * "[[abcdef]]_{{yyyy}}.txt" becomes "abcdef_yyyy.txt".
     */
    private String clearStringSpecialSymbol(String context) {
        List<String> strings = Arrays.asList("[[", "]]", "{{", "}}");
        for (String string : strings) {
            context = context.replace(string, "");
        }
        return context;
    }

    /**
     * Returns the sorted positions of opener and closer markers, or an empty list when either kind
     * is missing or their counts differ; an empty list makes the name count as having no such
     * placeholders. Callers read consecutive positions as opener/closer pairs.
     */
    private List<Integer> getAllIndexInStr(String context, List<String> strings) {
        List<Integer> integerList = new ArrayList<>();
        List<Integer> left = getAllSubStrIndexInString(context, strings.get(0));
        List<Integer> right = getAllSubStrIndexInString(context, strings.get(1));

        if (!left.isEmpty() && !right.isEmpty() && left.size() == right.size()) {
                integerList.addAll(left);
                integerList.addAll(right);
            integerList = integerList.stream().sorted().collect(Collectors.toList());
        }

        return integerList;
    }

    /**
     * Finds non-overlapping occurrences by resuming after each match, e.g. "[[[[" with "[[" gives
     * [0,2].
     */
    private List<Integer> getAllSubStrIndexInString(String str, String subStr) {
        List<Integer> integerList = new ArrayList<>();

        int index = str.indexOf(subStr);
        while (index > -1) {
            integerList.add(index);
            index = str.indexOf(subStr, subStr.length() + index);
        }

        return integerList;
    }

    /**
     * Each whole placeholder, markers included, runs from the opener position to the closer
     * position plus 2. String.replace drops every occurrence of that text, so repeated identical
     * placeholders vanish together.
     */
    private String clearOriginFileName(String fileName,List<Integer> regionList,List<Integer> dateList) {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i + 1 < regionList.size(); i = i + 2) {
            strings.add(fileName.substring(regionList.get(i), regionList.get(i + 1) + 2));
        }

        for (int i = 0; i + 1 < dateList.size(); i = i + 2) {
            strings.add(fileName.substring(dateList.get(i), dateList.get(i + 1) + 2));
        }

        for (String s : strings) {
            fileName = fileName.replace(s, "");
        }

        return fileName;
    }

    // Maps marker positions in the template name to the matching text in a name without markers
    private List<String> buildList(String fileName, List<Integer> specialList,List<Integer> allList) {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i + 1 < specialList.size(); i = i + 2) {
            int index = allList.indexOf(specialList.get(i));
            if (index > -1) {
                // Before the opener at rank index lie index markers of 2 characters each, so the
                // content starts at the opener's position minus index*2 and ends at the closer's
                // position minus (index+1)*2. With allList [0,8,11,17], the date pair [11,17] has
                // rank 2 and maps to 7..11 of the upload name.
                strings.add(fileName.substring(specialList.get(i)-index*2, specialList.get(i + 1) - (index+1)*2));
            }
        }

        return strings;
    }

    private String clearUploadFileNameDynamicInfo(String fileName, List<Integer> regionList, List<Integer> dateList,List<Integer> allList) {
        StringBuilder builder = new StringBuilder(fileName);
        // Deletes placeholder content from the last pair backwards so earlier offsets stay valid;
        // i itself is the rank here. For example, i=2 with allList [0,8,11,17] deletes 7..11 of
        // "110000_2020.txt", then i=0 deletes 0..6, leaving "_.txt".
        for (int i = allList.size() - 2; i >= 0; i = i - 2) {
            builder.delete(allList.get(i) - i * 2, allList.get(i + 1) - (i + 1) * 2);
        }

        return builder.toString();
    }
}
