/*
 * Streams query results or in-memory plan data to the client as an xlsx download built from a
 * template workbook. FileCenter asks existsOperator, then builds the exporter from the Callable
 * and calls exec, which dispatches to export or exportMemory. export resolves each requested theme
 * to SQL, runs it, keeps only the fields listed in the export mapping, and writes theme i to sheet
 * i. exportMemory calls a plan method by reflection and writes its DataList, with optional
 * per-cell fill colours.
 */
package foundation.file;

import bidding.UserSpace;
import bidding.Workspace;
import bidding.exception.SystemBuzyException;
import bidding.plan.Plan;

import foundation.callable.Callable;
import foundation.callable.Context;
import foundation.config.Configer;
import foundation.data.Entity;
import foundation.data.EntitySet;
import foundation.file.data.DataLine;
import foundation.file.data.DataList;
import foundation.file.mapping.ExportMapping;
import foundation.file.mapping.ExportMappingContainer;
import foundation.file.mapping.ExportMappingDetail;
import foundation.file.mapping.Theme;
import foundation.file.mapping.ThemeContext;
import foundation.persist.sql.NamedSQL;
import foundation.persist.sql.SQLRunner;
import foundation.user.OnlineUser;
import foundation.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** 将主题中的关联数据导出到Excel中
 *
 */
public class ExcelExporter {

	private HttpServletRequest request;
	private HttpServletResponse response;
	private OnlineUser onlineUser;
	/**
	 * Request path split on '/'; index 2 carries the theme list or the method name.
	 */
	private String[] paths;

	/**
	 * Themes of the current export, in request order; each theme's index is its target sheet
	 * index.
	 */
	private List<Theme> themes;// 传入的主题

	/**
	 * Operations this class answers; existsOperator tests exact membership, while exec compares
	 * ignoring case.
	 */
	private static Set<String> operates = new HashSet<String>();
	private static ExportMappingContainer exportContainer = ExportMappingContainer.getInstance();
	static {
		operates.add("exportdata");
		operates.add("exportMemory");
	};

	public ExcelExporter(Callable callable) {
		themes = new ArrayList<Theme>();
		request = callable.getRequest();
		response = callable.getResponse();
		onlineUser = callable.getOnlineUser();
		paths = callable.getPaths();
	}

	public void exec(String operate) throws Exception {
		// Unknown operations do nothing.
		if("exportdata".equalsIgnoreCase(operate)) {
			export();
		} else if("exportMemory".equalsIgnoreCase(operate)) {
			exportMemory();
		}
	}

	/** 导出关键字之后路径中的主题，多个主题以分隔符隔开，如：aa;bb;cc，
	 * 每个主题依次导出到模板中对应的sheet
	 * @throws Exception 
	 */
	public void export() throws Exception {
		// Without a login, an error text is sent instead of a file.
		if(onlineUser == null) {
			responseErrorMsg("网页过期，请重新登录");
			return ;
		}

		ThemeContext context = new ThemeContext(request);

		String themeParam = paths[2];
		// Normalizes separators: ASCII comma, full-width comma and full-width semicolon become ';'
		// and spaces are dropped, so 'a, b；c' yields themes a, b and c.
		themeParam = themeParam.replace(",", ";").replace("，", ";").replace("；", ";").replace(" ", "");
		String[] themeNames = themeParam.split(";");

		// One unknown name aborts the whole export before any file headers are set, so the error
		// text can still be sent.
		for(String themeName : themeNames) {
			Theme theme = getThemeByName(themeName);
			if(theme == null) {
				responseErrorMsg("传入了错误的主题");
				return ;
			}
			themes.add(theme);
		}

		SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
		response.setHeader("Content-Type", "application/vnd.ms-excel");
		response.setHeader("Content-Disposition", "attachment;filename="+ df.format(new Date()) + ".xlsx");
		OutputStream outputStream = response.getOutputStream();
		File file = null;
		FileInputStream inputStream = null;
		XSSFWorkbook wb = null;
		SXSSFWorkbook wbCreate = null;

		try {
			// The template comes from the first theme's mapping only, and later themes share it;
			// when no template is configured, the 'data' template is used.
			Theme theme = themes.get(0);
			ExportMapping mapping = exportContainer.getMapping(theme);
			if(mapping.hasTemplate()) {
				file = getTemplateFile(mapping.getTemplate());
			} else {
				file = getTemplateFile("data");
			}

			inputStream= new FileInputStream(file);
			wb = new XSSFWorkbook(new BufferedInputStream(inputStream));
			// SXSSFWorkbook streams rows on top of the template, keeping up to 500000 rows in
			// memory before flushing them to temporary files.
			wbCreate = new SXSSFWorkbook(wb, 500000);
			
			for(int i = 0; i < themes.size(); i++) {
				theme = themes.get(i);

				mapping = exportContainer.getMapping(theme);

				EntitySet entitySet = getValidEntitySet(theme, context); // 这里只是将sql语句执行出来，并没有考虑到模板、以及过滤字段等因素

				// Theme i is written to sheet i, so the template needs at least as many sheets as
				// there are themes requested.
				Sheet sheet = wbCreate.getSheetAt(i);
				exportSheet(sheet, entitySet, mapping);
			}
			
			wbCreate.write(outputStream);
			outputStream.flush();
		} finally {
			// Resources are closed in reverse order of opening, whether or not writing succeeded.
			if(!(wbCreate == null)) wbCreate.close();
			if(!(wb == null)) wb.close();
			if(!(inputStream == null)) inputStream.close();
			if(!(outputStream == null)) outputStream.close();
		}
	}

