/*
 * Stand-in for the server's elevation data (see README): GET /dtm/N45E006.hgt answers a 3" SRTM
 * tile (1201 x 1201 big-endian shorts in metres, rows from north to south) made on request from
 * a formula: hills 1500 m +/- 600 m in waves of 1/36 degree along latitude and longitude.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DtmHandler implements HttpHandler {
    static final int SAMPLES = 1201;
    static final double WAVES_PER_DEGREE = 36;
    private static final Pattern NAME = Pattern.compile(".*/([NS])(\\d\\d)([EW])(\\d\\d\\d)\\.hgt");

    /** Elevation in metres at (lat, lon). */
    static double elevation(double lat, double lon) {
        double k = 2 * Math.PI * WAVES_PER_DEGREE;
        return 1500 + 600 * Math.sin(k * lat) * Math.cos(k * lon);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = NAME.matcher(exchange.getRequestURI().getPath());
        if (!m.matches()) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int south = Integer.parseInt(m.group(2)) * (m.group(1).equals("N") ? 1 : -1);
        int west = Integer.parseInt(m.group(4)) * (m.group(3).equals("E") ? 1 : -1);
        ByteBuffer hgt = ByteBuffer.allocate(2 * SAMPLES * SAMPLES);
        for (int row = 0; row < SAMPLES; row++) {
            for (int col = 0; col < SAMPLES; col++) {
                double lat = south + (SAMPLES - 1 - row) / (double) (SAMPLES - 1);
                double lon = west + col / (double) (SAMPLES - 1);
                hgt.putShort((short) Math.round(elevation(lat, lon)));
            }
        }
        StubServer.send(exchange, 200, "application/octet-stream", hgt.array());
    }
}
