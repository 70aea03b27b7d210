/*
 * Issues and checks signed access tokens for proxy-token records held in the database; a caller
 * first proves a key-and-secret pair. validateCredentials finds the stored record, and
 * generateAccessToken signs an HS512 JWT with that record's id as subject. When Redis is present,
 * generateAccessToken also caches the record and its id under keys built from the token string.
 * The lookup methods accept tokens with or without a "TD-" prefix; they try Redis first, then
 * verify the JWT with the same configured secret and read the database. refreshAccessToken chains
 * lookup, a status check, revoke and generate, and revoke only removes the two cache entries.
 */
package com.garralin.ns.proxy.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garralin.ns.monitor.entity.ProxyToken;
import com.garralin.ns.proxy.mapper.ProxyTokenMapper;
import com.garralin.ns.proxy.service.TokenAuthService;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * ProxyToken认证服务实现类
 */
@Service
public class TokenAuthServiceImpl implements TokenAuthService {
    
    private static final Logger log = LoggerFactory.getLogger(TokenAuthServiceImpl.class);
    
    @Autowired
    private ProxyTokenMapper proxyTokenMapper;
    
    /**
     * Optional: when no RedisTemplate bean exists this stays null, and every method then skips
     * caching and goes straight to JWT parsing and database reads.
     */
    @Autowired(required = false)
    private RedisTemplate<String, Object> redisTemplate;
    
    /**
     * Its bytes become the HMAC key for both signing and parsing, so issuing and checking must see
     * the same value or every parse fails and the lookups return null or false.
     */
    @Value("${token.secret:REPLACE_WITH_JWT_SECRET}")
    private String jwtSecret;
    
    /**
     * Used both for the JWT exp claim and as the TTL of both Redis entries, so cached entries
     * lapse when the token does.
     */
    @Value("${token.expiration:7200}")
    private Long jwtExpiration; // 秒，默认2小时
    
    /**
     * Keys here map a token string (already stripped of "TD-") to the whole ProxyToken record.
     */
    private static final String ACCESS_TOKEN_PREFIX = "ns:proxy:dynamic:gk:";
    /**
     * Keys here hold only the record id; getTokenIdByAccessToken reads them before anything else.
     */
    private static final String TOKEN_ID_CACHE_PREFIX = "ns:proxy:dynamic:tokenId:"; // accessToken -> tokenId的缓存
    
    @Override
    public ProxyToken validateCredentials(String tokenKey, String tokenSecret) {
        // A null or blank key or secret returns null without touching the database.
        if (!StringUtils.hasText(tokenKey) || !StringUtils.hasText(tokenSecret)) {
            return null;
        }
        
        try {
            // 根据tokenKey和tokenSecret查询ProxyToken
            QueryWrapper<ProxyToken> queryWrapper = new QueryWrapper<>();
            // Both columns must match the same row, so a record comes back only when key and
            // secret belong together.
            queryWrapper.eq("f_tokenkey", tokenKey)
                       .eq("f_tokensecret", tokenSecret);
            
            ProxyToken proxyToken = proxyTokenMapper.selectOne(queryWrapper);
            
            if (proxyToken == null) {
                return null;
            }
            
            // 检查是否过期
            if (proxyToken.getExpiretime() != null && 
                proxyToken.getExpiretime().before(new java.util.Date())) {
                // A null expiry time means the record never expires; only a time already in the
                // past rejects it.
                log.warn("ProxyToken已过期，tokenKey: {}", tokenKey);
                return null;
            }
            
            // 检查是否被禁用
            if (proxyToken.getDisable() != null && proxyToken.getDisable() == 1) {
                // Only the value 1 counts as disabled; null or any other number passes.
                log.warn("ProxyToken已被禁用，tokenKey: {}", tokenKey);
                return null;
            }
            
            return proxyToken;
            
        } catch (Exception e) {
            // Mapper errors, for example more than one matching row, are logged and reported as
            // null, exactly like wrong credentials.
            log.error("验证凭据时发生错误，tokenKey: {}", tokenKey, e);
            return null;
        }
    }
    
