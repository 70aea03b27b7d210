-- 行政区划（geo.domain.Region / RegionHot / RegionOrigin）
CREATE EXTENSION IF NOT EXISTS postgis;

CREATE TABLE IF NOT EXISTS tb_cfg_region (
    f_id     varchar(64) PRIMARY KEY,
    f_name   varchar(255),
    f_code   varchar(32),
    f_pcode  varchar(32),
    f_level  integer,
    f_xmin   double precision,
    f_ymin   double precision,
    f_xmax   double precision,
    f_ymax   double precision,
    f_head   varchar(32),
    f_shape  geometry(Geometry, 4490)
);

CREATE TABLE IF NOT EXISTS tb_cfg_region_hot (
    f_id     varchar(64) PRIMARY KEY,
    f_name   varchar(255),
    f_code   varchar(32),
    f_pcode  varchar(32),
    f_level  integer,
    f_xmin   double precision,
    f_ymin   double precision,
    f_xmax   double precision,
    f_ymax   double precision,
    f_head   varchar(32),
    f_shape  geometry(Geometry, 4490)
);

CREATE TABLE IF NOT EXISTS region_origin (
    f_id       bigserial PRIMARY KEY,
    f_name     varchar(255),
    f_code     varchar(32),
    f_pcode    varchar(32),
    f_xmin     double precision,
    f_ymin     double precision,
    f_xmax     double precision,
    f_ymax     double precision,
    f_pinyin   varchar(255),
    f_head     varchar(32),
    f_level    integer,
    f_isdirect integer,
    f_geometry geometry(Geometry, 4490)
);
