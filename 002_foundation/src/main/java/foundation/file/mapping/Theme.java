package foundation.file.mapping;

import foundation.persist.sql.NamedSQL;

/** 导出的主题 **/

public class Theme extends NamedSQL {

	public Theme(String name, String sql) throws Exception {
		super(name, sql);
	}

	@Override
	public Theme newInstance() throws Exception {
		Theme instance = new Theme(this.name, this.sql);
		instance.sqlCreator = this.sqlCreator.newInstance();
		return instance;
	}
}
