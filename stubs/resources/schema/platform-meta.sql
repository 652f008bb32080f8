-- Metadata tables of the stand-in platform (kd.bos.metadata.dao.MetadataDao, MultiLangMetadataLoad/Update).
-- t_meta_formdesign / t_meta_entitydesign: one design per row; a form and its entity share fid and fnumber.
--   fmodeltype e.g. BillFormModel, ReportFormModel, PrintModel (read as PrintMetadata); fisv ' ' or the first-party ISV id that the module's SQL compares
--   is first-party. fdata: {"items": [{"type": ..., "id": ..., "key": ..., ...}]}. Form item types: FieldAp
--   (labelDirection, labelWidth, showTitle, fullLine, mask), ButtonAp, LabelAp, BarItemAp, AdvConBarItemAp,
--   BillFormAp (listMeta: {"items": [...]}); all take visible, width, hidden, autoTextWrap. Entity item types
--   (all take fieldName): TextField/TelephoneField (maxLength), MuliLangTextField (gl), EmailField,
--   DateTimeField (timeZoneTransType, regionType, defValueDesign: {funcType}), TimeField, DateRangeField
--   (regionType), DecimalField (precision, scale), CheckBoxField (showStyle).
-- t_meta_formdesign_l / t_meta_entitydesign_l: the names in one locale, fdata {"<item key>": "<name>"} (the
--   design's own name under its number). A row with fversion below its design's fversion is a dirty locale.
create table t_meta_formdesign (fid varchar(36) primary key, fnumber varchar(100) not null unique, fmodeltype varchar(50), fisv varchar(50) default ' ', fbizappid varchar(36), fversion bigint default 0 not null, fdata clob default '{}' not null);
create table t_meta_entitydesign (fid varchar(36) primary key, fnumber varchar(100) not null unique, fmodeltype varchar(50), fisv varchar(50) default ' ', fbizappid varchar(36), fversion bigint default 0 not null, fdata clob default '{}' not null);
create table t_meta_formdesign_l (fid varchar(36) not null, fnumber varchar(100), flocaleid varchar(10) not null, fversion bigint default 0 not null, fdata clob default '{}' not null, primary key (fid, flocaleid));
create table t_meta_entitydesign_l (fid varchar(36) not null, fnumber varchar(100), flocaleid varchar(10) not null, fversion bigint default 0 not null, fdata clob default '{}' not null, primary key (fid, flocaleid));
