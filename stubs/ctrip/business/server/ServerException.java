package ctrip.business.server;

/**
 * The backend stand-in refused a request; the message is the error shown to the user.
 */
public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
