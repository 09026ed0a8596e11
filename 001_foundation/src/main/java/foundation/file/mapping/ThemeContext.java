package foundation.file.mapping;

import foundation.engine.Parameters;
import foundation.persist.sql.SQLContext;
import foundation.util.Util;

import javax.servlet.http.HttpServletRequest;

public class ThemeContext extends SQLContext {
    private Parameters parameters;

    public ThemeContext(HttpServletRequest request) throws Exception {
        parameters = new Parameters();
        parameters.putAll(request);
    }

    public String getSqlString(String name, Object... args) {
        if (name == null) {
            return  null;
        }
        name = name.toLowerCase();
        if ("filter".equals(name)) {
            return getFilter(name);
        }
        if ("beginrecord".equals(name)) {
            String pageno = parameters.get("pageno");
            String pagesize = parameters.get("pagesize");
            String beginRecord = "0";
            if (!Util.isEmptyStr(pageno)) {
                beginRecord = String.valueOf((Integer.parseInt(pageno) - 1) * Integer.valueOf(pagesize));
            }
            return beginRecord;
        }
        if ("pagesize".equals(name)) {
            String pagesize = parameters.get("pagesize");
            String pageSize = String.valueOf(Integer.MAX_VALUE);
            if (!Util.isEmptyStr(pagesize)) {
                pageSize = pagesize;
            }
            return pageSize;
        }
        return parameters.get(name);
    }

    private String getFilter(String name) {
        String result = parameters.get("filter");
        if (Util.isEmptyStr(result)) {
            result = " 1 = 1 ";
        }
        return result;
    }
}
