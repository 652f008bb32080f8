-- Base tables of the stand-in platform: product versions and their captions, main-page layouts and card configs.
create table t_bas_industry_version (fid bigint primary key, fisv varchar(50), fproductnumber varchar(100), fproductname varchar(200), fversion varchar(50), fupgradetime timestamp, fproducttype varchar(50));
create table t_bas_versioncaption (fid bigint, fproductname varchar(200), fcaption varchar(200));
create table t_bas_mainpagelayout (fid bigint primary key, fbizappid varchar(36), ftype varchar(20));
create table t_bas_cardconfig (fmainpageid bigint, fconfig clob);
