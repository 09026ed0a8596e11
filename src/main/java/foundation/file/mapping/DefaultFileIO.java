/*
 * Fallback file IO for a name that has no configured entry: name, sheet and table all equal that
 * name. Unlike FileIO, toRuntime maps every table field in table order and always writes the title
 * row.
 */
package foundation.file.mapping;

import foundation.file.SheetMeta;
import foundation.persist.Field;
import foundation.persist.TableMeta;

public class DefaultFileIO extends FileIO {

	public DefaultFileIO(String oneName) {

		this.id = "default";
		this.name = oneName;
		this.sheetname = oneName;
		this.tableName = oneName;
		
		this.rownum = 0;
		
		// A failed theme lookup is swallowed and leaves theme null.
		try {
			theme = Theme.newInstanceByTableName(oneName);
		} catch (Exception e) {
			// no theme for this name; go on without one
		}
	}
	
	@Override
	public FileIORuntime toRuntime(SheetMeta sheetMeta, TableMeta tableMeta) throws Exception {
		
		FileIORuntime runtime = new FileIORuntime(sheetname, tableName);
		runtime.setWriteTitle(true);
		
		int index = 0;
		for(Field field : tableMeta) {
			
			MappingRuntime mappingRuntime = new MappingRuntime(field.getName(), field);
			mappingRuntime.setColumnIndex(index++);
			mappingRuntime.setFieldIndex(index);
			runtime.addMapping(mappingRuntime);
		}
		
		return runtime;
	}
}
