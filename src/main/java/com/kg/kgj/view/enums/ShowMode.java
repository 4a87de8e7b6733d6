package com.kg.kgj.view.enums;

/**
 * 隐藏部分的显示方式
 */
public enum ShowMode {
	// 隐藏部分随上层一起被拉出
	PullOut
}
