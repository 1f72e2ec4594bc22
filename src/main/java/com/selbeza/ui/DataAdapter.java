/*
 * Base list adapter that keeps the shown posts in data and their ids in dataId at the same
 * positions, and image sizes in a map keyed by image URL. Subclasses supply the view methods of
 * BaseAdapter. The id list lets getUpdateCount count server items that are not shown yet.
 */
package com.selbeza.ui;

import android.widget.BaseAdapter;

import com.selbeza.data.CustomType;
import com.selbeza.data.ImageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class DataAdapter extends BaseAdapter {

	List<CustomType> data = new ArrayList<CustomType>();
	List<String> dataId = new ArrayList<String>();

	Map<String, ImageType> imageSizeMap = new HashMap<String, ImageType>();

	/**
	 * Both lists take the same index, so dataId stays aligned with data.
	 */
	void addData(CustomType type, int index) {
		data.add(index, type);
		dataId.add(index, type.getId());
	}

	void addData(CustomType type) {
		data.add(type);
		dataId.add(type.getId());
	}
	
	void deleteData(CustomType type){
		// Removes the first equal item and the first equal id.
		data.remove(type);
		dataId.remove(type.getId());
	}

	void deleteData(int index) {
		// Out-of-range indexes are ignored instead of throwing.
		if (index >= 0 && index < dataId.size()) {
			data.remove(index);
			dataId.remove(index);
		}
	}

	void setIndexData(int index, CustomType type) {
		if (index >= 0 && index < data.size()) {
			data.set(index, type);
		}
	}

	/**
	 * Returns null when empty; the fragment then stops a page request.
	 */
	CustomType getLastData() {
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
		// Image sizes are cleared with the rows, so a full replace starts with no stored sizes.
		imageSizeMap.clear();
	}

	void addImageSizes(List<ImageType> list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ImageType type = list.get(i);
				imageSizeMap.put(type.getImage(), type);
			}
		}
	}

	ImageType getImageSize(String src) {
		return imageSizeMap.get(src);
	}

	// 检查最新更新个数
	int getUpdateCount(List<CustomType> list) {
		int count = 0;
		if (list == null) {
			return count;
		} else {
			for (int i = 0; i < list.size(); i++) {
				CustomType type = list.get(i);
				String id = type.getId();
				if (!dataId.contains(id)) {
					count++;
				}
			}
			return count;
		}
	}

}
