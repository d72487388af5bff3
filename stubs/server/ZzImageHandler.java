package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * /zzImage/NAME.png: an image of a shared page, a plain 160 x 120 PNG whose colour follows the
 * name, so different images look different (also ImageHandler's placeholder).
 */
public class ZzImageHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		return png(request.rest);
	}

	/** The plain picture of that name. */
	static Reply png(String name) {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int x = 0; x < 160; x++)
			for (int y = 0; y < 120; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			return Reply.error(500, 500, String.valueOf(e));
		}
		return Reply.content("image/png", out.toByteArray());
	}
}
