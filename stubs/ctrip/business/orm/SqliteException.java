package ctrip.business.orm;

/**
 * Stand-in for the platform's database error.
 */
public class SqliteException extends Exception {
    public SqliteException(String message, Throwable cause) {
        super(message, cause);
    }
}
