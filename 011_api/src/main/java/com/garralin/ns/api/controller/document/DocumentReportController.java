/*
 * Exposes REST endpoints under docReport for atlas report records: paged and tree queries, single
 * and batch saves, deletion, sorting, and streaming a stored file for download or in-browser
 * preview. Most handlers pass the data work to DocumentReportService and wrap the result in a
 * BaseResponse or EasyUIResponse. When they catch an exception, they return that wrapper's failure
 * response instead of letting it escape. FileServerService turns a report's server id and path
 * into a preview URL, or into an input stream plus size for the two streaming endpoints.
 * listByCataId also checks a token through ITokenService unless the token is "1".
 */
package com.garralin.ns.api.controller.document;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.document.domain.DocumentReport;
import com.garralin.ns.sys.dto.FileDownloadMeta;
import com.garralin.ns.document.service.DocumentReportService;
import com.garralin.ns.document.service.FileServerService;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "图集报告功能（新)")
@RestController
@RequestMapping(value = "docReport")
public class DocumentReportController extends BaseController {
	private static final Logger log = LoggerFactory.getLogger(DocumentReportController.class);

	/**
	 * Every query, save, delete and sort in this controller goes through this service.
	 */
	@Resource
	private DocumentReportService docServerService;
	
	@Resource
	private FileServerService fileServerService;

	@Resource
	private ITokenService iTokenService;

	@ApiOperation("按条件查询")
	@RequestMapping(value = "/queryPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public EasyUIResponse queryByFilter(HttpServletRequest request,
			@RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
			@RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
			@RequestParam(value = "page", required = true) String page,
			@RequestParam(value = "rows", required = true) String rows) {
		EasyUIResponse response = new EasyUIResponse();
		try {
			// page and rows are parsed as ints. A non-numeric value throws NumberFormatException,
			// which the catch turns into a failure response.
			int start = Integer.parseInt(page);
			int limit = Integer.parseInt(rows);
			// With no sort given, results are ordered by regioncode and then by sort, both
			// ascending. listByCataId always uses this same order.
			if (StringUtils.isBlank(sortParam)) {
				sortParam = "SORT_regioncode_ASC;SORT_sort_ASC";
			}
			// The last argument is false here and true in listByCataId. What it changes is decided
			// inside queryPage.
			IPage<DocumentReport> pager = docServerService.queryPage(filterParam, sortParam, start, limit, false);

			response.setTotal(pager.getTotal());
			response.setRows(pager.getRecords());
		} catch (Exception ex) {
			// logger is not declared in this class and so comes from BaseController; the local log
			// field is not the one used.
			logger.info(ex.toString());
			response = EasyUIResponse.buildFailuaResponse(ex);
		}
		return response;
	}
	
	@ApiOperation("查询树")
	@RequestMapping(value = "/listCatalogTree", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse listCatalogTree(HttpServletRequest request,
			@RequestParam(value = "filterParam", required = false) String filterParam,
			@RequestParam(value = "sortParam", required = false) String sortParam) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
		    // A missing or blank filter becomes empty before the type clause is appended. For
		    // example, null becomes ";Q_type_S_EQ=0", so the service always receives at least that
		    // clause.
		    if(StringUtils.isBlank(filterParam)) {
		    	filterParam = "";
		    }
		    // Limits the tree to records whose type equals 0. This is the only difference from
		    // listTree.
		    filterParam=filterParam+";Q_type_S_EQ=0";
	        List<DocumentReport> results = this.docServerService.queryTree(filterParam, sortParam);
	        response.setData(results);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}
	
	@ApiOperation("查询树")
	@RequestMapping(value = "/listTree", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse listTree(HttpServletRequest request,
			@RequestParam(value = "filterParam", required = false) String filterParam,
			@RequestParam(value = "sortParam", required = false) String sortParam) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
		    if(StringUtils.isBlank(filterParam)) {
		    	filterParam = "";
		    }
	        // No type clause is added, so records of every type are included. sortParam may be
	        // null and is passed on unchanged.
	        List<DocumentReport> results = this.docServerService.queryTree(filterParam, sortParam);
	        response.setData(results);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}

	@ApiOperation("保存图集报告")
	@RequestMapping(value = "/saveOne", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse saveAtlasReport(HttpServletResponse request, @ModelAttribute DocumentReport documentReport) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			docServerService.saveOrUp(documentReport);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}