	private Theme getThemeByName(String themeName) throws Exception {
		String sql = null;
		// A configured theme uses its named SQL unchanged.
		if(exportContainer.isTheme(themeName)) { // 在exportMapping配置表能找到，直接使用对应的NamedSQL
			sql = NamedSQL.getInstance(themeName).getOriginalSql();
		} else { // 不是配置的主题，作为真实表名处理
			// A raw table name is accepted only if it passes isTableName and also appears,
			// lowercased, as a key in the theme map.
			if(!isTableName(themeName) || !exportContainer.getThemeMap().containsKey(themeName.toLowerCase())) {
				return null; // 表名也须在导出配置中
			}
			// The @{filter} placeholder is left for ThemeContext to fill from the request; for
			// example, 'orders' gives 'select * from orders where @{filter}'.
			sql = new StringBuilder("select * from ").append(themeName).append(" where @{filter}").toString();
		}
		return new Theme(themeName, sql);
	}

	/**
	 * True only for a non-empty name made of letters, digits, '_' and '.', so 'dbo.orders' passes
	 * and 'orders;x' fails.
	 */
	private static boolean isTableName(String name) {
		if(Util.isEmptyStr(name)) {
			return false;
		}
		for(int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if(!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
				return false;
			}
		}
		return true;
	}

	private EntitySet getValidEntitySet(Theme theme, ThemeContext context) throws Exception {
		// Request values are bound into the theme's SQL before it runs.
		context.setParametersTo(theme);
		EntitySet entitySet = SQLRunner.getEntitySet(theme);
		List<ExportMappingDetail> listDetail = exportContainer.get(theme.getName());

		String[] allFields = entitySet.getTableMeta().getLowerNames(); // 结果集中有哪些字段
		List<String> validColumns = new ArrayList<String>();
		List<String> validFields = new ArrayList<String>();
		// Output order follows the mapping details, not the query's column order, and a configured
		// field missing from the result is skipped. Header names use the detail's column name when
		// one is set, else the lowercase field name.
		for(ExportMappingDetail detail : listDetail) {
			for(String field : allFields) {
				if(detail.getFieldname().equalsIgnoreCase(field)) { // 确实是执行结果集中有的字段
					String columnname = detail.getColumnname();
					if(Util.isEmptyStr(columnname)) { // 如果配置表没有别名，使用field作为列名
						validColumns.add(field);
					} else {
						validColumns.add(columnname); // 使用配置表中的别名作为列名
					}

					validFields.add(field);
				}
			}
		}

		entitySet.appendValidField(validColumns, validFields);
		return entitySet;
	}

	/** 将EntitySet的数据导出到sheet中
	 * @param sheet 要导出的Sheet
	 * @param entitySet 数据集合
	 * @param mapping 导出配置
	 */
	public void exportSheet(Sheet sheet, EntitySet entitySet, ExportMapping mapping) {
		List<String> validColumns = entitySet.getTableMeta().getValidColumns();
		List<String> validFields = entitySet.getTableMeta().getValidFields();
		
		int fieldCount = validFields.size();
		int rownum = 0;
		// Writing starts at the mapping's configured row, else at row 0.
		if(mapping.hasRow()) { // 看是不是有配置开始行号
			rownum =  mapping.getRow();
		}

		// Only the built-in template gets a header row; with a custom template, data starts
		// directly at the configured row.
		if(!mapping.hasTemplate()) { // 使用系统模板就导出列名
			Row row = sheet.createRow(rownum);
			for(int i = 0; i < fieldCount; i++) {
				Cell cell = row.createCell(i);
				cell.setCellValue(validColumns.get(i));
			}
			
			rownum ++;
		}
		
		for(Entity entity : entitySet) {
			Row row = sheet.createRow(rownum);
			
			for(int i = 0 ; i < fieldCount; i++) {
				Cell cell = row.createCell(i); // 行的某一列、即单元格
				
				// Values that parse as a double, such as '12.5', become numeric cells; others,
				// such as 'A12', stay text. A null value leaves an empty cell.
				String value = entity.getString(validFields.get(i));
				if( value != null ){
					try {
						Double number = Double.valueOf( value );
						cell.setCellType(Cell.CELL_TYPE_NUMERIC);
						cell.setCellValue(number);
					} catch ( Exception e ) {
						cell.setCellValue(value);
					}
				}
			}
			
			rownum++;
		}
	}



