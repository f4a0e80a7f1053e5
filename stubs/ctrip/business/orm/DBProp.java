package ctrip.business.orm;

/**
 * Stand-in for the platform's database description: the file and its schema version.
 */
public class DBProp {
    final String dbFile;
    final int version;

    public DBProp(String dbFile, int version) {
        this.dbFile = dbFile;
        this.version = version;
    }
}
