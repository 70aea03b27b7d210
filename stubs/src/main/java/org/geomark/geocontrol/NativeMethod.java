// Stand-in for the GeoMark JNI encryption SDK: a cipher file is the plain bytes XOR-ed with a key made
// from its header (magic, user, end date); a path may be a file or a folder (every file under it).
package org.geomark.geocontrol;

import org.geomark.geocontrol.util.CommonResponse;
import org.geomark.geocontrol.util.GeoResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class NativeMethod {

    private static final byte[] MAGIC = "GMENC1\n".getBytes(StandardCharsets.US_ASCII);
    private static volatile String initKey;

    public static GeoResponse Init(String key) {
        if (key == null || key.trim().isEmpty()) {
            return CommonResponse.Failure.response("密钥为空");
        }
        initKey = key;
        return CommonResponse.Init_Success.response(null);
    }

    public static GeoResponse GetFileState(String path) {
        try {
            List<Path> files = files(path);
            if (files.isEmpty()) {
                return new GeoResponse(CommonResponse.Failure.getCode(), "文件不存在或为空目录: " + path);
            }
            for (Path f : files) {
                if (!isCipher(f)) {
                    return CommonResponse.FileState_Plain.response(path);
                }
            }
            return CommonResponse.FileState_Cipher.response(path);
        } catch (IOException e) {
            return new GeoResponse(CommonResponse.Failure.getCode(), e.getMessage());
        }
    }

    public static GeoResponse EncryptFile(String path, String user, Date end) {
        GeoResponse r = encrypt(path, user, end);
        return r.getCode() == CommonResponse.Success.getCode() ? CommonResponse.FileState_Cipher.response(path) : r;
    }

    public static GeoResponse Encrypt3(String path, String user, Date end) {
        return encrypt(path, user, end);
    }

    public static GeoResponse DecryptFile(String path) {
        try {
            List<Path> files = files(path);
            if (files.isEmpty()) {
                return new GeoResponse(CommonResponse.Failure.getCode(), "文件不存在或为空目录: " + path);
            }
            for (Path f : files) {
                byte[] all = Files.readAllBytes(f);
                if (!startsWithMagic(all)) {
                    continue;
                }
                int headerEnd = indexOf(all, (byte) '\n', MAGIC.length);
                byte[] header = Arrays.copyOfRange(all, 0, headerEnd + 1);
                Files.write(f, xor(Arrays.copyOfRange(all, headerEnd + 1, all.length), header));
            }
            return CommonResponse.FileState_Plain.response(path);
        } catch (IOException e) {
            return new GeoResponse(CommonResponse.Failure.getCode(), e.getMessage());
        }
    }

    /** 续期协议：在目录下写一份续期文件（用户、续期日期、原授权起止） */
    public static GeoResponse GenerateRenewAgreement(String dir, String user, Date renewDate, Date[] times) {
        try {
            Path d = Paths.get(dir);
            Files.createDirectories(d);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            String text = "user=" + user + "\nrenew=" + fmt.format(renewDate) + "\nperiod="
                    + Arrays.stream(times).map(fmt::format).collect(Collectors.joining(",")) + "\n";
            Path file = d.resolve("renew-" + System.currentTimeMillis() + ".agreement");
            Files.write(file, text.getBytes(StandardCharsets.UTF_8));
            return CommonResponse.Function_Success.response(file.toString());
        } catch (IOException | RuntimeException e) {
            return new GeoResponse(CommonResponse.Failure.getCode(), e.getMessage());
        }
    }

    private static GeoResponse encrypt(String path, String user, Date end) {
        if (initKey == null) {
            return new GeoResponse(CommonResponse.Failure.getCode(), "未初始化");
        }
        try {
            List<Path> files = files(path);
            if (files.isEmpty()) {
                return new GeoResponse(CommonResponse.Failure.getCode(), "文件不存在或为空目录: " + path);
            }
            String endText = end == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(end);
            for (Path f : files) {
                if (isCipher(f)) {
                    continue;
                }
                ByteArrayOutputStream header = new ByteArrayOutputStream();
                header.write(MAGIC);
                header.write((user + "|" + endText + "\n").getBytes(StandardCharsets.UTF_8));
                byte[] h = header.toByteArray();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(h);
                out.write(xor(Files.readAllBytes(f), h));
                Files.write(f, out.toByteArray());
            }
            return CommonResponse.Success.response(path);
        } catch (IOException e) {
            return new GeoResponse(CommonResponse.Failure.getCode(), e.getMessage());
        }
    }

    private static List<Path> files(String path) throws IOException {
        Path p = Paths.get(path);
        if (!Files.exists(p)) {
            return List.of();
        }
        try (Stream<Path> s = Files.walk(p)) {
            return s.filter(Files::isRegularFile).filter(f -> !f.toString().endsWith(".agreement")).collect(Collectors.toList());
        }
    }

    private static boolean isCipher(Path f) throws IOException {
        byte[] head = new byte[MAGIC.length];
        try (var in = Files.newInputStream(f)) {
            return in.readNBytes(head, 0, head.length) == head.length && Arrays.equals(head, MAGIC);
        }
    }

    private static boolean startsWithMagic(byte[] all) {
        return all.length >= MAGIC.length && Arrays.equals(Arrays.copyOf(all, MAGIC.length), MAGIC);
    }

    private static int indexOf(byte[] a, byte b, int from) {
        for (int i = from; i < a.length; i++) {
            if (a[i] == b) {
                return i;
            }
        }
        return a.length - 1;
    }

    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
