-- Tables read and written by the framework and the sample application.

create table fileio (
	id varchar(36) not null primary key,
	name varchar(64),
	sheetname varchar(64),
	tablename varchar(64),
	theme varchar(64),
	`row` int,
	template varchar(255),
	active char(1) default 'T'
);

create table iomapping (
	id varchar(36) not null primary key,
	parentid varchar(36),
	fieldname varchar(64),
	columnname varchar(128),
	no int,
	rule varchar(64),
	formatter varchar(32),
	virtualColumn char(1) default 'F',
	virtualField char(1) default 'F',
	valueCreator varchar(64),
	active char(1) default 'T'
);

create table upload (
	id varchar(36) not null primary key,
	tablename varchar(64),
	sheetname varchar(64),
	tostandard char(1),
	transall char(1),
	append char(1),
	deltrue char(1),
	`row` int,
	todisk char(1),
	conditionfield varchar(255),
	updatefield varchar(255),
	filterField varchar(255),
	active char(1) default 'T'
);

-- read by position: id, columnname, fieldname, parentid, active, no, formula, rule
create table uploaddetail (
	id varchar(36) not null primary key,
	columnname varchar(255),
	fieldname varchar(64),
	parentid varchar(36),
	active char(1) default 'T',
	no int,
	formula varchar(64),
	rule varchar(16)
);

create table uploadhandler (
	id varchar(36) not null primary key,
	parentid varchar(36),
	namedSql varchar(64),
	no int,
	eventCode varchar(32),
	active char(1) default 'T'
);

create table export (
	id varchar(36) not null primary key,
	theme varchar(64),
	template varchar(64),
	`row` int,
	istheme char(1),
	active char(1) default 'T'
);

-- parentid is read as the 4th column
create table exportdetail (
	id varchar(36) not null primary key,
	fieldname varchar(64),
	columnname varchar(64),
	parentid varchar(36),
	no int,
	active char(1) default 'T'
);

create table user (
	id varchar(36) not null primary key,
	name varchar(64),
	headimg varchar(255)
);

create table attachment (
	id varchar(36) not null primary key,
	parentid varchar(36),
	url varchar(255)
);

-- sample application tables: a standard table and the temp tables of its upload modes
create table plan (
	id varchar(36) not null primary key,
	code varchar(16),
	name varchar(64),
	qty int,
	month varchar(6),
	active char(1) default 'T'
);

create table temp_plan (id varchar(36) not null primary key, code varchar(16), name varchar(64), qty int, month varchar(6));
create table hard_plan like temp_plan;
create table appd_plan like temp_plan;
create table full_plan like temp_plan;
create table empt_plan like temp_plan;

create table product (
	code varchar(16) not null primary key,
	name varchar(64)
);
