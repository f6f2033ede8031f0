package image.beauty.com.imagebeauty.makeup;

import image.beauty.com.imagebeauty.R;

/**
 * 		Lip colour swatches and their hex values
 */
public final class LipColors {

	// Holder images	
	public static int[] lipColorIds = { 
										R.drawable.lips_new_1,
										R.drawable.lips_new_2,
										R.drawable.lips_new_3,
										R.drawable.lips_new_4,
										R.drawable.lips_new_5,
										R.drawable.lips_new_6,
										R.drawable.lips_new_7,
										R.drawable.lips_new_8,
										R.drawable.lips_new_9,
										R.drawable.lips_new_10,
										R.drawable.lips_corals_1,
										R.drawable.lips_corals_2,
										R.drawable.lips_corals_3,
										R.drawable.lips_corals_4,
										R.drawable.lips_neutrals_3,
										R.drawable.lips_neutrals_3,
										R.drawable.lips_neutrals_4,
										R.drawable.lips_pinks_1, 
										R.drawable.lips_pinks_2, 
										R.drawable.lips_pinks_3,
										R.drawable.lips_pinks_4, 
										R.drawable.lips_pinks_5, 
										R.drawable.lips_pinks_7,
										R.drawable.lips_pinks_9, 
										R.drawable.lips_plums_1, 
										R.drawable.lips_plums_2,
										R.drawable.lips_plums_3, 
										R.drawable.lips_plums_4, 
										R.drawable.lips_plums_5,
										R.drawable.lips_plums_6, 
										R.drawable.lips_reds_1, 
										R.drawable.lips_reds_2,
										R.drawable.lips_reds_3, 
										R.drawable.lips_reds_4, 
										R.drawable.lips_reds_5,
										R.drawable.lips_reds_6, 
										R.drawable.lips_reds_7, 
										};

	// 颜色的16进制表示
	public static String[] lipColorHexes = { 
		"#e17559", "#cd4839", "#bd3630",
		"#8d3b51", "#b64d3a", "#a84e57", 
		"#9a2d28", "#d04c37", "#f58174",
		"#cd553a", "#f17144",
		"#ef4f30", "#d5371f", "#f2735a", "#ab443a",
		"#df8c84", "#c75556", "#f66585", "#fb4f6b",
		"#e73a6e", "#e26e77", "#f16b72", "#fb98ad",
		"#f17c8b", "#fa78a0", "#aa3c70", "#eb80ae",
		"#e92b98", "#e94672", "#f28c9f", "#ee3c3e",
		"#e53b67", "#cd525a", "#ba3c5b", "#9e1c24",
		"#f2636f", "#f75d84" };

}
