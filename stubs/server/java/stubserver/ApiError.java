// Stand-in server for the app's backend (restfull.php API): an application-level failure reply.
package stubserver;

/**
 * Thrown by a handler to answer {"success":false,"message":M,"data":{"errorCode":C,"message":M}}
 * with HTTP 200. errorCode "401" makes the app log the user out.
 */
final class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    final String code;

    ApiError(String code, String message) {
        super(message);
        this.code = code;
    }

    static ApiError invalid(String message) {
        return new ApiError("422", message);
    }

    static ApiError notFound(String message) {
        return new ApiError("404", message);
    }

    static ApiError unauthorized() {
        return new ApiError("401", "Your session has expired. Please log in again.");
    }
}
