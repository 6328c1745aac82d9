package com.cyrano.client.dialog;

/**
 * 对话框位置
 */
public enum DialogGravity {
	/*中*/
	CENTER,
	/*顶*/
	TOP,
	/*底*/
	BOTTOM
}
