package foundation.file.mapping;

import foundation.data.Entity;
import foundation.persist.sql.NamedSQL;
import foundation.persist.sql.SQLRunner;

public class UploadHandler {
    private String name;
    private String eventCode;

    public void load(Entity entity) {
        name = entity.getString("namedSql");
    }

    public String getEventCode() {
        return eventCode;
    }

    public void exec(UploadContext context) throws Exception{
        NamedSQL namedSQL = NamedSQL.getInstance(name);
        context.setParametersTo(namedSQL);
        SQLRunner.execSQL(namedSQL);
    }

    public Object getName() {
        return name;
    }

}
