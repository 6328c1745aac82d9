/*
 * Data helper for the "utap_system" table. It supplies the table name and the database from
 * DatabaseProvider, and turns each cursor row into a UTSystemConfigDO. createSystemConfig is
 * protected, so a subclass can return another row type without overriding createDataObject.
 */
package com.alibaba.ut.abtest.internal.config;

import android.database.Cursor;

import com.alibaba.ut.abtest.internal.database.DataHelper;
import com.alibaba.ut.abtest.internal.database.DataObject;
import com.alibaba.ut.abtest.internal.database.Database;
import com.alibaba.ut.abtest.internal.database.DatabaseProvider;

public class SystemConfigHelper extends DataHelper {

    @Override
    protected DataObject createDataObject(Cursor cursor) {
        return createSystemConfig(cursor);
    }

    @Override
    protected String getTableName() {
        return "utap_system";
    }

    @Override
    public Database getDatabase() {
        return DatabaseProvider.getDatabase();
    }

    protected UTSystemConfigDO createSystemConfig(Cursor cursor) {
        return new UTSystemConfigDO(cursor);
    }
}
