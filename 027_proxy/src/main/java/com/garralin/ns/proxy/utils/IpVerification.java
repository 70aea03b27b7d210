/*
 * Decides whether a client address falls inside a comma-separated list of allowed ranges, and
 * checks whether such a list is well formed. ipExistsInRange first reduces the client value to a
 * dotted IPv4 string through resolveDomain, which strips scheme, path, port and brackets via
 * extractHostFromUrl and otherwise does a DNS lookup. Each range entry is then resolved the same
 * way by resolveDomainInRange, and checkSingleIpRange sends it to exact, CIDR, start-end, wildcard
 * or prefix matching. Numeric comparisons use getIp, which packs four octets into a long. The
 * matching and checking methods report false instead of throwing; only getIp throws.
 */
package com.garralin.ns.proxy.utils;

import cn.hutool.core.util.StrUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @Description IP验证工具类
 */
@Component
public class IpVerification {

    private static final Logger log = LoggerFactory.getLogger(IpVerification.class);

    /**
     * 检验 IP 地址是否在给定的IP范围内
     * 
     * @param ip        当前IP地址（支持域名、URL格式）
     * @param ipSection 授权IP范围，支持逗号分割多个范围
     * @return 是否在范围内
     */
    public boolean ipExistsInRange(final String ip, final String ipSection) {
        // A blank client or a blank range list means no match; nothing is thrown.
        if (StrUtil.isBlank(ip) || StrUtil.isBlank(ipSection)) {
            return false;
        }

        try {
            // 清理输入参数
            String clientIp = ip.trim();
            String allowedRanges = ipSection.trim();

            // 解析客户端IP（处理域名和URL）
            String resolvedClientIp = resolveDomain(clientIp);
            // resolveDomain returns null when a DNS lookup fails. It can also return text that is
            // not dotted IPv4, such as an IPv6 literal, which validateIpFormat rejects. So only a
            // four-octet client address reaches the range loop.
            if (resolvedClientIp == null || !validateIpFormat(resolvedClientIp)) {
                log.warn("无效的客户端IP: {}", clientIp);
                return false;
            }

            // 拆分授权范围
            final String[] authorizedRanges = allowedRanges.split(",");
            // Entries are tried in order, and the first one that matches returns true. Empty
            // entries, as in "a,,b" or after a trailing comma, are skipped.
            for (String range : authorizedRanges) {
                range = range.trim();
                if (StrUtil.isBlank(range)) {
                    continue;
                }

                // 提取IP或域名部分
                String ipPattern = extractHostFromUrl(range);
                if (!range.contains("://") && range.matches(".*/\\s*\\d+")) {
                    // CIDR格式保留前缀长度
                    ipPattern = range;
                }

                if (this.checkSingleIpRange(resolvedClientIp, ipPattern)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Any unexpected exception is logged with both inputs and treated as not allowed.
            log.error("IP范围验证异常: ip={}, ipSection={}, error={}", ip, ipSection, e.getMessage());
            return false;
        }
    }

    /**
     * 检查单个IP范围
     */
    private boolean checkSingleIpRange(String clientIp, String range) {
        try {
            // 解析范围中可能的域名
            String resolvedRange = resolveDomainInRange(range);
            // Null comes from resolveDomainInRange when a host part of the entry could not be
            // resolved or the entry could not be split.
            if (resolvedRange == null) {
                log.warn("无法解析IP范围: {}", range);
                return false;
            }

            // 精确IP匹配
            if (resolvedRange.equals(clientIp)) {
                return true;
            }

            // CIDR格式匹配
            if (resolvedRange.contains("/")) {
                return checkCidrMatch(clientIp, resolvedRange);
            }

            // IP范围匹配
            if (resolvedRange.contains("-")) {
                return checkRangeMatch(clientIp, resolvedRange);
            }

            // 通配符匹配
            if (resolvedRange.contains("*")) {
                return checkWildcardMatch(clientIp, resolvedRange);
            }

            // 部分IP匹配（如 192.168 或 192.168.1）
            return checkPartialIpMatch(clientIp, resolvedRange);

        } catch (Exception e) {
            log.error("单个IP范围检查失败: clientIp={}, range={}, error={}", clientIp, range, e.getMessage());
            return false;
        }
    }

    /**
     * CIDR格式匹配
     */
    private boolean checkCidrMatch(String clientIp, String cidr) {
        try {
            String[] parts = cidr.split("/");
            if (parts.length != 2) {
                return false;
            }

            String networkIp = parts[0].trim();
            // A prefix that is not a number throws NumberFormatException, and the catch below
            // turns it into false.
            int prefixLength = Integer.parseInt(parts[1].trim());

            if (prefixLength < 0 || prefixLength > 32) {
                return false;
            }

            if (!validateIpFormat(networkIp)) {
                return false;
            }

            long clientIpLong = getIp(clientIp);
            long networkIpLong = getIp(networkIp);
            // The 32-bit mask is built in a long so that a shift of 32 is a real shift. For
            // example, a prefix of 24 gives 0xFFFFFFFF << 8 = 0xFFFFFFFF00, which is masked to
            // 0xFFFFFF00 and keeps the first three octets. A prefix of 0 gives mask 0, which
            // matches every address, and 32 gives the full mask, which is an exact match.
            long mask = (0xFFFFFFFFL << (32 - prefixLength)) & 0xFFFFFFFFL;

            return (clientIpLong & mask) == (networkIpLong & mask);
        } catch (Exception e) {
            log.error("CIDR匹配失败: clientIp={}, cidr={}, error={}", clientIp, cidr, e.getMessage());
            return false;
        }
    }

    /**
     * IP段匹配
     */
    private boolean checkRangeMatch(String clientIp, String range) {
        try {
            // Splitting on "-" means the entry must contain exactly one hyphen; otherwise it is
            // not a range.
            String[] parts = range.split("-");
            if (parts.length != 2) {
                return false;
            }

            String startIp = parts[0].trim();
            String endIp = parts[1].trim();

            if (!validateIpFormat(startIp) || !validateIpFormat(endIp)) {
                return false;
            }

            long clientIpLong = getIp(clientIp);
            long startIpLong = getIp(startIp);
            long endIpLong = getIp(endIp);

            // 确保起始IP小于等于结束IP
            if (startIpLong > endIpLong) {
                long temp = startIpLong;
                startIpLong = endIpLong;
                endIpLong = temp;
            }

            return clientIpLong >= startIpLong && clientIpLong <= endIpLong;
        } catch (Exception e) {
            log.error("IP范围匹配失败: clientIp={}, range={}, error={}", clientIp, range, e.getMessage());
            return false;
        }
    }

    /**
     * 通配符匹配
     */
    private boolean checkWildcardMatch(String clientIp, String pattern) {
        try {
            String[] clientParts = clientIp.split("\\.");
            String[] patternParts = pattern.split("\\.");

            // The pattern must have exactly four parts, so "192.168.*" is not matched here. A "*"
            // stands only for a whole octet.
            if (clientParts.length != 4 || patternParts.length != 4) {
                return false;
            }

            for (int i = 0; i < 4; i++) {
                // Octets other than "*" are compared as strings, so a pattern octet "01" does not
                // match a client octet "1".
                if (!"*".equals(patternParts[i]) && !clientParts[i].equals(patternParts[i])) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            log.error("通配符匹配失败: clientIp={}, pattern={}, error={}", clientIp, pattern, e.getMessage());
            return false;
        }
    }

    /**
     * 部分IP匹配（如 192.168 匹配所有 192.168.x.x）
     */
    private boolean checkPartialIpMatch(String clientIp, String partialIp) {
        try {
            String[] parts = partialIp.split("\\.");
            // The number of dot-separated groups decides how many trailing octets are left free.
            int segmentCount = parts.length;

            if (segmentCount < 1 || segmentCount > 4) {
                return false;
            }

            String startIp, endIp;
            switch (segmentCount) {
                case 1: // 192
                    startIp = partialIp + ".0.0.0";
                    endIp = partialIp + ".255.255.255";
                    break;
                case 2: // 192.168
                    startIp = partialIp + ".0.0";
                    endIp = partialIp + ".255.255";
                    break;
                case 3: // 192.168.1
                    startIp = partialIp + ".0";
                    endIp = partialIp + ".255";
                    break;
                default: // 完整IP
                    // Four groups cannot be widened, so only an exact string match counts.
                    return partialIp.equals(clientIp);
            }

            // The built range goes through checkRangeMatch. If the endpoints are not valid IPv4,
            // for instance because the input was not numeric, the result is false.
            return checkRangeMatch(clientIp, startIp + "-" + endIp);
        } catch (Exception e) {
            log.error("部分IP匹配失败: clientIp={}, partialIp={}, error={}", clientIp, partialIp, e.getMessage());
            return false;
        }
    }

    /**
     * 解析范围中可能包含的域名
     */
    private String resolveDomainInRange(String range) {
        try {
            // For CIDR, only the host part is resolved and the prefix text is appended unchanged.
            // For example, "example.com/24" becomes the resolved address plus "/24". With nothing
            // after the slash, parts[1] throws and the catch returns null.
            if (range.contains("/")) {
                // CIDR格式：192.168.1.1/24 或 example.com/24
                String[] parts = range.split("/");
                String host = resolveDomain(parts[0].trim());
                return host != null ? host + "/" + parts[1].trim() : null;
            } else if (range.contains("-")) {
                // IP段格式：192.168.1.1-192.168.1.100 或 domain1.com-domain2.com
                String[] parts = range.split("-");
                // Unless the entry is exactly two valid IPv4 addresses around one hyphen, the
                // whole entry is first tried as a single host, because host names can contain
                // hyphens. If that lookup fails, the two sides are resolved separately.
                if (parts.length != 2 || !validateIpFormat(parts[0].trim()) || !validateIpFormat(parts[1].trim())) {
                    // 含连字符的单个域名
                    String wholeHost = resolveDomain(range);
                    if (wholeHost != null) {
                        return wholeHost;
                    }
                }
                // For two literal IPv4 endpoints, resolveDomain returns each one unchanged, so the
                // range text is rebuilt as it was.
                String startHost = resolveDomain(parts[0].trim());
                String endHost = resolveDomain(parts[1].trim());
                return (startHost != null && endHost != null) ? startHost + "-" + endHost : null;
            } else if (range.contains("*")) {
                // 通配符格式：192.168.*.* 或 domain.*
                return range; // 通配符不进行域名解析
            } else {
                // 单个IP或域名
                if (range.matches("\\d{1,3}(\\.\\d{1,3}){0,2}")) {
                    // 部分IP前缀不进行域名解析
                    return range;
                }
                // Entries of one to three numeric groups, such as "10" or "192.168", are returned
                // unchanged above because they are prefixes for checkPartialIpMatch, not host
                // names. Wildcard entries are also returned unresolved. Everything else, including
                // a full IPv4 address, goes through resolveDomain.
                return resolveDomain(range);
            }
        } catch (Exception e) {
            log.error("解析范围中的域名失败: range={}, error={}", range, e.getMessage());
            return null;
        }
    }

    /**
     * IP转long
     */
    public long getIp(String ip) {
        try {
            // 清理输入
            ip = ip.trim();
            String[] parts = ip.split("\\.");

            if (parts.length != 4) {
                throw new IllegalArgumentException("Invalid IP format: " + ip);
            }

            long ipLong = 0L;
            for (int i = 0; i < 4; ++i) {
                int octet = Integer.parseInt(parts[i]);
                if (octet < 0 || octet > 255) {
                    throw new IllegalArgumentException("Invalid IP octet: " + octet);
                }
                ipLong = (ipLong << 8) | octet;
            }
            return ipLong;
        } catch (Exception e) {
            log.error("IP转换失败: ip={}, error={}", ip, e.getMessage());
            // Every failure, including a NumberFormatException from a non-numeric octet, is
            // rethrown as IllegalArgumentException. Callers in this class catch it in their own
            // try blocks.
            throw new IllegalArgumentException("Invalid IP format: " + ip, e);
        }
    }

    /**
     * The argument order is the reverse of checkSingleIpRange: the first argument is the range and
     * the second is the client. The client is passed on without being resolved or checked for
     * format.
     */
    @Deprecated
    public boolean ipType(String ips, String ip) {
        log.warn("使用了已废弃的ipType方法，建议使用checkSingleIpRange");
        return this.checkSingleIpRange(ip, ips);
    }

    /**
     * 解析域名为IP地址
     * 
     * @param host 域名或IP地址
     * @return 解析后的IP地址，如果是IP则直接返回，解析失败返回null
     */
    private String resolveDomain(String host) {
        // A blank host is returned as it is, not as null.
        if (StrUtil.isBlank(host)) {
            return host;
        }

        // 首先清理URL格式，提取纯域名或IP
        String extractedHost = extractHostFromUrl(host);

        // 如果已经是有效的IP地址，直接返回
        if (validateIpFormat(extractedHost)) {
            // A literal IPv4 address is returned without a DNS query.
            return extractedHost;
        }

        // 尝试解析域名
        try {
            // InetAddress.getByName looks up names over DNS and blocks while it does. Literals
            // such as IPv6 addresses are parsed without a lookup. getHostAddress gives the text
            // form of the first address found, which may be IPv6.
            InetAddress address = InetAddress.getByName(extractedHost);
            String resolvedIp = address.getHostAddress();
            log.debug("域名解析成功: {} -> {}", extractedHost, resolvedIp);
            return resolvedIp;
        } catch (UnknownHostException e) {
            log.warn("域名解析失败: {}, error={}", extractedHost, e.getMessage());
            // Only UnknownHostException is caught here; other runtime exceptions reach the
            // callers, which catch Exception.
            return null;
        }
    }

    /**
     * 从URL中提取主机名或IP地址（支持IPv6和IPv4）
     * 
     * @param input 输入字符串，可能是URL、域名、IP地址等
     * @return 提取的主机名或IP地址
     */
    private String extractHostFromUrl(String input) {
        if (StrUtil.isBlank(input)) {
            return input;
        }

        String host = input.trim();

        // 移除可能的引号包围
        host = host.replaceAll("^\"|\"$", "");

        try {
            // 处理HTTP/HTTPS URL
            if (host.startsWith("http://")) {
                host = host.substring(7);
            } else if (host.startsWith("https://")) {
                host = host.substring(8);
            }

            // 移除路径部分（第一个 / 之后的内容）
            int pathIndex = host.indexOf('/');
            // Requiring the index to be above 0 keeps an input that starts with a slash from being
            // cut down to an empty string.
            if (pathIndex > 0) {
                host = host.substring(0, pathIndex);
            }

            // 处理端口号 - 需要正确处理IPv6
            int portIndex = host.lastIndexOf(':');
            // Example: for "[::1]:80" the last colon comes after ']', so ":80" is removed and the
            // brackets are stripped below, giving "::1". For "[::1]" the last colon lies inside
            // the brackets, so nothing is cut.
            if (portIndex > 0 && (!host.startsWith("[") || host.indexOf(']') < portIndex)) {
                // 只有当冒号不在IPv6地址的方括号内时才移除端口
                host = host.substring(0, portIndex);
            }

            // 处理IPv6地址的方括号（如 [::1]）
            if (host.startsWith("[") && host.endsWith("]")) {
                host = host.substring(1, host.length() - 1);
            }

            return host;
        } catch (Exception e) {
            log.warn("提取主机名失败: input={}, error={}", input, e.getMessage());
            // If extraction fails, the untouched input is returned so the caller can still try it
            // as a host.
            return input;
        }
    }

    /**
     * 验证IP地址格式是否合法
     * 
     * @param ip IP地址
     * @return 是否为合法的IP地址
     */
    public boolean validateIpFormat(String ip) {
        if (StringUtils.isBlank(ip)) {
            return false;
        }

        try {
            String[] parts = ip.split("\\.");
            if (parts.length != 4) {
                return false;
            }

            for (String part : parts) {
                int num = Integer.parseInt(part);
                if (num < 0 || num > 255) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 验证IP范围格式是否合法
     * 
     * @param ipScope IP范围字符串，支持逗号分割多个范围
     * @return 是否为合法的IP范围格式
     */
    public boolean validateIpScopeFormat(String ipScope) {
        // The check is purely about syntax and does no DNS lookup, so host-name entries fail it.
        // Empty entries are skipped, which means a string made only of commas and spaces returns
        // true.
        if (StringUtils.isBlank(ipScope)) {
            return false;
        }

        try {
            // 拆分授权范围
            String[] ranges = ipScope.split(",");
            for (String range : ranges) {
                range = range.trim();
                if (StringUtils.isBlank(range)) {
                    continue;
                }

                // 验证单个范围格式
                if (!validateSingleRangeFormat(range)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            log.error("IP范围格式验证失败: ipScope={}, error={}", ipScope, e.getMessage());
            return false;
        }
    }

    /**
     * 验证单个IP范围格式
     * 
     * @param range 单个IP范围
     * @return 是否为合法格式
     */
    private boolean validateSingleRangeFormat(String range) {
        try {
            // The branch order is the same as the separator order in checkSingleIpRange, so an
            // entry is judged by the same form it will be matched with.
            if (range.contains("/")) {
                // CIDR格式
                String[] parts = range.split("/");
                if (parts.length != 2) {
                    return false;
                }
                String ip = parts[0].trim();
                String maskStr = parts[1].trim();

                // IP部分应该是IP地址
                if (!validateIpFormat(ip)) {
                    return false;
                }

                // 掩码部分应该是0-32的数字
                int mask = Integer.parseInt(maskStr);
                // The mask must be a whole number from 0 to 32; text that is not a number throws
                // and the outer catch returns false.
                return mask >= 0 && mask <= 32;

            } else if (range.contains("-")) {
                // IP段格式
                String[] parts = range.split("-");
                if (parts.length != 2) {
                    return false;
                }
                String startIp = parts[0].trim();
                String endIp = parts[1].trim();

                // 起始和结束IP应该是IP地址
                return validateIpFormat(startIp) && validateIpFormat(endIp);

            } else if (range.contains("*")) {
                // 通配符格式 - 验证基本格式
                String[] parts = range.split("\\.");
                // Up to four parts are allowed, and each one must be "*" or a number from 0 to
                // 255.
                if (parts.length > 4) {
                    return false;
                }

                for (String part : parts) {
                    if (!"*".equals(part)) {
                        try {
                            int num = Integer.parseInt(part);
                            if (num < 0 || num > 255) {
                                return false;
                            }
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    }
                }
                return true;

            } else {
                // 单个IP或部分IP
                String[] parts = range.split("\\.");
                // One to four numeric groups are accepted, which covers full addresses and the
                // prefixes that checkPartialIpMatch expands.
                if (parts.length > 4) {
                    return false;
                }

                for (String part : parts) {
                    try {
                        int num = Integer.parseInt(part);
                        if (num < 0 || num > 255) {
                            return false;
                        }
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception e) {
            log.error("单个IP范围格式验证失败: range={}, error={}", range, e.getMessage());
            return false;
        }
    }

}