    @Override
    public String generateAccessToken(ProxyToken proxyToken) {
        try {
            // 生成密钥
            SecretKey key = Keys.hmacShaKeyFor(jwtSecret.getBytes());
            
            // 计算过期时间
            Date now = new Date();
            // jwtExpiration is a Long, so the arithmetic is done in long; the default 7200 gives
            // 7,200,000 ms, an expiry two hours after now.
            Date expiryDate = new Date(now.getTime() + jwtExpiration * 1000);
            
            // 构建JWT
            String accessToken = Jwts.builder()
                    .setSubject(proxyToken.getId()) // 使用token的ID作为subject
                    .claim("tokenKey", proxyToken.getTokenKey())
                    .claim("objectId", proxyToken.getObjectid())
                    .claim("objectName", proxyToken.getObjectname())
                    .claim("type", proxyToken.getType())
                    .setIssuedAt(now)
                    .setExpiration(expiryDate)
                    .signWith(key, SignatureAlgorithm.HS512)
                    .compact();
            
            // 缓存到Redis
            if (redisTemplate != null) {
                // Cache failures are only logged, so a token is still returned when Redis is down;
                // later lookups then fall back to parsing the JWT.
                try {
                    String cacheKey = ACCESS_TOKEN_PREFIX + accessToken;
                    // The whole record is stored, so getTokenInfoByAccessToken returns this
                    // snapshot rather than current database state until the entry expires or is
                    // deleted.
                    redisTemplate.opsForValue().set(cacheKey, proxyToken, jwtExpiration, TimeUnit.SECONDS);
                    // 反向映射：accessToken -> tokenId，避免每次都要解析JWT
                    String tokenIdCacheKey = TOKEN_ID_CACHE_PREFIX + accessToken;
                    redisTemplate.opsForValue().set(tokenIdCacheKey, proxyToken.getId(), jwtExpiration, TimeUnit.SECONDS);
                } catch (Exception e) {
                    log.warn("缓存访问token到Redis失败", e);
                }
            }
            
            return accessToken;
            
        } catch (Exception e) {
            // Failures in key building, claims or signing are rethrown unchecked, unlike the
            // lookup methods, which return null or false.
            log.error("生成访问token失败", e);
            throw new RuntimeException("生成访问token失败", e);
        }
    }
    
    @Override
    public boolean validateAccessToken(String accessToken) {
        if (!StringUtils.hasText(accessToken)) {
            return false;
        }
        
        // Stripping the prefix makes "TD-abc" and "abc" hit the same cache keys and parse as the
        // same JWT.
        String cleanToken = accessToken.startsWith("TD-") ? accessToken.substring(3) : accessToken;
        
        try {
            // 先从Redis缓存检查
            if (redisTemplate != null) {
                try {
                    String cacheKey = ACCESS_TOKEN_PREFIX + cleanToken;
                    Object cachedToken = redisTemplate.opsForValue().get(cacheKey);
                    // A cache hit settles the answer on its own: the cached id is re-read from the
                    // database and judged by isProxyTokenActive, and the JWT is not parsed. A
                    // miss, or a value of another type, falls through to parsing.
                    if (cachedToken instanceof ProxyToken) {
                        // 缓存中存在，仍需校验ProxyToken当前状态
                        return isProxyTokenActive(proxyTokenMapper.selectById(((ProxyToken) cachedToken).getId()));
                    }
                } catch (Exception e) {
                    log.warn("从Redis检查token失败", e);
                }
            }
            
            // 解析JWT验证
            SecretKey key = Keys.hmacShaKeyFor(jwtSecret.getBytes());
            // Parsing throws on a wrong signature or a malformed token, and the outer catch turns
            // that into false.
            Claims claims = Jwts.parserBuilder()
                    .setSigningKey(key)
                    .build()
                    .parseClaimsJws(cleanToken)
                    .getBody();
            
            // 检查是否过期
            Date expiration = claims.getExpiration();
            // A token without an exp claim gives a null here, and the resulting exception also
            // ends in false through the catch.
            if (expiration.before(new Date())) {
                return false;
            }
            
            // 从JWT中获取tokenId，查询数据库验证
            String tokenId = claims.getSubject();
            // The subject is the record id set in generateAccessToken; a deleted record gives null
            // here and false below.
            ProxyToken proxyToken = proxyTokenMapper.selectById(tokenId);
            
            if (proxyToken == null) {
                return false;
            }
            
            // 检查是否被禁用
            if (proxyToken.getDisable() != null && proxyToken.getDisable() == 1) {
                return false;
            }
            
            // 检查是否过期
            if (proxyToken.getExpiretime() != null && 
                proxyToken.getExpiretime().before(new Date())) {
                return false;
            }
            
            return true;
            
        } catch (Exception e) {
            // Logged only at debug level, since rejected tokens are an ordinary outcome of this
            // method.
            log.debug("访问token验证失败: {}", e.getMessage());
            return false;
        }
    }
    
