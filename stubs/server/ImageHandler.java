package server;

/**
 * /image?type=KIND&id=ID (an item's, a user's or an app's picture) and /merchantsImage?type=SIZE&id=ID
 * (a booth's, a product's or an ad's picture): the picture uploaded for it, as it was stored
 * (Store.images: avatar/ID, booth/ID, product/ID); without one, a plain placeholder picture whose
 * colour follows the id, except for an avatar: a user who uploaded none has none (404).
 */
public class ImageHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		String type = request.param("type", ""), id = request.param("id", "");
		for (String kind : new String[] { type, "booth", "product" }) {
			byte[] stored = store.images.get(kind + "/" + id);
			if (stored != null)
				return Reply.content(stored[0] == (byte) 0x89 ? "image/png" : "image/jpeg", stored);
		}
		if (type.equals("avatar"))
			return Reply.error(404, 404, "没有头像");
		return ZzImageHandler.png(type + "/" + id);
	}
}