	@ApiOperation("批量保存图集报告")
	@RequestMapping(value = "/saveBatch", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse saveBatch(HttpServletResponse request, String param) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			 // param is bound from the request parameter of the same name and passed unchanged to
			 // saveOnBatch.
			 docServerService.saveOnBatch(param);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}

	@ApiOperation("删除图集报告")
	@RequestMapping(value = "/deleteById", method = { RequestMethod.POST,
			RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse deleteById(HttpServletRequest request, String id) {
		BaseResponse response = new BaseResponse();
		try {
			 // The endpoint accepts GET as well as POST. id comes from the request parameter of
			 // the same name.
			 docServerService.deleteOne(id);
		} catch (Exception ex) {
			response = BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}

	@ApiOperation("查询图集报告列表")
	@RequestMapping(value = "/queryList", method = { RequestMethod.POST,
			RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse findOneAtlas(HttpServletRequest request, String filterParam, String sortParam) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// Both parameters are optional and are passed through unchanged, possibly as null.
			List<DocumentReport> atlas = docServerService.queryList(filterParam, sortParam);
			response.setData(atlas);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}
	
	@ApiOperation("获取预览地址")
    @RequestMapping(value = "/getPreviewUrl", method = RequestMethod.GET)
    @ResponseBody
    public BaseResponse getPreviewUrl(@RequestParam("id") String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        Map<String,String> result = new HashMap<>();
        try {
            DocumentReport report = docServerService.getById(id);	
            String url = "";
            // An unknown id still returns code 200, with url set to the empty string.
            if(report != null) {
            	url = fileServerService.buildPreviewURL(report.getServerid(), report.getPath(), 600);
        	}
            result.put("url", url);
        } catch (Exception e) {
            // Any failure is replaced by a generic RuntimeException that escapes the handler
            // instead of being returned as a failure response. The original exception is not
            // attached as its cause.
            throw new RuntimeException("错误");
        }
        response.setCode(200);
        response.setData(result);
        return response;
    }
	
	@ApiOperation("排序")
	@RequestMapping(value = "/sort", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse sort(HttpServletRequest request, String id, Integer sortType) {
		BaseResponse response = new BaseResponse();
		try {
			// sortType is an Integer, so it is null when the parameter is absent and is passed
			// through as is.
			docServerService.sort(id, sortType);
		} catch (Exception ex) {
			response = BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}
	
	@ApiOperation("分类查询列")
	@RequestMapping(value = "/listByCataId", method = { RequestMethod.GET, RequestMethod.POST }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public EasyUIResponse listByCataId(HttpServletRequest request, @RequestParam(value = "filterParam", required = true) String filterParam,
			@RequestParam(value = "id", required = false) String id,@RequestParam(value = "token", required = false) String token,
			@RequestParam(value = "page", required = true) String page, @RequestParam(value = "rows", required = true) String rows) {

		EasyUIResponse response = new EasyUIResponse();
		try {
			int start = Integer.parseInt(page);
			int limit = Integer.parseInt(rows);
			// A token of "1" skips authentication. Any other value, including null, goes to
			// getUserByToken; if that throws, the catch returns the failure response.
			if ("1".equals(token)) {
				response.setMessage("免登录查询图集报告");
			} else {
				// 登录认证
				this.iTokenService.getUserByToken(request, token);
			}
	
			// 检索条件
			if (StringUtils.isEmpty(filterParam)) {
				filterParam = "";
			}
			String sortParam = "SORT_regioncode_ASC;SORT_sort_ASC";
			
			 IPage<DocumentReport> pager = null; 
			// When id is given, the filter is widened to records whose pid is id or the id of any
			// direct type-0 child of id. For example, id A with children B and C appends
			// ";Q_pid_S_IN=A,B,C". With no children the clause ends as "A,".
			if(StrUtil.isNotBlank(id)) {
				//获取id下得所有子节点，并将其id并入filter 
				String filter = "Q_type_N_EQ=0;Q_pid_S_EQ="+id;
				List<DocumentReport> reports = this.docServerService.queryList(filter, "SORT_sort_ASC");
				String pids = reports.stream().map(r->r.getId()).collect(Collectors.joining(","));
				filterParam=filterParam+";Q_pid_S_IN="+id+","+pids;
			}
	        // pager starts as null but is always assigned here before it is read.
	        pager = docServerService.queryPage(filterParam, sortParam, start, limit,true);
			response.setTotal(pager.getTotal());
			response.setRows(pager.getRecords());
		} catch (Exception ex) {
			logger.info(ex.toString());
			response = EasyUIResponse.buildFailuaResponse(ex);
		}
		return response;
	}

	/**
	 * 下载原文件
	 */
	@ApiOperation("下载图集报告")
	@RequestMapping(value = "/fileDownload", method = RequestMethod.GET)
	@ResponseBody
	public void fileDownload(HttpServletRequest request, HttpServletResponse response, @RequestParam("id") String id) throws IOException {
		OutputStream toClient = null;
		InputStream fis = null;
		try {
			DocumentReport report = docServerService.getById(id);
			// A missing report is thrown so it takes the same path as any other failure: a 500 if
			// nothing has been sent yet.
			if(report == null) {
				throw new Exception("图集不存在");
			}
			FileDownloadMeta fileDownloadMeta = this.fileServerService.downLoadFile(report.getServerid(),report.getPath());
			// The file name is the report name plus "." plus its file type, URL-encoded as UTF-8
			// with + replaced by %20 so spaces survive. For example, "a b" with "pdf" gives
			// a%20b.pdf.
			response.addHeader("Content-Disposition",
					"attachment;filename=" + URLEncoder.encode(report.getName()+"."+report.getFiletype(), "UTF-8").replace("+", "%20"));
			// The length comes from the size the file server reports, not from counting the bytes
			// actually written.
			response.addHeader("Content-Length", "" + fileDownloadMeta.getFileSize());
			response.setContentType("application/octet-stream");
			toClient = response.getOutputStream();
			fis = fileDownloadMeta.getInputStream();
			// Copies the file in 1 MiB chunks until read returns -1.
			byte[] buffer = new byte[1024 * 1024];
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				toClient.write(buffer, 0, len);
			}
			toClient.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Once headers or body bytes have been committed the status can no longer change, so a
			// failure partway through the stream is only printed.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} finally {
			// Each stream is closed in its own try, so a failure closing the output stream still
			// lets the input stream close.
			if (toClient != null) {
				try {
					toClient.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 预览
	 */
	@ApiOperation("预览图集报告")
	@RequestMapping(value = "/preview", method = RequestMethod.GET)
	@ResponseBody
	public void preview(HttpServletRequest request, HttpServletResponse response, @RequestParam("id") String id) throws IOException {
		OutputStream toClient = null;
		InputStream fis = null;
		try {
			DocumentReport report = docServerService.getById(id);
			if(report == null) {
				throw new Exception("图集不存在");
			}
			FileDownloadMeta fileDownloadMeta = this.fileServerService.downLoadFile(report.getServerid(),report.getPath());
			String fileType = report.getFiletype();
			// Starts from the generic binary type and overrides it for known extensions. The match
			// is exact and case-sensitive, so "PDF" stays application/octet-stream.
			response.setContentType("application/octet-stream");
            if("pdf".equals(fileType)) {
            	response.setContentType("application/pdf");
            }else if("xls".equals(fileType)) {
            	response.setContentType("application/vnd.ms-excel");
            }else if("xlsx".equals(fileType)) {
            	response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            }else if("doc".equals(fileType)) {
            	response.setContentType("application/msword");
            }else if("docx".equals(fileType)) {
            	response.setContentType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            }else if("txt".equals(fileType)) {
            	response.setContentType("text/plain");
            }else if("ppt".equals(fileType)) {
            	response.setContentType("application/vnd.ms-powerpoint");
            }else if("pptx".equals(fileType)) {
            	response.setContentType("application/vnd.openxmlformats-officedocument.presentationml.presentation");
            }else if("jpg".equals(fileType) || "jpeg".equals(fileType) || "png".equals(fileType) || "bmp".equals(fileType) ) {
            	// Within the image group, png and bmp get their own types, and jpg or jpeg fall
            	// through to image/jpeg.
            	response.setContentType("png".equals(fileType) ? "image/png" : "bmp".equals(fileType) ? "image/bmp" : "image/jpeg");
            }
            
			// Unlike fileDownload, no Content-Disposition header is set here.
			response.addHeader("Accept-Ranges", "bytes");
			response.setContentLengthLong(fileDownloadMeta.getFileSize());
			toClient = response.getOutputStream();
			fis = fileDownloadMeta.getInputStream();
			byte[] buffer = new byte[1024 * 1024];
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				toClient.write(buffer, 0, len);
			}
			toClient.flush();
		} catch (Exception e) {
			e.printStackTrace();
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} finally {
			if (toClient != null) {
				try {
					toClient.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
