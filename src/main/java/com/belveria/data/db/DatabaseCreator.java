package com.belveria.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.util.android.AndroidUtils;
import com.fenvelin.libs.util.android.GLog;
import com.belveria.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Helper class to perform the creation & upgrade on a SQLiteDatabase object.
 * <p>Give the SQLiteDatabase object in constructor and then call buildDatabase or upgradeDatabase to apply SQL commands
 * contained into resources.</p>
 * <p>To make it work, you have to follow this naming scheme on database resources :</p>
 * <ul><li><b>sql_install_[dbname]</b> where [dbname] is the corresponding database file</li>
 * <li><b>sql_upgrade_[dbname]_[version]</b> where [dbname] is your database file and [version] the database version to upgrade to.</li></ul>
 * @deprecated
 */
@Deprecated
public class DatabaseCreator {
    private SQLiteDatabase mDB;
    private String mDBName;

    /**
     * Builds a DatabaseCreator with the given creation parameters.
     * @param db The SQLiteDatabase to work on
     * @deprecated
     */
    @Deprecated
    public DatabaseCreator(SQLiteDatabase db) {
        mDB = db;
        // The file name is the last path segment, e.g. ".../databases/tours" gives "tours", so the
        // install resource is "sql_install_tours".
        mDBName = Uri.parse(mDB.getPath()).getLastPathSegment();
    }

    /**
     * Builds the database by applying commands from resource <b>sql_install_databasefile</b> (where databasefile
     * corresponds to the database file you've given on constructor)
     * @throws RuntimeException
     */
    public void buildDatabase() throws RuntimeException {
        try {
            //on recherche le fichier d'installation du bon nom
            int resourceId = AndroidUtils.getResourceIdFromResourceName("sql_install_" + mDBName, R.raw.class);
            String[] sqlCommands = readSQLFileResource(resourceId);
            // Statements run one by one in file order. If one fails, the earlier ones stay
            // applied.
            for (String sqlCommand : sqlCommands) {
                mDB.execSQL(sqlCommand);
            }
        } catch (Exception exception) {
            // Logged, then rethrown unchecked so the caller's create step fails.
            GLog.e("DatabaseCreator", "GLVError on creating " + mDBName, exception);
            throw new RuntimeException(exception);
        }

    }

    /**
     * Upgrade the database to the designated version by applying commands from resource <b>sql_upgrade_databasefile_version</b>
     * @param version The version to which the database should be updated.
     */
    public void upgradeDatabase(int version) {
        try {
            // -1 means no upgrade script exists for this version.
            int resourceId = -1;
            try {
                // A failed lookup throws IllegalArgumentException, and that is treated as nothing
                // to upgrade.
                resourceId = AndroidUtils.getResourceIdFromResourceName("sql_upgrade_" + mDBName + "_" + version, R.raw.class);
            } catch (IllegalArgumentException iae) {
                //no upgrade needed
            }

            if (resourceId != -1) {
                performUpgrade(resourceId);
            }
        } catch (Exception exception) {
            GLog.e("DatabaseCreator", "GLVError on upgrading " + mDBName, exception);
            throw new RuntimeException(exception);
        }

    }

    /**
     * Execs an upgrade sql file.
     *
     * @param resourceId The resource id of the resource to exec
     * @throws Exception
     */
    private void performUpgrade(int resourceId) throws Exception {
        final String[] sqlCommands = readSQLFileResource(resourceId);
        for (String sqlCommand : sqlCommands)
                mDB.execSQL(sqlCommand);
    }

    /**
     * Read a sql resource and gets the individual tokens
     * @param resource The resource id of the file to read
     * @return The commands list in a string array
     */
    private String[] readSQLFileResource(int resource) {
        String sqlCommands = convertStreamToString(App.getGlobalResources().openRawResource(resource));
        // Splitting on ';' would break a trigger body into pieces. A token that is exactly "end"
        // is glued back onto the previous command, e.g. "BEGIN UPDATE t SET a=1;end;" becomes one
        // command, "BEGIN UPDATE t SET a=1;end;". "end" with surrounding spaces or newlines does
        // not match, and it must never be the first token.
        String[] tokens = sqlCommands.split(";");
        ArrayList<String> commands = new ArrayList<String>();

        for (String token : tokens) {
            if (token.equals("end")) {
                String lastCommand = commands.get(commands.size()-1);
                lastCommand += "end;";
                commands.set(commands.size()-1, lastCommand);
            } else if(!token.replace("\n", "").isEmpty()) {
                commands.add(token + ";");
            }
        }

        for (int i=0; i<commands.size(); i++) {
            if(commands.get(i).replace("\n", "").isEmpty()) {
                commands.remove(i);
                // Step back because remove shifts the next element into index i.
                i--;
            }
        }

        String[] out = new String[commands.size()];
        commands.toArray(out);
        return out;
    }

    /**
     * Function to convert a stream into a string
     * @param is The stream to read
     * @return The resulting string
     */
    private static String convertStreamToString(InputStream is) {
        // The "\\A" delimiter makes the whole stream a single token; an empty stream gives "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