	/**
	 * The message is sent as HTML text in UTF-8, and the writer is closed, ending the response.
	 */
	private void responseErrorMsg(String msg) throws Exception {
		response.setContentType("text/html; charSet=utf-8");
		PrintWriter writer = response.getWriter();
		writer.println(msg);
		writer.close();
	}

	/** 获取导出的模板Excel文件
	 * @return
	 */
	private File getTemplateFile(String dataName) {
		
		// The path for a template name comes from configuration.
		String path = Configer.getPath_ExcelTemplate(dataName);
		File file = new File(path);
		return file;
	}

	public static boolean existsOperator(String operator) {
		// Null never matches.
		if(operator == null) return false;
		return operates.contains(operator);
	}
	
	
	/**
	 * 导出现有的内存数据
	 * @throws Exception
	 */
	private void exportMemory() throws Exception {
		if(onlineUser == null) {
			responseErrorMsg("网页过期，请重新登录");
			return ;
		}

		Context context = new Context(request);

		// Here paths[2] names a method on the plan, not a theme.
		String themeName = paths[2];
		DataList dataList = getDataList(themeName, context);
		
		SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
		response.setHeader("Content-Type", "application/vnd.ms-excel");
		response.setHeader("Content-Disposition", "attachment;filename="+ df.format(new Date()) + ".xlsx");
		OutputStream outputStream = response.getOutputStream();
		
		File file = getTemplateFile("data");
		FileInputStream inputStream = null;
		XSSFWorkbook wb = null;
		SXSSFWorkbook wbCreate = null;
		
		try {
			inputStream = new FileInputStream(file);
			wb = new XSSFWorkbook(new BufferedInputStream(inputStream));
			wbCreate = new SXSSFWorkbook(wb, 500000);
			// Writes to the template's 'Sheet1', from row 0, with no header row.
			Sheet sheet = wbCreate.getSheet("Sheet1");
			
			exportMemory(sheet, dataList,wbCreate);
			
			wbCreate.write(outputStream);
			outputStream.flush();
		} finally {
			if(!(wbCreate == null)) wbCreate.close();
			if(!(wb == null)) wb.close();
			if(!(inputStream == null)) inputStream.close();
			if(!(outputStream == null)) outputStream.close();
		}
	}
	
	private void exportMemory(Sheet sheet, DataList dataList, SXSSFWorkbook wbCreate) {
		int fieldCount = dataList.getFieldCount();
		int size = dataList.size();
		
		int rownum = 0;
		// Reset for every cell so a colour never carries over to the next cell.
		short style = 0;
		
		for(int j = 0; j < size; j++) {
			DataLine dataLine = dataList.get(j);
			
			Row row = sheet.createRow(rownum);
			
			for(int i = 0 ; i < fieldCount; i++) {
				Cell cell = row.createCell(i); // 行的某一列、即单元格
				String value = (String) dataLine.get(i);
				style = 0; // 每个单元格各自的颜色
				if( value != null ){
					// A value of the form 'text:index' carries a fill colour index: '35.2:10'
					// writes 35.2 as a number with solid fill colour 10. Only the first two parts
					// of the split are used, and index 0 means no fill.
					if( value.contains(":") ){//该单元格带颜色
						String[] split = value.split(":");
						value = split[0];
						style = Short.valueOf(split[1]);
					}
					try {
						Double dvalue = Double.valueOf( value );
						cell.setCellType(Cell.CELL_TYPE_NUMERIC);
						cell.setCellValue(dvalue);
					} catch ( Exception e ) {
						cell.setCellValue(value);
					}
					if(style != 0){//单元格颜色
						// A new style is created for every coloured cell rather than shared.
						CellStyle cellStyle = wbCreate.createCellStyle();
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						cellStyle.setFillForegroundColor(style);
						cell.setCellStyle(cellStyle);
					}
				}
			}
			rownum++;
		}
	} 
	
	private DataList getDataList(String themeName, Context context) throws Exception, SystemBuzyException, Exception {
		// The plan is looked up in the user's workspace by the 'planid' request parameter.
		String planId = request.getParameter("planid");
		Workspace workspace = UserSpace.getInstance().getWorkspace(onlineUser);
		Plan plan = (Plan) workspace.get(planId);
		
		// getDeclaredMethod finds only methods declared on the plan's own class that take a single
		// Context, not inherited ones; the result must be a DataList.
		Method method = plan.getClass().getDeclaredMethod(themeName, Context.class);
		DataList result = (DataList)method.invoke(plan, context);
		
		return result;
	}
}
