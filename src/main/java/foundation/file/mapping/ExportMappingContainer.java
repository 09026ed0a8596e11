/*
 * Process-wide registry of export mappings, kept both in a map keyed by lowercased theme name and
 * in a list in append order. Lookups lowercase the name they are given, so theme matching ignores
 * case. The loader fills it, and clear empties both views, for example before a reload.
 */
package foundation.file.mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 导出映射容器 **/

public class ExportMappingContainer {
    // 导出的映射主题
    private Map<String, ExportMapping> themeMap;
    // 导出的映射的详细
    private List<ExportMapping> mappingList;
    // 单例
    private static ExportMappingContainer instance;
    
    private ExportMappingContainer() {
        themeMap = new HashMap<String, ExportMapping>();
        mappingList = new ArrayList<ExportMapping>();
    }
    
    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized ExportMappingContainer getInstance() {
        if(instance == null) {
            instance = new ExportMappingContainer();
        }
        return instance;
    }
    
    public void append(ExportMapping exportMapping) {
        String themeName = exportMapping.getTheme();
        if(themeName == null) {
      // Mappings without a theme are keyed as "empty"; each such mapping replaces the previous one
      // in the map, but all stay in the list.
      themeName = "empty";
    }

    themeName = themeName.toLowerCase();
        themeMap.put(themeName, exportMapping);
        mappingList.add(exportMapping);
    }

    public void clear() {
        themeMap.clear();
        mappingList.clear();
    }

    public Map<String, ExportMapping> getThemeMap() {
        return themeMap;
    }

    public List<ExportMapping> getMappingList() {
        return mappingList;
    }
    
    /**
     * True only if the theme is registered and its theme flag is set; a null name throws
     * NullPointerException.
     */
    public boolean isTheme(String themeName) {
        themeName = themeName.toLowerCase();
        ExportMapping mapping = themeMap.get(themeName);
        return mapping != null && mapping.isTheme();
    }

    public ExportMapping getMapping(Theme theme) {
        String themeName = theme.getName().toLowerCase();
        return themeMap.get(themeName);
    }

    /**
     * Throws NullPointerException when no mapping is registered for the theme.
     */
    public List<ExportMappingDetail> get(String themeName) {
        themeName = themeName.toLowerCase();
        return themeMap.get(themeName).getListDetail();
    }
}
