/*
 * Holds the list model behind the Plus18 adapter: the items, a parallel list of their ids, and a
 * map from image URL to size info. The add, delete and clear methods change both lists together,
 * so the id at index i belongs to the item at index i. getUpdateCount checks this id list to count
 * how many incoming items are not shown yet.
 */
package com.selbeza.ui;

import android.widget.BaseAdapter;

import com.selbeza.data.ImageType;
import com.selbeza.data.Plus18Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class Plus18DataAdapter extends BaseAdapter {
	List<Plus18Type> data = new ArrayList<Plus18Type>();
	List<String> dataId = new ArrayList<String>();
	Map<String, ImageType> imageSizeMap = new HashMap<String, ImageType>();

	void addData(Plus18Type type, int position) {
		data.add(position, type);
		dataId.add(position, type.getId());
	}

	void addData(Plus18Type type) {
		data.add(type);
		dataId.add(type.getId());
	}

	void deleteData(Plus18Type type) {
		data.remove(type);
		dataId.remove(type.getId());
	}

	void deleteData(int index) {
		// An out-of-range index is ignored rather than throwing.
		if (index >= 0 && index < dataId.size()) {
			data.remove(index);
			dataId.remove(index);
		}
	}

	void setIndexData(int index, Plus18Type type) {
		if (index >= 0 && index < data.size()) {
			data.set(index, type);
		}
	}

	/**
	 * Returns null on an empty list, which callers use to tell that there is no page to continue
	 * from.
	 */
	Plus18Type getLastData() {
		int count = data.size();
		if (count > 0) {
			return data.get(count - 1);
		} else {
			return null;
		}
	}

	int getDataCount() {
		return data.size();
	}

	void clearData() {
		data.clear();
		dataId.clear();
		imageSizeMap.clear();
	}

	void addImageSizes(List<ImageType> images) {
		if (images != null) {
			for (int i = 0; i < images.size(); i++) {
				ImageType type = images.get(i);
				// When a URL appears twice, the later entry overwrites the earlier one.
				imageSizeMap.put(type.getImage(), type);
			}
		}
	}

	ImageType getImageSize(String imageUrl) {
		return imageSizeMap.get(imageUrl);
	}

	/**
	 * Counts incoming ids missing from dataId: incoming [a,b,c] against held [b,c,d] gives 1. A
	 * null list gives 0.
	 */
	int getUpdateCount(List<Plus18Type> data) {
		int count = 0;

		if (data == null) return count;

		for (int i = 0; i < data.size(); i++) {
			String id = data.get(i).getId();
			if (!dataId.contains(id)) {
				count++;
			}
		}

		return count;
	}

}
