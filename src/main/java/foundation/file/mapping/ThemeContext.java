/*
 * SQL parameter source built from an HTTP request's parameters, with special handling for filter,
 * beginrecord and pagesize. Names are lowercased before matching, and any other name is read
 * straight from the request parameters.
 */
package foundation.file.mapping;

import foundation.engine.Parameters;
import foundation.persist.sql.SQLContext;
import foundation.util.Util;

import javax.servlet.http.HttpServletRequest;

/** 主题的上下文 **/

public class ThemeContext extends SQLContext {

	private Parameters parameters;

	public ThemeContext(HttpServletRequest request) throws Exception {
		this.parameters = new Parameters();
		this.parameters.putAll(request);
	}

	@Override
	public String getSqlString(String name, Object... args) {
		if(name == null)
			return null;

		name = name.toLowerCase();
		if("filter".equals(name))
			return getFilter(name);

        // Converts the 1-based page number into a record offset, e.g. pageno 3 and pagesize 20
        // give (3-1)*20 = 40. If either value is missing the offset is "0", and non-numeric input
        // throws NumberFormatException.
        if("beginrecord".equals(name)) {
            String pageno = this.parameters.get("pageno");
            String pagesize = this.parameters.get("pagesize");
            String beginRecord = "0";
            if(!Util.isEmptyStr(pageno) && !Util.isEmptyStr(pagesize))
                beginRecord = ((Integer.parseInt(pageno) - 1) 
                                * Integer.valueOf(pagesize)) + "";
            return beginRecord;
        }

        if("pagesize".equals(name)) {
            String pagesize = this.parameters.get("pagesize");
            // With no page size the limit is Integer.MAX_VALUE, so the query is in effect not
            // paged.
            String pageSize = String.valueOf(Integer.MAX_VALUE);
            if(!Util.isEmptyStr(pagesize))
                pageSize = String.valueOf(Integer.parseInt(pagesize)); // 只写入整数
            return pageSize;
        }

		return this.parameters.get(name);
	}

	// 请求中的过滤条件不写入SQL; 按条件导出用带 :参数 的命名SQL, 参数值由请求绑定
	private String getFilter(String name) {
		return " 1 = 1 ";
	}

}
