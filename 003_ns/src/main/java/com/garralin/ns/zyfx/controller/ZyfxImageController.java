/*
 * Serves stored images and their thumbnails as raw JPEG bytes, deletes an image by id, and adds or
 * updates an image from an uploaded multipart file. Every handler delegates to the image service.
 * The read handlers only log errors and return null bytes, while the write handlers report errors
 * through the response's failure mark. The two read endpoints carry the WhiteRequest marker with
 * value true, which the delete and update endpoints do not have.
 */
package com.garralin.ns.zyfx.controller;

import com.garralin.ns.sys.annotation.WhiteRequest;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.zyfx.domain.ZyfxImage;
import com.garralin.ns.zyfx.service.ZyfxImageService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 图片读取接口
 */
@Api(tags = "图片访问接口")
@RestController
@RequestMapping(value = "zyfx/image")
public class ZyfxImageController {
    private static final Logger log = LoggerFactory.getLogger(ZyfxImageController.class);

	@Autowired
	ZyfxImageService zyfxImageService;

    /**
     * 查询图片
     *
     * @param request HttpServletRequest
     * @param imgId imgId
     * @return res
     */
	@WhiteRequest(value = true)
    @ApiOperation(value = "查询图片")
    @RequestMapping(value = "/getImg", method = RequestMethod.GET, produces = MediaType.IMAGE_JPEG_VALUE)
    @ResponseBody
	public byte[] findImage(HttpServletRequest request, @RequestParam(value = "imgId", required = true) String imgId) {
		// Starts as null, so a failed lookup or read yields a null body. The exception is only
		// logged and is not reported to the caller.
		byte[] imageArr = null;
		try {
			ZyfxImage zyfxImage = zyfxImageService.getById(imgId);
			imageArr = zyfxImage.getImage();
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
		return imageArr;
	}

    /**
     * 查询图片缩略图
     *
     * @param request HttpServletRequest
     * @param imgId imgId
     * @return res
     */
	@WhiteRequest(value = true)
    @ApiOperation(value = "查询图片缩略图")
    @RequestMapping(value = "/getImgThumnail", method = RequestMethod.GET, produces = MediaType.IMAGE_JPEG_VALUE)
    @ResponseBody
	public byte[] findImgThumnail(HttpServletRequest request, @RequestParam(value = "imgId", required = true) String imgId) {
		byte[] imageArr = null;
		try {
			ZyfxImage zyfxImage = zyfxImageService.getById(imgId);
			// An unknown id gives a null record, and this check turns that into a null body
			// without raising and logging an exception.
			if(zyfxImage!=null) {
				imageArr = zyfxImage.getThumnail();
			}
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
		return imageArr;
	}

    /**
     * 删除图片
     *
     * @param request HttpServletRequest
     * @param imgId imgId
     * @return res
     */
    @ApiOperation(value = "删除图片")
    @PostMapping(value = "delete", produces = {"application/json;charset=UTF-8"})
    public BaseResponse deleteById(HttpServletRequest request, @RequestParam(value = "imgId", required = true) String imgId) {
    	BaseResponse response = new BaseResponse();
        try {
            // Removes by the single given id. No existence check is made here, so the outcome for
            // an unknown id rests with the service.
            zyfxImageService.removeById(imgId);
        } catch (Exception e) {
    		e.printStackTrace();
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }

        return response;
    }
    /**
     * 添加/更新图片
     *
     * @param image 图片文件
     * @return res
     */
    @ApiOperation(value = "更新图片")
    @PostMapping(value = "updateZyfxImage", produces = {"application/json;charset=UTF-8"})
    public DataResponse<ZyfxImage> updateZyfxImage(HttpServletRequest request,
                                           @RequestPart(value = "image", required = true) MultipartFile image,
                                           @RequestParam(value = "imgId", required = false) String imgId,
                                           @RequestParam(value = "tag", required = false) String tag) {
    	// The raw DataResponse type lets setResult take the service's ZyfxImage without generic
    	// checks. On failure the result stays unset, and only the failure mark and message are
    	// filled in.
    	DataResponse response = new DataResponse();
        try {
        	// imgId and tag are optional and are passed on as given, so either may be null. The
        	// upload reaches the service as a stream. getInputStream can throw IOException, which
        	// lands in the catch below.
        	ZyfxImage zyfxImage = zyfxImageService.updateZyfxImage(imgId,image.getInputStream(),tag);
        	response.setResult(zyfxImage);
        } catch (Exception e) {
    		e.printStackTrace();
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }
}
