/*
 * Maps stored avatar numbers and sex codes to drawable ids, with a default image for anything it
 * does not recognise.
 */
package com.zenmerex.util;

import com.zenmerex.activity.R;

/**
 * 头像、性别图标
 */
public class CommonUtil {

	private static final int[] HEAD_IMGS = { R.drawable.person_head_img_01,
			R.drawable.person_head_img_02, R.drawable.person_head_img_03,
			R.drawable.person_head_img_04, R.drawable.person_head_img_05,
			R.drawable.person_head_img_06, R.drawable.person_head_img_07,
			R.drawable.person_head_img_08, R.drawable.person_head_img_09,
			R.drawable.person_head_img_10, R.drawable.person_head_img_11,
			R.drawable.person_head_img_12 };

	/** 头像编号"1"到"12"对应的头像，其他（含空、"0"）为默认头像 */
	public static int getHeadImg(String head) {
		if (head != null) {
			for (int i = 0; i < HEAD_IMGS.length; i++) {
				// Compares strings and not parsed numbers, so "12" matches index 11 and gives the
				// twelfth image, while "01" or " 1" match nothing and fall to the default.
				if (head.equals(String.valueOf(i + 1))) {
					return HEAD_IMGS[i];
				}
			}
		}
		return R.drawable.head1;
	}

	/** 2为女，其他为男 */
	public static int getSexImg(int sex) {
		if (sex == 2) {
			return R.drawable.ic_female;
		}
		return R.drawable.ic_male;
	}
}