    @Override
    public ProxyToken getTokenInfoByAccessToken(String accessToken) {
        if (!StringUtils.hasText(accessToken)) {
            return null;
        }
        
        String cleanToken = accessToken.startsWith("TD-") ? accessToken.substring(3) : accessToken;
        
        try {
            // 先从Redis缓存获取
            if (redisTemplate != null) {
                try {
                    String cacheKey = ACCESS_TOKEN_PREFIX + cleanToken;
                    Object cachedToken = redisTemplate.opsForValue().get(cacheKey);
                    // The cached snapshot is returned without checking its disable flag or expiry;
                    // callers that need current status must re-read the database, as
                    // refreshAccessToken does.
                    if (cachedToken instanceof ProxyToken) {
                        return (ProxyToken) cachedToken;
                    }
                } catch (Exception e) {
                    log.warn("从Redis获取token信息失败", e);
                }
            }
            
            // 解析JWT获取tokenId
            SecretKey key = Keys.hmacShaKeyFor(jwtSecret.getBytes());
            Claims claims = Jwts.parserBuilder()
                    .setSigningKey(key)
                    .build()
                    .parseClaimsJws(cleanToken)
                    .getBody();
            
            // After a successful parse the record is read fresh, but no disable or expiry check is
            // applied to it.
            String tokenId = claims.getSubject();
            return proxyTokenMapper.selectById(tokenId);
            
        } catch (Exception e) {
            log.debug("获取token信息失败: {}", e.getMessage());
            return null;
        }
    }
    
    @Override
    public String getTokenIdByAccessToken(String accessToken) {
        if (!StringUtils.hasText(accessToken)) {
            return null;
        }
        
        String cleanToken = accessToken.startsWith("TD-") ? accessToken.substring(3) : accessToken;
        try {
            // 1. 优先从Redis缓存的反向映射获取tokenId（避免解析JWT）
            if (redisTemplate != null) {
                try {
                    String tokenIdCacheKey = TOKEN_ID_CACHE_PREFIX + cleanToken;
                    Object cachedTokenId = redisTemplate.opsForValue().get(tokenIdCacheKey);
                    // Any non-null cached value is accepted and turned into text with toString.
                    if (cachedTokenId != null) {
                        return cachedTokenId.toString();
                    }
                } catch (Exception e) {
                    log.warn("从Redis获取tokenId缓存失败", e);
                }
            }
            
            // 2. 优先从Redis缓存获取完整的ProxyToken，直接获取tokenId
            if (redisTemplate != null) {
                try {
                    String cacheKey = ACCESS_TOKEN_PREFIX + cleanToken;
                    Object cachedToken = redisTemplate.opsForValue().get(cacheKey);
                    // Second tier: the full-record cache. On a hit the id entry is written back
                    // with a fresh full TTL, so it can outlive the record entry it came from.
                    if (cachedToken instanceof ProxyToken) {
                        ProxyToken proxyToken = (ProxyToken) cachedToken;
                        String tokenId = proxyToken.getId();
                        if (tokenId != null) {
                            // 同时缓存tokenId的反向映射
                            try {
                                String tokenIdCacheKey = TOKEN_ID_CACHE_PREFIX + cleanToken;
                                redisTemplate.opsForValue().set(tokenIdCacheKey, tokenId, jwtExpiration, TimeUnit.SECONDS);
                            } catch (Exception e) {
                                log.warn("缓存tokenId失败", e);
                            }
                        }
                        // This can return null if the cached record has no id; the JWT is not
                        // consulted in that case.
                        return tokenId;
                    }
                } catch (Exception e) {
                    log.warn("从Redis获取token信息失败", e);
                }
            }
            
            // 3. 缓存未命中，解析JWT获取tokenId
            SecretKey key = Keys.hmacShaKeyFor(jwtSecret.getBytes());
            // Third tier, reached only when both caches miss or Redis is absent or failing.
            Claims claims = Jwts.parserBuilder()
                    .setSigningKey(key)
                    .build()
                    .parseClaimsJws(cleanToken)
                    .getBody();
            
            String tokenId = claims.getSubject();
            // 缓存tokenId的反向映射，下次直接从Redis获取
            if (tokenId != null && redisTemplate != null) {
                try {
                    String tokenIdCacheKey = TOKEN_ID_CACHE_PREFIX + cleanToken;
                    // The id entry gets the full configured lifetime counted from now, not the
                    // JWT's remaining lifetime.
                    redisTemplate.opsForValue().set(tokenIdCacheKey, tokenId, jwtExpiration, TimeUnit.SECONDS);
                } catch (Exception e) {
                    log.warn("缓存tokenId失败", e);
                }
            }
            return tokenId;
            
        } catch (Exception e) {
            log.debug("获取tokenId失败: {}", e.getMessage());
            return null;
        }
    }
    
