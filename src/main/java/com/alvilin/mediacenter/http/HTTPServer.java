package com.alvilin.mediacenter.http;

import java.io.File;
import java.io.IOException;

/**
 * The HTTP server on jlhttp. Every GET and HEAD, whatever its path, reaches serve(Request,
 * Response), which a subclass overrides.
 */
public class HTTPServer extends net.freeutils.httpserver.HTTPServer {

    public HTTPServer(int port) {
        super(port);
    }

    /** The port the server listens on: the one it was given, or the one bound for port 0. */
    public int getLocalPort() {
        return serv != null ? serv.getLocalPort() : port;
    }

    /**
     * Serves base (a file, or a folder whose files lie below the context path) for a request
     * whose path starts with context; a path that doesn't gets base itself. Errors are sent here.
     */
    public static class FileContextHandler {
        private final File mBase;
        private final String mContext;

        public FileContextHandler(File base, String context) throws IOException {
            mBase = base.getCanonicalFile();
            mContext = context;
        }

        public int serve(Request req, Response resp) throws IOException {
            String path = req.getPath();
            int status = serveFile(mBase, path.startsWith(mContext) ? mContext : path, req, resp);
            if (status > 0) {
                resp.sendError(status);
            }
            return status;
        }
    }
}
