/*
 * Stand-in for the app's tile servers (see README): GET /tiles/<maptype>/<z>/<x>/<y>.png answers
 * a 256 px PNG made on request: a checker of the map type's colour (from its id), the shade set by
 * z, x and y, with a dark frame on the tile's edges. Tiles outside the zoom's grid are 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class TileHandler implements HttpHandler {

    static final String PATH = "/tiles/";
    private static final int SIZE = 256;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
        try {
            if (parts.length != 4 || !parts[3].endsWith(".png")) throw new NumberFormatException();
            int z = Integer.parseInt(parts[1]);
            int x = Integer.parseInt(parts[2]);
            int y = Integer.parseInt(parts[3].substring(0, parts[3].length() - 4));
            if (z < 0 || z > 22 || x < 0 || y < 0 || x >= (1 << z) || y >= (1 << z)) throw new NumberFormatException();
            StubServer.send(exchange, 200, "image/png", png(parts[0].hashCode(), z, x, y));
        } catch (NumberFormatException e) {
            StubServer.send(exchange, 404, "text/plain", "no such tile".getBytes(StandardCharsets.UTF_8));
        }
    }

    static byte[] png(int seed, int z, int x, int y) throws IOException {
        int r = 96 + (seed & 0x7f), g = 96 + ((seed >> 8) & 0x7f), b = 96 + ((seed >> 16) & 0x7f);
        int shade = 16 * ((z + x + y) % 4);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int row = 0; row < SIZE; row++) {
            raw.write(0);
            for (int col = 0; col < SIZE; col++) {
                boolean frame = row < 2 || col < 2 || row >= SIZE - 2 || col >= SIZE - 2;
                boolean dark = ((row / 32) + (col / 32)) % 2 == 0;
                int d = frame ? 96 : (dark ? shade : shade + 32);
                raw.write(Math.max(0, r - d));
                raw.write(Math.max(0, g - d));
                raw.write(Math.max(0, b - d));
            }
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(data)) {
            raw.writeTo(deflate);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 1, 0, 0, 0, 1, 0, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", data.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, body.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        out.write(typeBytes);
        out.write(body);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
