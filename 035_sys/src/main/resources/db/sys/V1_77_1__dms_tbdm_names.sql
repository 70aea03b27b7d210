-- 平台库（adf.dms）的字典值、行政区划与数据源表改用程序读写它们的表名与列名（TenantService 同步基础配置时写入租户库的
-- tbdm_domainvalue、tbdm_district、tbdm_district_item、tbdm_district_level、tbds_data_store 及其 f_ 列），行保留
alter table dm_dict_value rename to tbdm_domainvalue;
alter table tbdm_domainvalue rename column id to f_id;
alter table tbdm_domainvalue rename column dictionary_id to f_dicno;
alter table tbdm_domainvalue rename column father_id to f_pid;
alter table tbdm_domainvalue rename column code to f_code;
alter table tbdm_domainvalue rename column name to f_name;
alter table tbdm_domainvalue rename column "level" to f_level;
alter table tbdm_domainvalue rename column "order" to f_corder;
alter table tbdm_domainvalue rename column remark to f_remark;

alter table dm_district rename to tbdm_district;
alter table tbdm_district rename column id to f_id;
alter table tbdm_district rename column code to f_code;
alter table tbdm_district rename column name to f_name;
alter table tbdm_district rename column "type" to f_type;
alter table tbdm_district rename column "desc" to f_desc;
alter table tbdm_district rename column data_phase to f_data_phase;
alter table tbdm_district rename column is_default to f_is_default;
alter table tbdm_district rename column default_item_id to f_default_item_id;

alter table dm_district_level rename to tbdm_district_level;
alter table tbdm_district_level rename column district_id to f_district_id;
alter table tbdm_district_level rename column "index" to f_index;
alter table tbdm_district_level rename column name to f_name;
alter table tbdm_district_level rename column "desc" to f_desc;
alter table tbdm_district_level rename column code_fld_name to f_code_fld_name;
alter table tbdm_district_level rename column name_fld_name to f_name_fld_name;
alter table tbdm_district_level rename column dataset_id to f_dataset_id;
alter table tbdm_district_level rename column dataset_render to f_dataset_render;

alter table dm_district_item rename to tbdm_district_item;
alter table tbdm_district_item rename column id to f_id;
alter table tbdm_district_item rename column district_id to f_district_id;
alter table tbdm_district_item rename column pid to f_pid;
alter table tbdm_district_item rename column code to f_code;
alter table tbdm_district_item rename column name to f_name;
alter table tbdm_district_item rename column level_index to f_level_index;
alter table tbdm_district_item rename column center_x to f_center_x;
alter table tbdm_district_item rename column center_y to f_center_y;
alter table tbdm_district_item rename column x_min to f_xmin;
alter table tbdm_district_item rename column y_min to f_ymin;
alter table tbdm_district_item rename column x_max to f_xmax;
alter table tbdm_district_item rename column y_max to f_ymax;
alter table tbdm_district_item rename column ext to f_ext;
alter table tbdm_district_item rename column "order" to f_order;
alter table tbdm_district_item rename column shape to f_shape;

-- 数据存储类型（DsDataStore.dataStoreType）写入 f_db_type，数据源类型（dataSourceType）写入 f_ds_type，与同步语句一致
alter table ds_data_store rename to tbds_data_store;
alter table tbds_data_store rename column "key" to f_ds_key;
alter table tbds_data_store rename column name to f_ds_name;
alter table tbds_data_store rename column url to f_db_url;
alter table tbds_data_store rename column user_name to f_db_user;
alter table tbds_data_store rename column password to f_db_password;
alter table tbds_data_store rename column data_store_type to f_db_type;
alter table tbds_data_store rename column data_source_type to f_ds_type;
alter table tbds_data_store rename column category to f_category;
alter table tbds_data_store rename column is_default to f_is_default;
