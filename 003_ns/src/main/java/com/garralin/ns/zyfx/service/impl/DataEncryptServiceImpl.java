/*
 * Wraps native file-protection calls (initialising a key, reading a file's encryption state,
 * encrypting, decrypting, generating a renewal agreement) and turns each result into a
 * BaseResponse. Each public method calls one NativeMethod function, logs the result as JSON, and
 * compares its code with one expected CommonResponse code: on a match it copies data and message,
 * otherwise it returns an error with the native message and code. The static initedKeys set,
 * filled by init, oneEncrypt and oneDecrypt, lets the one* methods skip a repeated Init for a key
 * within this process. Private helpers split folders into round-robin batches and encrypt or
 * decrypt them on background threads, and changeDate truncates every date before it reaches native
 * code.
 */
package com.garralin.ns.zyfx.service.impl;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.zyfx.service.DataEncryptService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import org.geomark.geocontrol.NativeMethod;
import org.geomark.geocontrol.util.CommonResponse;
import org.geomark.geocontrol.util.GeoResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class DataEncryptServiceImpl implements DataEncryptService {

    private final Logger log = LoggerFactory.getLogger(DataEncryptServiceImpl.class);

    @Autowired
    private RedisTemplate redisTemplate;

    // 本进程内已完成初始化的key
    private static final Set<String> initedKeys = ConcurrentHashMap.newKeySet();

    @Override
    public BaseResponse init(String key) {
        BaseResponse responseData = new BaseResponse();
        try {
            GeoResponse init = NativeMethod.Init(key);
            log.info("【数据加密】Init：" + JSON.toJSONString(init));
            if (init.getCode() != CommonResponse.Init_Success.getCode()) {
                log.info("【数据加密】初始化失败：" + init.getMsg());
                return BaseResponse.error(init.getMsg(), init.getCode());
            } else {
                // Written only after native Init succeeds, into a hash named "encrypt:" plus the
                // key, with the key as both field and value.
                redisTemplate.boundHashOps("encrypt:" + key).put(key, key);
                // Recording the key lets later oneEncrypt or oneDecrypt calls in this process skip
                // Init. If the Redis put above throws, this line is never reached and the catch
                // returns an error even though native Init succeeded.
                initedKeys.add(key);
                responseData.setStatus(init.getData());
                responseData.setMessage(init.getMsg());
            }
        } catch (Exception e) {
            // Any exception, whether native or Redis, becomes an error carrying only the exception
            // message, with no native code.
            return BaseResponse.error(e.getMessage());
        }
        return responseData;
    }

    @Override
    public BaseResponse getState(String dataPath) {
        BaseResponse responseData = new BaseResponse();
        try {
            GeoResponse state = NativeMethod.GetFileState(dataPath);
            log.info("【数据加密】GetFileState：" + JSON.toJSONString(state));
            // Plain and cipher are both valid answers here; only a code that is neither is
            // reported as a failure.
            if (state.getCode() != CommonResponse.FileState_Plain.getCode() && state.getCode() != CommonResponse.FileState_Cipher.getCode()) {
                log.info("【数据加密】获取加密状态失败：" + state.getMsg());
                return BaseResponse.error(state.getMsg(), state.getCode());
            } else {
                responseData.setStatus(state.getData());
                responseData.setMessage(state.getMsg());
            }
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        return responseData;
    }

    @Override
    public BaseResponse encrypt(String dataPath, String user, Date encEnd) {
        BaseResponse responseData = new BaseResponse();
        try {
            GeoResponse encrypt = NativeMethod.EncryptFile(dataPath, user, changeDate(encEnd));
            log.info("【数据加密】EncryptFile：" + JSON.toJSONString(encrypt));
            // Success means the native call reports the file as now in the cipher state, not a
            // generic success code.
            if (encrypt.getCode() != CommonResponse.FileState_Cipher.getCode()) {
                log.info("【数据加密】加密失败：" + encrypt.getMsg());
                return BaseResponse.error(encrypt.getMsg(), encrypt.getCode());
            } else {
                responseData.setStatus(encrypt.getData());
                responseData.setMessage(encrypt.getMsg());
            }
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        return responseData;
    }

    @Override
    public BaseResponse decrypt(String dataPath) {
        BaseResponse responseData = new BaseResponse();
        try {
            GeoResponse decrypt = NativeMethod.DecryptFile(dataPath);
            log.info("【数据加密】DecryptFile：" + JSON.toJSONString(decrypt));
            // Decryption counts as successful only when the returned code is the plain-file state.
            if (decrypt.getCode() != CommonResponse.FileState_Plain.getCode()) {
                log.info("【数据加密】解密失败：" + decrypt.getMsg());
                return BaseResponse.error(decrypt.getMsg(), decrypt.getCode());
            } else {
                responseData.setStatus(decrypt.getData());
                responseData.setMessage(decrypt.getMsg());
            }
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        return responseData;
    }

    @Override
    public BaseResponse renew(String dir, String user, Date renewDate, Date start, Date end) {
        BaseResponse responseData = new BaseResponse();
        try {
            // Both bounds are truncated to midnight and passed in start, end order as one array.
            Date[] times = {changeDate(start), changeDate(end)};
            GeoResponse renew = NativeMethod.GenerateRenewAgreement(dir, user, changeDate(renewDate), times);
            log.info("【数据加密】GenerateRenewAgreement：" + JSON.toJSONString(renew));
            // Renewal is judged against Function_Success, unlike encrypt and decrypt, which check
            // file-state codes.
            if (renew.getCode() != CommonResponse.Function_Success.getCode()) {
                log.info("【数据加密】生成续期许可失败：" + renew.getMsg());
                return BaseResponse.error(renew.getMsg(), renew.getCode());
            } else {
                responseData.setStatus(renew.getData());
                responseData.setMessage(renew.getMsg());
            }
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        return responseData;
    }

    @Override
    public BaseResponse oneEncrypt(String dataPath, String key, String user, Date encEnd) {
        BaseResponse responseData = new BaseResponse();
        try {
            GeoResponse data = new GeoResponse(200, "成功");
            // Only this process's set is consulted, so after a restart the key is initialised
            // again even if init recorded it in Redis earlier.
            Boolean isInit = initedKeys.contains(key);
            log.info("【数据加密oneEncrypt】isInit：" + JSON.toJSONString(isInit));
            if (!isInit) {
                data = NativeMethod.Init(key);
                log.info("【数据加密oneEncrypt】Init：" + JSON.toJSONString(data));
                if (data.getCode() != CommonResponse.Init_Success.getCode()) {
                    log.info("【数据加密oneEncrypt】初始化失败：" + data.getMsg());
                    return BaseResponse.error(data.getMsg(), data.getCode());
                }
                initedKeys.add(key);
            }
            data = NativeMethod.GetFileState(dataPath);
            log.info("【数据加密oneEncrypt】GetFileState：" + JSON.toJSONString(data));
            // An already encrypted file is returned as a success without encrypting again, so
            // repeating the call is harmless. Any other code, including an error from
            // GetFileState, falls through to encryption.
            if (data.getCode() == CommonResponse.FileState_Cipher.getCode()) {
                log.info("【数据加密oneEncrypt】已加密：" + data.getMsg());
                responseData.setStatus(data.getData());
                responseData.setMessage(data.getMsg());
            } else {
                // Uses Encrypt3 rather than EncryptFile, and its success is judged by
                // CommonResponse.Success, not by the cipher state.
                data = NativeMethod.Encrypt3(dataPath, user, changeDate(encEnd));
                log.info("【数据加密oneEncrypt】EncryptFile：" + JSON.toJSONString(data));
                if (data.getCode() != CommonResponse.Success.getCode()) {
                    log.info("【数据加密oneEncrypt】加密失败：" + data.getMsg());
                    return BaseResponse.error(data.getMsg(), data.getCode());
                } else {
                    responseData.setStatus(data.getData());
                    responseData.setMessage(data.getMsg());
                }
            }
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        return responseData;
    }

    @Override
    public BaseResponse oneDecrypt(String key, String dataPath) {
        BaseResponse responseData = new BaseResponse();
        try {
            GeoResponse data = new GeoResponse(200, "成功");
            Boolean isInit = initedKeys.contains(key);
            log.info("【数据加密oneDecrypt】isInit：" + JSON.toJSONString(isInit));
            if (!isInit) {
                data = NativeMethod.Init(key);
                log.info("【数据加密oneDecrypt】Init：" + JSON.toJSONString(data));
                if (data.getCode() != CommonResponse.Init_Success.getCode()) {
                    log.info("【数据加密oneDecrypt】初始化失败：" + data.getMsg());
                    return BaseResponse.error(data.getMsg(), data.getCode());
                }
                initedKeys.add(key);
            }
            data = NativeMethod.GetFileState(dataPath);
            log.info("【数据加密oneDecrypt】GetFileState：" + JSON.toJSONString(data));
            // An already plain file short-circuits to success; every other state goes on to
            // DecryptFile.
            if (data.getCode() == CommonResponse.FileState_Plain.getCode()) {
                log.info("【数据加密oneDecrypt】文件已解密：" + data.getMsg());
                responseData.setStatus(data.getData());
                responseData.setMessage(data.getMsg());
            } else {
                data = NativeMethod.DecryptFile(dataPath);
                log.info("【数据加密oneDecrypt】DecryptFile：" + JSON.toJSONString(data));
                if (data.getCode() != CommonResponse.FileState_Plain.getCode()) {
                    log.info("【数据加密】解密失败：" + data.getMsg());
                    return BaseResponse.error(data.getMsg(), data.getCode());
                } else {
                    responseData.setStatus(data.getData());
                    responseData.setMessage(data.getMsg());
                }
            }
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        return responseData;
    }

    @Override
    public BaseResponse oneRenew(String dir, String user, Date renewDate, Date start, Date end) {
        BaseResponse responseData = new BaseResponse();
        try {
            Date[] times = {changeDate(start), changeDate(end)};
            GeoResponse renew = NativeMethod.GenerateRenewAgreement(dir, user, changeDate(renewDate), times);
            log.info("【数据加密oneRenew】GenerateRenewAgreement：" + JSON.toJSONString(renew));
            if (renew.getCode() != CommonResponse.Function_Success.getCode()) {
                log.info("【数据加密oneRenew】生成续期许可失败：" + renew.getMsg());
                return BaseResponse.error(renew.getMsg(), renew.getCode());
            } else {
                responseData.setStatus(renew.getData());
                responseData.setMessage(renew.getMsg());
            }
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        return responseData;
    }

    // 将各路径下的子目录轮流分配给各线程
    private static List<List<String>> divide(String dataPath, Integer threadCount) {
        // 路径以逗号分隔
        String[] paths = dataPath.split(",");
        // Collects the direct subdirectories of each comma-separated path, in path order; files
        // lying directly in those paths are not included.
        List<String> folders = new ArrayList<>();
        for (String path : paths) {
            getFolders(path).stream().forEach(f -> folders.add(f));
        }

        // One list per thread is created first, so the result always has threadCount entries, even
        // when there are fewer folders than threads.
        List<List<String>> results = new ArrayList<>();
        for (int i = 0; i < threadCount; i++) {
            List<String> temp = new ArrayList<>();
            results.add(temp);
        }
        for (int i = 0; i < folders.stream().count(); i++) {
            // Round-robin assignment: with 5 folders and 2 threads, list 0 gets folders 0, 2 and 4
            // and list 1 gets 1 and 3. A threadCount of zero throws ArithmeticException here as
            // soon as there is any folder.
            int num = i % threadCount;
            results.get(num).add(folders.get(i));
        }
        return results;
    }

    // 加密
    private static FutureTask<Boolean> encryptFile(List<String> folderPaths) {

        // A fixed end date built with the deprecated year-minus-1900 constructor; every file in
        // the batch gets this end date and the same fixed user string.
        Date end = new Date(122, 0, 1);
        FutureTask<Boolean> ft = new FutureTask<Boolean>(() -> {
            for (String folder : folderPaths) {
                List<File> files = getListFiles(folder);
                for (File file : files) {
                    GeoResponse state = NativeMethod.GetFileState(file.getPath());
                    // Anything not reported as plain, including error codes, is skipped.
                    // Encryption failures are only printed, so the task still returns true.
                    if (state.getCode() != CommonResponse.FileState_Plain.getCode()) {
                        System.out.println(file.getPath() + ":密文无需加密");
                    } else {
                        state = NativeMethod.EncryptFile(file.getPath(), "非指定单位", end);
                        if (state.getCode() != CommonResponse.FileState_Cipher.getCode()) {
                            System.out.println(file.getPath() + "数据加密失败：" + state.getMsg());
                        }
                    }
                }
            }
            return true;
        });
        // Each batch runs on its own newly started thread; the caller gets the FutureTask and
        // waits on it with get().
        Thread computeThread = new Thread(ft);
        computeThread.start();
        return ft;
    }

    // 解密
    private static FutureTask<Boolean> decryptFile(List<String> folderPaths) {

        FutureTask<Boolean> ft = new FutureTask<Boolean>(() -> {
            for (String folder : folderPaths) {
                List<File> files = getListFiles(folder);
                for (File file : files) {
                    GeoResponse state = NativeMethod.GetFileState(file.getPath());
                    // The first plaintext file ends the whole task with false, leaving the
                    // remaining files and folders in this batch untouched.
                    if (state.getCode() == CommonResponse.FileState_Plain.getCode()) {
                        return false;
                    } else {
                        state = NativeMethod.DecryptFile(file.getPath());
                        // A failed decryption likewise stops the batch immediately with false;
                        // true means every file was encrypted and then decrypted.
                        if (state.getCode() != CommonResponse.FileState_Plain.getCode()) {
                            System.out.println("数据解密失败：" + state.getMsg());
                            return false;
                        }
                    }
                }
            }
            return true;
        });
        Thread computeThread = new Thread(ft);
        computeThread.start();
        return ft;
    }

    /**
     * Date转换，用于接口数据转换
     */
    private static Date changeDate(Date date) {
        // Uses the default time zone. Year, month and day are read and rebuilt, so the time of day
        // is dropped: 15:30 on a day becomes 00:00 of that same day. A null date makes setTime
        // throw, and each caller's catch turns that into an error response.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = Optional.ofNullable(calendar.get(Calendar.YEAR) - 1900).orElse(new Date().getYear());
        int month = Optional.ofNullable(calendar.get(Calendar.MONTH)).orElse(new Date().getMonth());
        int day = Optional.ofNullable(calendar.get(Calendar.DAY_OF_MONTH)).orElse(new Date().getDay());
        // The deprecated constructor takes the year minus 1900 and a zero-based month, matching
        // the values read above.
        return new Date(year, month, day);
    }

    /**
     * 递归获取指定扩展名的数据文件
     */
    public static List<File> getListFiles(Object obj) {
        File directory = null;
        // Accepts a File or any object whose toString is a path, so callers can pass a String
        // while the recursion passes File children.
        if (obj instanceof File) {
            directory = (File) obj;
        } else {
            directory = new File(obj.toString());
        }
        List<File> files = new ArrayList<>();
        // Matching is by path suffix only, for example "a.shp" or "b.tif.ovr"; a matching file is
        // returned as a single-element list without further checks.
        if (directory.isFile() && (directory.getPath().endsWith("dbf") || directory.getPath().endsWith("shp") || directory.getPath().endsWith("tif") || directory.getPath().endsWith("tif.ovr") || directory.getPath().endsWith("tiff") || directory.getPath().endsWith("tiff.ovr") || directory.getPath().endsWith("img") || directory.getPath().endsWith("img.ovr"))) {
            files.add(directory);
            return files;
        } else if (directory.isDirectory()) {
            // listFiles returns null for a directory that cannot be read, which would throw when
            // the loop reads its length.
            File[] fileArr = directory.listFiles();
            for (int i = 0; i < fileArr.length; i++) {
                File fileOne = fileArr[i];
                // Recurses depth-first, so files appear in directory-listing order, subtree by
                // subtree.
                files.addAll(getListFiles(fileOne));
            }
        }
        return files;
    }

    /**
     * 获取目录下的子目录路径
     */
    public static List<String> getFolders(String path) {
        File directory = new File(path);
        // The path must name a readable directory; otherwise listFiles returns null and the loop
        // throws NullPointerException.
        File[] fileArr = directory.listFiles();
        List<String> result = new ArrayList<>();
        for (int i = 0; i < fileArr.length; i++) {
            File fileOne = fileArr[i];
            // Only immediate child directories are kept, not nested ones; getListFiles later walks
            // each of them recursively.
            if (fileOne.isDirectory()) {
                result.add(fileOne.getPath());
            }
        }
        return result;
    }
}
