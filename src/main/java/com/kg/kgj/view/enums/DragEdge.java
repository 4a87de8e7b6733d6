package com.kg.kgj.view.enums;

/**
 * 隐藏部分所在的边
 */
public enum DragEdge {
	// 右边
	Right
}
