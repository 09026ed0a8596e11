/*
 * Streams Excel downloads to the HTTP response in two ways. exportdata resolves one or more table
 * or named-SQL themes, runs each one and writes each result into its own sheet of an .xlsx
 * template. exportMemory calls a method on the user's in-memory plan and writes the returned lines
 * into the "data" template. Along the exportdata path, export parses the theme list,
 * getThemeByName builds each query, getValidEntitySet runs it and picks columns from the shared
 * mapping configuration, and exportSheet writes the rows. Both paths check the session user first
 * and build the workbook through a streaming SXSSF wrapper.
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

public class FileExporter
{
	/**
	 * Shared mapping configuration, used both to recognise named themes and to pick each theme's
	 * columns, headings, template and start row.
	 */
	private static ExportMappingContainer	exportContainer	= ExportMappingContainer.getInstance();
	/**
	 * Operation names this class serves; filled once by the static block and read by
	 * existsOperator.
	 */
	private static Set<String>				operates		= new HashSet<String>();
	private HttpServletRequest				request;
	private HttpServletResponse				response;
	private OnlineUser						onlineUser;
	private String[]						paths;
	/**
	 * Themes resolved by export, in request order; theme i is written to sheet i of the workbook.
	 */
	private List<Theme>						themes			= new ArrayList<Theme>();

	public FileExporter(Callable callable)
	{
		request = callable.getRequest();
		response = callable.getResponse();
		onlineUser = callable.getOnlineUser();
		paths = callable.getPaths();
	}

	static
	{
		operates.add("exportdata");
		operates.add("exportMemory");
	};

	/**
	 * Matches the operation name ignoring case; any other name does nothing.
	 */
	public void exec(String operate) throws Exception
	{
		if ("exportdata".equalsIgnoreCase(operate))
		{
			export();
		} else if ("exportMemory".equalsIgnoreCase(operate))
		{
			exportMemory();
		}
	}

	public void export() throws Exception
	{
		if (onlineUser == null)
		{
			responseErrorMsg("网页过期，请重新登录");
			return;
		}
		ThemeContext context = new ThemeContext(request);
		// The third path segment holds the theme list, so paths needs at least three entries.
		// Separators are normalised before splitting: for example "orders, items；stock" becomes
		// "orders;items;stock" and yields three names.
		String themeParam = paths[2];
		themeParam = themeParam.replace(",", ";").replace("，", ";").replace("；", ";").replace(" ", "");
		String[] themeNames = themeParam.split(";");
		for (String themeName : themeNames)
		{
			// The first name that resolves to no theme stops the export with an error, before any
			// download header is set.
			Theme theme = getThemeByName(themeName);
			if (theme == null)
			{
				responseErrorMsg("传入了错误的主题");
				return;
			}
			themes.add(theme);
		}
		// The download name is a timestamp from two-digit year down to seconds, twelve digits
		// followed by .xlsx.
		SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
		response.setHeader("Content-Type", "application/vnd.ms-excel");
		response.setHeader("Content-Disposition", "attachment;filename=" + df.format(new Date()) + ".xlsx");
		OutputStream outputStream = response.getOutputStream();

		File file = null;
		FileInputStream inputStream = null;
		XSSFWorkbook wb = null;
		SXSSFWorkbook wbCreate = null;

		try
		{
			// Only the first theme's mapping chooses the template, falling back to the "data"
			// template. That template needs a sheet for every requested theme, since theme i goes
			// to getSheetAt(i).
			Theme theme = themes.get(0);
			ExportMapping mapping = exportContainer.getMapping(theme);
			if (mapping.hasTemplate())
			{
				file = getTemplateFile(mapping.getTemplate());
			} else
			{
				file = getTemplateFile("data");
			}
			inputStream = new FileInputStream(file);
			wb = new XSSFWorkbook(new BufferedInputStream(inputStream));
			// The streaming wrapper keeps up to 500000 rows of each sheet in memory before
			// flushing older ones to temporary files.
			wbCreate = new SXSSFWorkbook(wb, 500000);

			for (int i = 0; i < themes.size(); i++)
			{
				theme = themes.get(i);
				mapping = exportContainer.getMapping(theme);
				EntitySet entitySet = getValidEntitySet(theme, context);
				Sheet sheet = wbCreate.getSheetAt(i);
				exportSheet(sheet, entitySet, mapping);
			}
			wbCreate.write(outputStream);
			outputStream.flush();
		} finally
		{
			if (wbCreate != null)
				wbCreate.close();
			if (wb != null)
				wb.close();
			if (inputStream != null)
				inputStream.close();
			if (outputStream != null)
				outputStream.close();
		}
	}

	/**
	 * A name configured as a theme uses its named SQL text as is. Any other name is treated as a
	 * table name and must pass both checks below.
	 */
	private Theme getThemeByName(String themeName) throws Exception
	{
		String sql = null;
		if (exportContainer.isTheme(themeName))
		{
			sql = NamedSQL.getInstance(themeName).getOriginalSql();
		} else
		{
			// only plain table names may be put into the generated query
			if (!themeName.matches("[\\p{L}\\p{N}_.]+"))
				return null;
			// and only tables named in the export configuration
			if (!exportContainer.getThemeMap().containsKey(themeName.toLowerCase()))
				return null;
			// Queries the whole table, leaving the @{filter} placeholder in its where clause.
			sql = "select * from " + themeName + " where @{filter}";
		}
		return new Theme(themeName, sql);
	}

	/**
	 * Runs the theme's query and records, in mapping order, which result columns to export and
	 * what heading each gets. For example, mapping details name→"Name" and price (no heading)
	 * against result columns id, name, price give headings [Name, price] and fields [name, price].
	 * The id column is left out, and a detail naming a column the query lacks is skipped.
	 */
	private EntitySet getValidEntitySet(Theme theme, ThemeContext context) throws Exception
	{
		// Request parameters are applied to the theme before its query runs.
		context.setParametersTo(theme);
		EntitySet entitySet = SQLRunner.getEntitySet(theme);
		List<ExportMappingDetail> listDetail = exportContainer.get(theme.getName());
		String[] allFields = entitySet.getTableMeta().getLowerNames();
		List<String> validColumns = new ArrayList<String>();
		List<String> validFields = new ArrayList<String>();
		for (ExportMappingDetail detail : listDetail)
		{
			for (String field : allFields)
			{
				if (detail.getFieldname().equalsIgnoreCase(field))
				{
					String columnname = detail.getColumnname();
					if (Util.isEmptyStr(columnname))
					{
						validColumns.add(field);
					} else
					{
						validColumns.add(columnname);
					}
					validFields.add(field);
				}
			}
		}
		entitySet.appendValidField(validColumns, validFields);
		return entitySet;
	}

	/**
	 * Writes one row per entity, starting at the mapping's row, or 0 when none is set. Without a
	 * template a heading row goes first. With a template no heading is written, so a mapping row
	 * of 3 puts the first entity on the fourth sheet row.
	 */
	public void exportSheet(Sheet sheet, EntitySet entitySet, ExportMapping mapping)
	{
		List<String> validColumns = entitySet.getTableMeta().getValidColumns();
		List<String> validFields = entitySet.getTableMeta().getValidFields();
		int fieldCount = validFields.size();
		int rownum = 0;
		if (mapping.hasRow())
		{
			rownum = mapping.getRow();
		}
		if (!mapping.hasTemplate())
		{
			Row row = sheet.createRow(rownum);
			for (int i = 0; i < fieldCount; i++)
			{
				Cell cell = row.createCell(i);
				cell.setCellValue(validColumns.get(i));
			}
			rownum++;
		}
		for (Entity entity : entitySet)
		{
			Row row = sheet.createRow(rownum);
			for (int i = 0; i < fieldCount; i++)
			{
				Cell cell = row.createCell(i);
				String value = entity.getString(validFields.get(i));
				if (value != null)
				{
					try
					{
						// Any text that parses as a double is stored as a number, so "0012"
						// becomes 12 and "1e3" becomes 1000. Other text stays a string, and null
						// leaves the cell empty.
						Double number = Double.valueOf(value);
						cell.setCellType(Cell.CELL_TYPE_NUMERIC);
						cell.setCellValue(number);
					} catch (Exception e)
					{
						cell.setCellValue(value);
					}
				}
			}
			rownum++;
		}
	}

	/**
	 * Writes a plain message as UTF-8 HTML and closes the writer, which commits the response;
	 * callers return right after it.
	 */
	private void responseErrorMsg(String msg) throws Exception
	{
		response.setContentType("text/html; charSet=utf-8");
		PrintWriter writer = response.getWriter();
		writer.println(msg);
		writer.close();
	}

	private File getTemplateFile(String dataName)
	{
		String path = Configer.getPath_ExcelTemplate(dataName);
		File file = new File(path);
		return file;
	}

	/**
	 * Exact, case-sensitive check against the two names in operates; null gives false.
	 */
	public static boolean existsOperator(String operator)
	{
		if (operator == null)
			return false;
		return (operates.contains(operator)) ? true : false;
	}

	/**
	 * Uses the same session check and download headers as export, but the rows come from
	 * getDataList and always go to "Sheet1" of the "data" template. The data is fetched before the
	 * headers are set, so a failed lookup never starts the download.
	 */
	private void exportMemory() throws Exception
	{
		if (onlineUser == null)
		{
			responseErrorMsg("网页过期，请重新登录");
			return;
		}
		Context context = new Context(request);
		String themeName = paths[2];
		DataList dataList = getDataList(themeName, context);
		SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
		response.setHeader("Content-Type", "application/vnd.ms-excel");
		response.setHeader("Content-Disposition", "attachment;filename=" + df.format(new Date()) + ".xlsx");
		OutputStream outputStream = response.getOutputStream();
		File file = getTemplateFile("data");
		FileInputStream inputStream = null;
		XSSFWorkbook wb = null;
		SXSSFWorkbook wbCreate = null;
		try
		{
			inputStream = new FileInputStream(file);
			wb = new XSSFWorkbook(new BufferedInputStream(inputStream));
			wbCreate = new SXSSFWorkbook(wb, 500000);
			Sheet sheet = wbCreate.getSheet("Sheet1");
			exportMemory(sheet, dataList, wbCreate);
			wbCreate.write(outputStream);
			outputStream.flush();
		} finally
		{
			if (wbCreate != null)
				wbCreate.close();
			if (wb != null)
				wb.close();
			if (inputStream != null)
				inputStream.close();
			outputStream.close();
		}
	}

	/**
	 * Copies each line's values into one row, starting at the top of the sheet. A value may carry
	 * a fill colour as "text:index": for example "12.5:10" becomes the number 12.5 on a solid fill
	 * of colour index 10. An index of 0, or no colon at all, means no fill.
	 */
	private void exportMemory(Sheet sheet, DataList dataList, SXSSFWorkbook wbCreate)
	{
		int fieldCount = dataList.getFieldCount();
		int size = dataList.size();
		int rownum = 0;
		short style = 0;
		for (int j = 0; j < size; j++)
		{
			DataLine dataLine = dataList.get(j);
			Row row = sheet.createRow(rownum);
			for (int i = 0; i < fieldCount; i++)
			{
				Cell cell = row.createCell(i);
				// Every DataLine value must be a String, or this cast fails.
				String value = (String) dataLine.get(i);
				style = 0;
				if (value != null)
				{
					if (value.contains(":"))
					{
						// Only the first two parts are used. A suffix that is not a short integer
						// throws NumberFormatException here, outside the try below.
						String[] split = value.split(":");
						value = split[0];
						style = Short.valueOf(split[1]);
					}
					try
					{
						Double dvalue = Double.valueOf(value);
						cell.setCellType(Cell.CELL_TYPE_NUMERIC);
						cell.setCellValue(dvalue);
					} catch (Exception e)
					{
						cell.setCellValue(value);
					}
					if (style != 0)
					{
						// A new style is created for every coloured cell.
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

	/**
	 * Looks up the plan named by the planid parameter in the user's workspace and calls the method
	 * named themeName on it with the context. getDeclaredMethod sees only methods declared by the
	 * plan's own class, not inherited ones, and only those taking exactly one Context. The result
	 * must be a DataList.
	 */
	private DataList getDataList(String themeName, Context context) throws Exception, SystemBuzyException, Exception
	{
		String planId = request.getParameter("planid");
		Workspace workspace = UserSpace.getInstance().getWorkspace(onlineUser);
		Plan plan = (Plan) workspace.get(planId);

		Method method = plan.getClass().getDeclaredMethod(themeName, Context.class);
		DataList result = (DataList) method.invoke(plan, context);

		return result;
	}
}
