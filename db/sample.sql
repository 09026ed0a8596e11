-- Sample configuration and rows.

-- upload mappings, one per mode, each for its own sheet name and temp table
insert into upload (id, tablename, sheetname, tostandard, transall, append, deltrue, `row`, todisk, conditionfield, updatefield, filterField) values
	('u1', 'temp_plan', 'plan', 'T', 'F', 'F', 'F', 0, 'F', 'code', 'name, qty', 'month'),
	('u2', 'hard_plan', 'planhard', 'T', 'F', 'F', 'T', 0, 'F', 'code', 'name, qty', 'month'),
	('u3', 'appd_plan', 'planadd', 'T', 'F', 'T', 'F', 0, 'F', 'code', 'name, qty', null),
	('u4', 'full_plan', 'planall', 'T', 'T', 'F', 'F', 0, 'F', 'code', 'name, qty', 'month'),
	('u5', 'empt_plan', 'planempty', 'T', 'T', 'F', 'F', 0, 'F', 'code', 'name, qty', null);

insert into uploaddetail (id, columnname, fieldname, parentid, active, no, formula, rule)
	select concat(u.id, '_', d.no), d.columnname, d.fieldname, u.id, 'T', d.no, d.formula, d.rule
	from upload u, (
		select 0 no, null columnname, 'id' fieldname, 'GUID' formula, null rule union all
		select 1, 'code;编码', 'code', null, null union all
		select 2, 'name;名称', 'name', null, 'notEmpty' union all
		select 3, 'qty;数量', 'qty', null, null union all
		select 4, 'month;月份', 'month', null, null union all
		select 5, null, 'code_编码', null, 'exists' union all
		select 6, null, 'code_existsProduct', null, 'sql'
	) d;

insert into uploadhandler (id, parentid, namedSql, no) values ('h1', 'u1', 'upperPlanCode', 1);

-- export themes: planList by its named SQL, plan as a table
insert into export (id, theme, template, `row`, istheme) values
	('e1', 'planList', null, null, 'T'),
	('e2', 'plan', null, null, 'F'),
	('e3', 'planMonth', null, null, 'T');

insert into exportdetail (id, fieldname, columnname, parentid, no) values
	('e1_1', 'code', '编码', 'e1', 1),
	('e1_2', 'name', '名称', 'e1', 2),
	('e1_3', 'qty', '数量', 'e1', 3),
	('e2_1', 'code', null, 'e2', 1),
	('e2_2', 'month', null, 'e2', 2),
	('e3_1', 'code', null, 'e3', 1),
	('e3_2', 'qty', null, 'e3', 2);

-- downloads: plan as a table, plan03 into the xls template, planPage by its named SQL, planTitle
-- under the title row of its template, matched by title
insert into fileio (id, name, sheetname, tablename, theme, `row`, template) values
	('f1', 'plan', 'plan', 'plan', null, 0, null),
	('f2', 'plan03', 'plan', 'plan', null, 0, 'src/main/webapp/WEB-INF/template/data.xls'),
	('f3', 'planPage', 'planPage', null, 'planPage', 0, null),
	('f4', 'planTitle', 'plan', 'plan', null, 0, 'src/main/webapp/WEB-INF/template/planTitle.xlsx');

insert into iomapping (id, parentid, fieldname, columnname, no) values
	('m1', 'f1', 'code', '编码', 1),
	('m2', 'f1', 'name', '名称', 2),
	('m3', 'f1', 'qty', '数量@{month}', 3),
	('m4', 'f2', 'code', 'code', 1),
	('m5', 'f2', 'qty', 'qty', 2),
	('m6', 'f3', 'code', 'code', 1),
	('m7', 'f3', 'name', 'name', 2),
	('m8', 'f4', 'code', '编码', 1),
	('m9', 'f4', 'name', '名称', 2);

insert into user (id, name) values ('alice', 'Alice'), ('bob', 'Bob'), ('guest', 'Guest');

insert into product (code, name) values ('P001', 'Pencil'), ('P002', 'Eraser'), ('P003', 'Ruler'), ('P004', 'Pen'), ('P005', 'Notebook');

insert into plan (id, code, name, qty, month, active) values
	('p1', 'P001', 'Pencil', 1, '202401', 'T'),
	('p2', 'P004', 'Pen', 4, '202401', 'T'),
	('p3', 'P005', 'Notebook', 5, '202402', 'T');
