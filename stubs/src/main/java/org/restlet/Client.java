// Restlet 1.x stand-in: sends a request over HTTP with the JDK's HttpURLConnection.
package org.restlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.restlet.data.ChallengeResponse;
import org.restlet.data.Protocol;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;

public class Client extends Restlet {

    /**
     * Both arguments are ignored, whereas Restlet picks a connector for the given protocol.
     */
    public Client(Context context, Protocol protocol) {
    }

    /** Sends the request; a failed connection answers the status 1001, as Restlet does. */
    public Response handle(Request request) {
        Response response = new Response(request);
        handle(request, response);
        return response;
    }

    @Override
    public void handle(Request request, Response response) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getResourceRef()).openConnection();
            connection.setRequestMethod(request.getMethod().getName());
            ChallengeResponse challenge = request.getChallengeResponse();
            if (challenge != null) {
                String credentials = challenge.getIdentifier() + ":" + new String(challenge.getSecret());
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            if (request.getEntity() != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getEntity().getMediaType().getName());
                InputStream in = request.getEntity().getStream();
                OutputStream out = connection.getOutputStream();
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            }
            // Only the status is kept; the body is never read, unlike Restlet, which sets it as
            // the response entity.
            response.setStatus(new Status(connection.getResponseCode(), connection.getResponseMessage()));
            connection.disconnect();
        } catch (IOException e) {
            response.setStatus(new Status(1001, e.toString()));
        }
    }
}
