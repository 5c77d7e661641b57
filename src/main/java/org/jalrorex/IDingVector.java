/*
 * Vector whose no-argument clear() is a no-op. clear(true) empties it through the inherited clear,
 * while clear(false) also does nothing.
 */
package org.jalrorex;

import java.util.Vector;

/**
 * 自定义Vector 
 * 在子类退出的时候取消掉Vector清空机制
 */
public class IDingVector<E> extends Vector<E> {
	
	private static final long serialVersionUID = -5029172827997171838L;

	/**
	 * 父类原方法，不执行清空
	 */
	public void clear() {
	}

	/**
	 * 子类调用需要清空的方法
	 * @param clear
	 */
	public void clear(boolean clear) {
		if (clear) {
			super.clear();
		}
	}
}