    @Override
    public String refreshAccessToken(String accessToken) {
        if (!StringUtils.hasText(accessToken)) {
            return null;
        }
        
        String cleanToken = accessToken.startsWith("TD-") ? accessToken.substring(3) : accessToken;
        // The record may be a cached snapshot, and its fields also become the claims of the new
        // token, so current status is checked on the next line against a fresh database read.
        ProxyToken proxyToken = getTokenInfoByAccessToken(cleanToken);
        
        // A token that cannot be resolved, or a disabled or expired record, raises an unchecked
        // exception instead of returning null.
        if (proxyToken == null || !isProxyTokenActive(proxyTokenMapper.selectById(proxyToken.getId()))) {
            throw new RuntimeException("无效的访问token");
        }
        
        // 撤销旧token
        revokeAccessToken(cleanToken);
        
        // 生成新token
        return generateAccessToken(proxyToken);
    }
    
    /**
     * Returns true for any non-blank input, even when Redis is absent or the deletes fail, because
     * errors inside are only logged.
     */
    @Override
    public boolean revokeAccessToken(String accessToken) {
        if (!StringUtils.hasText(accessToken)) {
            return false;
        }
        
        String cleanToken = accessToken.startsWith("TD-") ? accessToken.substring(3) : accessToken;
        
        try {
            // 从Redis删除缓存
            if (redisTemplate != null) {
                try {
                    String cacheKey = ACCESS_TOKEN_PREFIX + cleanToken;
                    redisTemplate.delete(cacheKey);
                    // 同时删除tokenId的反向映射缓存
                    String tokenIdCacheKey = TOKEN_ID_CACHE_PREFIX + cleanToken;
                    // Both entries are removed so that neither tier of getTokenIdByAccessToken can
                    // still answer from the cache.
                    redisTemplate.delete(tokenIdCacheKey);
                } catch (Exception e) {
                    log.warn("从Redis删除token缓存失败", e);
                }
            }
            
            // 注意：由于是无状态JWT，无法真正撤销，只能通过禁用对应的ProxyToken来阻止访问
            return true;
            
        } catch (Exception e) {
            log.error("撤销访问token失败", e);
            return false;
        }
    }
    
    /**
     * Shared rule for a live record: it exists, its disable value is not 1, and its expiry is null
     * or not in the past.
     */
    private boolean isProxyTokenActive(ProxyToken proxyToken) {
        if (proxyToken == null) {
            return false;
        }
        if (proxyToken.getDisable() != null && proxyToken.getDisable() == 1) {
            return false;
        }
        // An expiry equal to the current instant is not before it, so the record still counts as
        // active at that exact moment.
        return proxyToken.getExpiretime() == null || !proxyToken.getExpiretime().before(new Date());
    }
}
