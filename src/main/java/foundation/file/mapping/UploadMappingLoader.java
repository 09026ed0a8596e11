/*
 * Loads upload mappings into UploadMappingContainer. load runs the named query "getDataSet" over
 * active uploaddetail rows and passes this object as the callback, so load(ResultSet) groups the
 * details by parentid. It then builds an UploadMapping for each active upload row, appends that
 * row's details and registers it. refreshMapping clears the container and the detail cache before
 * loading again; without that clearing, a reload would add duplicate details.
 */
package foundation.file.mapping;

import foundation.config.Preloader;
import foundation.data.Entity;
import foundation.data.EntitySet;
import foundation.persist.DataHandler;
import foundation.persist.sql.ILoadable;
import foundation.persist.sql.NamedSQL;
import foundation.persist.sql.SQLRunner;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadMappingLoader extends Preloader implements ILoadable {

	private static UploadMappingLoader instance;
	private UploadMappingContainer uploadContainer = UploadMappingContainer.getInstance();
	private Map<String, List<UploadMappingDetail>> uploadMappings = new HashMap<>();

	public static synchronized UploadMappingLoader getInstance() {
		if (instance == null)
			instance = new UploadMappingLoader();
		return instance;
	}

	@Override
	public void load() throws Exception {
		NamedSQL namedSQL = NamedSQL.getInstance("getDataSet");
		namedSQL.setTableName("uploaddetail");
		namedSQL.setFilter("active = 'T'");
		namedSQL.setOrderBy("order by parentid, no");

		SQLRunner.getData(namedSQL, this);

		EntitySet sheetMappings = DataHandler.getDataSet("upload", "active = 'T'");

		String id;
		UploadMapping uploadMapping;
		List<UploadMappingDetail> listDetails;
		for (Entity entity : sheetMappings) {
			id = entity.getString("id");
			uploadMapping = new UploadMapping(id);
			uploadMapping.load(entity);

			listDetails = uploadMappings.get(id);
			// An upload row with no active details is never registered, so neither table nor sheet
			// lookup can find it.
			if (listDetails == null)
				continue;
			for (UploadMappingDetail detail : listDetails) {
				uploadMapping.append(detail);
			}

			uploadContainer.append(uploadMapping);
		}
	}
	
	public void refreshMapping() throws Exception {
		uploadContainer.clear();
		uploadMappings.clear();
		
		load();
	}

	@Override
	public void load(ResultSet rslt, Object... args) throws Exception {
		String columnname;
		String parentid;
		String[] columnNames;
		String columnName;
		UploadMappingDetail mapping;

		while (rslt.next()) {
			columnname = rslt.getString(2);
			parentid = rslt.getString(4);
			columnNames = null;
			columnName = null;
			if (columnname != null) {
				// A column cell may list several source names. The cell is lowercased, line breaks
				// are removed, "\" becomes "/", and both ASCII and fullwidth commas and semicolons
				// split it. For example, "Qty, Amount" yields "qty" and "amount". A null cell
				// becomes one null name.
				columnNames = columnname.toLowerCase().replace("\n", "").replace("\\", "/").replace(",", ";")
						.replace("，", ";").replace("；", ";").replace(" ", "").split(";");
			}
			if (columnNames == null)
				columnNames = new String[1];

			// Each name gets its own detail, and every detail loads the same current row, so all
			// the aliases map to one field.
			for (int i = 0; i < columnNames.length; i++) {
				columnName = columnNames[i];

				List<UploadMappingDetail> mappings = uploadMappings.get(parentid);
				if (mappings == null) {
					mappings = new ArrayList<UploadMappingDetail>();
					uploadMappings.put(parentid, mappings);
				}

				mapping = new UploadMappingDetail(columnName, parentid);
				mapping.load(rslt);

				mappings.add(mapping);
			}
		}
	}
}
