/*
 * Maps each row of tb_biz_one_map_catalog_image to a String id and its image bytes. No generator
 * is declared, so the caller must set id before saving.
 */
package com.garralin.ns.onemap.domain.catalog;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_biz_one_map_catalog_image")
public class OneMapCatalogImage {
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_image")
    private byte[] image;
}
