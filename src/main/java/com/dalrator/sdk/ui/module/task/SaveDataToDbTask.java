package com.dalrator.sdk.ui.module.task;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.ItemDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * Stores a sync reply, a JSON array of items (the keys are Item's properties), off the main
 * thread. A row is the pair itemId/parentId: a stored pair is replaced, a new one added. Without
 * append, the levels the reply holds (every parentId in it but the synced item's own) first lose
 * their stored children, so items the backend dropped go too. The listener is called once the
 * rows are written; with mustSave also when the reply holds no item array.
 */
public class SaveDataToDbTask extends AsyncTask<String, Integer, Boolean> {

	public interface SaveDataListener {
		void onSaveSuccess();
	}

	private AyTransaction transaction;
	private String json;
	private boolean append;
	private boolean mustSave;
	private SaveDataListener saveDataListener;

	/**
	 * keyWord: its callers pass "".
	 */
	public SaveDataToDbTask(AyTransaction transaction, String json, String keyWord, boolean append,
			boolean mustSave, SaveDataListener saveDataListener) {
		this.transaction = transaction;
		this.json = json;
		this.append = append;
		this.mustSave = mustSave;
		this.saveDataListener = saveDataListener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		List<Item> items;
		try {
			items = JSON.parseArray(json, Item.class);
		} catch (Exception e) {
			items = null;
		}
		if (items == null)
			return mustSave;
		final List<Item> rows = items;
		SpotLiveEngine.itemDao.getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				Map<String, Long> browses = new HashMap<String, Long>();
				if (!append) {
					Set<Long> levels = new HashSet<Long>();
					for (Item item : rows) {
						if (item.getParentId() != null && !item.getItemId().equals(transaction.getTransactionId()))
							levels.add(item.getParentId());
					}
					for (Long parentId : levels) {
						for (Item old : SpotLiveEngine.itemDao.queryBuilder()
								.where(ItemDao.Properties.ParentId.eq(parentId)).list()) {
							if (old.getBrowse() != null)
								browses.put(old.getItemId() + "/" + parentId, old.getBrowse());
						}
						SpotLiveEngine.itemDao.queryBuilder().where(ItemDao.Properties.ParentId.eq(parentId))
								.buildDelete().executeDeleteWithoutDetachingEntities();
					}
					SpotLiveEngine.itemDao.detachAll();
				}
				for (Item item : rows) {
					item.setId(null);
					QueryBuilder<Item> qb = SpotLiveEngine.itemDao.queryBuilder()
							.where(ItemDao.Properties.ItemId.eq(item.getItemId()));
					if (item.getParentId() == null)
						qb.where(ItemDao.Properties.ParentId.isNull());
					else
						qb.where(ItemDao.Properties.ParentId.eq(item.getParentId()));
					List<Item> stored = qb.list();
					if (stored.size() > 0)
						item.setId(stored.get(0).getId());
					Long kept = stored.size() > 0 ? stored.get(0).getBrowse()
							: browses.get(item.getItemId() + "/" + item.getParentId());
					if (item.getBrowse() == null)
						item.setBrowse(kept != null ? kept : 0L);
					SpotLiveEngine.itemDao.insertOrReplace(item);
				}
			}
		});
		return true;
	}

	@Override
	protected void onPostExecute(Boolean saved) {
		if (saved && saveDataListener != null)
			saveDataListener.onSaveSuccess();
	}
}
