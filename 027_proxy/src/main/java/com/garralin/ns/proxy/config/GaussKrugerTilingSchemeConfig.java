/*
 * Builds the Gauss-Krüger tiling scheme bean from configurable origin, resolution list, central
 * meridian and false easting, using a fixed tile size of 256.
 */
package com.garralin.ns.proxy.config;

import com.garralin.ns.proxy.utils.gauss.GaussKrugerTilingScheme;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GaussKrugerTilingSchemeConfig {
    @Value("${gauss.originX:-5000000}")
    private double originX;
    @Value("${gauss.originY:15000000}")
    private double originY;
    /**
     * The default gives 19 levels, each half the one before, from 131072 down to 0.5, kept in the
     * order written.
     */
    @Value("${gauss.resolutions:131072,65536,32768,16384,8192,4096,2048,1024,512,256,128,64,32,16,8,4,2,1,0.5}")
    private String resolutionsStr;
    @Value("${gauss.centralMeridian:117}")
    private double centralMeridian;
    @Value("${gauss.falseEasting:500000}")
    private double falseEasting;

    @Bean
    public GaussKrugerTilingScheme gaussKrugerTilingScheme() {
        // 解析分辨率列表
        String[] parts = resolutionsStr.split(",");
        double[] resolutions = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Entries are trimmed, so "1, 0.5" parses; a non-numeric or empty entry, as in "1,,2",
            // throws NumberFormatException and stops context startup.
            resolutions[i] = Double.parseDouble(parts[i].trim());
        }
        // 构造瓦片方案
        return new GaussKrugerTilingScheme(
                originX,
                originY,
                resolutions,
                256, // 瓦片大小
                centralMeridian,
                falseEasting
        );
    }
}
