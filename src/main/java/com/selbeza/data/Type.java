/*
 * Base for persisted records, supplying the localId key that ORMLite generates on insert and that
 * updates use to locate the row.
 */
package com.selbeza.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Type implements Serializable{
	private static final long serialVersionUID = -3446648050448716572L;
	
	@DatabaseField(generatedId = true)
	private int localId;		//主键
	
	
	@Override
	public String toString() {
		return "[localId:"+localId+"]";
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}

	public int getLocalId() {
		return localId;
	}

	
}
