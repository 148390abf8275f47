/*
 * One bullet comment entry whose equals and hashCode compare all ten fields by value.
 */
package com.telratec.m.model;

/**
 * 弹幕信息
 *
 */
public class DanmakuInfo {
	
	public String res_id;//资源id
	public String uid;//作者
	public int fs;//弹幕字体大小
	public String content;//弹幕内容
	public String fc;//弹幕字体颜色
	public int mode;//弹幕模式
	public int id;//弹幕id
	public int pool;//弹幕池编号
	public float t;//弹幕时间
	public long ct;//弹幕创建时间

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DanmakuInfo that = (DanmakuInfo) o;

		if (fs != that.fs) return false;
		if (mode != that.mode) return false;
		if (id != that.id) return false;
		if (pool != that.pool) return false;
		// Float.compare counts NaN equal to NaN and -0.0 unequal to 0.0.
		if (Float.compare(that.t, t) != 0) return false;
		if (ct != that.ct) return false;
		// uid, res_id, content and fc of this object are dereferenced directly, so a null in any
		// of them throws NullPointerException.
		if (!uid.equals(that.uid)) return false;
		if (!res_id.equals(that.res_id)) return false;
		if (!content.equals(that.content)) return false;
		return fc.equals(that.fc);

	}

	@Override
	public int hashCode() {
		int result = (int) uid.hashCode();
		result = 31 * result + (int) res_id.hashCode();
		result = 31 * result + fs;
		result = 31 * result + content.hashCode();
		result = 31 * result + fc.hashCode();
		result = 31 * result + mode;
		result = 31 * result + id;
		result = 31 * result + pool;
		// Both 0.0 and -0.0 give 0 here, since == treats them as equal; other values add their bit
		// pattern.
		result = 31 * result + (t != +0.0f ? Float.floatToIntBits(t) : 0);
		// Folds the long into an int by XOR of its high and low 32 bits.
		result = 31 * result + (int) (ct ^ (ct >>> 32));
		return result;
	}
}
