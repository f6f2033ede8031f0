package image.beauty.com.imagebeauty.makeup;

import image.beauty.com.imagebeauty.ResourceIds.DrawableIds;

/**
 * 		Lip colour swatches and their hex values
 */
public final class LipColors {

	// Holder images	
	public static int[] lipColorIds = { 
										DrawableIds.lips_new_1,
										DrawableIds.lips_new_2,
										DrawableIds.lips_new_3,
										DrawableIds.lips_new_4,
										DrawableIds.lips_new_5,
										DrawableIds.lips_new_6,
										DrawableIds.lips_new_7,
										DrawableIds.lips_new_8,
										DrawableIds.lips_new_9,
										DrawableIds.lips_new_10,
										DrawableIds.lips_corals_1,
										DrawableIds.lips_corals_2,
										DrawableIds.lips_corals_3,
										DrawableIds.lips_corals_4,
										DrawableIds.lips_neutrals_3,
										DrawableIds.lips_neutrals_3,
										DrawableIds.lips_neutrals_4,
										DrawableIds.lips_pinks_1, 
										DrawableIds.lips_pinks_2, 
										DrawableIds.lips_pinks_3,
										DrawableIds.lips_pinks_4, 
										DrawableIds.lips_pinks_5, 
										DrawableIds.lips_pinks_7,
										DrawableIds.lips_pinks_9, 
										DrawableIds.lips_plums_1, 
										DrawableIds.lips_plums_2,
										DrawableIds.lips_plums_3, 
										DrawableIds.lips_plums_4, 
										DrawableIds.lips_plums_5,
										DrawableIds.lips_plums_6, 
										DrawableIds.lips_reds_1, 
										DrawableIds.lips_reds_2,
										DrawableIds.lips_reds_3, 
										DrawableIds.lips_reds_4, 
										DrawableIds.lips_reds_5,
										DrawableIds.lips_reds_6, 
										DrawableIds.lips_reds_7, 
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
