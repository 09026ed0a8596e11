/*
 * Holds the settings for moving uploaded rows from a temporary table into a standard table, read
 * from one configuration entity, together with a set of named upload handlers. on runs each
 * handler registered for a given event code and hands it the shared UploadContext.
 */
package foundation.file.mapping;

import foundation.data.Entity;
import foundation.data.MapList;
import foundation.util.Util;

public class UploadProcessor {
    private String tempTable;
    private String stdTable;
    private boolean toStandard;
    private AppendMode appendMode;
    private String[] keyFields;
    private String[] updateFields;
    private DeleteMode deleteMode;
    private String deleteFilter;
    private MapList<UploadHandler> uploadHandlers = new MapList<>();

    public void load(Entity entity) {
        tempTable = entity.getString("tablename");
        // The standard table name is the temp table name without its first five characters.
        stdTable = entity.getString("tablename").substring(5);
        toStandard = Util.stringToBoolean(entity.getString("tostandard"));
        appendMode = AppendMode.valueOf(entity.getString("appendMode"));
        deleteMode = DeleteMode.valueOfBoolean(Util.stringToBoolean(entity.getString("deltrue")));

        String keyField = entity.getString("conditionfield");
        // Commas, full-width commas and full-width semicolons all become ';' and spaces are
        // dropped before splitting, so "a, b；c" gives [a, b, c]; an empty value leaves keyFields
        // null.
        if (!Util.isEmptyStr(keyField)) {
        keyFields = keyField.replace(",", ";").replace("，", ";")
                .replace("；", ";").replace(" ", "").split(";");
        }

        String updatefield = entity.getString("updatefield");
        // Update fields are split the same way as key fields, and an empty value leaves
        // updateFields null.
        if (!Util.isEmptyStr(updatefield)) {
            updateFields = updatefield.replace(",", ";").replace("，", ";")
                    .replace("；", ";").replace(" ", "").split(";");
        }

        deleteFilter = entity.getString("filterField");
    }
    public UploadHandler getUploadHandler(String name) {
        return uploadHandlers.get(name);
    }

    /**
     * Each handler is stored under its own name so getUploadHandler can find it.
     */
    public void addUploadHandler(UploadHandler handler) {
        uploadHandlers.add(handler.getName(), handler);
    }

    /**
     * An empty event code does nothing. Otherwise every handler whose event code matches, ignoring
     * case, runs in the order the handler list yields them, and an exception from one handler
     * stops the rest.
     */
    public void on(String eventCode, UploadContext context) throws Exception {
        if (Util.isEmptyStr(eventCode)) {
            return;
        }
        eventCode = eventCode.toLowerCase();
        for (UploadHandler handler : uploadHandlers) {
            if (eventCode.equalsIgnoreCase(handler.getEventCode())) {
                handler.exec(context);
            }
        }
    }

    public String getTempTable() {
        return tempTable;
    }

    public String getStdTable() {
        return stdTable;
    }

    public boolean isToStandard() {
        return toStandard;
    }

    public AppendMode getAppendMode() {
        return appendMode;
    }

    public String[] getKeyFields() {
        return keyFields;
    }

    public String[] getUpdateFields() {
        return updateFields;
    }

    public DeleteMode getDeleteMode() {
        return deleteMode;
    }

    public String getDeleteFilter() {
        return deleteFilter;
    }
}
