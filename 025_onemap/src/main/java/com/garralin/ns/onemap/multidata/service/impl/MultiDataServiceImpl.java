/*
 * Builds a multi-period parcel gif for a DKInfoDTO and later serves it for download. Both create
 * methods first split the semicolon-separated screenshot URL setting into a cached array. They
 * then run a clip task on a pool and wait for it. Next they ask GifService to write
 * workDir/gif/<32-hex name>.gif and return that name. download takes the name as taskId, rebuilds
 * the same path and streams the file back as an attachment.
 */
package com.garralin.ns.onemap.multidata.service.impl;

import com.garralin.ns.onemap.multidata.dto.DKInfoDTO;
import com.garralin.ns.onemap.multidata.service.ClipImgAsyncHttpTaskService;
import com.garralin.ns.onemap.multidata.service.ClipImgTask;
import com.garralin.ns.onemap.multidata.service.GifService;
import com.garralin.ns.onemap.multidata.service.IMultiDataService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class MultiDataServiceImpl implements IMultiDataService {

    private final Logger logger = LoggerFactory.getLogger(MultiDataServiceImpl.class);

    /**
     * Spring's "${...:}" form makes the default an empty string, in which case the URL cache stays
     * null and the clip tasks are given null.
     */
    @Value("${yzfx.screenshot:}")
    private String yzfxScreenshotUrlStr;//影响分析系统截图接口

    /**
     * Also defaults to empty; then every path starts at File.separator, e.g. "" + "/" + "gif"
     * gives "/gif/<name>.gif" on Unix.
     */
    @Value("${project.workDir:}")
    private String workDir;//临时保存路径

    /**
     * Holds the setting split on ';', e.g. "a;b" gives two entries; it stays null until the first
     * create call, and stays null for good while the setting is empty.
     */
    private String[] yzfxScreenshotUrls;

    @Autowired
    GifService gifService;

    @Override
    public void exportImage() {

    }

    /**
     * 生成多期地块图片、gif
     *
     * @param dkInfoDTO
     * @return
     */
    @Override
    public String createMultiDataImage(DKInfoDTO dkInfoDTO) {
        // The helper repeats this same check, so it only ever splits once.
        if (yzfxScreenshotUrls == null && StringUtils.isNotEmpty(yzfxScreenshotUrlStr)) {
            getYzfxScreenshotUrls();
        }
        try {
            ClipImgAsyncHttpTaskService task = new ClipImgAsyncHttpTaskService(dkInfoDTO, yzfxScreenshotUrls);

            // With 4 CPUs the core size is 8 and the max stays 100; with 64 CPUs the core size is
            // 128, which exceeds 100, so the max becomes 256.
            Integer corePoolSize = Runtime.getRuntime().availableProcessors() * 2;// 当前系统CPU线程数量的两倍
            Integer maxmnumPoolSize = 100;// 最大线程数量

            if (maxmnumPoolSize < corePoolSize) {
                maxmnumPoolSize = corePoolSize * 2;
            }
            // 使用独占锁的有界阻塞队列，LinkedBlockingQueue内部使用两个独占锁和两个等待条件实现
            final ThreadPoolExecutor service = new ThreadPoolExecutor(corePoolSize, maxmnumPoolSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1000));

            // The Thread is only used as a Runnable: the pool calls its run() on a pool thread,
            // and start() is never called.
            Thread t = new Thread() {
                @Override
                public void run() {
                    task.compute();
                }
            };
            // Only one task is submitted, and its Future is only polled for completion; its result
            // is never read.
            Future<?> clip = service.submit(t);

            // 等待截图任务全部执行完毕
            while (!clip.isDone()) {
                // Polls once per second, so the gif step below runs only after the clip task has
                // finished.
                Thread.sleep(1000);
            }
            // Stops new submissions and lets the idle worker exit; awaitTermination further down
            // waits up to 15 minutes for that and only logs if it times out.
            service.shutdown();

            // A dashless UUID is 32 hex characters; it names the gif file and is also the id the
            // caller later passes to download.
            final String fileName = UUID.randomUUID().toString().replace("-", "");
            String gifFilePath = workDir + File.separator + "gif" + File.separator + fileName + ".gif";
            File dir = new File(workDir + File.separator + "gif" + File.separator);
            // mkdirs also creates missing parents of workDir; its boolean result is ignored.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // This call only starts after the clip task is done, and it receives just the DTO's
            // years, interval, size and the target path.
            gifService.createMultiDataGif(dkInfoDTO.getYears(), dkInfoDTO.getInterval(), dkInfoDTO.getWidth(), dkInfoDTO.getHeight(), gifFilePath);

            if(!service.awaitTermination(15, TimeUnit.MINUTES)) {
                logger.error("执行任务isTerminated任务执行超时！");
            }

            // The returned value is the taskId that download expects.
            return fileName;
        } catch (Exception ex) {
            // Any failure, including an interrupted sleep, is printed and leads to the null return
            // below.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * ForkJoin多线程方式
     * @param dkInfoDTO
     * @return
     */
    @Override
    public String createMultiDataImage2(DKInfoDTO dkInfoDTO) {
        if (yzfxScreenshotUrls == null && StringUtils.isNotEmpty(yzfxScreenshotUrlStr)) {
            getYzfxScreenshotUrls();
        }
        try {
            // A new pool is created per call; by default its parallelism equals the number of
            // available processors.
            ForkJoinPool pool = new ForkJoinPool();
            ClipImgTask task = new ClipImgTask(dkInfoDTO,yzfxScreenshotUrls);
            // get() below blocks until ClipImgTask finishes, which takes the place of the polling
            // loop used by createMultiDataImage.
            Future<Boolean> result =  pool.submit(task);
            try {
                // If get fails, the error is printed and null is returned without generating the gif.
                Boolean sessuce = result.get();
                // The Boolean is only printed, so a false result still goes on to gif generation.
                System.out.println("结果："+sessuce);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag so code further up the stack can still see it.
                Thread.currentThread().interrupt();
                return null;
            } catch (ExecutionException e) {
                e.printStackTrace();
                return null;
            }

            // This uses the same naming and directory layout as createMultiDataImage, so download
            // serves files from either method.
            String fileName = UUID.randomUUID().toString().replace("-", "");
            String gifFilePath = workDir + File.separator + "gif" + File.separator + fileName + ".gif";
            File dir = new File(workDir + File.separator + "gif" + File.separator);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            gifService.createMultiDataGif(dkInfoDTO.getYears(), dkInfoDTO.getInterval(), dkInfoDTO.getWidth(), dkInfoDTO.getHeight(), gifFilePath);

            return fileName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void download(HttpServletResponse response, String taskId, String outFileName) {
        try {
            // taskId is joined straight into the path, so the canonical check below turns "../x"
            // into workDir/x.gif, which lies outside workDir/gif and is refused.
            String gifFilePath = workDir + File.separator + "gif" + File.separator + taskId + ".gif";
            File gifDir = new File(workDir + File.separator + "gif" + File.separator);
            File gifImgFile = new File(gifFilePath);
            // Path.startsWith compares whole name elements, so a sibling such as workDir/gif2 does
            // not count as inside workDir/gif.
            if (!gifImgFile.getCanonicalFile().toPath().startsWith(gifDir.getCanonicalFile().toPath())) {
                logger.error("下载文件路径不在gif目录内：" + taskId);
                // Returns without writing anything, leaving the response at its defaults.
                return;
            }
            // The whole file is read into memory before any header is set, so a missing file fails
            // while the response is still uncommitted and the catch can send 500.
            InputStream input = new FileInputStream(gifImgFile);
            byte[] fileStream = IOUtils.toByteArray(input);
            input.close();

            response.setContentType("image/gif");
            response.setCharacterEncoding("utf-8");
            String attName = taskId + ".gif";
            if (StringUtils.isNotEmpty(outFileName)) {
                attName = outFileName + ".gif";
            }
            // Encoding keeps non-ASCII names intact; URLEncoder turns spaces into '+', which is
            // replaced by %20, e.g. "a b.gif" becomes a%20b.gif.
            response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(attName, "UTF-8").replace("+", "%20"));

            OutputStream myout = response.getOutputStream();
            myout.write(fileStream);
            myout.flush();
            myout.close();
        } catch (Exception e) {
            e.printStackTrace();
            // After bytes have been written the status can no longer change, so sendError is only
            // tried on an uncommitted response.
            if (!response.isCommitted()) {
                try {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    /**
     * String.split keeps inner empty entries and drops trailing ones, e.g. "a;;b" gives three
     * entries with an empty middle one, and "a;b;" gives two.
     */
    private String[] getYzfxScreenshotUrls() {
        if (yzfxScreenshotUrls == null && StringUtils.isNotEmpty(yzfxScreenshotUrlStr)) {
            yzfxScreenshotUrls = yzfxScreenshotUrlStr.split(";");
        }
        return yzfxScreenshotUrls;
    }

}
