/*
 * Loads active export definitions from the database into the shared ExportMappingContainer. load
 * first queries active exportdetail rows ordered by parentid and no; SQLRunner feeds the result
 * back through the ResultSet callback, which groups details by parent id. It then reads active
 * export rows, builds an ExportMapping for each, attaches its details in that order and registers
 * it. The detail query must run first, because the export loop only reads the grouped map. An
 * export row with no details is not registered.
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

/** Json映射加载器 **/

public class ExportMappingLoader extends Preloader implements ILoadable {
    private static ExportMappingLoader instance;
    /**
     * Shared with every other user of the container, so loading here changes what all of them see.
     */
    private ExportMappingContainer exportContainer = ExportMappingContainer.getInstance();
    // 导出的映射主题
    private Map<String, List<ExportMappingDetail>> exportMappings = new HashMap<String, List<ExportMappingDetail>>();

    public static synchronized ExportMappingLoader getInstance() {
        if(instance == null)
            instance = new ExportMappingLoader();
        return instance;
    }

    @Override
    public void load() throws Exception {
        NamedSQL namedSQL = NamedSQL.getInstance("getDataSet");
        namedSQL.setTableName("exportdetail");
        namedSQL.setFilter("active = 'T'");
        namedSQL.setOrderBy("order by parentid, no");
        // Calls back into load(ResultSet, ...) below, which fills exportMappings.
        SQLRunner.getData(namedSQL, this);
        EntitySet themeMappings = DataHandler.getDataSet("export", "active = 'T'");
        for(Entity entity : themeMappings) {
            String parentid = entity.getString("id");
            ExportMapping exportMapping = new ExportMapping(parentid);
            exportMapping.load(entity);
            List<ExportMappingDetail> listDetails = exportMappings.get(parentid);
            if(listDetails == null)
                continue;
            for(ExportMappingDetail detail : listDetails)
                exportMapping.append(detail);
            exportContainer.append(exportMapping);
        }
    }

    /**
     * Both stores are cleared before reloading; otherwise details would be appended again to the
     * existing lists and each detail would appear twice.
     */
    public void refreshMapping() throws Exception {
        exportContainer.clear();
        exportMappings.clear();
        load();
    }

    @Override
    public void load(ResultSet rslt, Object... args) throws Exception {
        while(rslt.next()) {
            // Reads parent id by position, so it depends on parentid being the fourth column
            // returned for exportdetail.
            String parentid = rslt.getString(4);
            List<ExportMappingDetail> mappings = exportMappings.get(parentid);
            if(mappings == null) {
                mappings = new ArrayList<ExportMappingDetail>();
                exportMappings.put(parentid, mappings);
            }
          
            ExportMappingDetail mapping = new ExportMappingDetail(parentid);
            mapping.load(rslt);
            mappings.add(mapping);
        }
    }
}
