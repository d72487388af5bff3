package com.dalrator.sdk.ui.module.dazibao;

/**
 * Request codes of the screens started for a result (photo, crop, pickers, posting). The host
 * activity hands each result on to the module as a String.
 */
public class DazibaoModule {

	public static final int RESULT_TAKE_PHOTO = 101;
	public static final int RESULT_LOAD_IMAGE = 102;
	public static final int RESULT_CropImage = 103;
	public static final int RESULT_posting_success = 104;
	public static final int RESULT_MM_choose_location = 105;
	public static final int RESULT_MM_choose_kind = 106;
	public static final int RESULT_MM_choose_city = 107;
	public static final int RESULT_Suyun_Time = 108;
	public static final int RESULT_YX_CODE_tuijian = 109;
	public static final int RESULT_DECODE_IMAGE_ZXING = 110;
	public static final int RESULT_Date = 111;
	public static final int RESULT_Choose_Single_bottom = 112;
	public static final int RESULT_Common_Route = 113;
	public static final int RESULT_input_password = 114;
	public static final int WX_QUEST = 115;
}
