/*
 * Wraps DatabaseHelper with per-table operations: storing and loading 18plus items with their
 * image URLs kept in a separate table, saving list items by kind, and marking items collected,
 * which also marks the image row with the same kind and image URL. One shared instance is built
 * lazily from the application context. Every method that touches a DAO catches Exception and
 * either does nothing or returns null, so callers see failure only as a null result or an
 * unchanged table.
 */
package com.selbeza.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.selbeza.Application;
import com.selbeza.Constants;
import com.selbeza.data.CustomType;
import com.selbeza.data.ImageType;
import com.selbeza.data.Plus18ImageType;
import com.selbeza.data.Plus18Type;

import java.util.ArrayList;
import java.util.List;

public class DatabaseProvider {

	private static DatabaseProvider instance;
	private DatabaseHelper helper;

	public DatabaseProvider(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * Needs Application.getInstance() to be set, which happens when the application object is
	 * constructed.
	 */
	public static DatabaseProvider getInstance() {
		if (instance == null) {
			instance = new DatabaseProvider(Application.getInstance().getApplicationContext());
		}
		return instance;
	}

	// ----------------------------------------18plus---------------------------------------------
	public void savePlus18s(List<Plus18Type> items) {
		// A null list is ignored, and each element is saved in its own try, so one failure does
		// not stop the rest.
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				savePlus18(items.get(i));
			}
		}
	}

	public void savePlus18(Plus18Type type) {
		if (type != null) {
			try {
				Dao<Plus18Type, Integer> dao = helper.getPlus18Dao();
				// create fills the generated localId; the image URLs are then written as separate
				// rows tagged with the item's server id, and none are written if create throws.
				dao.create(type);

				savePlus18Images(type.getImage(), type.getId());
			} catch (Exception e) {
			}
		}
	}

	public List<Plus18Type> findPlus18() {
		List<Plus18Type> items = null;
		try {
			Dao<Plus18Type, Integer> dao = helper.getPlus18Dao();
			items = dao.queryForAll();

			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					Plus18Type item = items.get(i);
					// For an item with id "7" and two image rows for "7", setImage receives a
					// two-element list of their URLs in query order; a null lookup leaves the
					// item's image list untouched.
					List<Plus18ImageType> images = findPlus18ImageById(item.getId());

					if (images != null) {
						List<String> image = new ArrayList<String>();
						for (int j = 0; j < images.size(); j++) {
							image.add(images.get(j).getUrl());
						}
						item.setImage(image);
						items.set(i, item);
					}
				}
			}

		} catch (Exception e) {
			// A failure anywhere, even partway through the loop, discards the whole result instead
			// of returning part of it.
			items = null;
		}
		return items;
	}

	public List<Plus18Type> cleanPlus18() {
		List<Plus18Type> items = null;
		try {
			Dao<Plus18Type, Integer> dao = helper.getPlus18Dao();
			DeleteBuilder<Plus18Type, Integer> db = dao.deleteBuilder();
			// Deletes every 18plus row and then every image row; if the first delete throws, the
			// image rows are kept.
			db.delete();

			cleanPlus18Image();
		} catch (Exception e) {
		}
		return items;
	}

	private void savePlus18Images(List<String> images, String id) {
		if (images != null) {
			for (int i = 0; i < images.size(); i++) {
				Plus18ImageType type = new Plus18ImageType();
				type.setUrl(images.get(i));
				type.setId(id);
				savePlus18Image(type);
			}
		}
	}

	private void savePlus18Image(Plus18ImageType type) {
		if (type != null) {
			try {
				Dao<Plus18ImageType, Integer> dao = helper.getPlus18ImageDao();
				dao.create(type);
			} catch (Exception e) {
			}
		}
	}

	private void cleanPlus18Image() {
		try {
			Dao<Plus18ImageType, Integer> dao = helper.getPlus18ImageDao();
			DeleteBuilder<Plus18ImageType, Integer> db = dao.deleteBuilder();
			db.delete();
		} catch (Exception e) {
		}
	}

	private List<Plus18ImageType> findPlus18ImageById(String id) {
		List<Plus18ImageType> infos = null;
		try {
			Dao<Plus18ImageType, Integer> dao = helper.getPlus18ImageDao();
			infos = dao.queryForEq("id", id);
		} catch (Exception e) {
		}
		return infos;
	}

	// -----------------------------------collect---------------------------------------------------------
	public void saveCustoms(List<CustomType> items) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				saveCustom(items.get(i));
			}
		}
	}

	public void saveCustom(CustomType type) {
		if (type != null) {
			try {
				Dao<CustomType, Integer> dao = helper.getCustomDao();
				// create always inserts a new row, so saving the same server id twice yields two
				// rows, and the id-based updates below touch only the first one returned.
				dao.create(type);
			} catch (Exception e) {
			}
		}
	}

	public void dingCustom(CustomType type) {
		if (type != null) {
			try {
				Dao<CustomType, Integer> dao = helper.getCustomDao();
				List<CustomType> items = dao.queryForEq("id", type.getId());
				if (items == null || items.size() == 0) {
					return;
				}

				CustomType item = items.get(0);

				// Copying the stored localId into the caller's object makes update overwrite that
				// row with every field of the caller's object, not only the vote time.
				type.setLocalId(item.getLocalId());
				dao.update(type);
			} catch (Exception e) {
			}
		}
	}

	public void caiCustom(CustomType type) {
		if (type != null) {
			try {
				Dao<CustomType, Integer> dao = helper.getCustomDao();
				List<CustomType> items = dao.queryForEq("id", type.getId());
				if (items == null || items.size() == 0) {
					return;
				}
				CustomType item = items.get(0);

				// Same steps as dingCustom: the stored row takes every field of the passed object.
				type.setLocalId(item.getLocalId());
				dao.update(type);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Stamps the caller's object with the collect time, writes it under the stored localId, then
	 * marks the matching image row collected. Nothing happens when no row has this id.
	 */
	public void collectCustom(CustomType type) {
		if (type != null) {
			try {
				Dao<CustomType, Integer> dao = helper.getCustomDao();
				List<CustomType> items = dao.queryForEq("id", type.getId());

				if (items == null || items.size() == 0) {
					return;
				}

				CustomType item = items.get(0);
				type.setCollectTime(System.currentTimeMillis());

				type.setLocalId(item.getLocalId());
				dao.update(type);

				// The image row is matched by this object's kind and image, so an item with no
				// matching image row is still stored as collected.
				collectImage(type);
			} catch (Exception e) {
			}
		}
	}

	public void notCollectCustom(CustomType type) {
		try {
			Dao<CustomType, Integer> dao = helper.getCustomDao();
			List<CustomType> items = dao.queryForEq("id", type.getId());
			if (items == null || items.size() == 0) {
				return;
			}
			CustomType item = items.get(0);
			// Unlike collectCustom this edits the stored copy, so only collectTime changes and the
			// caller's object keeps its own value. A null argument throws inside the try and is
			// ignored.
			item.setCollectTime(0);
			dao.update(item);

			notCollectImage(type);
		} catch (Exception e) {
		}
	}

	public List<CustomType> findCustomByKind(String kind) {
		List<CustomType> infos = null;
		try {
			Dao<CustomType, Integer> dao = helper.getCustomDao();
			QueryBuilder<CustomType, Integer> qb = dao.queryBuilder();
			Where<CustomType, Integer> where = qb.where();
			// The collection kind ignores the kind column and returns collected rows of every
			// kind, latest collect time first; any other kind is an exact match in database order.
			// A null kind fails the equals call, and the method returns null.
			if (kind.equals(Constants.collection)) {
				qb.orderBy("collectTime", false);
				where.ne("collectTime", 0);
			} else {
				where.eq("kind", kind);
			}

			PreparedQuery<CustomType> pq = qb.prepare();
			infos = dao.query(pq);
		} catch (Exception e) {
		}
		return infos;
	}

	public void cleanCustomByKind(String kind) {
		try {
			Dao<CustomType, Integer> dao = helper.getCustomDao();
			DeleteBuilder<CustomType, Integer> db = dao.deleteBuilder();
			Where<CustomType, Integer> where = db.where();
			where.eq("kind", kind);
			where.and();
			where.eq("collectTime", 0);
			// Only uncollected rows go: of two rows of the same kind with collectTime 0 and 5,
			// only the first is deleted.
			db.delete();
		} catch (Exception e) {
		}
	}

	// -------------------------------------image-------------------------------------------------------------------------
	public void saveImage(ImageType type) {
		if (type != null) {
			try {
				Dao<ImageType, Integer> dao = helper.getImageDao();
				dao.create(type);
			} catch (Exception e) {
			}
		}
	}

	public List<ImageType> findImageByKind(String kind) {
		List<ImageType> infos = null;
		try {
			Dao<ImageType, Integer> dao = helper.getImageDao();
			QueryBuilder<ImageType, Integer> qb = dao.queryBuilder();
			Where<ImageType, Integer> where = qb.where();
			// Mirrors findCustomByKind but without ordering, so collected images come back in
			// database order.
			if (kind.equals(Constants.collection)) {
				where.ne("collectTime", 0);
			} else {
				where.eq("kind", kind);
			}
			PreparedQuery<ImageType> pq = qb.prepare();
			infos = dao.query(pq);
		} catch (Exception e) {
		}
		return infos;
	}

	public void cleanAllImageSize() {
		try {
			Dao<ImageType, Integer> dao = helper.getImageDao();
			DeleteBuilder<ImageType, Integer> db = dao.deleteBuilder();
			// Removes every image row, collected ones included.
			db.delete();
		} catch (Exception e) {
		}
	}

	private void collectImage(CustomType type) {
		if (type != null) {
			try {
				Dao<ImageType, Integer> dao = helper.getImageDao();
				QueryBuilder<ImageType, Integer> qb = dao.queryBuilder();
				Where<ImageType, Integer> where = qb.where();
				where.eq("kind", type.getKind());
				where.and();
				where.eq("image", type.getImage());

				PreparedQuery<ImageType> pq = qb.prepare();
				List<ImageType> items = dao.query(pq);

				if (items == null || items.size() == 0) {
					return;
				}
				ImageType item = items.get(0);
				// Only the first match is stamped, and other rows with the same kind and image
				// stay uncollected.
				item.setCollectTime(System.currentTimeMillis());
				dao.update(item);
			} catch (Exception e) {
			}
		}
	}

	private void notCollectImage(CustomType type) {
		try {
			Dao<ImageType, Integer> dao = helper.getImageDao();
			QueryBuilder<ImageType, Integer> qb = dao.queryBuilder();
			Where<ImageType, Integer> where = qb.where();
			where.eq("kind", type.getKind());
			where.and();
			where.eq("image", type.getImage());

			PreparedQuery<ImageType> pq = qb.prepare();
			List<ImageType> items = dao.query(pq);

			if (items == null || items.size() == 0) {
				return;
			}
			ImageType item = items.get(0);
			// Resetting to 0 drops the first matching row out of the collection query.
			item.setCollectTime(0);
			dao.update(item);
		} catch (Exception e) {
		}
	}
}
